package com.pridezo.vendor.enums;

/**
 * 支付方式 (payType)
 */
public enum PayTypeEnum {
    WEIXIN(1, "微信"),
    ZHIFUBAO(2, "支付宝"),
    CASH(3, "现金"),
    USEDBONUS(4, "红包"),
    UNIONPAY(5, "银联");

    private int index;
    private String name;

    private PayTypeEnum(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    /**
     * 按编号取名称，没有对应的值时返回""
     */
    public static String getName(int index) {
        for (PayTypeEnum e : PayTypeEnum.values()) {
            if (e.index == index) {
                return e.name;
            }
        }
        return "";
    }
}
