/*
 * Tests ApiRequest against the stub server: a reply is decrypted before it reaches the
 * StringCallback, the stored ScreenInfo is added to each request body, and a transport or decode
 * failure sets the last error code and calls onError. Result records whichever callback arrives,
 * and await runs the main looper until its called flag is set.
 */
package com.zaldelia.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zaldelia.sp.common.Resp;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.zaldelia.sp.utils.Utils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import stubserver.StubServer;

public class ApiRequestTest extends AppTestBase {
    /**
     * Holds the outcome of one request; called separates a finished request from one still in
     * flight, because a failed request leaves response null.
     */
    static class Result extends StringCallback {
        String response;
        Exception error;
        boolean called;

        @Override
        public void onError(Call call, Response response, Exception e, int id) {
            error = e;
            called = true;
        }

        @Override
        public void onResponse(String response, int id) {
            this.response = response;
            called = true;
        }
    }

    /** The encrypted reply reaches the caller as plain JSON. */
    @Test
    public void replyReachesCallerDecrypted() {
        JSONObject request = new JSONObject();
        request.put("device_id", "api-test-device");
        Result result = new Result();
        ApiRequest.inst().checkScreen(request, result);
        await("reply", () -> result.called);
        // Parsing the text as Resp and matching the check code the server holds for this device
        // shows the body arrived decrypted, not merely received.
        Resp resp = Utils.json2Object(result.response, Resp.class);
        assertEquals(200, resp.code);
        assertEquals(server.screens.get("api-test-device").checkCode, resp.data.getJSONObject("screen").getString("check_code"));
    }

    /** addCommonData puts the stored screen's identity into the body the server receives. */
    @Test
    public void storedIdentityGoesWithTheRequest() {
        ScreenInfo info = new ScreenInfo();
        info.id = 7;
        info.userId = 3;
        info.shopId = 2;
        info.deviceId = "api-identity-device";
        // Saved before the request so the common data added to the body can read it.
        Profile.saveScreenInfo(info);
        Result result = new Result();
        ApiRequest.inst().getScreenState(new JSONObject(), result);
        await("reply", () -> result.called);
        List<JSONObject> bodies = server.received("GetScreenState");
        // The last body is used, because the static server keeps bodies from earlier tests in the
        // same run.
        JSONObject body = bodies.get(bodies.size() - 1);
        assertEquals("api-identity-device", body.getString("device_id"));
        assertEquals(7, body.getLongValue("id"));
        // The stored id 7 fills both id and screen_id.
        assertEquals(7, body.getLongValue("screen_id"));
        assertEquals(3, body.getLongValue("user_id"));
        assertEquals(2, body.getLongValue("shop_id"));
    }

    /** No server: CODE_404 and onError. A reply that is not the wire format: CODE_900 and onError. */
    @Test
    public void failuresSetTheErrorCode() throws Exception {
        // The port is kept so the plain server and the restarted stub both listen where ApiRequest
        // already sends.
        int port = server.port;
        // With nothing listening the connection is refused, which must end in CODE_404.
        server.stop();
        try {
            Result refused = new Result();
            ApiRequest.inst().offline(new JSONObject(), refused);
            await("transport failure", () -> refused.called);
            assertNotNull(refused.error);
            assertEquals(ApiRequest.CODE_404, ApiRequest.getLastErrorCode());

            // This server answers with unencrypted JSON on the same port, so decryption fails:
            // CODE_900, onError, and no response text.
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            plain.createContext("/", ex -> {
                byte[] text = "{\"code\":200}".getBytes();
                ex.sendResponseHeaders(200, text.length);
                ex.getResponseBody().write(text);
                ex.close();
            });
            plain.start();
            try {
                Result garbled = new Result();
                ApiRequest.inst().offline(new JSONObject(), garbled);
                await("decrypt failure", () -> garbled.called);
                assertEquals(ApiRequest.CODE_900, ApiRequest.getLastErrorCode());
                assertNotNull(garbled.error);
                assertNull(garbled.response);
            } finally {
                plain.stop(0);
            }
        } finally {
            // Restarted in finally so the static server is up for later tests even when an assert
            // fails.
            server = StubServer.start(port);
        }
    }
}
