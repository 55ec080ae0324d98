package com.pridezo.vendor.enums;

/**
 * 账单列表的所属筛选 (isAll)
 */
public enum BelongEnum {
    MY_DONE(0, "我的账单"),
    ALL(1, "全部账单");

    private int index;
    private String name;

    private BelongEnum(int index, String name) {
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
        for (BelongEnum e : BelongEnum.values()) {
            if (e.index == index) {
                return e.name;
            }
        }
        return "";
    }
}
