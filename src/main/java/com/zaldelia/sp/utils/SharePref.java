/*
 * Wraps one private SharedPreferences file. put and get branch in the same order on Boolean,
 * Integer, Long and Float, with String as the fallback, so a key must be read with a default of
 * the same type it was written with.
 */
package com.zaldelia.sp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单键值存储，值的类型由 put 的值或 get 的默认值决定。
 */
public final class SharePref {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, null included, is stored as its String.valueOf text, so a null value
            // becomes the string "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk asynchronously, but a get right after put still sees the value
        // through the in-memory copy.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A null default falls through to here and yields null for a missing key.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }
}
