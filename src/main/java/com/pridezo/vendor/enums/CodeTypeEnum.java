package com.pridezo.vendor.enums;

/**
 * 验证码类型 (codeType)
 */
public enum CodeTypeEnum {
    OPERATOR_FIND_PASSWORD(1, "找回密码"),
    OPERATOR_CHANGE_TEL(2, "更换手机号");

    private int index;
    private String name;

    private CodeTypeEnum(int index, String name) {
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
        for (CodeTypeEnum e : CodeTypeEnum.values()) {
            if (e.index == index) {
                return e.name;
            }
        }
        return "";
    }
}
