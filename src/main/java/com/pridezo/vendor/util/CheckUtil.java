package com.pridezo.vendor.util;

/**
 * 输入检查
 */
public class CheckUtil {

    private CheckUtil() {
    }

    /**
     * null、空串或只有空白时为true
     */
    public static boolean isNullString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
