/*
 * Keeps one process-wide stack of live activities, with the most recently pushed on top.
 * pushActivity moves an entry that is already present to the top instead of adding it twice.
 * popActivity removes an activity and finishes it unless it is already finishing.
 */
package com.zaldelia.sp.base;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈：BaseActivity 创建时入栈，popActivity 结束并移除。
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final Stack<Activity> activities = new Stack<>();

    public static ActivityManager Instance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.remove(activity);
        activities.push(activity);
    }

    public void popActivity(Activity activity) {
        if (activity == null) return;
        activities.remove(activity);
        if (!activity.isFinishing()) activity.finish();
    }

    /** 栈顶的 Activity，没有时为 null */
    public Activity currentActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.peek();
        }
    }
}
