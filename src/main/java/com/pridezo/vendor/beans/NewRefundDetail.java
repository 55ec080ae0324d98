package com.pridezo.vendor.beans;

/**
 * Holds the original bill and its refund side by side. Fields with the refund prefix describe the
 * refund, and the others describe the original bill. All amounts are strings.
 */
public class NewRefundDetail {
	public String createUser;// String 订单生成人
	public int payType;// int 支付方式
	public String billTotalMoney;//String 订单金额
	public String bonusMoney;//String 优惠券金额
	public String usedBonus;//String 已抵扣
	public String totalFee;//String 实付金额
	public String gainedBonus;//String 可返固定额
	public String nonOilMoney;//String 金额合计
	public String oilMoney;//String 订单金额
	public String billCreateTime;//String 订单生成时间
	public String refundTime;//String 退货生成时间
	public String refundTotalMoney;//String 退货金额
	public String refundBonus;//退货返额
	public String refundDeductBonus;//退货扣额
	public String refundActualMoney;//退货实退金额
	public String refundStateText;//退货状态
	public String refundCreateUser;//退货生成人
	public String refundMemberMobile;//退货顾客电话
	
	public String refundComment;//退货备注
	public String refundBillNo;//退货订单号
	public String billNo;//订单号
	
	/**
	 * No-arg constructor; every field stays null until it is assigned.
	 */
	public NewRefundDetail(){
		
	}
}
