/*
 * Sends encrypted JSON POST requests to a screen backend and hands the decrypted replies to caller
 * callbacks. Each public request method logs its endpoint, resets the shared lastErrorCode to
 * CODE_0, serializes the caller's JSONObject, encrypts it to Base64 text and posts it as
 * text/plain. It wraps the caller's StringCallback in DecryptCallback, which decrypts the reply
 * before forwarding it, or records an error code and forwards the failure. Several methods first
 * merge screen identity fields from Profile.getScreenInfo() into the request through
 * addCommonData. Callers obtain the object through inst(), which also sets the shared OkHttpUtils
 * timeout when it first creates the instance.
 */
package com.zaldelia.sp.data.remote;

import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.utils.AESUtils;
import com.zaldelia.sp.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class ApiRequest { 
    private static Map<String,String> headers = new HashMap<>();
    /**
     * One static value shared by every request and every DecryptCallback. Each request method sets
     * it to CODE_0 before sending. DecryptCallback then overwrites it with CODE_404 on a transport
     * error or CODE_900 when decryption fails. When several requests are in flight, it holds
     * whichever write came last.
     */
    private static int lastErrorCode = 0;
    /**
     * These codes are public and not final, so any code can reassign them; comparisons against
     * them read whatever value they hold at that moment.
     */
    public static int CODE_0 = 0;
    public static int CODE_404 = 404;
    public static int CODE_201 = 201;
    public static int CODE_200 = 200;
    public static int CODE_503 = 503;
    public static int CODE_900 = 900;
    public static int CODE_901 = 901;
    /**
     * Both hosts are read from system properties once, when the class loads, and fall back to the
     * defaults shown. Every endpoint URL below is concatenated at that same moment, so setting the
     * property later does not change them.
     */
    public final static String API_PREFIX = System.getProperty("sp.api.prefix", "https://api.signage.example");
    public final static String POLL_PREFIX = System.getProperty("sp.poll.prefix", "https://poll.signage.example");
    /**
     * Only polling uses the POLL_PREFIX host; every other endpoint is built on API_PREFIX.
     */
    private final static String POLL_CHECK_URL = POLL_PREFIX + "/poll/v1/PollCheck";
    private final static String CHECK_SCREEN_URL = API_PREFIX + "/app/v1/screen/CheckScreen";
    private final static String GET_SYNC_PLAY_TIME_URL = API_PREFIX + "/app/v1/screen/GetSyncPlayTime";
    private final static String GET_SCREEN_DETAIL_URL = API_PREFIX + "/app/v1/screen/GetScreenDetail";
    private final static String OFFLINE_URL = API_PREFIX + "/app/v1/screen/Offline";
    private final static String GET_SCREEN_STATE_URL = API_PREFIX + "/app/v1/screen/GetScreenState";
    private final static String GET_PLAN_LIST_URL = API_PREFIX + "/app/v1/screen/PlanList";
    private final static String GET_RESOURCE_URL = API_PREFIX + "/app/v1/screen/GetResourceByUrl";
    private final static String PUSH_INIT_URL = API_PREFIX + "/app/v1/screen/PushInit";
    private final static String SYSTEM_TIME_URL = API_PREFIX + "/app/v1/screen/SystemTime";
    private final static String CONFIRM_PUSH_MSG_URL = API_PREFIX + "/app/v1/screen/ConfirmPushMsg";
    private final static String CONFIRM_CLEAN_URL = API_PREFIX + "/app/v1/screen/ConfirmClean";
    private final static String CHECK_UPDATE_URL = API_PREFIX + "/app/v1/update/CheckUpdate";
    private final static String CONFIRM_DOWNLOAD_URL = API_PREFIX + "/app/v1/update/ConfirmDownload";
    private static ApiRequest instance;

    public static int getLastErrorCode() {
        return lastErrorCode;
    }

    /**
     * Lets other code clear or set the shared code; the next request method call resets it to
     * CODE_0 regardless.
     */
    public static void setLastErrorCode(int lastErrorCode) {
        ApiRequest.lastErrorCode = lastErrorCode;
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each creating one. The 15000 ms timeout is applied to the global
     * OkHttpUtils client only during that first creation, not on later calls.
     */
    public static ApiRequest inst() {
        if (null == instance) {
            synchronized (ApiRequest.class) {
                if (null == instance) {
                    instance = new ApiRequest();
                    OkHttpUtils.getInstance().timeout(15000L);
                }
            }
        }
        return instance;
    }

    // Decrypts the server's Base64/AES response before handing it to the caller
    static class DecryptCallback extends StringCallback
    {
        /**
         * May be null, in which case results are only logged and errors only recorded in
         * lastErrorCode. The url field is used for log lines alone.
         */
        StringCallback outCallback;
        String url;
        DecryptCallback(StringCallback cb, String url){
            outCallback = cb;
            this.url = url;
        }
        @Override
        public void onError(Call call, Response response, Exception e, int id) {
            LogUtils.e("onError:" + this.url);
            lastErrorCode = CODE_404;
            if (outCallback != null) {
                outCallback.onError(call, response, e, id);
            }
        }

        @Override
        public void onResponse(String response, int id) {
            try {
                LogUtils.e("onResponse:" + this.url);
                // The server's body is Base64 text of AES ciphertext; decoding and decrypting it
                // yields the plain string, normally JSON, that the caller receives in place of the
                // raw body.
                String decodedRes = AESUtils.decryptBase642String(response);
                LogUtils.e(decodedRes);
                if (outCallback != null) {
                    outCallback.onResponse(decodedRes, id);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                LogUtils.e(ex.getLocalizedMessage());
                // When decryption or the caller's handler throws, lastErrorCode is CODE_900 and the
                // caller gets onError with the exception.
                lastErrorCode = CODE_900;
                if (outCallback != null) {
                    outCallback.onError(null, null, ex, id);
                }
            }
        }
    }
    /**
     * Unlike the other methods, this one sends the device id as query parameter d rather than in
     * the body. With a device id of A1 the URL becomes POLL_CHECK_URL + "?d=A1"; with no screen
     * info, q stays empty and the bare URL is used. The log line and the DecryptCallback both get
     * the URL without the query.
     */
    public void pollCheck(JSONObject jObj, StringCallback callback) {
        LogUtils.i(POLL_CHECK_URL);
        lastErrorCode = CODE_0;
        ScreenInfo screenInfo = Profile.getScreenInfo();
        String q = "";
        if(screenInfo != null){
            q = "?d=" + screenInfo.deviceId;
        }
        // The body is encrypted Base64 text rather than JSON, which is why the media type is
        // text/plain and not application/json.
        OkHttpUtils.postString().url(POLL_CHECK_URL  + q)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build().
                execute(new DecryptCallback(callback, POLL_CHECK_URL));

    }
    /**
     * checkScreen, getSyncPlayTime, getScreenDetail and getPlanList do not call addCommonData; the
     * caller must put any user, device or screen fields into jObj itself.
     */
    public void checkScreen(JSONObject jObj, StringCallback callback) {
        LogUtils.i(CHECK_SCREEN_URL);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(CHECK_SCREEN_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, CHECK_SCREEN_URL));
    }

    public void getSyncPlayTime(JSONObject jObj, StringCallback callback) {
        LogUtils.i(GET_SYNC_PLAY_TIME_URL);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(GET_SYNC_PLAY_TIME_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, GET_SYNC_PLAY_TIME_URL));
    }

    public void getScreenDetail(JSONObject jObj, StringCallback callback) {
        LogUtils.i(GET_SCREEN_DETAIL_URL);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(GET_SCREEN_DETAIL_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, GET_SCREEN_DETAIL_URL));
    }

    /**
     * addCommonData writes into the caller's own jObj, so after this call that object also carries
     * the identity fields.
     */
    public void offline(JSONObject jObj, StringCallback callback) {
        LogUtils.i(OFFLINE_URL);
        addCommonData(jObj);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(OFFLINE_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, OFFLINE_URL));
    }

    /**
     * Same sequence as offline: identity fields are merged first, then the code is reset and the
     * encrypted body is posted.
     */
    public void getScreenState(JSONObject jObj, StringCallback callback) {
        LogUtils.i(GET_SCREEN_STATE_URL);
        addCommonData(jObj);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(GET_SCREEN_STATE_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, GET_SCREEN_STATE_URL));
    }

    public void getPlanList(JSONObject jObj, StringCallback callback) {
        LogUtils.i(GET_PLAN_LIST_URL);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(GET_PLAN_LIST_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, GET_PLAN_LIST_URL));
    }

    /**
     * The resource lookup is sent as an ordinary encrypted POST to the fixed endpoint; any URL to
     * resolve travels inside jObj, not in the request URL.
     */
    public void getResourceByUrl(JSONObject jObj, StringCallback callback) {
        LogUtils.i(GET_RESOURCE_URL);
        addCommonData(jObj);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(GET_RESOURCE_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, GET_RESOURCE_URL));
    }

    /**
     * Follows the shared pattern, with identity fields merged into the body before encryption.
     */
    public void pushInit(JSONObject jObj, StringCallback callback) {
        LogUtils.i(PUSH_INIT_URL);
        addCommonData(jObj);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(PUSH_INIT_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, PUSH_INIT_URL));
    }

    public void systemTime(JSONObject jObj, StringCallback callback) {
        LogUtils.i(SYSTEM_TIME_URL);
        addCommonData(jObj);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(SYSTEM_TIME_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, SYSTEM_TIME_URL));
    }

    public void confirmPushMsg(JSONObject jObj, StringCallback callback) {
        LogUtils.i(CONFIRM_PUSH_MSG_URL);
        addCommonData(jObj);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(CONFIRM_PUSH_MSG_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, CONFIRM_PUSH_MSG_URL));
    }

    public void confirmClean(JSONObject jObj, StringCallback callback) {
        LogUtils.i(CONFIRM_CLEAN_URL);
        addCommonData(jObj);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(CONFIRM_CLEAN_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, CONFIRM_CLEAN_URL));
    }

    /**
     * Update checks use the same encrypted exchange, so their replies also reach the caller only
     * after decryption succeeds.
     */
    public void checkUpdate(JSONObject jObj, StringCallback callback) {
        LogUtils.i(CHECK_UPDATE_URL);
        addCommonData(jObj);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(CHECK_UPDATE_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, CHECK_UPDATE_URL));
    }

    /**
     * Completes the update flow on the same endpoint group as checkUpdate and follows the same
     * merge, reset and post order.
     */
    public void confirmDownload(JSONObject jObj, StringCallback callback) {
        LogUtils.i(CONFIRM_DOWNLOAD_URL);
        addCommonData(jObj);
        lastErrorCode = CODE_0;
        OkHttpUtils.postString().url(CONFIRM_DOWNLOAD_URL)
                .content(AESUtils.encryptString2Base64(jObj.toJSONString()))
                .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                .build()
                .execute(new DecryptCallback(callback, CONFIRM_DOWNLOAD_URL));
    }

    /**
     * Writes five keys and overwrites any keys of the same name the caller already set. id and
     * screen_id both receive screenInfo.id. When Profile has no screen info, nothing is added and
     * the request goes out as given, with only an error log line.
     */
    private void addCommonData(JSONObject obj){
        ScreenInfo screenInfo = Profile.getScreenInfo();
        if(screenInfo != null) {
            obj.put("user_id", screenInfo.userId);
            obj.put("device_id", screenInfo.deviceId);
            obj.put("id", screenInfo.id);
            obj.put("screen_id", screenInfo.id);
            obj.put("shop_id", screenInfo.shopId);
        }else{
            LogUtils.e("addCommonData screen info is null");
        }
    }
    /**
     * Both values are fixed here, so callers always see the production setting and never the dev
     * one.
     */
    public static String getEnv(){
        return "prod";
    }

    public static boolean isDev(){return false;}
}
