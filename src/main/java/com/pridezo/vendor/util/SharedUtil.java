/*
 * Stores and reads single preference values, choosing the typed SharedPreferences call from the
 * runtime type of the value or default. The two-argument forms use the vendor_share file, and the
 * other forms take a file name. A key must be written and read with the same type, because the
 * typed SharedPreferences getters throw on a type mismatch.
 */
package com.pridezo.vendor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 使用SharedUtil类包提供的SharedPreferences数据存取方法。
 */
public class SharedUtil {

    /**
     * 缺省默认文件名
     */
    private static final String SHARED_DEFAULT = "vendor_share";


    /**
     * 存SharedPreferences文件的数据方法接口 提供默认文件名
     */
    public static void putSP(Context context, String key, Object value) {
        // Opens the file in private mode; the editor collects one change, which commit applies.
        SharedPreferences userPreferences = context.getSharedPreferences(SHARED_DEFAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        // Types are tested in the order String, Long, Integer, Boolean. Any other type is stored
        // as text: a Double 1.5 becomes "1.5", and null becomes "null".
        if (value instanceof String) {
            userEditor.putString(key,String.valueOf(value));
        } else if (value instanceof Long) {
            userEditor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            userEditor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            userEditor.putBoolean(key, (Boolean) value);
        } else {
            userEditor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously and returns only after the write finishes.
        userEditor.commit();
    }


    /**
     * 获取SharedPreferences文件的数据方法接口 提供默认文件名
     *
     */
    public static Object getSP(Context context, String key, Object value) {
        SharedPreferences userPreferences = context.getSharedPreferences(SHARED_DEFAULT, Context.MODE_PRIVATE);
        Object result = null;
        // The default's type picks the getter, so a stored int read with a Long default throws
        // ClassCastException. A default of any other type, or null, always returns null without
        // reading.
        if (value instanceof String) {
            result = userPreferences.getString(key, (String) value);
        } else if (value instanceof Long) {
            result = userPreferences.getLong(key, (Long) value);
        } else if (value instanceof Integer) {
            result = userPreferences.getInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            result = userPreferences.getBoolean(key, (Boolean) value);
        }
        return result;
    }


    /**
     * 存SharedPreferences文件的数据方法接口 需要提供文件名
     */
    public static void putSP(Context context, String fileName, String key, Object value) {
        // Same type dispatch as the two-argument putSP, but on the file named fileName.
        SharedPreferences userPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        if (value instanceof String) {
            userEditor.putString(key, String.valueOf(value));
        } else if (value instanceof Long) {
            userEditor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            userEditor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            userEditor.putBoolean(key, (Boolean) value);
        } else {
            userEditor.putString(key, String.valueOf(value));
        }
        userEditor.commit();
    }

    /**
     * 获取SharedPreferences文件的数据方法接口 需要提供文件名
     *
     */
    public static Object getSP(Context context, String fileName, String key, Object value) {
        // Same as the two-argument getSP, but reading from fileName.
        SharedPreferences userPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Object result = null;
        if (value instanceof String) {
            result = userPreferences.getString(key, (String) value);
        } else if (value instanceof Long) {
            result = userPreferences.getLong(key, (Long) value);
        } else if (value instanceof Integer) {
            result = userPreferences.getInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            result = userPreferences.getBoolean(key, (Boolean) value);
        }
        return result;
    }

}
