package com.pridezo.vendor.beans;

/**
 * Amounts are strings; usedBonus is the coupon amount actually applied, not the coupon's face
 * value.
 */
public class HasPayBean {
	public int payType;// Integer 支付类型
	public String memberMobile;// String 顾客电话
	public String billTotalMoney;// String 订单金额
	public String usedBonus;// String 抵扣金额(实际使用的优惠券金额)
	public String totalFee;// String 实付金额
}
