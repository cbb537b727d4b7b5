// Stand-in for okhttputils (com.zhy.http.okhttp), which is not served: the members the app calls,
// handing each request on to OkHttp and delivering the callbacks on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpUtils instance = new OkHttpUtils();
    private volatile OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Sets the connect, read and write timeouts of the shared client. */
    public void timeout(long ms) {
        client = client.newBuilder().connectTimeout(ms, TimeUnit.MILLISECONDS)
                .readTimeout(ms, TimeUnit.MILLISECONDS).writeTimeout(ms, TimeUnit.MILLISECONDS).build();
    }

    /** A POST whose body is one string of the given media type. */
    public static class PostStringBuilder {
        private String url;
        private String content = "";
        private MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url)
                    .post(RequestBody.create(content, mediaType)).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /** Runs the request in the background; the result reaches the callback on the main thread. */
        public <T> void execute(Callback<T> callback) {
            // Every callback receives id 0 here, and no onBefore or onAfter hook is called.
            // okhttputils passes the id set on the request builder and calls those hooks around
            // the request.
            final int id = 0;
            instance.client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    instance.mainHandler.post(() -> callback.onError(call, null, e, id));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response r = response) {
                        if (!r.isSuccessful()) {
                            IOException e = new IOException("HTTP " + r.code() + " " + r.message());
                            instance.mainHandler.post(() -> callback.onError(call, r, e, id));
                            return;
                        }
                        T result = callback.parseNetworkResponse(r, id);
                        instance.mainHandler.post(() -> callback.onResponse(result, id));
                    } catch (Exception e) {
                        instance.mainHandler.post(() -> callback.onError(call, response, e, id));
                    }
                }
            });
        }
    }
}
