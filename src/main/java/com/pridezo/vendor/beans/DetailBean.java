package com.pridezo.vendor.beans;

/**
 * Amounts and type codes are kept as strings; payType and billState are the only ints.
 */
public class DetailBean {
   public String  memberMobile;//	String	顾客信息
   public String  billTotalMoney;//	String	订单金额
   public String  bonusMoney;//	String	优惠券金额
   public String  usedBonus;//已抵扣	String	优惠金额
   public String  totalFee;//	String	实付金额
   public String  comment;//	String	订单备注
   public String  returnPercent;//	String	抵扣比例
   public String  gainedBonus;//	String	可返比例
   public int  payType;//	int	支付方式
   public String  createUserName;//	String	订单生成人

    public String  billNo;//String	订单编号

    /**
     * Per the field notes, only one of the oil and non-oil pairs is returned for a bill, so the
     * other pair can be null.
     */
    public String     oilType;// Integer 油号（汽柴油才返回）
    public String     oilMoney;// BigDecimal 汽柴油金额
    public String     nonOilType;// Integer 非汽柴油类型（非汽柴油才返回）
    public String     nonOilMoney;// BigDecimal 非汽柴油金额
    public String     tradeNo;// String 订单编号

    public String   createTime;// datetime 订单生成时间

    public String     payEndTime;// datetime 抵扣截止时间

  public int     billState;//  int 订单状态

   public String     refundFlag;// String 是否可以退货

}
