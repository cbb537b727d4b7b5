/*
 * Drives MainActivity through a Robolectric ActivityController against the stub server, telling
 * the page by which fragment is resumed in fl_container. Timers such as the countdown, the poll
 * and the loading bar are advanced with idle on the main looper clock, while await waits in real
 * time for answers that need the network. Requests are filtered by this device's UUID because the
 * static server keeps bodies from every test. bound and settle bring the app to a known state
 * before timing-sensitive checks.
 */
package com.zaldelia.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.zaldelia.sp.common.ScreenDetail;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.utils.SharePref;
import com.zaldelia.sp.utils.Utils;
import com.zaldelia.sp.view.common.ScreenViewModel;
import com.zaldelia.sp.view.home.MainActivity;
import com.zaldelia.sp.view.home.NetErrorFragment;
import com.zaldelia.sp.view.home.ScreenBindFragment;
import com.zaldelia.sp.view.home.ScreenExpireFragment;
import com.zaldelia.sp.view.home.ScreenInfoFragment;
import com.zaldelia.sp.view.play.PlanListInfo;
import com.zaldelia.sp.view.play.PlayActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The home pages, run through MainActivity against the stand-in server. */
public class HomePagesTest extends AppTestBase {
    private ActivityController<MainActivity> ctl;
    private MainActivity main;

    @After
    public void stop() {
        // Takes the activity down after each test unless the test destroyed it already, so its
        // timers and receivers do not run into the next test.
        if (ctl != null && !main.isDestroyed()) ctl.pause().stop().destroy();
    }

    private MainActivity start() {
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        return main = ctl.get();
    }

    private Fragment page() {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // A fragment that is not resumed counts as no page, so a page still being added or removed
        // never matches.
        return f != null && f.isResumed() ? f : null;
    }

