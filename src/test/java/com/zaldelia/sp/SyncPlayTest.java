package com.zaldelia.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zaldelia.slider.library.SliderLayout;
import com.zaldelia.sp.common.NtpClient;
import com.zaldelia.sp.common.Resp;
import com.zaldelia.sp.common.ScreenDetail;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.zaldelia.sp.utils.AESUtils;
import com.zaldelia.sp.utils.DeviceUtils;
import com.zaldelia.sp.utils.Utils;
import com.zaldelia.sp.view.play.PlayActivity;
import com.zaldelia.sp.view.play.PlayItem;
import com.zaldelia.sp.view.play.SlideShowFragment;
import com.zaldelia.sp.view.play.player.VideoPlayer;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.Call;
import okhttp3.Response;
import stubserver.StubServer;

/** Synced plans: shop 2 shows images 1-3 (6 s each: 5 s interval + 1 s page change), shop 3 a 10 s video. */
public class SyncPlayTest extends AppTestBase {
    private static boolean surfaces = true;
    private static long gap;
    private static final List<Activity> shown = new ArrayList<>();
    private static final Set<View> surfaced = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * The app and the server read the wall clock, Handler delays run on the looper's; run() keeps the two a fixed gap apart.
     * An unpaused Choreographer would advance the looper's clock by whole animations (1 s per page change) at once.
     * Then a clock sample over a short round trip, as a screen keeps from earlier plays.
     */
    @Before
    public void lockClocks() throws Exception {
        ShadowChoreographer.setPaused(true);
        gap = System.currentTimeMillis() - SystemClock.uptimeMillis();
        sample();
    }

    /** The first screen of shop 2 sets the start; a second joining during slide 1 jumps to it, and both step on at the boundary. */
    @Test
    public void twoScreensShowTheSlideDue() {
        freshServer();
        ScreenDetail first = screen(DeviceUtils.getScreenInfo(app).deviceId, 2), second = screen("sync-second-screen", 2);
        PlayActivity a = play(first);
        synced(first.screen.deviceId);
        SliderLayout sa = a.findViewById(R.id.slider);
        JSONObject asked = server.received("GetSyncPlayTime").get(0);
        // planPlayTime: 3 x 6000 = 18000, whole seconds plus one
        assertEquals(19000, asked.getLongValue("plan_play_time"));
        long start = asked.getLongValue("start_time");
        until("slide 1 is due", () -> (NtpClient.getNtpTimeMillis() - start) % 19000 > 6300);
        PlayActivity b = play(second);
        synced("sync-second-screen");
        SliderLayout sb = b.findViewById(R.id.slider);
        int seen = 0;
        for (long offset; (offset = NtpClient.getNtpTimeMillis() - start) < 17700; run(20)) {
            // a second away from the boundaries: the looper's clock lags while an activity is set up
            if (offset % 6000 < 1000 || offset % 6000 > 5000) continue;
            int due = (int) (offset / 6000);
            assertEquals("screen a at offset " + offset, due, sa.getCurrentPosition());
            assertEquals("screen b at offset " + offset, due, sb.getCurrentPosition());
            seen |= 1 << due;
        }
        assertEquals("slides 1 and 2 seen on both", 6, seen);
    }

    /** A start still ahead counts from one cycle earlier: 3 s before it, 16 s into that cycle, slide 2 is due. */
    @Test
    public void startStillAheadCountsFromTheCycleBefore() {
        freshServer();
        ScreenDetail detail = screen(DeviceUtils.getScreenInfo(app).deviceId, 2);
        long start = shareStart(2, 4, System.currentTimeMillis() + 4000, 19000);
        PlayActivity p = play(detail);
        synced(detail.screen.deviceId);
        SliderLayout s = p.findViewById(R.id.slider);
        long offset = NtpClient.getNtpTimeMillis() - start + 19000;
        assertTrue(offset > 12300 && offset < 17700);
        assertEquals(2, s.getCurrentPosition());

        // a reply that comes after the show left its page (here one with an enter animation) is dropped
        SlideShowFragment f = (SlideShowFragment) p.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        ((PlayItem) PlaybackTest.get(f, "playItem")).transId = 201;
        int asked = server.received("GetSyncPlayTime").size();
        synchronized (server) { // holds the answer back
            f.updateScreenInfo(detail.screen);
            p.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        }
        until("asked again", () -> server.received("GetSyncPlayTime").size() > asked);
        run(300);
        // ApiRequest logs what the handler threw (a fragment not attached to a context)
        assertTrue(ShadowLog.getLogsForTag("SP").stream().noneMatch(l -> l.msg.contains("not attached")));
    }

