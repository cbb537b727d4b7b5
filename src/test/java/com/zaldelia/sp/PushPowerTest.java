/*
 * Runs the app under Robolectric against the test server to check push handling and the daily
 * power schedule. Each test first binds a new screen through bindPage. It then queues pushes with
 * push, which waits for the app's ConfirmPushMsg echo. After that it checks which activity next()
 * reports as started, plus volume, server calls or static flags. dailySchedule writes a start and
 * end time into the stored screen info, fires BaseActivity's timer handler directly and advances
 * the main looper to reach delayed switches. Results are read from Robolectric shadows of the
 * application, looper, audio manager and toast.
 */
package com.zaldelia.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.zaldelia.sp.base.ActivityManager;
import com.zaldelia.sp.base.BaseActivity;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.view.common.PushMessageReceiver;
import com.zaldelia.sp.view.common.ScreenViewModel;
import com.zaldelia.sp.view.home.MainActivity;
import com.zaldelia.sp.view.home.ScreenBindFragment;
import com.zaldelia.sp.view.home.ScreenExpireFragment;
import com.zaldelia.sp.view.home.ScreenInfoFragment;
import com.zaldelia.sp.view.play.PlayActivity;
import com.zaldelia.sp.view.play.SlideShowFragment;
import com.zaldelia.sp.view.startup.StandbyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.StubServer;

/** Push messages through the push stand-in and the receiver to the page in front, and the daily power schedule. */
public class PushPowerTest extends AppTestBase {
    /**
     * Device id of the screen that bindPage registered; push addresses every message to it, so
     * bindPage must run before push.
     */
    private String dev;

