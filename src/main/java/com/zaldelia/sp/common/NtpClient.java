/*
 * Keeps an offset between the device clock and the server clock. syncNtpTime asks the server for
 * its time and, on a usable reply, updates the shared static offset; getNtpTimeMillis adds that
 * offset to the local clock.
 */
package com.zaldelia.sp.common;

import com.alibaba.fastjson.JSONObject;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.zaldelia.sp.utils.LogUtils;
import com.zaldelia.sp.utils.Utils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 同步播放共用的时钟：本机时间加上与服务器时钟的偏差。
 */
public class NtpClient {
    /**
     * Volatile because the response callback writes it while callers of getNtpTimeMillis read it;
     * it stays zero until a sample is accepted.
     */
    private static volatile long offset = 0;
    private static long bestRoundTrip = Long.MAX_VALUE;
    private static long bestAt = 0;

    public static void syncNtpTime() {
        final long sent = System.currentTimeMillis();
        ApiRequest.inst().systemTime(new JSONObject(), new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                LogUtils.e("syncNtpTime failed");
            }

            @Override
            public void onResponse(String response, int id) {
                long now = System.currentTimeMillis();
                Resp resp = Utils.json2Object(response, Resp.class);
                if (resp.code == ApiRequest.CODE_200 && resp.data != null && resp.data.containsKey("time")) {
                    // 服务器时间取在往返的中点；往返越短越准，较长往返的样本只在旧样本过了十分钟后采用
                    long roundTrip = now - sent;
                    // Worked example: sent at 1000, reply at 1200, server time 5000. Then
                    // roundTrip is 200 and offset is 5000 + 100 - 1200 = 3900, so the local time
                    // 1200 maps to 5100.
                    if (roundTrip <= bestRoundTrip || now - bestAt > 10 * 60 * 1000) {
                        offset = resp.data.getLongValue("time") + roundTrip / 2 - now;
                        bestRoundTrip = roundTrip;
                        bestAt = now;
                    }
                }
            }
        });
    }

    public static long getNtpTimeMillis() {
        return System.currentTimeMillis() + offset;
    }
}
