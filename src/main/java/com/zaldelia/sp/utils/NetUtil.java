/*
 * Reports the type of the active network, or -1 when there is none; NetStateChangeReceiver relies
 * on that -1.
 */
package com.zaldelia.sp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetUtil {

    /** 无网络为 -1，否则为当前网络的类型（ConnectivityManager.TYPE_*） */
    public static int getNetWorkState() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
