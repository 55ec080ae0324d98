package com.pridezo.vendor.enums;

/**
 * 商品类型 (Goods.goodsType)
 */
public enum OilTypeEnum {
    OIL(1, "油品"),
    NO_OIL(2, "非油品");

    private int index;
    private String name;

    private OilTypeEnum(int index, String name) {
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
        for (OilTypeEnum e : OilTypeEnum.values()) {
            if (e.index == index) {
                return e.name;
            }
        }
        return "";
    }
}
