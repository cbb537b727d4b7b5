/*
 * Drives PlayActivity end to end under Robolectric against the test HTTP server, whose shops
 * supply the plan lists. register and play take a screen through MainActivity's registration and
 * start button, then open builds PlayActivity. within is the clock for every wait: it advances the
 * main looper in 100 ms steps, hands each new video TextureView a surface and pauses briefly for
 * server answers. The @Before hook sets the durations ShadowMediaPlayer reports and the @After
 * hook closes every activity the test opened, while shown, id, sequence and get read which plan
 * and what private state the shown fragment holds.
 */
package com.zaldelia.sp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.location.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.zaldelia.enteranimation.EnterAnimLayout;
import com.zaldelia.slider.library.SliderLayout;
import com.zaldelia.sp.base.ActivityManager;
import com.zaldelia.sp.common.*;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.utils.*;
import com.zaldelia.sp.view.common.*;
import com.zaldelia.sp.view.home.MainActivity;
import com.zaldelia.sp.view.play.*;
import com.zaldelia.sp.view.play.player.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import anim.AnimBuilder;
import stubserver.StubServer;

/** Playback through PlayActivity as the app opens it; the stand-in server's shops 1, 4-8. */
public class PlaybackTest extends AppTestBase {
    /**
     * Every controller this test built, closed in close(); play relies on the MainActivity from
     * register being the first entry.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * TextureViews already handed a surface, so each gets onSurfaceTextureAvailable once even
     * though within finds it on every step.
     */
    private final Set<View> surfaced = new HashSet<>();
    /**
     * The server's record of the screen last registered; tests change its expiry and bind it to
     * shops through it.
     */
    private StubServer.Screen screen;
    private MainActivity main;
    /** The video (file name) that lasts 60 s in the host's media info; others last 3 s. */
    private String longVideo = "";

