package com.pridezo.vendor.beans;

public class LoginBean {
    public String operatorId;// Sting (5) 业务员编号
    public String vendorThumbnail;// String(20) 加盟商简称
    public String mobileNo;// String(11) 业务员手机号
    public String name;// Sting(10) 业务员姓名
    public String companyId;// Sting(5) 所属公司
    public String vendorName;// String 所属加盟商名称
    public String token;// String 记住密码，下次自动登录使用
    /**
     * Permission fields hold the string "1" when granted; treat any other value, including null,
     * as not granted.
     */
    public String checkout;// String 是否有收款权限 1 表示有
    public String billPayType;// String 账单支付方式 1表示有

    public String queryOthers;// String 是否有查询他人权限 1 表示有
    public String refund;// String 是否有退款权限 1 表示有
    
    public String fullBillBonusFlag;//Integer 是否享受全单返额政策
    
}
