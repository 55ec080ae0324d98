package com.pridezo.vendor.beans;

/**
 * 下拉框的一项：key为显示的名称，value为提交的编码
 */
public class Pair {
    public String key;
    public String value;

    /**
     * ArrayAdapter用toString作为显示文字
     */
    @Override
    public String toString() {
        return key == null ? "" : key;
    }
}
