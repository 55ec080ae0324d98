/*
 * Builds request parameter maps: getTokenMap puts the token saved in the default preferences file
 * under "token", and getAppKeyMap returns a new empty map on each call.
 */
package com.pridezo.vendor.util;

import com.pridezo.vendor.app.AppApplication;

import java.util.HashMap;
import java.util.Map;

public class ParamsUtil {

    /**
     * 获取Token的参数Map
     */
    public static Map<String, String> getTokenMap() {
        Map<String, String> map = new HashMap<>();
        String token = (String) SharedUtil.getSP(AppApplication.getContext(), Constants.token, "");
        map.put("token", token);
        return map;
    }

    /**
     * 获取AppKey的参数Map
     */
    public static Map<String, String> getAppKeyMap() {
        Map<String, String> map = new HashMap<>();
        return map;
    }
}
