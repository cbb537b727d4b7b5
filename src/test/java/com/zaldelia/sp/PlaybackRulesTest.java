/*
 * Exercises private playback logic of PlayActivity, SlideShowFragment, VideoCacheUtils and
 * VideoTextureView directly, without playing a whole plan. call and set reach private methods and
 * fields by reflection, while plan, item and record build minimal inputs. The tests cover when a
 * new plan list counts as an update and how playNext treats items marked off-time. They also cover
 * the result codes of video checks against the records in the static
 * VideoCacheUtils.videoCacheInfoList, how a transition id and screen rotation change what a
 * slideshow shows, and how the texture view sizes itself to keep the video's aspect.
 */
package com.zaldelia.sp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import android.view.View.MeasureSpec;
import android.widget.*;

import androidx.fragment.app.FragmentActivity;

import com.zaldelia.sp.common.*;
import com.zaldelia.sp.utils.*;
import com.zaldelia.sp.view.common.ScreenViewModel;
import com.zaldelia.sp.view.play.*;
import com.zaldelia.sp.view.play.player.VideoTextureView;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.*;

/** The rules playback rests on; private members are reached by reflection. */
public class PlaybackRulesTest extends AppTestBase {
    /**
     * Takes the first declared method with the given name, whatever its parameters, and looks only
     * at the object's own class, not its superclasses; the arguments must fit that method's
     * parameter list.
     */
    static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        // No method of that name is declared on the class itself.
        throw new NoSuchMethodException(name);
    }

    /**
     * As with call, only fields declared on the object's own class are found.
     */
    static void set(Object o, String name, Object v) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    /**
     * Only updateTime is set; the hasUpdate cases below vary just the list size and this value.
     */
    static PlanItem plan(long updateTime) {
        PlanItem p = new PlanItem();
        p.updateTime = updateTime;
        return p;
    }

    static PlayItem item(String repeat, int type, String url) {
        PlayItem i = new PlayItem();
        i.repeat = repeat;
        i.mediaType = type;
        i.mediaUrl = url;
        return i;
    }

    static VideoCacheInfo record(String url, int playNum, int state) {
        // The JSON uses single quotes and unquoted keys. Below, state 1 marks a usable record and
        // state 3 one that the checks report as invalid.
        return Utils.json2Object("{url:'" + url + "',play_num:" + playNum + ",state:" + state + "}", VideoCacheInfo.class);
    }

    @Test
    public void hasUpdateAndInvalidItemLoop() throws Exception {
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class).create().get();
        List<PlanItem> one = List.of(plan(5));
        // An empty old list and a non-empty new one count as an update.
        assertEquals(true, call(a, "hasUpdate", new ArrayList<>(), one));
        // A change in the number of plans is an update even when the update times match.
        assertEquals(true, call(a, "hasUpdate", one, List.of(plan(5), plan(5))));
        // Same count, but updateTime 6 instead of 5.
        assertEquals(true, call(a, "hasUpdate", one, List.of(plan(6))));
        // same plans: only while nothing has played yet
        assertEquals(true, call(a, "hasUpdate", one, List.of(plan(5))));
        set(a, "currentPlayIndex", 0);
        // With index 0 something has played, so identical plans are no longer an update.
        assertEquals(false, call(a, "hasUpdate", one, List.of(plan(5))));

        // an item marked off-time that is on time again clears manual mode and its mark
        PlayItem off = item("0", 1, "x"), on = item("8", 1, "y");
        // Mutable, since playNext changes the off-time marks in this list and the test then
        // compares its contents.
        List<PlayItem> invalid = new ArrayList<>(List.of(on));
        set(a, "planList", new ArrayList<>(List.of(plan(5))));
        set(a, "playList", List.of(off, on, item("8", 1, "z")));
        set(a, "invalidPlayInfoList", invalid);
        set(a, "currentPlayIndex", -1);
        // A static flag shared by the whole process; playNext is expected to clear it here.
        ScreenViewModel.manualPlay = true;
        a.playNext();
        // Runs what playNext posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ScreenViewModel.manualPlay);
        // on, a long-term item and so on time, lost its mark; off, a one-off whose start and end
        // of 0 lie in the past, gained one.
        assertEquals(List.of(off), invalid);
        assertFalse(a.isFinishing());
        // every item marked: back to the main page
        set(a, "playList", List.of(off));
        a.playNext();
        shadowOf(Looper.getMainLooper()).idle();
        // With no item left to play, the activity finishes itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void checkVideoResults() throws Exception {
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class).create().get();
        // A fresh record list, so records from other tests do not change the results.
        VideoCacheUtils.videoCacheInfoList = new ArrayList<>();
        TextView notice = a.findViewById(R.id.tv_notice);
        // An m3u8 stream passes without adding a record.
        assertEquals(true, call(a, "checkVideo", item("8", 2, "http://h/live.m3u8")));
        assertTrue(VideoCacheUtils.videoCacheInfoList.isEmpty());
        VideoCacheUtils.videoCacheInfoList = new ArrayList<>(List.of(record("http://h/many.mp4", 2, 1), record("http://h/bad.mp4", 0, 3)));
        // Played twice with state 1 and not cached: refused with the cannot-cache notice.
        assertEquals(false, call(a, "checkVideo", item("8", 2, "http://h/many.mp4")));
        assertEquals(a.getString(R.string.video_can_not_cache), notice.getText().toString());
        // State 3: refused with the invalid-video notice.
        assertEquals(false, call(a, "checkVideo", item("8", 2, "http://h/bad.mp4")));
        assertEquals(a.getString(R.string.video_invalid), notice.getText().toString());
    }

    @Test
    public void transIdDecodingAndThumbSuffix() throws Exception {
        // setup() takes the host through resume, so the fragment added with commitNow is created
        // and its view built at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SlideShowFragment f = SlideShowFragment.newInstance("image");
        // Two images joined by the ||| separator that parse uses for merged runs; the second has
        // an upper-case GIF extension.
        PlayItem p = item("8", 1, "http://h/a.png|||http://h/b.GIF");
        f.setPlay(p);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ScreenInfo s = new ScreenInfo();
        // Each case gives the stored transId, then the expected transWay and the transId the
        // fragment keeps. The results fit a 1-based wrap: 215 is 15 past 200, and (15 − 1) mod 14
        // + 1 = 1, while 116 is 16 past 100 and stays 16.
        int[][] cases = {{0, 0, 0}, {115, 0, 15}, {116, 0, 16}, {205, 1, 5}, {215, 1, 1}};
        // 100-199 pick a page transform (wrapped into the 16), 200 up an enter animation (into the 14 types)
        for (int[] c : cases) {
            p.transId = c[0];
            f.updateScreenInfo(s);
            // The message names the case's input id, so a failure shows which case broke.
            assertEquals(c[0] + "", c[1], PlaybackTest.get(f, "transWay"));
            assertEquals(c[0] + "", c[2], PlaybackTest.get(f, "transId"));
        }
        // GIFs keep their url; other images get the suffix for the screen width and rotation
        String[][] thumbs = {{"0", "/thumb16_9_w1920"}, {"90", "/thumb16_9_h1920_r90"}, {"180", "/thumb16_9_h1920_r180"}, {"270", "/thumb16_9_h1920_r270"}};
        // No transition, so only the image list changes in this loop.
        p.transId = 0;
        for (String[] t : thumbs) {
            // Rotation 0 gives a width suffix, the other three a height suffix plus the rotation;
            // the upper-case .GIF is still left untouched.
            s.rotation = Integer.parseInt(t[0]);
            f.updateScreenInfo(s);
            assertEquals(List.of("http://h/a.png" + t[1], "http://h/b.GIF"), PlaybackTest.get(f, "imageList"));
        }
        s.rotation = 0;
        // A smaller display configuration; the suffix follows it, here w1280.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-mdpi");
        f.updateScreenInfo(s);
        assertEquals("http://h/a.png/thumb16_9_w1280", ((List<?>) PlaybackTest.get(f, "imageList")).get(0));
        // A larger and denser display gives w3840.
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-land-xhdpi");
        f.updateScreenInfo(s);
        assertEquals("http://h/a.png/thumb16_9_w3840", ((List<?>) PlaybackTest.get(f, "imageList")).get(0));
    }

    @Test
    public void checkVideoPlayBranches() throws Exception {
        String known = "http://h/k.mp4", twice = "http://h/t.mp4", bad = "http://h/b.mp4", fresh = "http://h/f.mp4";
        // Starts empty, so the first mp4 checked is the first video seen.
        VideoCacheUtils.videoCacheInfoList = new ArrayList<>();
        // Streams give 200 and get no record.
        assertEquals(200, VideoCacheUtils.checkVideoPlay("http://h/s.m3u8"));
        // the first video seen counts as played once
        assertEquals(200, VideoCacheUtils.checkVideoPlay(known));
        assertEquals(1, VideoCacheUtils.videoCacheInfoList.get(0).playNum);
        VideoCacheUtils.videoCacheInfoList.add(record(twice, 2, 1));
        VideoCacheUtils.videoCacheInfoList.add(record(bad, 5, 3));
        // The known video, already recorded, gives 200 again.
        assertEquals(200, VideoCacheUtils.checkVideoPlay(known));
        // Played twice and not cached: 300.
        assertEquals(300, VideoCacheUtils.checkVideoPlay(twice));
        // State 3: 400, whatever the play count.
        assertEquals(400, VideoCacheUtils.checkVideoPlay(bad));
        // A url with no record gives 200 and gets a new record.
        assertEquals(200, VideoCacheUtils.checkVideoPlay(fresh));
        assertTrue(VideoCacheUtils.videoCacheInfoList.stream().anyMatch(i -> i.url.equals(fresh)));
        // cached through the proxy: played from the cache
        String served = "http://127.0.0.1:" + server.port + "/files/video.mp4";
        // Reading the whole response through the proxy url fills the proxy's cache for that
        // source.
        try (InputStream in = new URL(MainApplication.getProxy().getProxyUrl(served)).openStream()) {
            in.readAllBytes();
        }
        await("cached", () -> MainApplication.getProxy().isCached(served));
        VideoCacheUtils.videoCacheInfoList.add(record(served, 3, 1));
        // A cached video gives 100 even at a play count of 3.
        assertEquals(100, VideoCacheUtils.checkVideoPlay(served));
        // both lookups go out before either answer: each answer lands on its own url's record
        String broken = "http://127.0.0.1:" + server.port + "/files/broken.mp4";
        // broken is looked up first, so answers mixed up between the two would mark served invalid
        // or leave broken unmarked.
        synchronized (server) {
            VideoCacheUtils.addOrUpdateVideoCache(broken, false);
            VideoCacheUtils.addOrUpdateVideoCache(served, false);
        }
        await("invalid state", () -> VideoCacheUtils.videoCacheInfoList.stream().anyMatch(i -> i.url.equals(broken) && i.state == 3));
        // served keeps state 1, so broken's answer did not land on it.
        assertTrue(VideoCacheUtils.videoCacheInfoList.stream().anyMatch(i -> i.url.equals(served) && i.state == 1));
    }

    /**
     * Measures a fresh view inside a FrameLayout with the given rotation, video size and measure
     * specs, returning the measured width and height.
     */
    static int[] measure(int rotation, int w, int h, int wSpec, int hSpec) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        VideoTextureView v = new VideoTextureView(RuntimeEnvironment.getApplication());
        parent.addView(v);
        v.setRotation(rotation);
        v.setVideoSize(w, h);
        v.measure(wSpec, hSpec);
        return new int[]{v.getMeasuredWidth(), v.getMeasuredHeight()};
    }

    @Test
    public void textureViewKeepsVideoAspect() {
        // Worked numbers for the cases below: with both exact, 1000 × 1080 / 1920 = 562.5 gives
        // 562; a height capped at 400 gives width 400 × 1920 / 1080 = 711.1, so 711; with neither
        // exact, 1920 by 1080 fits 800 by 400 as 711 by 400; turned 90 degrees, the bounds 500 and
        // 1000 act as 1000 wide and 500 high, giving 888 by 500.
        int e1000 = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), e500 = MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY);
        int m400 = MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), m800 = MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST);
        // both exact: fit inside, the other side shrinks
        assertArrayEquals(new int[]{1000, 562}, measure(0, 1920, 1080, e1000, e1000));
        // one side exact: the other follows the aspect, capped by an at-most bound
        assertArrayEquals(new int[]{711, 400}, measure(0, 1920, 1080, e1000, m400));
        // An exact height of 500 would need width 888, over the cap of 800, so the width is 800
        // and the height 800 × 1080 / 1920 = 450.
        assertArrayEquals(new int[]{800, 450}, measure(0, 1920, 1080, m800, e500));
        // neither exact: the video size, shrunk to the bounds
        assertArrayEquals(new int[]{711, 400}, measure(0, 1920, 1080, m800, m400));
        // a quarter turn swaps the bounds
        assertArrayEquals(new int[]{888, 500}, measure(90, 1920, 1080, e500, e1000));
    }
}
