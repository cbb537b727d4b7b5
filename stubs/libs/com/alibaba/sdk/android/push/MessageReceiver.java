// Stand-in for the Alibaba push SDK's MessageReceiver: the app's push receiver extends it. A
// broadcast with ACTION_RECEIVE carries one message, handed to onMessage. The notification
// callbacks exist for subclasses; this stand-in delivers messages only, never notifications.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    static final String EXTRA_ID = "message_id", EXTRA_TITLE = "title", EXTRA_CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_ID),
                    intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT)));
        }
    }

    public abstract void onMessage(Context context, CPushMessage message);

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);
}
