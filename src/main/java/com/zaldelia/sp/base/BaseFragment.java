/*
 * Base class for fragments that can opt into network-change callbacks. A subclass that returns
 * true from needRegisterNetworkChangeObserver is registered with NetStateChangeReceiver while
 * resumed and unregistered on pause. The empty hooks are left for subclasses to override.
 */
package com.zaldelia.sp.base;

import androidx.fragment.app.Fragment;

import com.zaldelia.sp.receiver.NetStateChangeObserver;
import com.zaldelia.sp.receiver.NetStateChangeReceiver;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements NetStateChangeObserver {

    /** 只剩当前计划可播时循环播放它 */
    protected boolean loopCurrent;

    @Override
    public void onResume() {
        super.onResume();
        // 注册网络观察者
        if (needRegisterNetworkChangeObserver()) {
            NetStateChangeReceiver.registerObserver(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 取消网络观察者注册
        if (needRegisterNetworkChangeObserver()) {
            NetStateChangeReceiver.unregisterObserver(this);
        }
    }

    /**
     * This must return the same answer in onResume and onPause, otherwise registrations and
     * removals no longer pair up.
     */
    protected boolean needRegisterNetworkChangeObserver() {
        return false;
    }

    @Override
    public void onNetConnected(int netType) {}

    @Override
    public void onNetDisconnected() {}

    /** 每分钟由 PlayActivity 调用，播放页按有效计划更新 loopCurrent */
    public void checkPlanList() {}
}
