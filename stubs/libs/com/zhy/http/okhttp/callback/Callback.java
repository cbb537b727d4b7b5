// Stand-in for okhttputils' callback base (com.zhy.http.okhttp.callback.Callback): turns a
// response into T in the background; onError and onResponse run on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** response is null when the request never got one (IO failure). */
    public abstract void onError(Call call, Response response, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
