package com.pridezo.vendor.enums;

/**
 * 退款列表的时间筛选 (dateType)
 */
public enum TimeEnum {
    TODAY(1, "今日"),
    WEEK(2, "近7天"),
    MONTH(3, "近30天");

    private int index;
    private String name;

    private TimeEnum(int index, String name) {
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
        for (TimeEnum e : TimeEnum.values()) {
            if (e.index == index) {
                return e.name;
            }
        }
        return "";
    }
}
