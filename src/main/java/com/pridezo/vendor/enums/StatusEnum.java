package com.pridezo.vendor.enums;

/**
 * 账单状态 (billState)
 */
public enum StatusEnum {
    WAIT_PAY(1, "待付款"),
    WAIT_CODE(2, "待付款"),
    WAIT_BONUS(3, "待确认"),
    HAS_PAY(4, "已付款"),
    HAS_CANCEL(5, "已取消"),
    FAIL(6, "已失败");

    private int index;
    private String name;

    private StatusEnum(int index, String name) {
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
        for (StatusEnum e : StatusEnum.values()) {
            if (e.index == index) {
                return e.name;
            }
        }
        return "";
    }
}
