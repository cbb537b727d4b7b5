/*
 * Sets up process-wide state and shared services. onCreate stores the instance in a static field
 * first, so getAppInst and getProxy work only after it has run. It then loads and clears the video
 * cache record, registers for push, installs the OkDownload singleton, configures Bugly and
 * registers a network-state receiver. The push callback updates channelFailed, which other code
 * reads through isChannelFailed.
 */
package com.zaldelia.sp;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Process;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.danikula.videocache.HttpProxyCacheServer;
import com.liulishuo.okdownload.OkDownload;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.crashreport.CrashReport;
import com.zaldelia.sp.base.ActivityManager;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.zaldelia.sp.receiver.NetStateChangeReceiver;
import com.zaldelia.sp.utils.LogUtils;
import com.zaldelia.sp.utils.Utils;
import com.zaldelia.sp.utils.VideoCacheUtils;

public class MainApplication extends Application {
    /**
     * Assigned in onCreate and null before that, so a getProxy call before then dereferences null
     * and throws.
     */
    private static MainApplication appInst;
    private HttpProxyCacheServer proxy;
    /**
     * Written from the push callback; it starts false, so the channel counts as working until a
     * failure is reported.
     */
    private boolean channelFailed = false;

    public static MainApplication getAppInst() {
        return appInst;
    }

    /** 视频缓存代理，全应用一个 */
    public static synchronized HttpProxyCacheServer getProxy() {
        // Created lazily under the class lock of this synchronized method, so concurrent first
        // callers share one server.
        if (appInst.proxy == null) {
            appInst.proxy = new HttpProxyCacheServer(appInst);
        }
        return appInst.proxy;
    }

    /** 推送通道注册失败 */
    public boolean isChannelFailed() {
        return channelFailed;
    }

    /** 没有页面了就结束进程 */
    public void checkAndExit() {
        if (ActivityManager.Instance().currentActivity() == null) {
            // Ends the process outright instead of finishing activities. The check sees only what
            // ActivityManager's stack holds, so an activity that was never pushed there does not
            // keep the process alive.
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInst = this;
        Utils.init(this);
        VideoCacheUtils.loadVideoCacheRecord();
        VideoCacheUtils.clearVideoCacheRecord();
        initPush();
        // 库的 manifest 不合并，OkDownloadProvider 不会运行，这里给它 context
        try {
            // setSingletonInstance throws IllegalArgumentException when a singleton already
            // exists; the catch treats that as harmless and only logs it.
            OkDownload.setSingletonInstance(new OkDownload.Builder(this).build());
        } catch (IllegalArgumentException e) {
            LogUtils.i("OkDownload already set");
        }
        initBugly();
        // RECEIVER_NOT_EXPORTED stops other apps from delivering broadcasts to this receiver;
        // ContextCompat handles the flag on older platform versions.
        ContextCompat.registerReceiver(this, new NetStateChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initPush() {
        PushServiceFactory.init(this);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // A later success clears an earlier failure. The device id is sent to the server
                // with no callback, so the outcome of that request is not observed here.
                channelFailed = false;
                JSONObject obj = new JSONObject();
                obj.put("push_device_id", pushService.getDeviceId());
                ApiRequest.inst().pushInit(obj, null);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                channelFailed = true;
                LogUtils.e("push register failed", errorCode, errorMessage);
            }
        });
    }

    /**
     * Bugly 的上报与升级查询都发往 API_PREFIX（sp.api.prefix，测试时即本机桩服务），不联系外部主机；
     * 本进程不上报崩溃，也不留它的崩溃处理器（它会 System.exit，并向外部主机报告）。Beta.* 照常可用。
     */
    private void initBugly() {
        CrashReport.setServerUrl(ApiRequest.API_PREFIX + "/bugly/rqd/async");
        BuglyStrategy strategy = new BuglyStrategy()
                .setUploadProcess(false)
                .setEnableNativeCrashMonitor(false)
                .setEnableANRCrashMonitor(false);
        // The order matters here. The default handler must be read before Bugly.init replaces it
        // and set back right after; moving either line leaves Bugly's handler in place.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Bugly.init(this, getPackageName(), false, strategy);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
