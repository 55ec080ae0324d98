package com.pridezo.vendor.enums;

/**
 * 账单列表的状态筛选 (state)
 */
public enum FilterStateEnum {
    ALL(1, "全部状态"),
    WAIT_PAY(2, "待付款"),
    HAS_PAY(3, "已付款"),
    HAS_CANCEL(4, "已取消");

    private int index;
    private String name;

    private FilterStateEnum(int index, String name) {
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
        for (FilterStateEnum e : FilterStateEnum.values()) {
            if (e.index == index) {
                return e.name;
            }
        }
        return "";
    }
}