    @Before
    public void host() {
        // A fresh static record list for each test, as cache results depend on the play counts
        // that earlier runs would leave.
        VideoCacheUtils.videoCacheInfoList = new ArrayList<>();
        // Durations are matched on the proxied url, since players read videos through the cache
        // proxy; while longVideo is empty every source lasts 3000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(
                !longVideo.isEmpty() && s.equals(DataSource.toDataSource(MainApplication.getProxy().getProxyUrl(url(longVideo)))) ? 60000 : 3000, 0));
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            try {
                // Each controller is tried on its own, so one that throws does not keep the others
                // from closing.
                c.pause().stop().destroy();
            } catch (RuntimeException gone) { // finished by the app
            }
        }
    }

    static String url(String file) {
        return "http://127.0.0.1:" + server.port + "/files/" + file;
    }

    /** Registers a new screen through MainActivity; shop > 0 binds it and renews its period. */
    void register(long shop) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        main = c.get();
        // Waits until the app has stored screen info and the server knows that device id.
        await("registration", () -> Profile.getScreenInfo() != null && server.screens.containsKey(Profile.getScreenInfo().deviceId));
        screen = server.screens.get(Profile.getScreenInfo().deviceId);
        if (shop > 0) {
            // Epoch seconds, one hour ahead, set before binding so the bound shop is within its
            // period.
            screen.expireTime = System.currentTimeMillis() / 1000 + 3600;
            server.bind(screen.checkCode, shop);
        }
    }

    /** The start button of a screen bound to the shop opens PlayActivity, started here as the system would. */
    PlayActivity play(long shop) {
        register(shop);
        // The button counts only once plan info is stored and the button is visible.
        await("start button", () -> Profile.getPlanInfo() != null && main.findViewById(R.id.btn_start).isShown());
        main.findViewById(R.id.btn_start).performClick();
        // The click only records the intent under Robolectric; open() builds the activity next.
        assertEquals(PlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The main activity goes to the background as it would under a real launch.
        opened.get(0).pause().stop();
        // from here animation frames take clock time only as the test runs the looper
        ShadowChoreographer.setPaused(true);
        return open();
    }

    PlayActivity open() {
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, new Intent(app, PlayActivity.class)).setup();
        opened.add(c);
        PlayActivity a = c.get();
        // Up to one second for a first fragment to appear, or for the activity to give up and
        // finish.
        within(a, 1000, () -> shown(a) != null || a.isFinishing());
        return a;
    }

    /** Runs the looper up to ms of clock time, 100 ms a step, until c holds; hands new TextureViews a surface (host's part). */
    boolean within(PlayActivity a, long ms, BooleanSupplier c) {
        // Time here is looper time: a limit of 7000 means 70 steps, however long they take on the
        // wall clock; the condition is checked before each step and once more at the end.
        for (long t = 0; t < ms && !c.getAsBoolean(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            VideoPlayer vp = a.findViewById(R.id.video_player);
            // The listener is called by hand with a 1920 by 1080 surface once the view is
            // attached, so the player can start.
            if (vp != null && vp.textureView != null && vp.textureView.isAttachedToWindow() && surfaced.add(vp.textureView)) {
                vp.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
            }
            LockSupport.parkNanos(3_000_000); // lets answers from the server come in
        }
        return c.getAsBoolean();
    }

    static Fragment shown(PlayActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** The plan the shown fragment plays. */
    static long id(PlayActivity a) {
        Fragment f = shown(a);
        // -1 means no fragment is shown.
        return f == null ? -1 : ((PlayItem) get(f, "playItem")).id;
    }

    /** The plans shown one after another, n of them (the first one is the one showing now). */
    List<Long> sequence(PlayActivity a, int n) {
        List<Long> ids = new ArrayList<>();
        // A one-element array, so the lambda can update the last fragment seen.
        Fragment[] last = {null};
        within(a, 120000, () -> {
            Fragment f = shown(a);
            // A fragment counts when it differs from the last one and has resumed, so each
            // replacement counts once.
            if (f != null && f != last[0] && f.isResumed()) {
                last[0] = f;
                ids.add(id(a));
            }
            // Stops as soon as n ids are collected, or after 120 s of looper time.
            return ids.size() == n;
        });
        return ids;
    }

    /** A private field, where nothing else shows it. */
    static Object get(Object o, String name) {
        try {
            // Only the object's own class is searched, so superclass fields need their own lookup,
            // as loopCurrent does below.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked, so callers inside lambdas need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static String notice(PlayActivity a) {
        TextView t = a.findViewById(R.id.tv_notice);
        // A hidden notice reads as an empty string.
        return t.isShown() ? t.getText().toString() : "";
    }

    @Test
    public void playsPlansInOrderAndWraps() {
        PlayActivity a = play(1);
        // sequence counts the fragment showing now, so plan 1 comes first and 2 follows.
        assertEquals(List.of(1L, 2L), sequence(a, 2));
        // the GIF loads as it is
        assertEquals(List.of(url("anim.gif")), get(shown(a), "imageList"));
        // the video's completion moves on, then wrap
        assertEquals(List.of(2L, 3L, 1L), sequence(a, 3));
        // The second sequence ended on plan 1 again, whose first image carries the suffix for
        // width 1920.
        assertEquals(url("img1.png") + "/thumb16_9_w1920", ((List<?>) get(shown(a), "imageList")).get(0));
    }

    @Test
    public void slidesCycleEveryIntervalPlusTransform() {
        PlayActivity a = play(1);
        SliderLayout slider = a.findViewById(R.id.slider);
        // Waits for the first page change, then times from it.
        within(a, 7000, () -> slider.getCurrentPosition() == 1);
        long t = SystemClock.uptimeMillis();
        // Half of the one-second transform that began with the change to page 1.
        within(a, 500, () -> false);
        // trans 101, Accordion: halfway the pages fold, not slide
        boolean folded = false;
        for (int i = 0; i < slider.getChildCount(); i++) {
            View v = slider.getChildAt(i);
            // A folding page is shown and scaled between 10 and 90 percent while not moved
            // sideways, as a plain slide would be.
            folded |= v.isShown() && v.getScaleX() > 0.1f && v.getScaleX() < 0.9f && v.getTranslationX() == 0;
        }
        assertTrue(folded);
        // The next change is timed from the previous one.
        within(a, 7000, () -> slider.getCurrentPosition() == 2);
        // 5 s interval plus the 1 s transform
        assertEquals(6000, SystemClock.uptimeMillis() - t, 100);
    }

    @Test
    public void singleImageOffSchedulePlanEnterAnimationAndStream() {
        PlayActivity a = play(4);
        // Shop 4's first plan shown is 6.
        assertEquals(6L, id(a));
        // A single image uses the plain image view, not the slider.
        assertTrue(a.findViewById(R.id.iv_image).isShown() && !a.findViewById(R.id.slider).isShown());
        assertEquals(1, ((List<?>) get(shown(a), "imageList")).size());
        long t = SystemClock.uptimeMillis();
        // one slide (5 s + 1 s), then plan 8: plan 7 has ended
        within(a, 10000, () -> id(a) != 6);
        // Plan 7 has ended, so 8 follows 6.
        assertEquals(8L, id(a));
        // The 5 s interval plus the 1 s transform, within 200 ms.
        assertEquals(6000, SystemClock.uptimeMillis() - t, 200);
        EnterAnimLayout fg = a.findViewById(R.id.anim_fg);
        // The foreground layer is shown for plan 8's enter animation.
        assertEquals(View.VISIBLE, fg.getVisibility());
        Object anim = get(fg, "anim");
        // trans 205: the wheel, over 2 s
        assertEquals(AnimBuilder.AnimType.LunZi, get(anim, "type"));
        // 1800 ms into the 2-second animation it is unfinished; 400 ms more passes its end.
        within(a, 1800, () -> false);
        assertFalse((Boolean) get(anim, "finished"));
        within(a, 400, () -> false);
        assertTrue((Boolean) get(anim, "finished"));
        // each image one period, 5 s (3 asked) + 2 s, the last one too; then the m3u8 stream
        Fragment f = shown(a);
        // Each image lasts 7 s from plan 8's start: 2200 ms have passed, 4700 more still show
        // image 0, and within 300 more image 1 shows.
        assertFalse(within(a, 4700, () -> !get(f, "current").equals(0)));
        assertTrue(within(a, 300, () -> get(f, "current").equals(1)));
        // the foreground animates in img2
        Object request = new DrawableImageViewTarget(a.findViewById(R.id.iv_image_fg)).getRequest();
        // The model is img2's url with its width-1920 suffix.
        assertEquals(url("img2.png") + "/thumb16_9_w1920", get(request, "model"));
        // Image 1 also lasts about 7 s before the stream plan 9 replaces the fragment.
        assertFalse(within(a, 6900, () -> shown(a) != f));
        assertTrue(within(a, 200, () -> id(a) == 9));
        VideoPlayer vp = a.findViewById(R.id.video_player);
        // The m3u8 stream plays through ExoPlayer with its plain url, not a proxied one.
        assertTrue(vp.player instanceof ExoPlayer);
        assertEquals(url("live.m3u8"), vp.dataSource.url);
    }

    @Test
    public void onlyValidPlanKeepsShowing() {
        PlayActivity a = play(7);
        Fragment f = shown(a);
        // Shop 7's one valid plan is 13.
        assertEquals(13L, id(a));
        // Thirty seconds pass with no new fragment.
        assertFalse(within(a, 30000, () -> shown(a) != f));
    }

    @Test
    public void unknownMediaTypeShowsNoticeThenNextAfter20s() {
        PlayActivity a = play(5);
        // Waits for shop 5's video fragment.
        within(a, 1000, () -> shown(a) instanceof VideoPlayFragment);
        Fragment f = shown(a);
        // parse never makes one: put in the list
        PlayItem odd = PlaybackRulesTest.item("8", 9, "x");
        ((List<PlayItem>) get(a, "playList")).add(1, odd);
        // Moves on to the inserted type-9 item at once.
        a.playNext();
        assertEquals(a.getString(R.string.plan_not_support), notice(a));
        // The notice holds for 20 s with the earlier fragment kept: unchanged at 19.9 s, replaced
        // within 300 ms more.
        assertFalse(within(a, 19900, () -> shown(a) != f));
        assertTrue(within(a, 300, () -> shown(a) != f));
    }

    void assertLeft(PlayActivity a, int notice) {
        assertTrue(a.isFinishing());
        TextView t = a.findViewById(R.id.tv_notice);
        // A notice of 0 means none is visible; otherwise the visible text must match it.
        assertEquals(notice == 0 ? "" : a.getString(notice), t.getVisibility() == View.VISIBLE ? t.getText().toString() : "");
    }

    @Test
    public void leavesWithoutDataShopPeriodOrValidPlan() {
        // No stored data at all yet.
        assertLeft(open(), R.string.notice_data_null);
        register(0);
        // Registered, but bound to no shop.
        assertLeft(open(), R.string.notice_no_shop);
        // Bound, but expireTime was not moved ahead, so the period has ended.
        server.bind(screen.checkCode, 1);
        await("bound", () -> Profile.getScreenDetail().shop != null);
        // Waits for the stored detail to show the shop before opening.
        assertLeft(open(), R.string.notice_has_expired);
        // Renewed an hour ahead and bound to shop 8, whose first plan is 15.
        screen.expireTime = System.currentTimeMillis() / 1000 + 3600;
        server.bind(screen.checkCode, 8);
        server.push(screen.deviceId, "push_screen", "screen_renewal");
        // an activity opened above may store its answer late: the empty list of the screen without a shop
        await("plans", () -> {
            // Waits on the stored list itself, so an older empty answer stored late cannot be what
            // the next activity reads.
            PlanListInfo stored = Profile.getPlanInfo();
            return stored != null && !stored.planList.isEmpty() && stored.planList.get(0).id == 15;
        });
        PlayActivity a = open();
        // Shop 8's plans give nothing to play, so the activity finishes, with no notice.
        within(a, 500, a::isFinishing);
        assertLeft(a, 0);
    }

    @Test
    public void minuteCheckEndsAndStartsItems() throws Exception {
        PlayActivity a = play(1);
        // Near the end of a minute, waits into the next one so that now and the check fall in the
        // same minute.
        if (Calendar.getInstance().get(Calendar.SECOND) > 57) await("next minute", () -> Calendar.getInstance().get(Calendar.SECOND) < 10);
        long now = System.currentTimeMillis() / 1000;
        // The live list, so edits change what the next check sees.
        List<PlayItem> items = (List<PlayItem>) get(a, "playList");
        // Item 0 becomes a one-off ending at this second, that is, in this minute.
        items.get(0).repeat = "0";
        items.get(0).startTime = now - 3600;
        items.get(0).endTime = now;
        // Item 1's start moves two hours back.
        items.get(1).startTime = now - 7200;
        // The activity's own handler, so the message is handled as the app's own messages are.
        WeakHandler h = (WeakHandler) get(a, "handler");
        h.sendEmptyMessage(1004);
        // the images end this minute: the next plan plays
        assertTrue(within(a, 500, () -> id(a) == 2));
        Fragment gif = shown(a);
        Field loop = com.zaldelia.sp.base.BaseFragment.class.getDeclaredField("loopCurrent");
        loop.setAccessible(true);
        // Marks the GIF fragment as looping, a flag the next check must clear.
        loop.set(gif, true);
        // Item 2, the video, now starts in this minute.
        items.get(2).startTime = now;
        h.sendEmptyMessage(1004);
        // the video starts this minute; the fragment re-checked (three valid plans: no loop)
        assertTrue(within(a, 500, () -> id(a) == 3));
        // With three valid plans the looping flag is cleared.
        assertFalse(loop.getBoolean(gif));
    }

    @Test
    public void pollingReloadsPlans() {
        PlayActivity a = play(1);
        ScreenViewModel vm = new ViewModelProvider(a).get(ScreenViewModel.class);
        // Waits for a first poll result.
        assertTrue(within(a, 2000, () -> vm.pollData.getValue() != null));
        // now shop 4's plans, changed since the last poll
        server.bind(screen.checkCode, 4);
        ScreenDetail d = Profile.getScreenDetail();
        // Zeroing the stored update time and saving it makes the next poll see a change.
        d.poll.lastUpdateTime = 0;
        Profile.saveScreenDetail(d);
        // The request count before waiting, so a later poll can be told apart.
        int polls = server.received("PollCheck").size();
        // Nothing changes for 9.9 s, then within 300 ms more a poll request arrives.
        assertFalse(within(a, 9900, () -> id(a) != 1));
        within(a, 300, () -> server.received("PollCheck").size() > polls);
        // After that poll shop 4's plans play, starting at 6.
        await("plans reloaded", () -> id(a) == 6);
    }

    @Test
    public void backKeyReturnsToMainInManualMode() {
        PlayActivity a = play(1);
        // Back finishes the activity and sets manual mode.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(ScreenViewModel.manualPlay);
        // the main screen below comes back, and no second one is started
        assertSame(main, ActivityManager.Instance().currentActivity());
        // The back press started nothing new.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lostNetworkShowsDialogOnce() {
        PlayActivity a = play(1);
        // No active network, then the broadcast the app listens for.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        within(a, 100, () -> false);
        List<Dialog> mine = dialogs(a);
        // Exactly one dialog belongs to this activity.
        assertEquals(1, mine.size());
        AlertDialog d = (AlertDialog) mine.get(0);
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.we_error_msg), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Dismisses it; a second broadcast must not open another.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        within(a, 100, () -> false);
        // The same list as before, dismissed dialog included, so no new dialog was shown.
        assertEquals(mine, dialogs(a));
        assertFalse(d.isShowing());
    }

    /** Dialogs shown on this activity (activities of other tests may still observe the network). */
    static List<Dialog> dialogs(PlayActivity a) {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog's context may wrap the activity, so the chain of base contexts is followed
            // until it reaches this activity or ends.
            Context c = d.getContext();
            while (c instanceof ContextWrapper && c != a) c = ((ContextWrapper) c).getBaseContext();
            if (c == a) out.add(d);
        }
        return out;
    }

    @Test
    public void videoPlaysThroughCacheProxyThenFromCache() throws Exception {
        PlayActivity a = play(1);
        // Plan 3 holds the video.
        within(a, 60000, () -> id(a) == 3);
        String proxied = ((VideoPlayer) a.findViewById(R.id.video_player)).dataSource.url;
        // A loopback url that is not the server's own, so playback goes through the proxy.
        assertTrue(proxied, proxied.startsWith("http://127.0.0.1:") && !proxied.startsWith(url("")));
        // host's part: a player reads the proxy url
        try (InputStream in = new URL(proxied).openStream()) {
            in.readAllBytes();
        }
        // isCached takes the original server url.
        await("cached", () -> MainApplication.getProxy().isCached(url("video.mp4")));
        within(a, 60000, () -> id(a) == 1);
        within(a, 60000, () -> id(a) == 3);
        // On the next round the video plays from a local file.
        assertTrue(((VideoPlayer) a.findViewById(R.id.video_player)).dataSource.url.startsWith("file:"));
    }

    @Test
    public void engineCallbacksHideOverlaysRotateAndLoopSoleVideo() {
        PlayActivity a = play(5);
        within(a, 1000, () -> shown(a) instanceof VideoPlayFragment);
        VideoPlayer vp = a.findViewById(R.id.video_player);
        // The thumbnail and progress bar show before playback starts.
        assertTrue(vp.thumbImageView.isShown() && vp.progressBar.isShown());
        // The thumbnail goes once playing, and the progress bar is no longer visible.
        assertTrue(within(a, 2000, () -> vp.thumbImageView.getVisibility() == View.GONE));
        assertNotEquals(View.VISIBLE, vp.progressBar.getVisibility());
        assertEquals(VideoPlayer.STATE_PLAYING, vp.state);
        ScreenInfo turned = Profile.getScreenInfo();
        turned.rotation = 90;
        ((VideoPlayFragment) shown(a)).updateScreenInfo(turned);
        // The rotation reaches the texture view.
        assertEquals(90f, vp.textureView.getRotation(), 0);
        // the only valid plan loops
        Fragment f = shown(a);
        // 8 s covers more than two 3-second runs, yet the fragment stays and the player keeps
        // playing.
        assertFalse(within(a, 8000, () -> shown(a) != f || vp.state != VideoPlayer.STATE_PLAYING));
    }

    @Test
    public void knownVideoPlayedTwiceUncachedShowsCannotCache() {
        PlayActivity a = play(1);
        // The video plays once without being read through the proxy, so it stays uncached.
        within(a, 60000, () -> id(a) == 3);
        within(a, 60000, () -> id(a) == 1);
        within(a, 60000, () -> !notice(a).isEmpty());
        // When the notice shows, plan 2 is the one shown.
        assertEquals(a.getString(R.string.video_can_not_cache), notice(a));
        assertEquals(2L, id(a));
    }

    @Test
    public void invalidFileNoticeThenNextAfter10sAndCacheRecordKept() throws Exception {
        // This video reports 60 s, leaving time to read it through the proxy.
        longVideo = "video.mp4";
        PlayActivity a = play(6);
        // Up to 20 s for plan 12.
        within(a, 20000, () -> id(a) == 12);
        // host's part: the player reads the video through the proxy, so it is cached and plays again
        try (InputStream in = new URL(((VideoPlayer) a.findViewById(R.id.video_player)).dataSource.url).openStream()) {
            in.readAllBytes();
        }
        await("cached", () -> MainApplication.getProxy().isCached(url("video.mp4")));
        Fragment f = shown(a);
        // Up to 70 s, covering the 60-second video, for the invalid notice.
        within(a, 70000, () -> !notice(a).isEmpty());
        assertEquals(a.getString(R.string.video_invalid), notice(a));
        // The notice shows over the same fragment.
        assertSame(f, shown(a));
        // About 10 s later the fragment is replaced, by plan 12 again.
        assertFalse(within(a, 9700, () -> shown(a) != f));
        assertTrue(within(a, 500, () -> shown(a) != f));
        assertEquals(12L, id(a));
        // videoCacheInfo.json: loaded and pruned (3 days) at start
        File rec = new File(app.getFilesDir(), VideoCacheUtils.cacheFileName);
        // Waits until the record file is written with broken.mp4.
        await("record", () -> rec.exists() && FileIOUtils.readFile2String(rec).contains("broken.mp4"));
        // Four days back, beyond the three-day limit.
        long old = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
        // Inserts a record with that last_time as the first array element.
        FileIOUtils.writeFileFromString(rec, FileIOUtils.readFile2String(rec).replaceFirst("^\\[",
                "[{\"url\":\"" + url("old.mp4") + "\",\"last_time\":" + old + ",\"play_num\":3},"));
        // Cleared, so the list seen afterwards comes from this onCreate call.
        VideoCacheUtils.videoCacheInfoList = null;
        app.onCreate();
        List<String> urls = new ArrayList<>();
        VideoCacheUtils.videoCacheInfoList.forEach(i -> urls.add(i.url));
        assertTrue(urls.contains(url("broken.mp4")) && !urls.contains(url("old.mp4")));
        // The pruned record is gone from the file too.
        assertFalse(FileIOUtils.readFile2String(rec).contains("old.mp4"));
    }

    @Test
    public void locationFixGoesToServerWithScreenInfo() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Enables GPS in the shadow manager before locating starts.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AMapLoc loc = new AMapLoc(app);
        loc.startLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // The shadow delivers the fix to registered listeners; idling runs any callbacks posted in
        // turn.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Registration sends screen info carrying the last fix.
        register(0);
        assertEquals(31.23, screen.info.getDoubleValue("latitude"), 1e-6);
        assertEquals(121.47, screen.info.getDoubleValue("longitude"), 1e-6);
        loc.stopLocation();
        fix.setLatitude(40);
        // A copy at latitude 40, sent after stopping, leaves the last location at 31.23.
        shadowOf(lm).simulateLocation(new Location(fix));
        assertEquals(31.23, AMapLoc.getLastLocation().getLatitude(), 1e-6);
        loc.destroyLocation();
    }
}
