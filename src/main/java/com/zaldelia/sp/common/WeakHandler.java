/*
 * Delivers messages on the main looper to a callback held only weakly. Once the callback has been
 * garbage-collected, messages are dropped silently, so the handler never keeps the callback alive.
 */
package com.zaldelia.sp.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler，弱引用持有回调，不让页面因消息而泄漏。
 */
public class WeakHandler extends Handler {
    private final WeakReference<Handler.Callback> callback;

    public WeakHandler() {
        this(null);
    }

    public WeakHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback cb = callback.get();
        if (cb != null) {
            cb.handleMessage(msg);
        }
    }
}
