/*
 * Polls the server to learn whether this screen's settings changed, fetches its plan list, and
 * uses the device clock to decide whether each PlayItem should be playing now, start now or end
 * now. Network results are published through pollData and planListData for observers, and
 * getPollDelay supplies the wait between polls in milliseconds. The static manualPlay flag is
 * cleared after a successful poll when the screen already has a nonzero last update time.
 */
package com.zaldelia.sp.view.common;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zaldelia.sp.MainApplication;
import com.zaldelia.sp.R;
import com.zaldelia.sp.base.ActivityManager;
import com.zaldelia.sp.base.BaseActivity;
import com.zaldelia.sp.common.PollInfo;
import com.zaldelia.sp.common.Resp;
import com.zaldelia.sp.common.ScreenDetail;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.zaldelia.sp.utils.DeviceUtils;
import com.zaldelia.sp.utils.LogUtils;
import com.zaldelia.sp.utils.ToastUtils;
import com.zaldelia.sp.utils.Utils;
import com.zaldelia.sp.view.play.PlanItem;
import com.zaldelia.sp.view.play.PlayItem;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ScreenViewModel extends AndroidViewModel {
    /**
     * Static, so every instance sees the same flag; within this class pollCheck only ever sets it
     * to false.
     */
    public static boolean manualPlay;
    public MutableLiveData<PollInfo> pollData = new MutableLiveData<>();
    public MutableLiveData<List<PlanItem>> planListData = new MutableLiveData<>();
    /**
     * Fallback poll interval in seconds, used by getPollDelay when no poll settings are known.
     */
    private int pollInterval = 20;

    public ScreenViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns without a request if the screen detail, its poll info or its screen info is missing.
     * The request carries the device id and the last update time the screen already knows.
     */
    public void pollCheck(ScreenDetail screenDetail) {
        if (screenDetail == null || screenDetail.poll == null || screenDetail.screen == null) {
            return;
        }

        JSONObject request = new JSONObject();
        request.put("device_id", screenDetail.screen.deviceId);
        request.put("last_update_time", screenDetail.poll.lastUpdateTime);
        ApiRequest.inst().pollCheck(request, new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                ToastUtils.showLong(R.string.we_timeout);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e(response);
                Resp resp = Utils.json2Object(response, Resp.class);
                // Any other code is ignored, so pollData keeps its last value; the timeout toast
                // appears only on transport errors.
                if (resp.code == ApiRequest.CODE_200) {
                    if (screenDetail.poll.lastUpdateTime != 0) {
                        manualPlay = false;
                    }

                    // A copy of the current flag and interval is the default. Server data replaces
                    // it only when its serialized form is longer than 8 characters, so an empty
                    // object such as {} republishes the old settings.
                    PollInfo oldPollInfo = new PollInfo();
                    oldPollInfo.pollFlag = screenDetail.poll.pollFlag;
                    oldPollInfo.pollInterval = screenDetail.poll.pollInterval;
                    PollInfo pollInfo = oldPollInfo;
                    if (resp.data != null && resp.data.toJSONString().length() > 8) {
                        pollInfo = Utils.json2Object(resp.data.toJSONString(), PollInfo.class);
                    }
                    // setValue must run on the main thread, unlike the postValue used in
                    // getPlanList.
                    pollData.setValue(pollInfo);
                }
            }
        });
    }

    public void getPlanList() {
        ScreenInfo screenInfo = DeviceUtils.getScreenInfo(getApplication());
        ApiRequest.inst().getPlanList(Utils.obj2Json(screenInfo), new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                ToastUtils.showLong(R.string.we_timeout);
            }

            @Override
            public void onResponse(String response, int id) {
                PlanListResp resp = Utils.json2Object(response, PlanListResp.class);
                if (resp.code == ApiRequest.CODE_200) {
                    if (resp.data != null) {
                        // parse() runs on every PlanItem before the list is posted, so observers
                        // see items after that step; a null data list is posted as null.
                        for (int i = 0; i < resp.data.size(); i++) {
                            resp.data.get(i).parse();
                        }
                    }
                    planListData.postValue(resp.data);
                }
                // Code 503 tells the top BaseActivity that this screen was deleted; instanceof is
                // false for a null activity, so with no activity nothing is called.
                if (resp.code == ApiRequest.CODE_503) {
                    Activity curAct = ActivityManager.Instance().currentActivity();
                    if (curAct instanceof BaseActivity) {
                        ((BaseActivity) curAct).onScreenDelete();
                    }
                }
            }
        });
    }

    /**
     * Returns milliseconds. Example: a server interval of 5 gives max(5, 10) = 10 seconds, so
     * 10000, and an interval of 30 gives 30000. If the channel has failed the result is 120000
     * whatever the interval.
     */
    public long getPollDelay(ScreenDetail screenDetail) {
        int pollDelay = pollInterval;
        if (screenDetail != null && screenDetail.poll != null) {
            pollDelay = screenDetail.poll.pollInterval;
        }
        pollDelay = Math.max(pollDelay, 10);
        LogUtils.e("poll delay:" + pollDelay);

        //频道异常，下次120s后重试
        if (MainApplication.getAppInst().isChannelFailed()) {
            pollDelay = 120;
        }

        return pollDelay * 1000;
    }

    /**
     * True when at least one item is on time now; a null or empty list gives false.
     */
    public boolean hasValidPlan(List<PlayItem> plays) {
        if (plays == null || plays.size() == 0) {
            return false;
        }

        int count = 0;
        for (PlayItem item : plays) {
            if (isPlanOnTime(item)) {
                count++;
            }
        }
        return count != 0;
    }

    /**
     * repeat "8" always matches. "0" matches when the current epoch second lies in [startTime,
     * endTime], with both ends inclusive and both in seconds. Any other value lists weekdays, and
     * only the time of day of start and end is used.
     */
    public boolean isPlanOnTime(PlayItem item) {
        long currentSeconds;
        Calendar calendar = Calendar.getInstance();
        currentSeconds = calendar.getTimeInMillis() / 1000;
        int currentDay = 0;
        if ("8".equals(item.repeat)) {
            return true;
        } else if ("0".equals(item.repeat)) { //一次性计划
            if (item.startTime <= currentSeconds && currentSeconds <= item.endTime) {
                return true;
            }
        } else {
            Calendar ca = Calendar.getInstance();
            // DAY_OF_WEEK is Sunday 1 to Saturday 7 whatever day the week starts on, so one shift
            // fits every locale: Sunday (1) becomes 7 and Monday (2) becomes 1, matching the 1-7
            // numbering in repeat.
            int day = ca.get(Calendar.DAY_OF_WEEK);
            currentDay = day == Calendar.SUNDAY ? 7 : day - 1;
            // The weekday test is a substring match on the repeat text, so on Wednesday (3)
            // "1,3,5" matches and "1,5" does not.
            if (item.repeat != null && item.repeat.contains(currentDay + "")) {
                //获取开始播放时间
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(item.startTime * 1000L);
                int startHour = start.get(Calendar.HOUR_OF_DAY);
                int startMinute = start.get(Calendar.MINUTE);


                //获取结束播放时间
                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(item.endTime * 1000L);
                int endHour = end.get(Calendar.HOUR_OF_DAY);
                int endMinute = end.get(Calendar.MINUTE);

                // Compared as minutes since midnight, with the start inclusive and the end
                // exclusive. Example: start 09:30 is 570 and end 18:00 is 1080, so 12:15 (735)
                // matches and 18:00 does not. A window whose end minute is not after its start
                // never matches.
                int startMinutes = startHour * 60 + startMinute;
                int endMinutes = endHour * 60 + endMinute;
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                int currentMinutes = currentHour * 60 + currentMinute;
                if (startMinutes <= currentMinutes && currentMinutes < endMinutes) {
                    return true;
                }
            }
        }
        LogUtils.d("计划不符合：" + Utils.obj2Json(item).toJSONString());
        return false;
    }

    /**
     * True only during the exact minute of day in which startTime falls, either on a listed
     * weekday or on any day when repeat is "0". Long-term items never report a start, and a null
     * repeat gives false.
     */
    public boolean isPlanStartAtNow(PlayItem item) {
        Calendar calendar = Calendar.getInstance();
        int currentDay = 0;
        if ("8".equals(item.repeat)) {
            return false;
        } else {
            Calendar ca = Calendar.getInstance();
            int day = ca.get(Calendar.DAY_OF_WEEK);
            currentDay = day == Calendar.SUNDAY ? 7 : day - 1;
            if (item.repeat != null && (item.repeat.contains(currentDay + "") || "0".equals(item.repeat))) {
                //获取开始播放时间
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(item.startTime * 1000L);
                int startHour = start.get(Calendar.HOUR_OF_DAY);
                int startMinute = start.get(Calendar.MINUTE);

                int startMinutes = startHour * 60 + startMinute;
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                int currentMinutes = currentHour * 60 + currentMinute;
                if (startMinutes == currentMinutes) {
                    return true;
                }
            }
        }
        LogUtils.d("计划不符合：" + Utils.obj2Json(item).toJSONString());
        return false;
    }

    /**
     * Works like isPlanStartAtNow but for endTime: true only within the minute equal to the end's
     * hour and minute, e.g. an end of 18:00 matches from 18:00:00 to 18:00:59.
     */
    public boolean isPlanEndAtNow(PlayItem item) {
        Calendar calendar = Calendar.getInstance();
        int currentDay = 0;
        if ("8".equals(item.repeat)) {
            return false;
        } else {
            Calendar ca = Calendar.getInstance();
            int day = ca.get(Calendar.DAY_OF_WEEK);
            currentDay = day == Calendar.SUNDAY ? 7 : day - 1;
            if (item.repeat != null && (item.repeat.contains(currentDay + "") || "0".equals(item.repeat))) {
                //获取结束播放时间
                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(item.endTime * 1000L);
                int endHour = end.get(Calendar.HOUR_OF_DAY);
                int endMinute = end.get(Calendar.MINUTE);

                int endMinutes = endHour * 60 + endMinute;
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                int currentMinutes = currentHour * 60 + currentMinute;
                if (currentMinutes == endMinutes) {
                    return true;
                }
            }
        }
        LogUtils.d("计划不符合：" + Utils.obj2Json(item).toJSONString());
        return false;
    }

    /**
     * Shape of the plan-list reply read by Utils.json2Object; data holds the plans passed on to
     * planListData.
     */
    class PlanListResp {
        int code;
        String msg;
        List<PlanItem> data;
    }
}
