package com.pridezo.vendor.beans;

public class ManageBean {
	public String billNo;// String(20) 帐单编号
	public String orderNo;// String(20) 三方订单编号
	public int billState;// int 订单状态
	public String billTotalMoney;// String 订单金额(元)
	public String memberMobile;// String(16) 手机号码
	public String createUserName;// String(50) 生成人
	public String createTime;// String 生成日期
	public String originalBillno;// String String(20) 原交易订单号
	/**
	 * Starts as "", so ManageAdapter's check against "1" does not meet null when no flag was set.
	 */
	public String refundFlag = "";
	public String refundStatusText;// 退货状态
}
