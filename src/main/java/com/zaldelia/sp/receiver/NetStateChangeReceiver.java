/*
 * Receives connectivity broadcasts, reads the current network type through NetUtil and passes it
 * to a static list of observers. Each observer gets onNetDisconnected when the type is -1 and
 * onNetConnected with the type otherwise.
 */
package com.zaldelia.sp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zaldelia.sp.utils.NetUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络变化广播，转告每个已注册的观察者。
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    /**
     * Copy-on-write, so onReceive can iterate while an observer registers or unregisters from
     * inside its own callback.
     */
    private static final List<NetStateChangeObserver> observers = new CopyOnWriteArrayList<>();

    public static void registerObserver(NetStateChangeObserver observer) {
        // Null and duplicate registrations are ignored, so each observer gets one call per
        // broadcast.
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public static void unregisterObserver(NetStateChangeObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        int netType = NetUtil.getNetWorkState();
        for (NetStateChangeObserver observer : observers) {
            if (netType == -1) {
                observer.onNetDisconnected();
            } else {
                observer.onNetConnected(netType);
            }
        }
    }
}
