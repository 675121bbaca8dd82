/*
 * Stores key-value settings in the app's private "setting" preferences file behind a lazily built
 * singleton. The first getInstance call opens that file through the application context and fills
 * the static prefs field. Every put and get reads that field, so getInstance must run first. put
 * saves one typed value asynchronously with apply, and the getters return the caller's default for
 * absent keys.
 */
package com.common.android.f;

import android.content.Context;
import android.content.SharedPreferences;

final public class AppSettings {
    private static AppSettings instance;
    private static SharedPreferences prefs = null;

    private AppSettings(Context context) {
        super();
        prefs = context.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public static AppSettings getInstance(Context context) {
        if (null == instance) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public <T> void put(String key, T value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Only String, Integer, Boolean, Long and Float are stored. Any other type, or null,
            // matches no branch, so apply commits an empty edit.
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value).floatValue());
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 提供从存放的数据里获取获取整型的方法
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    // 提供从存放的数据里获取获取字符串的方法
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    // 提供从存放的数据里获取获取布尔类型的方法
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
