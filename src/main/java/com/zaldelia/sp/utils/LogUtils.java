/*
 * Sends debug, info and error logs under one tag, joining the arguments with single spaces.
 */
package com.zaldelia.sp.utils;

import android.util.Log;

/** 日志，多个内容以空格相连 */
public final class LogUtils {
    private static final String TAG = "SP";

    public static void d(Object... contents) {
        Log.d(TAG, join(contents));
    }

    public static void i(Object... contents) {
        Log.i(TAG, join(contents));
    }

    public static void e(Object... contents) {
        Log.e(TAG, join(contents));
    }

    private static String join(Object... contents) {
        if (contents == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (Object o : contents) {
            if (sb.length() > 0) sb.append(' ');
            // append(Object) prints null items as "null", so e("write failed:", file, null) logs
            // "write failed: <path> null".
            sb.append(o);
        }
        return sb.toString();
    }
}
