/*
 * Shows toasts from any thread. Text comes from a resource id or is passed directly, and show runs
 * the Toast on the main looper: inline when the caller is already there, posted otherwise.
 */
package com.zaldelia.sp.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** 在主线程弹出 Toast */
public final class ToastUtils {

    public static void showLong(int resId) {
        // The string is resolved on the calling thread before any posting.
        show(Utils.getContext().getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showShort(int resId) {
        show(Utils.getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    private static void show(CharSequence text, int duration) {
        Runnable r = () -> Toast.makeText(Utils.getContext(), text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
