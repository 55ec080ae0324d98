/*
 * Returns the current local time as a 14-character digit string.
 */
package com.pridezo.vendor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 当前时间，格式为yyyyMMddHHmmss
     */
    public static String date() {
        // A new formatter is made on each call, so no formatter is shared across threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date());
    }


}
