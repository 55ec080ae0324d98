package com.pridezo.vendor.beans;

import java.io.Serializable;

public class RefundDoneBean implements Serializable {
	/**
	 * A fixed value, so a change to it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All amounts are strings; payType is the only int.
	 */
	public String mobile;// member_mobile String(11) 顾客电话

	public String billTotalMoney;// bill_total_money String 订单金额
	public int payType;// pay_type int
	public String totalFee;// total_fee String 实付金额
	public String gainedBonus;// gained_bonus String 可返额
	public String usedBonus;// used_bonus String 优惠金额
	public String message;// message String 退货备注
}
