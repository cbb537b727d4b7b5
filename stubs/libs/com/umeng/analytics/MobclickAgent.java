// Stand-in for Umeng analytics' MobclickAgent (not served): no analytics service is reached; it
// only logs each page session (which page, and how long it was in front).
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static synchronized void onResume(Context context) {
        String page = context.getClass().getName();
        resumedAt.put(page, SystemClock.elapsedRealtime());
        Log.i(TAG, "page start: " + page);
    }

    public static synchronized void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumedAt.remove(page);
        long ms = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        Log.i(TAG, "page end: " + page + ", " + ms + " ms");
    }
}
