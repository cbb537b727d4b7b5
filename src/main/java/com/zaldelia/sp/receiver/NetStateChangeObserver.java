/*
 * Callback pair that NetStateChangeReceiver invokes on every connectivity broadcast.
 */
package com.zaldelia.sp.receiver;

/** 网络状态观察者 */
public interface NetStateChangeObserver {
    void onNetConnected(int netType);

    void onNetDisconnected();
}
