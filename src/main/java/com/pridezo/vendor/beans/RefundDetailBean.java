package com.pridezo.vendor.beans;

/**
 * Fields with the refund prefix belong to the refund, and the others to the original bill. payType
 * is the only int.
 */
public class RefundDetailBean {
	public int payType;
	public String refundCreateUser;// refundCreateUser String 商户
	public String createUser;// createUser String 订单生成人
	public String refundBillNo;// refundBillNo String 退货订单号
	public String refundCreateTime;// refundCreateTime string 退货时间
	public String memberMobile;// String 顾客电话
	public String billTotalMoney;// String 订单金额
	public String refundBillTotalMoney;
	public String refundTotalFee;// refundTotalFee String 退货金额
	public String refundUsedBonus;// refundUsedBonus String 退货扣额
	public String refundGainedBonus;// refundGainedBonus String 退货返额
	public String usedBonus;// usedBonus String 优惠金额
	public String totalFee;// totalFee String 实付金额
	public String gainedBonus;// gainedBonus String 可返固定额
	public String oilMoney;// oilMoney String 汽柴油金额
	public String nonOilMoney;// nonOilMoney String 非汽柴油金额
	public String createTime;// createTime String 订单生成时间
	public String refundStatusText;// refundStatusText String 退货状态
	public String billNo;// billNo String 订单号
	/**
	 * The spelling of this name is kept as it stands.
	 */
	public String bonusMonqy;// bonusMonqy string 优惠券金额
}
