/*
 * Receives callbacks from the Alibaba push SDK. Every notification callback only logs what
 * arrived. For a data message, onMessage looks at the top activity from ActivityManager. If that
 * activity is a BaseActivity that is not stopped, the receipt is confirmed to the server and the
 * message's body field is handed to it. If there is no activity, or it is not a BaseActivity, or
 * it is stopped, the receipt is confirmed and MainActivity is launched in a new task. Both routes
 * go through handlePushMessage, which parses the content as JSON before anything else.
 */
package com.zaldelia.sp.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaldelia.sp.MainApplication;
import com.zaldelia.sp.base.ActivityManager;
import com.zaldelia.sp.base.BaseActivity;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.zaldelia.sp.view.home.MainActivity;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class PushMessageReceiver extends MessageReceiver {
    public static final String PUSH_TAG = "PushMessageReceiver";

    /**
     * Only logs the extra key/value pairs and the title and summary; nothing is routed to
     * activities from here.
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.i(PUSH_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            Log.i(PUSH_TAG, "@收到通知 && 自定义消息为空");
        }
        Log.i(PUSH_TAG, "收到一条推送通知 ： " + title + ", summary:" + summary);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i(PUSH_TAG, "onNotificationReceivedInApp ：  : " + title + " : " + summary + "  " + extraMap + " : " +
                openType + " : " + openActivity + " : " + openUrl);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.i(PUSH_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        Activity curAct = ActivityManager.Instance().currentActivity();
        if (curAct != null) {
            if (curAct instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) curAct;
                if (!baseActivity.isStopped()) {
                    // Order matters on this path: handlePushMessage must read the full JSON
                    // content before it is overwritten with only the body field a few lines below.
                    handlePushMessage(cPushMessage, true);
                    // Replaces the content with its "body" field, so onPushMessage receives only
                    // that string. Content that is not a JSON object is dropped here too.
                    String content;
                    try {
                        content = JSONObject.parseObject(cPushMessage.getContent()).getString("body");
                    } catch (Exception ignored) {
                        Log.e(PUSH_TAG, "onMessage Exception");
                        return;
                    }
                    cPushMessage.setContent(content);
                    baseActivity.onPushMessage(cPushMessage);
                } else {
                    handlePushMessage(cPushMessage, false);
                    Log.e(PUSH_TAG, "activity is isStopped");
                }
            } else {
                handlePushMessage(cPushMessage, false);
                Log.e(PUSH_TAG, "activity is not instanceof BaseActivity");
            }
        } else {
            handlePushMessage(cPushMessage, false);
            Log.e(PUSH_TAG, "activity is null");
        }
    }

    /**
     * Parses the whole content as a JSON object and sends it back as a receipt. When
     * activityActive is false it also starts MainActivity. A parse failure is caught and logged,
     * and then neither the receipt nor the launch happens.
     */
    private void handlePushMessage(CPushMessage cPushMessage, boolean activityActive) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(cPushMessage.getContent());
            // 获取消息详情，推送到服务器，确认消息已经接收
            confirmPushMsg(jsonObject);

            if (!activityActive) {
                Context context = MainApplication.getAppInst().getApplicationContext();
                Intent intent = new Intent(context, MainActivity.class);
                // The start comes from the application context, not from an activity, so
                // FLAG_ACTIVITY_NEW_TASK is required for the launch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception ignored) {
            Log.e(PUSH_TAG, "handlePushMessage Exception");
        }
    }

    /**
     * Passes the parsed message to ApiRequest's confirmPushMsg; both callbacks are empty, so a
     * failed confirmation is neither retried nor reported.
     */
    private void confirmPushMsg(JSONObject pushMsg) {
        ApiRequest.inst().confirmPushMsg(pushMsg, new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

            }
        });
    }

    /**
     * Opening, removing or clicking a notification is only logged; no navigation happens in these
     * callbacks.
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i(PUSH_TAG, "onNotificationOpened ：  : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.i(PUSH_TAG, "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i(PUSH_TAG, "onNotificationClickedWithNoAction ：" +
                "  : " + title + " : " + summary + " : " + extraMap);
    }
}
