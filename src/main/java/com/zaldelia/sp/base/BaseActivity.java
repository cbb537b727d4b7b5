/*
 * Base activity that registers each screen with ActivityManager, drops saved fragment state, and
 * attaches network and push listeners between onResume and onPause. A Timer shared by every
 * instance ticks every 20 seconds and posts to a main-thread Handler. The handler reads the on/off
 * schedule from Profile's screen info and, just before the start or end minute, switches to
 * MainActivity or StandbyActivity and sends an HDMI broadcast. Push messages titled "push_screen"
 * trigger the same switch at once through powerOn.
 */
package com.zaldelia.sp.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.zaldelia.sp.MainApplication;
import com.zaldelia.sp.R;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.receiver.NetStateChangeObserver;
import com.zaldelia.sp.receiver.NetStateChangeReceiver;
import com.zaldelia.sp.utils.ToastUtils;
import com.zaldelia.sp.utils.Utils;
import com.zaldelia.sp.view.common.PushMessageReceiver;
import com.zaldelia.sp.view.common.ScreenViewModel;
import com.zaldelia.sp.view.home.MainActivity;
import com.zaldelia.sp.view.startup.StandbyActivity;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 *     desc   : Activity基类
 *     package: com.zaldelia.sp.base
 */
public abstract class BaseActivity extends AppCompatActivity implements NetStateChangeObserver {

    private static final String BUNDLE_FRAGMENTS_KEY = "android:support:fragments";
    private PushMessageReceiver pushMessageReceiver;
    /**
     * The timer, the handler, the task, the interval in seconds and the parsed schedule are
     * static, so one timer serves every subclass instance for the whole process.
     */
    private static Timer timer = new Timer();
    private static Handler timerHandler;
    private static TimerTask task;
    private static int interval = 20;
    private static TimerInfo timerInfo;
    private static Handler.Callback timerMsgHandler = msg -> {
        ScreenInfo info = Profile.getScreenInfo();
        if (info != null &&
            info.timer != null &&
            info.timer.length() > 0) {
            // The schedule is JSON whose startTime and endTime are "H:mm" strings. Each is split
            // on ":" into hour and minute, and parseInt throws if a part is missing or not
            // numeric.
            timerInfo = Utils.json2Object(info.timer, TimerInfo.class);
            timerInfo.startHour = Integer.parseInt(timerInfo.startTime.split(":")[0]);
            timerInfo.startMin = Integer.parseInt(timerInfo.startTime.split(":")[1]);
            timerInfo.endHour = Integer.parseInt(timerInfo.endTime.split(":")[0]);
            timerInfo.endMin = Integer.parseInt(timerInfo.endTime.split(":")[1]);

            Calendar cd = Calendar.getInstance();
            // The current time and both schedule times are turned into minutes since midnight, for
            // example 14:05 gives 14*60+5 = 845.
            int minNum = cd.get(Calendar.HOUR_OF_DAY) * 60 + cd.get(Calendar.MINUTE);
            int startMinNum = timerInfo.startHour * 60 + timerInfo.startMin;
            int endMinNum = timerInfo.endHour * 60 + timerInfo.endMin;

            // sec is the second within the current minute, 0..59, so secLeft runs from 60 down to
            // 1.
            long sec = (System.currentTimeMillis() / 1000) % 60;
            long secLeft = 60 - sec;
            Log.e("timerMsgHandler", String.format("sec=%d, minNum=%d, startMinNum=%d, endMinNum=%d", sec, minNum, startMinNum, endMinNum));
            // Ticks come 20 s apart, so exactly one of every three lands in the last 20 s of a
            // minute (second 40..59). The delay of secLeft seconds fires the switch at the start
            // of the target minute. Example: start 08:30 gives startMinNum 510; at 08:29:45,
            // secLeft is 15, so power-on runs at 08:30:00. For 00:00 the minute before is 23:59.
            if (minNum == (startMinNum + 1439) % 1440 && secLeft <= interval) {
                timerHandler.postDelayed(() -> powerOn(true), secLeft * 1000);
            }
            else if (minNum == (endMinNum + 1439) % 1440 && secLeft <= interval) {
                timerHandler.postDelayed(() -> powerOn(false), secLeft * 1000);
                // The toast is shown at once, while the switch to standby runs only after secLeft
                // seconds.
                ToastUtils.showLong(R.string.shutdown_msg);
            }
        }
        // Returning true marks the message as handled, whatever its what value.
        return true;
    };

    /**
     * Set false in onResume and true in onStop, and read through isStopped.
     */
    private boolean activityStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 清除 Fragment
        if (savedInstanceState != null && clearFragmentsTag()) {
            // Removing the fragments entry before super.onCreate stops old fragments from being
            // restored. Subclasses keep them by returning false from clearFragmentsTag.
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
        }

        // 加入Activity管理器
        ActivityManager.Instance().pushActivity(this);

        super.onCreate(savedInstanceState);

