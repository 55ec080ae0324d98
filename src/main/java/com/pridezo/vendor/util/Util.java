package com.pridezo.vendor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 常用工具：输入检查、设备与版本信息、尺寸换算
 */
public class Util {

    /**
     * 大陆手机号：1开头的11位数字
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * 新密码：6-16位可见ASCII字符(不含空格)，且同时包含字母和数字
     */
    private static final Pattern NEW_PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{6,16}$");

    private Util() {
    }

    /**
     * null、空串或只有空白时为true
     */
    public static boolean checkNull(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * 是否为合法的手机号(1开头的11位数字)
     */
    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * 新密码强度：6-16位，字母和数字都要有；不满足时页面提示R.string.password_too_simple
     */
    public static boolean checkNewPassword(String password) {
        return password != null && NEW_PASSWORD.matcher(password).matches();
    }

    /**
     * dp转px
     */
    public static int Dp2Px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 设备标识，见DeviceInfoUtil.getDeviceId
     */
    public static String getDeviceId(Context context) {
        return DeviceInfoUtil.getDeviceId(context);
    }

    /**
     * 系统版本，如"15"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 本应用安装后的唯一标识：第一次调用时生成UUID并保存，以后都返回同一个值
     */
    public static synchronized String getUUID(Context context) {
        String uuid = (String) SharedUtil.getSP(context, Constants.UUID, "");
        if (checkNull(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedUtil.putSP(context, Constants.UUID, uuid);
        }
        return uuid;
    }

    /**
     * 应用的版本名(versionName)，取不到时返回""
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
