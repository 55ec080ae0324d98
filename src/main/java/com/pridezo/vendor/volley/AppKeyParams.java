/*
 * Adds an appKey URL parameter made of the current timestamp followed by the MD5 of a fixed string
 * joined with that timestamp.
 */
package com.pridezo.vendor.volley;

import com.pridezo.vendor.util.DateUtil;
import com.pridezo.vendor.util.Md5Util;

public class AppKeyParams extends RequestParams {
    public AppKeyParams() {
        String timeStamp = DateUtil.date();
        String appKey = timeStamp
                + Md5Util.MD5("APP_SECRET_PLACEHOLDER" + timeStamp);
        urlParams.put("appKey", appKey);
    }

}
