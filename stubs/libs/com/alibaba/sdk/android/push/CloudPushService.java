// Stand-in for the Alibaba push SDK's CloudPushService. The device id is a random id kept in the
// app's SharedPreferences. register() reaches the push service at the system property
// sp.push.prefix (the stub server), then polls {prefix}/push/fetch?id=<deviceId> every 2 s and
// delivers each fetched message once to the receiver the app's manifest declares for RECEIVE.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

public class CloudPushService {
    private static final String TAG = "CloudPushService";
    private static final long POLL_MS = 2000;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread poller;
    private volatile boolean stopped;

    public CloudPushService(Context context) {
        this.context = context;
    }

    public synchronized String getDeviceId() {
        SharedPreferences sp = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** The first fetch tells whether the service is reachable; the callback runs on the main thread. */
    public void register(Context ctx, CommonCallback callback) {
        String prefix = System.getProperty("sp.push.prefix");
        String deviceId = getDeviceId();
        new Thread(() -> {
            JSONArray first;
            try {
                if (prefix == null || prefix.isEmpty()) {
                    throw new IllegalStateException("sp.push.prefix is not set");
                }
                first = fetch(prefix, deviceId);
            } catch (Exception e) {
                Log.e(TAG, "register failed: " + e);
                mainHandler.post(() -> callback.onFailed("-1", String.valueOf(e.getMessage())));
                return;
            }
            mainHandler.post(() -> callback.onSuccess(deviceId));
            deliver(first);
            startPoller(prefix, deviceId);
        }, "push-register").start();
    }

    public void stop() {
        stopped = true;
    }

    private synchronized void startPoller(String prefix, String deviceId) {
        if (poller != null || stopped) {
            return;
        }
        poller = new Thread(() -> {
            while (!stopped) {
                try {
                    Thread.sleep(POLL_MS);
                    deliver(fetch(prefix, deviceId));
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    Log.w(TAG, "fetch failed: " + e);
                }
            }
        }, "push-poller");
        poller.setDaemon(true);
        poller.start();
    }

    /** The server removes what it answers, so each message is fetched once. */
    private JSONArray fetch(String prefix, String deviceId) throws Exception {
        URL url = new URL(prefix + "/push/fetch?id=" + URLEncoder.encode(deviceId, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try (InputStream in = conn.getInputStream()) { // throws on an HTTP error status
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Delivered on the main thread as the system delivers an explicit broadcast: to a new instance
     * of the one receiver the manifest declares for ACTION_RECEIVE. A receiver registered at run
     * time for the same action (BaseActivity has one) does not get it a second time.
     */
    private void deliver(JSONArray messages) {
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            Intent intent = new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
                    .putExtra(MessageReceiver.EXTRA_ID, m.optString("message_id"))
                    .putExtra(MessageReceiver.EXTRA_TITLE, m.optString("title"))
                    .putExtra(MessageReceiver.EXTRA_CONTENT, m.optString("content"));
            mainHandler.post(() -> {
                List<ResolveInfo> found = context.getPackageManager().queryBroadcastReceivers(intent, 0);
                if (stopped) {
                    return;
                }
                if (found.isEmpty()) {
                    Log.e(TAG, "no receiver declared for " + intent.getAction());
                    return;
                }
                String name = found.get(0).activityInfo.name;
                intent.setComponent(new ComponentName(context, name));
                try {
                    ((BroadcastReceiver) Class.forName(name).getDeclaredConstructor().newInstance())
                            .onReceive(context, intent);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "cannot make " + name + ": " + e);
                }
            });
        }
    }
}