    private void awaitPage(Class<? extends Fragment> cls) {
        await(cls.getSimpleName(), () -> cls.isInstance(page()));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Runs the main looper while its clock moves on by ms. */
    private static void idle(long ms) {
        // Moves the looper clock without real waiting, so it fires timers but cannot wait for a
        // network answer; await does that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private StubServer.Screen screen() {
        return server.screens.get(Profile.getScreenInfo().deviceId);
    }

    /** What this device sent to one endpoint. */
    private List<JSONObject> sent(String call) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : server.received(call)) {
            // Keeps only bodies whose device_id is this device's UUID.
            if (Utils.getDeviceUUID().equals(b.getString("device_id"))) out.add(b);
        }
        return out;
    }

    private int count(String call) {
        return sent(call).size();
    }

    /** Waits until the info page's own poll (poll_flag 1) and the plan list it reloads have landed. */
    private void settle() {
        // Needs poll_flag 1, at least two PlanList requests (the first load and the reload), and
        // no OkHttp call running; the extra idle then runs the callbacks those calls posted.
        await("first poll and reload", () -> Profile.getScreenDetail().poll.pollFlag == 1 && count("PlanList") >= 2
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts on the bind page, then binds the screen to a shop (renewed if asked); the bind push moves on. */
    private StubServer.Screen bound(long shop, boolean renew, Class<? extends Fragment> next) {
        start();
        awaitPage(ScreenBindFragment.class);
        StubServer.Screen s = screen();
        // An expiry one hour ahead, in epoch seconds, makes the bind land on the info page rather
        // than the expired page.
        if (renew) s.expireTime = System.currentTimeMillis() / 1000 + 3600;
        assertNotNull(server.bind(s.checkCode, shop));
        awaitPage(next);
        return s;
    }

    @Test
    public void startSendsScreenInfoAndStoresTheAnswer() {
        start();
        awaitPage(ScreenBindFragment.class);
        // The first CheckScreen this device sent.
        JSONObject sent = sent("CheckScreen").get(0);
        ScreenInfo stored = Profile.getScreenInfo();
        assertEquals(stored.deviceId, sent.getString("device_id"));
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), sent.getString("push_device_id"));
        assertTrue(sent.getIntValue("screen_width") > 0 && sent.getIntValue("screen_height") > 0);
        assertTrue(sent.containsKey("ext_avail_size"));
        assertEquals(screen().checkCode, stored.checkCode);
        assertEquals(stored.deviceId, Profile.getScreenDetail().screen.deviceId);
        assertFalse(shown(R.id.tv_notice));
    }

    /** A device id the server refuses (empty) gets a 400 whose msg the notice shows. */
    @Test
    public void refusedCheckShowsItsMessage() {
        // An empty stored UUID makes the device send an empty id.
        SharePref.put(app, "DEVICE_UUID", "");
        start();
        await("notice", () -> shown(R.id.tv_notice));
        assertEquals("缺少设备编号", text(R.id.tv_notice));
    }

    /** A CheckScreen that gets no answer toasts we_timeout and shows the network error page. */
    @Test
    public void failedCheckShowsNetErrorPage() throws Exception {
        int port = server.port;
        server.stop();
        try {
            start();
            awaitPage(NetErrorFragment.class);
            assertEquals(app.getString(R.string.we_timeout), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted in finally so later tests still find the server on the same port.
            server = StubServer.start(port);
        }
    }

    /** The bind push moves an unpaid screen to the expired page; the poll re-checks it until it is renewed. */
    @Test
    public void bindPushShowsExpiredPageThatPollRechecks() {
        StubServer.Screen s = bound(1, false, ScreenExpireFragment.class);
        assertEquals("示例门店", text(R.id.tv_shop_name));
        assertEquals(s.deviceId, text(R.id.tv_screen_device_id));
        // The poll has to raise this count once the expiry is renewed.
        int checks = count("CheckScreen");
        s.expireTime = System.currentTimeMillis() / 1000 + 3600;
        // Two seconds of looper time let the page's re-check run against the renewed expiry.
        idle(2000);
        awaitPage(ScreenInfoFragment.class);
        assertTrue(count("CheckScreen") > checks);
    }

    /**
     * Maps each of the four thumbnails' title to its repeat text; an empty slot maps "" and a
     * repeated title keeps the last slot.
     */
    private Map<String, String> thumbs() {
        Map<String, String> out = new HashMap<>();
        for (int id : new int[]{R.id.rtv_res1, R.id.rtv_res2, R.id.rtv_res3, R.id.rtv_res4}) {
            View v = main.findViewById(id);
            out.put(((TextView) v.findViewById(R.id.tv_plan_title)).getText().toString(),
                    ((TextView) v.findViewById(R.id.tv_plan_repeat)).getText().toString());
        }
        return out;
    }

    @Test
    public void infoPageShowsShopAndPlansAndCountsDownToPlay() {
        StubServer.Screen s = bound(1, true, ScreenInfoFragment.class);
        settle();
        // The countdown label ends in "S)" while it runs.
        assertTrue(text(R.id.btn_start).endsWith("S)"));
        assertEquals("示例门店", text(R.id.tv_shop_name));
        assertEquals(s.deviceId, text(R.id.tv_screen_device_id));
        assertEquals("版本 1.0.0", text(R.id.tv_app_version));
        assertEquals("长期投放", thumbs().get("长期图片"));
        assertEquals("2024-01-01 00:00 ~ 2034-12-31 23:59", thumbs().get("宣传视频"));
        // Nothing starts at 5.9 s after settling, but PlayActivity starts by 6.1 s; the label then
        // returns to its plain text.
        idle(5900);
        assertNull(shadowOf(main).getNextStartedActivity());
        idle(200);
        assertEquals(PlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("开始播放", text(R.id.btn_start));
        // The button starts PlayActivity again by hand.
        main.findViewById(R.id.btn_start).performClick();
        assertEquals(PlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Shop 8's only plan is over. */
    @Test
    public void infoPageWithoutOnTimePlansShowsNoPlanTitles() {
        StubServer.Screen s = bound(8, true, ScreenInfoFragment.class);
        // Shop 8 has only an expired plan: the no-plan title names the screen and the start button
        // is hidden.
        await("no-plan title", () -> shown(R.id.tv_no_plan_title));
        assertTrue(text(R.id.tv_no_plan_title).contains(s.screenName));
        assertTrue(shown(R.id.tv_no_plan_subtitle));
        assertFalse(shown(R.id.btn_start));

        // the cached plan comes on time: the 3 s re-check shows it, once
        settle();
        PlanListInfo cached = Profile.getPlanInfo();
        // With repeat "8" the page treats the cached plan as on time, as the checks after the 3 s
        // re-check show.
        cached.planList.get(0).repeat = "8";
        Profile.savePlanInfo(cached);
        idle(3000);
        assertTrue(shown(R.id.btn_start));
        assertEquals("长期投放", thumbs().get("过期图片"));
        // Only one plan is on time, so the second slot has no title.
        assertEquals("", ((TextView) main.findViewById(R.id.rtv_res2).findViewById(R.id.tv_plan_title)).getText().toString());

        // the shop has no plans left while no detail is stored (its request failed): the cached plans go
        s.shopId = 99;
        Profile.saveScreenDetail(null);
        ViewModelProviders.of(main).get(ScreenViewModel.class).getPlanList();
        await("cached plans cleared", () -> Profile.getPlanInfo() == null);
        assertTrue(shown(R.id.tv_no_plan_title));
    }

    @Test
    public void loadingBarShowsOnlyAfter800ms() {
        start();
        awaitPage(ScreenBindFragment.class);
        // A second of looper time first lets the start-up request settle with the bar hidden.
        idle(1000);
        assertFalse(shown(R.id.pb_loading));
        // The broadcast starts a request that gets no answer inside the block: at 700 ms the bar
        // is still hidden, by 900 ms it shows. Leaving the block lets the answer out and the bar
        // goes.
        synchronized (server) { // holds every answer back
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle(700);
            assertFalse(shown(R.id.pb_loading));
            idle(200);
            assertTrue(shown(R.id.pb_loading));
        }
        await("answer", () -> !shown(R.id.pb_loading));
    }

    @Test
    public void netErrorPageRetriesAndFollowsTheNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        start();
        awaitPage(ScreenBindFragment.class);
        // No active network plus a connectivity broadcast moves to the network error page.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitPage(NetErrorFragment.class);
        int checks = count("CheckScreen");
        // The retry button, the D-pad centre key, and the network coming back each send a new
        // CheckScreen and return to the bind page; a broadcast while still offline reopens the
        // error page in between.
        main.findViewById(R.id.btn_retry).performClick();
        await("retry", () -> count("CheckScreen") > checks);
        awaitPage(ScreenBindFragment.class);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitPage(NetErrorFragment.class);
        int checks2 = count("CheckScreen");
        main.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        await("D-pad centre", () -> count("CheckScreen") > checks2);
        awaitPage(ScreenBindFragment.class);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitPage(NetErrorFragment.class);
        int checks3 = count("CheckScreen");
        // Restores the network info captured before start.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("network back", () -> count("CheckScreen") > checks3);
        awaitPage(ScreenBindFragment.class);
    }

    private void answer(int grant) {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Answers request code 100 with the same result for both storage permissions, then runs
        // whatever is due on the looper.
        main.onRequestPermissionsResult(100, perms, new int[]{grant, grant});
        idle(0);
    }

    @Test
    public void deniedPermissionsAskAgainThenOfferSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        // The denied permissions are requested as soon as the activity starts.
        Object asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        answer(PackageManager.PERMISSION_DENIED);
        // Compared by identity: a new object means a second request was made.
        assertTrue("asks again", shadowOf(main).getLastRequestedPermission() != asked);
        answer(PackageManager.PERMISSION_DENIED);
        // The second denial shows a dialog offering the settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("去设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent next;
        // Skips other started activities until one carries the application-details settings
        // action.
        do next = shadowOf(main).getNextStartedActivity();
        while (next != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction()));
        assertNotNull(next);
        // back from the settings, still denied: asked again, then the dialog's cancel leaves
        ctl.pause().resume();
        idle(1000);
        answer(PackageManager.PERMISSION_DENIED);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceStopsCountdownThenGoesOffline() {
        bound(1, true, ScreenInfoFragment.class);
        settle();
        assertTrue(text(R.id.btn_start).endsWith("S)"));
        // The first back stops the countdown and toasts; 7 s later still nothing has started.
        main.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertEquals("开始播放", text(R.id.btn_start));
        idle(7000);
        assertNull(shadowOf(main).getNextStartedActivity());
        int offline = count("Offline");
        // The second back sends Offline, finishes the activity and kills the process.
        main.onBackPressed();
        await("Offline", () -> count("Offline") > offline);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backTwiceOnCleanScreenWipesDataAndConfirms() {
        start();
        awaitPage(ScreenBindFragment.class);
        StubServer.Screen s = screen();
        s.clean = 1;
        // Sets clean on the server and pushes screen_setting; the app fetches and stores clean 1.
        server.push(s.deviceId, "push_screen", "screen_setting");
        await("clean flag", () -> Profile.getScreenInfo().clean == 1);
        main.onBackPressed();
        main.onBackPressed();
        // A double back with clean set sends ConfirmClean, after which the server resets clean to
        // 0.
        await("ConfirmClean and exit", () -> s.clean == 0 && main.isFinishing());
        assertEquals(1, count("ConfirmClean"));
        assertNull(Profile.getScreenInfo());
        assertNull(Profile.getScreenDetail());
    }

    @Test
    public void destroySendsOffline() {
        start();
        awaitPage(ScreenBindFragment.class);
        int offline = count("Offline");
        ctl.pause().stop().destroy();
        await("Offline", () -> count("Offline") > offline);
        // The first Offline sent after destroy carries the server's screen id.
        assertEquals(screen().id, sent("Offline").get(offline).getLongValue("screen_id"));
    }

    /** Polls every poll_interval (10 s) after the first 2 s; poll_flag 1 reloads and stores the plan list. */
    @Test
    public void pollsAtIntervalAndReloadsPlansOnChange() throws InterruptedException {
        bound(1, true, ScreenInfoFragment.class);
        settle();
        Profile.clearPlanInfo();
        ScreenDetail detail = Profile.getScreenDetail();
        // Plans are cleared first so the reload shows as non-null, and a last update time of 1
        // makes the poll report a change.
        detail.poll.lastUpdateTime = 1; // plans older than the shop's
        Profile.saveScreenDetail(detail);
        int polls = count("PollCheck"), lists = count("PlanList");
        idle(2000);
        await("poll", () -> count("PollCheck") == polls + 1);
        // The poll sends the stored last_update_time.
        assertEquals(1, sent("PollCheck").get(polls).getLongValue("last_update_time"));
        await("plans reloaded", () -> count("PlanList") > lists && Profile.getPlanInfo() != null);
        // Shop 1 has three plans.
        assertEquals(3, Profile.getPlanInfo().planList.size());
        // At 11 s of looper time the next poll, due at 12 s, has not run; the real sleep gives a
        // stray request time to reach the server.
        idle(9000);
        Thread.sleep(300);
        assertEquals(polls + 1, count("PollCheck"));
        // At 12.5 s the second poll has run.
        idle(1500);
        await("next poll", () -> count("PollCheck") == polls + 2);
    }
}