    /** A newly registered screen on MainActivity's bind page. */
    private ActivityController<MainActivity> bindPage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup alone does not leave the bind page in front, so this waits until the resumed
        // fragment in the container is the bind fragment.
        await("bind page", () -> shown(main.get()) instanceof ScreenBindFragment);
        // Drains every pending activity start so that later next() calls see only starts caused by
        // the test's own pushes.
        dev = Profile.getScreenInfo().deviceId;
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return main;
    }

    /**
     * Gives the container's fragment only while it is resumed, so a fragment still being replaced
     * cannot satisfy a wait.
     */
    private static Fragment shown(FragmentActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        return f != null && f.isResumed() ? f : null;
    }

    /** Queues a message on the server and waits until the app confirmed it with the whole message. */
    private void push(String title, String body) {
        // Counts earlier confirmations so the wait skips them; receiverRouting pushes the same
        // body twice, and the second wait must not match the first echo.
        int n = server.received("ConfirmPushMsg").size();
        assertTrue(server.push(dev, title, body));
        await(body, () -> server.received("ConfirmPushMsg").stream().skip(n)
                .anyMatch(c -> body.equals(c.getString("body")) && dev.equals(c.getString("device_id"))));
    }

    private String next() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Each call consumes one queued start intent; null means nothing was started since the
        // last drain.
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Returns the manager so a test can read the music volume after a push; the expected values
     * fit a step of a tenth of the maximum: 10+3=13 at max 30, 10-2=8 at max 20, and 2 drops to 0
     * at max 30.
     */
    private AudioManager audio(int max, int vol) {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(am).setStreamMaxVolume(max);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        return am;
    }

    /** Power off opens the black standby page, power on brings MainActivity back and the standby page leaves; both switch HDMI. */
    @Test
    public void powerOffAndOn() {
        // Records the launcher broadcasts so the test can count HDMI switches and read their
        // extras.
        List<Intent> hdmi = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hdmi.add(intent);
            }
        }, new IntentFilter("com.zaldelia.launcher.action.START_SERVICE"));
        ActivityController<MainActivity> main = bindPage();
        push("push_screen", "screen_power_off");
        assertEquals(StandbyActivity.class.getName(), next());
        assertTrue(hdmi.isEmpty()); // the launcher's permission is required
        // Granted only after power off, so the single recorded broadcast is the one sent by power
        // on.
        shadowOf(app).grantPermissions("com.zaldelia.permission.LAUNCHER_ACTION");
        // Follows a real transition's order (main paused, standby created and resumed, then main
        // stopped), so standby is the front activity when power on arrives.
        main.pause();
        ActivityController<StandbyActivity> standby = Robolectric.buildActivity(StandbyActivity.class).setup();
        main.stop();

        // Set beforehand so the check after power on shows that the message clears it.
        ScreenViewModel.manualPlay = true;
        push("push_screen", "screen_power_on");
        assertEquals(MainActivity.class.getName(), next());
        assertFalse(ScreenViewModel.manualPlay);
        assertEquals(1, hdmi.size());
        assertEquals("switch_hdmi", hdmi.get(0).getStringExtra("action"));
        assertTrue(hdmi.get(0).getBooleanExtra("open", false));
        // MainActivity comes back in front of the paused standby page; after standby stops, it is
        // expected to be finishing.
        standby.pause();
        Robolectric.buildActivity(MainActivity.class).setup();
        standby.stop();
        assertTrue(standby.get().isFinishing());
    }

    /** Only a BaseActivity in front handles a message; a stopped one or none gets MainActivity started instead. */
    @Test
    public void receiverRouting() {
        ActivityController<MainActivity> main = bindPage();
        // content that is not a JSON object is dropped, in front as elsewhere
        new PushMessageReceiver().onReceive(app, new Intent(MessageReceiver.ACTION_RECEIVE)
                .putExtra("title", "push_screen").putExtra("content", "screen_power_off"));
        assertNull(next());
        // Main is stopped but still tracked by ActivityManager; with no activity in front, the
        // push starts MainActivity once.
        main.pause().stop();
        push("push_screen", "screen_power_off");
        assertEquals(MainActivity.class.getName(), next());
        assertNull(next());
        // With main also dropped from the tracked activities, a push still starts exactly one
        // MainActivity.
        ActivityManager.Instance().popActivity(main.get());
        push("push_screen", "screen_power_off");
        assertEquals(MainActivity.class.getName(), next());
        assertNull(next());
    }

    /** On MainActivity: bind re-checks from the bind page only, renewal re-checks, volume steps, plan and display open PlayActivity. */
    @Test
    public void mainActivityPushes() {
        ActivityController<MainActivity> main = bindPage();
        StubServer.Screen s = server.screens.get(dev);
        // The screen has no expiry yet, so binding it to shop 1 leads to the expired page.
        server.bind(s.checkCode, 1);
        await("expired page", () -> shown(main.get()) instanceof ScreenExpireFragment);
        // Expiry one hour ahead, in seconds; the renewal push makes the app re-check and show the
        // info page.
        s.expireTime = System.currentTimeMillis() / 1000 + 3600;
        push("push_screen", "screen_renewal");
        await("screen info page", () -> shown(main.get()) instanceof ScreenInfoFragment);
        // The scan push on the info page must send no CheckScreen, because only the bind page
        // re-checks.
        int checks = server.received("CheckScreen").size();
        push("push_screen", "screen_scan");
        assertEquals(checks, server.received("CheckScreen").size());

        AudioManager am = audio(30, 10);
        push("push_screen", "screen_vol_plus");
        assertEquals(13, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        push("push_screen", "screen_vol_minus");
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        while (next() != null) ;
        push("push_plan", "plan_update");
        assertEquals(PlayActivity.class.getName(), next());
        push("push_screen", "screen_start_display");
        assertEquals(PlayActivity.class.getName(), next());
    }

    /** On PlayActivity: plan update reloads, setting refetches the detail, volume steps, unbind and stop go back to MainActivity. */
    @Test
    public void playActivityPushes() {
        ActivityController<MainActivity> main = bindPage();
        StubServer.Screen s = server.screens.get(dev);
        // Expiry is set before binding, so the app goes straight to the info page and loads plans.
        s.expireTime = System.currentTimeMillis() / 1000 + 3600;
        server.bind(s.checkCode, 1);
        await("plans shown", () -> shown(main.get()) instanceof ScreenInfoFragment
                && Profile.getPlanInfo() != null && !Profile.getPlanInfo().planList.isEmpty());
        // Main is stopped before PlayActivity is built, so PlayActivity is the activity in front
        // for the pushes.
        main.pause().stop();
        ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class).setup();
        await("slides", () -> shown(play.get()) instanceof SlideShowFragment);

        int lists = server.received("PlanList").size();
        push("push_plan", "plan_update");
        await("plan list", () -> server.received("PlanList").size() > lists);

        ScreenInfo local = Profile.getScreenInfo();
        // 99 differs from the server's interval of 5, so reaching 5 proves the detail was fetched
        // again and saved, exactly once.
        local.transInterval = 99;
        Profile.saveScreenInfo(local);
        int details = server.received("GetScreenDetail").size();
        push("push_screen", "screen_setting");
        await("detail", () -> Profile.getScreenInfo().transInterval == 5);
        assertEquals(details + 1, server.received("GetScreenDetail").size());

        AudioManager am = audio(20, 10);
        push("push_screen", "screen_vol_minus");
        assertEquals(8, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        while (next() != null) ;
        // Unbind finishes the player, clears manualPlay and leaves main as the current activity,
        // without starting a new one.
        push("push_screen", "screen_unbind");
        assertTrue(play.get().isFinishing());
        assertFalse(ScreenViewModel.manualPlay);
        assertSame(main.get(), ActivityManager.Instance().currentActivity());
        ActivityController<PlayActivity> again = Robolectric.buildActivity(PlayActivity.class).setup();
        // Stop display also finishes the player and returns to main, but sets manualPlay instead
        // of clearing it.
        push("push_screen", "screen_stop_display");
        assertTrue(again.get().isFinishing());
        assertTrue(ScreenViewModel.manualPlay);
        assertSame(main.get(), ActivityManager.Instance().currentActivity());
        assertNull(next());
    }

    /** The timer powers on at the start minute, and toasts then powers off at the end minute. */
    @Test
    public void dailySchedule() throws Exception {
        bindPage();
        // a 20-second tick checks the schedule in the last 20 s of the minute before a switch
        long sec;
        while ((sec = System.currentTimeMillis() / 1000 % 60) < 40 || sec > 54) Thread.sleep(100);
        // m is the local minute of the day, e.g. 12:05:45 gives 725; a start at m+1 (12:06) falls
        // in this minute's last 20 s.
        java.util.Calendar c = java.util.Calendar.getInstance();
        int m = c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE);
        // The immediate tick starts nothing; the switch comes only once the looper is advanced 20
        // s.
        tick(m + 1, m + 30);
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(MainActivity.class.getName(), next());
        while (next() != null) ;

        // Start and end are swapped, so the end is a minute ahead: the toast shows at once and
        // standby starts after 20 s.
        tick(m + 30, m + 1);
        assertEquals(app.getString(R.string.shutdown_msg), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(StandbyActivity.class.getName(), next());

        // a start at 0:00 powers on in the last 20 s of 23:59 (a zone where it is 23:59 now)
        TimeZone zone = TimeZone.getDefault();
        try {
            while ((sec = System.currentTimeMillis() / 1000 % 60) < 40 || sec > 54) Thread.sleep(100);
            // Minutes from the UTC minute of the day to 23:59; e.g. UTC 10:00 is 600, giving 839.
            int shift = (int) ((1439 - System.currentTimeMillis() / 60000 % 1440 + 1440) % 1440);
            // Shifts above 12 h are taken the other way (839 becomes -601, i.e. UTC-10:01) so the
            // offset stays within a day; either way local time is 23:59.
            TimeZone.setDefault(new SimpleTimeZone((shift > 720 ? shift - 1440 : shift) * 60000, "late"));
            tick(0, 720);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertEquals(MainActivity.class.getName(), next());
        } finally {
            // Restored even on failure, because the default zone is shared by every later test in
            // the JVM.
            TimeZone.setDefault(zone);
        }
    }

    /** Stores the schedule and runs one tick of BaseActivity's timer. */
    private void tick(int start, int end) throws Exception {
        ScreenInfo info = Profile.getScreenInfo();
        // Writes times as hour:minute with padded minutes, e.g. 726 becomes "12:06".
        info.timer = String.format("{\"start_time\":\"%d:%02d\",\"end_time\":\"%d:%02d\"}", start / 60, start % 60, end / 60, end % 60);
        Profile.saveScreenInfo(info);
        // timerHandler is a private static field, so it is read by reflection with a null
        // instance; message 1 asks it for one schedule check.
        Field f = BaseActivity.class.getDeclaredField("timerHandler");
        f.setAccessible(true);
        ((Handler) f.get(null)).sendEmptyMessage(1);
        // Runs what the tick posts without delay; delayed switches need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
