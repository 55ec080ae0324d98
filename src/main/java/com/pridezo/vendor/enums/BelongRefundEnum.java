package com.pridezo.vendor.enums;

/**
 * 退款列表的所属筛选 (isAll)
 */
public enum BelongRefundEnum {
    MY_DONE(0, "我的退款单"),
    ALL(1, "全部退款单");

    private int index;
    private String name;

    private BelongRefundEnum(int index, String name) {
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
        for (BelongRefundEnum e : BelongRefundEnum.values()) {
            if (e.index == index) {
                return e.name;
            }
        }
        return "";
    }
}
