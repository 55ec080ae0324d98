package com.pridezo.vendor.util;

import android.content.Context;
import android.widget.Toast;

import com.pridezo.vendor.app.AppApplication;

/**
 * Toast提示
 */
public class ToastUtil {

    private ToastUtil() {
    }

    /**
     * 短提示(错误信息等)
     */
    public static void makeToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 短提示
     */
    public static void showShortText(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 长提示
     */
    public static void showLongText(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /**
     * 没有文字时不提示；context为null(例如Fragment已离开Activity)时用Application Context
     */
    private static void show(Context context, String text, int duration) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (context == null) {
            context = AppApplication.getContext();
            if (context == null) {
                return;
            }
        }
        Toast.makeText(context, text, duration).show();
    }
}
