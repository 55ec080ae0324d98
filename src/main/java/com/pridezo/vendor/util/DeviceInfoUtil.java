package com.pridezo.vendor.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceInfoUtil {

    /**
     * 部分旧设备共用的无效ANDROID_ID
     */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    private DeviceInfoUtil() {
    }

    /**
     * 设备标识：优先用系统的ANDROID_ID；取不到时用本应用生成并保存的UUID(Util.getUUID)。
     * 新系统不再允许普通应用读取IMEI，所以不用TelephonyManager。
     */
    public static String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            LogUtil.log_v("ANDROID_ID unavailable: " + e);
        }
        if (CheckUtil.isNullString(androidId) || BAD_ANDROID_ID.equals(androidId)) {
            return Util.getUUID(context);
        }
        return androidId;
    }
}