    /** The video takes the shared position, and a stall beyond the drift bound is sought back, 200 ms ahead. */
    @Test
    public void videoTakesTheSharedPosition() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        freshServer();
        ScreenDetail detail = screen(DeviceUtils.getScreenInfo(app).deviceId, 3);
        surfaces = false;
        PlayActivity p = play(detail);
        until("the video page", () -> p.findViewById(R.id.video_player) != null);
        // the cycle began 2 s before the surface comes and the video can start
        long start = shareStart(3, 5, System.currentTimeMillis() - 2000, 11000);
        surfaces = true;
        synced(detail.screen.deviceId);
        VideoPlayer v = p.findViewById(R.id.video_player);
        until("the video plays", () -> v.state == VideoPlayer.STATE_PLAYING && v.getCurrentPosition() > 0);
        // 10000 ms rounded up to whole seconds plus one
        assertEquals(11000, server.received("GetSyncPlayTime").get(0).getLongValue("plan_play_time"));
        // the start sent is cut to the second, so it may lag by up to a second
        long drift = v.getCurrentPosition() - (NtpClient.getNtpTimeMillis() - start) % 11000;
        assertTrue("drift " + drift, drift > -1100 && drift < 300);
        v.seekTo(v.getCurrentPosition() - 2500);
        run(100);
        assertTrue(v.getCurrentPosition() - (NtpClient.getNtpTimeMillis() - start) % 11000 < -2000);
        until("the stall is sought back", () -> Math.abs(v.getCurrentPosition() - (NtpClient.getNtpTimeMillis() - start) % 11000) < 1100);
        drift = v.getCurrentPosition() - (NtpClient.getNtpTimeMillis() - start) % 11000;
        assertTrue("drift " + drift, drift > 100 && drift < 300);
    }

    /** With no screen info stored the synced video asks for no start and plays on. */
    @Test
    public void videoWithoutScreenInfoPlaysOn() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        freshServer();
        ScreenDetail detail = screen(DeviceUtils.getScreenInfo(app).deviceId, 3);
        PlayActivity p = play(detail);
        Profile.saveScreenInfo(null);
        until("the video plays", () -> p.findViewById(R.id.video_player) != null
                && ((VideoPlayer) p.findViewById(R.id.video_player)).state == VideoPlayer.STATE_PLAYING);
        assertTrue(server.received("GetSyncPlayTime").isEmpty());
        leave(p);
    }

    /** When the server answers the sync with an error code, the video goes on where it was. */
    @Test
    public void videoPlaysOnWhenTheStartIsRefused() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ScreenDetail detail = screen(DeviceUtils.getScreenInfo(app).deviceId, 3);
        surfaces = false;
        PlayActivity p = play(detail);
        until("the video page", () -> p.findViewById(R.id.video_player) != null);
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer refusing = answering(path -> {
            asked.add(path);
            return "{\"code\":500,\"msg\":\"error\"}";
        });
        try {
            surfaces = true;
            until("the start is refused", () -> asked.stream().anyMatch(a -> a.endsWith("/GetSyncPlayTime")));
            run(300);
            assertEquals(VideoPlayer.STATE_PLAYING, ((VideoPlayer) p.findViewById(R.id.video_player)).state);
            leave(p);
        } finally {
            back(refusing);
        }
    }

    /** The shared clock is the server's: local time plus the offset to it. */
    @Test
    public void ntpTakesTheServerClock() throws Exception {
        HttpServer ahead = answering(path -> "{\"code\":200,\"msg\":\"ok\",\"data\":{\"time\":"
                + (System.currentTimeMillis() + 3600000) + "}}");
        try {
            sample();
            assertEquals(3600000, NtpClient.getNtpTimeMillis() - System.currentTimeMillis(), 500);
        } finally {
            back(ahead);
            sample();
        }
    }

    /** In the stand-in server's place on its port: one that answers every request (by path) in the wire format. */
    private static HttpServer answering(Function<String, String> json) throws IOException {
        server.stop();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", server.port), 0);
        s.createContext("/", ex -> {
            byte[] text = AESUtils.encryptString2Base64(json.apply(ex.getRequestURI().getPath())).getBytes();
            ex.sendResponseHeaders(200, text.length);
            ex.getResponseBody().write(text);
            ex.close();
        });
        s.start();
        return s;
    }

    /** The stand-in server back on its port. */
    private static void back(HttpServer instead) throws IOException {
        int port = instead.getAddress().getPort();
        instead.stop(0);
        server = StubServer.start(port);
    }

    /** A new clock sample, the second over a warm connection: the clock keeps its shortest round trip ten minutes. */
    private static void sample() throws Exception {
        Field at = NtpClient.class.getDeclaredField("bestAt");
        at.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            at.setLong(null, 0);
            NtpClient.syncNtpTime();
            until("a clock sample", () -> {
                try {
                    return at.getLong(null) != 0;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /** A server that has shared no start yet. */
    private static void freshServer() {
        int port = server.port;
        server.stop();
        try {
            server = StubServer.start(port);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** As a screen of the shop that began earlier: the server shares this start for the plan. */
    private long shareStart(long shop, long plan, long start, long cycle) {
        int asked = server.received("GetSyncPlayTime").size();
        JSONObject info = new JSONObject();
        info.put("device_id", "sync-earlier-screen");
        info.put("shop_id", shop);
        info.put("plan_id", plan);
        info.put("start_time", start);
        info.put("plan_play_time", cycle);
        ApiRequest.inst().getSyncPlayTime(info, new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
        until("the start is shared", () -> server.received("GetSyncPlayTime").size() > asked);
        server.calls.clear();
        return start;
    }

    /** A screen registered, bound to the shop and renewed. */
    private ScreenDetail screen(String deviceId, long shop) {
        ScreenDetail[] detail = new ScreenDetail[1];
        JSONObject body = new JSONObject();
        body.put("device_id", deviceId);
        StringCallback answer = new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                fail(String.valueOf(e));
            }

            @Override
            public void onResponse(String response, int id) {
                detail[0] = Utils.json2Object(Utils.json2Object(response, Resp.class).data.toJSONString(), ScreenDetail.class);
            }
        };
        ApiRequest.inst().checkScreen(body, answer);
        until("registration", () -> detail[0] != null);
        StubServer.Screen screen = server.bind(detail[0].screen.checkCode, shop);
        screen.expireTime = System.currentTimeMillis() / 1000 + 3600;
        detail[0] = null;
        ApiRequest.inst().checkScreen(body, answer);
        until("bound detail", () -> detail[0] != null);
        return detail[0];
    }

    /** PlayActivity plays the screen's plan, as stored by MainActivity. */
    private PlayActivity play(ScreenDetail detail) {
        Profile.saveScreenInfo(detail.screen);
        Profile.saveScreenDetail(detail);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        shown.add(play);
        return play;
    }

    /** The video leaves the page, which stops its player and its loop timer (a thread that would outlive the test). */
    private static void leave(PlayActivity p) {
        p.getSupportFragmentManager().beginTransaction().remove(p.getSupportFragmentManager().findFragmentById(R.id.fl_container)).commitNow();
    }

    /** Waits until the screen asked for the shared start and took the answer. */
    private static void synced(String deviceId) {
        until("synced", () -> server.received("GetSyncPlayTime").stream().anyMatch(b -> deviceId.equals(b.getString("device_id"))));
        run(300);
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    private static void until(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); run(20)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
        }
    }

    /** Sets the looper's clock to the wall clock (making up time spent outside, e.g. in a setup), then runs due tasks. */
    private static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            long behind = System.currentTimeMillis() - SystemClock.uptimeMillis() - gap;
            if (behind > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
            shadowOf(Looper.getMainLooper()).idle();
            for (Activity a : surfaces ? shown : new ArrayList<Activity>()) surfaces(a.getWindow().getDecorView());
        } while (System.currentTimeMillis() < end);
    }

    private static void surfaces(View v) {
        if (v instanceof TextureView && v.isAttachedToWindow() && surfaced.add(v)) {
            TextureView t = (TextureView) v;
            t.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
    }
}