        // 适配Android 4.x版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 清除 Fragment
        if (outState != null && clearFragmentsTag()) {
            outState.remove(BUNDLE_FRAGMENTS_KEY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册网络观察者
        if (needRegisterNetworkChangeObserver()) {
            // The same needRegisterNetworkChangeObserver result gates unregistering in onPause, so
            // an override must return a constant value to keep the two calls paired.
            NetStateChangeReceiver.registerObserver(this);
        }
        // 注册推送观察者
        registerPushReceiver();

        activityStopped = false;

        // 定时器，检查是否需要关机或开机
        setupTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消网络观察者注册
        if (needRegisterNetworkChangeObserver()) {
            NetStateChangeReceiver.unregisterObserver(this);
        }
        // 注销推送观察者
        unregisterPushReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStopped = true;
    }

    /**
     * Subclasses return true to receive onNetConnected and onNetDisconnected, which do nothing by
     * default.
     */
    protected boolean needRegisterNetworkChangeObserver() {
        return false;
    }

    @Override
    public void onNetConnected(int netType) {}

    @Override
    public void onNetDisconnected() {}

    /** 是否清除 Fragment 的存储状态 **/
    protected boolean clearFragmentsTag() {
        return true;
    }

    /**
     * Only the title "push_screen" with content "screen_power_on" or "screen_power_off" acts, and
     * any other message is ignored.
     */
    public void onPushMessage(CPushMessage msg) {
        if ("push_screen".equals(msg.getTitle())) {
            if ("screen_power_on".equals(msg.getContent())) {
                powerOn(true);
            }
            else if ("screen_power_off".equals(msg.getContent())) {
                powerOn(false);
            }
        }
    }

    /**
     * These hooks are empty so that subclasses override only the ones they need.
     */
    public void onScreenDelete() {
    }

    protected void onAdStartCallback() {
    }

    protected void onAdEndCallback() {
    }

    protected void onAdErrorCallback() {
    }

    public boolean isStopped() {
        return this.activityStopped;
    }

    /** 注册消息观察者 **/
    private void registerPushReceiver() {
        // A new receiver is made on every resume and released in onPause, which also nulls the
        // field so a second unregister is skipped.
        pushMessageReceiver = new PushMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alibaba.sdk.android.push.RECEIVE");
        intentFilter.addAction("com.alibaba.push2.action.NOTIFICATION_REMOVED");
        intentFilter.addAction("com.alibaba.push2.action.NOTIFICATION_OPENED");
        // RECEIVER_NOT_EXPORTED keeps the receiver from taking broadcasts sent by other apps.
        ContextCompat.registerReceiver(this, pushMessageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** 注销消息观察者 **/
    private void unregisterPushReceiver() {
        if (pushMessageReceiver != null) {
            unregisterReceiver(pushMessageReceiver);
            pushMessageReceiver = null;
        }
    }

    private void setupTimer() {
        // The null check makes only the first resumed activity build the handler and schedule the
        // task, and later activities reuse them.
        if (timerHandler == null) {
            // Binding to the main looper moves each tick from the Timer thread to the UI thread,
            // where the callback starts activities and shows toasts.
            timerHandler = new Handler(getMainLooper(), timerMsgHandler);

            task = new TimerTask() {
                @Override
                public void run() {
                    timerHandler.sendEmptyMessage(1);
                }
            };
            long curSec = System.currentTimeMillis() / 1000;
            // The first tick comes after (current second mod 60) seconds, then one every interval
            // seconds. Example: at second 25 the first tick is 25 s later.
            timer.schedule(task, (curSec % 60) * 1000, interval * 1000);
        }
    }

    /**
     * Both branches start an activity from the application context, so FLAG_ACTIVITY_NEW_TASK is
     * needed. Powering on also clears ScreenViewModel.manualPlay first.
     */
    private static void powerOn(boolean open) {
        if (open) {
            ScreenViewModel.manualPlay = false;
            Intent intent = new Intent(MainApplication.getAppInst().getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getAppInst().startActivity(intent);
        }
        else {
            Intent intent = new Intent(MainApplication.getAppInst().getApplicationContext(), StandbyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getAppInst().startActivity(intent);
        }
        switchHDMI(open);
    }

    /**
     * The broadcast goes only to the package set on the intent and only to receivers holding the
     * named permission. It carries "switch_hdmi" and the open flag as extras.
     */
    private static void switchHDMI(boolean open) {
        Intent intent = new Intent();
        intent.setAction("com.zaldelia.launcher.action.START_SERVICE");
        intent.setPackage("com.zaldelia.launcher");
        intent.putExtra("action", "switch_hdmi");
        intent.putExtra("open", open);
        MainApplication.getAppInst().sendBroadcast(intent, "com.zaldelia.permission.LAUNCHER_ACTION");
    }

    /**
     * Gson-style parsing fills startTime and endTime, and the four int fields are set afterwards
     * by the timer callback.
     */
    class TimerInfo
    {
        public String startTime;
        public String endTime;
        public int startHour;
        public int startMin;
        public int endHour;
        public int endMin;
    }
}
