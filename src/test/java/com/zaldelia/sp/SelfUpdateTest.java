/*
 * Tests the app's self-update flow under Robolectric. It covers the CheckUpdate request, the offer
 * dialog, the download with its MD5 check, the install intent and the ConfirmDownload report, plus
 * offers taken from Bugly's stored upgrade info. start prepares external storage and the leave to
 * install before creating MainActivity. answer and bugly call MainActivity's private callback and
 * method through reflection, so rule cases run without the network. sent reads request URLs from
 * the "SP" log tag. Offers added to server.updates and Bugly's stored info are removed after use
 * so they do not leak into other tests.
 */
package com.zaldelia.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.beta.upgrade.BetaGrayStrategy;
import com.tencent.bugly.proguard.B;
import com.tencent.bugly.proguard.x;
import com.tencent.bugly.proguard.y;
import com.zaldelia.sp.utils.FileUtils;
import com.zaldelia.sp.view.common.ScreenViewModel;
import com.zaldelia.sp.view.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;

public class SelfUpdateTest extends AppTestBase {
    /**
     * APK served by the test server; the port comes from the stub.server.port system property,
     * defaulting to 8480.
     */
    private static final String APK = "http://127.0.0.1:" + Integer.getInteger("stub.server.port", 8480) + "/files/sp-update.apk";

    private MainActivity start(boolean mayInstall) {
        // as on a device: public folders (Download) inside the external storage, with the disk's free space
        File ext = Environment.getExternalStorageDirectory();
        // Public folders then resolve inside the external storage, so the Download path checked
        // after installing lies under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(ext.toPath());
        // Free space in blocks, capped at Integer.MAX_VALUE because the block count is an int;
        // total, free and available are all set to it.
        int blocks = (int) Math.min(Integer.MAX_VALUE, ext.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(ext, blocks, blocks, blocks);
        // With leave to install refused, the app sends no CheckUpdate, as updateRules checks.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(mayInstall);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** ApiRequest logs each request's URL as it sends it. */
    private static boolean sent(String path) {
        // Matches by suffix because each logged message is a full URL.
        return ShadowLog.getLogsForTag("SP").stream().anyMatch(l -> l.msg.endsWith(path));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** A newer version for the app's channel is offered, confirmed, downloaded, reported and handed to the installer. */
    @Test
    public void serverUpdateDownloadsAndInstalls() throws Exception {
        // Version 101 is newer than the app's reported 100, and the channel matches; detail holds
        // a backslash followed by n, which the dialog check below expects to be shown as a line
        // break.
        JSONObject offer = JSONObject.parseObject("{\"channel\":\"C1002\",\"package_name\":\"com.zaldelia.sp\",\"version_code\":101,"
                + "\"version_name\":\"1.0.1\",\"force\":0,\"apk\":\"sp-update.apk\",\"title\":\"发现新版本\",\"detail\":\"1. 修复\\\\n2. 优化\"}");
        server.updates.add(offer);
        try {
            // Counts earlier requests so that get(asked) reads the one sent by this start.
            int asked = server.received("CheckUpdate").size();
            start(true);
            await("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            JSONObject sent = server.received("CheckUpdate").get(asked);
            assertEquals("C1002", sent.getString("channel"));
            assertEquals("com.zaldelia.sp", sent.getString("package_name"));
            assertEquals(100, sent.getIntValue("version_code"));
            assertEquals("1.0.0", sent.getString("version_name"));
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本", text(d, R.id.tv_info));
            assertEquals("1. 修复\n2. 优化", text(d, R.id.tv_feature));
            assertEquals(View.VISIBLE, d.findViewById(R.id.btn_cancel).getVisibility());

            int confirmed = server.received("ConfirmDownload").size();
            d.findViewById(R.id.btn_confirm).performClick();
            assertFalse(d.isShowing());
            // the download is handled (taskEnd) more than 5 s after it was queued, so it is reported
            Thread.sleep(5100);
            Intent[] install = new Intent[1];
            // A one-element array, because the lambda can only capture an effectively final
            // variable.
            await("install", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertEquals("content", install[0].getData().getScheme());
            assertEquals("com.zaldelia.sp.fileProvider", install[0].getData().getAuthority());
            File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "com.zaldelia.sp/.beta/apk/sp-update.apk");
            assertTrue(install[0].getData().getPath().endsWith("/Download/com.zaldelia.sp/.beta/apk/sp-update.apk"));
            // The downloaded copy must hash the same as the served file.
            assertEquals(FileUtils.getFileMD5ToString(new File("stubs/server/files/sp-update.apk")), FileUtils.getFileMD5ToString(apk));
            await("download report", () -> server.received("ConfirmDownload").size() > confirmed);
            assertEquals(101, server.received("ConfirmDownload").get(confirmed).getIntValue("version_code"));
        } finally {
            // Removed in finally so the offer cannot reach later tests on the same server.
            server.updates.remove(offer);
        }
    }

    /** A forced update hides cancel and stops auto-play after 2 s; a wrong MD5 is logged and not installed. */
    @Test
    public void forcedUpdateWithWrongMd5IsNotInstalled() throws Exception {
        MainActivity main = start(true);
        answer(main, "C1002", "com.zaldelia.sp", 101, 1, "00000000000000000000000000000000");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
        // A forced offer takes over playback after 2 s, so the looper is advanced that far before
        // manualPlay is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ScreenViewModel.manualPlay);

        d.findViewById(R.id.btn_confirm).performClick();
        await("md5 check", () -> ShadowLog.getLogsForTag("SP").stream().anyMatch(l -> l.msg.startsWith("md5 check failed")));
        // No install intent follows the failed check.
        assertNull(shadowOf(app).getNextStartedActivity());
        // ended within 5 s of being queued: not reported
        assertFalse(sent("/update/ConfirmDownload"));
    }

    /** Only a newer version of this channel and package is offered; Bugly's info also needs a version under 10x and a channel. */
    @Test
    public void updateRules() throws Exception {
        MainActivity main = start(false);
        assertFalse("no check without leave to install", sent("/update/CheckUpdate"));

        // Each of these answers fails one rule: wrong channel, wrong package, version not newer.
        answer(main, "C9999", "com.zaldelia.sp", 101, 0, "");
        answer(main, "C1002", "com.other", 101, 0, "");
        answer(main, "C1002", "com.zaldelia.sp", 100, 0, "");
        // Bugly rejections: version 100 is not newer, 1000 is out of the accepted range, then no
        // channel, then a wrong channel; 999 with the right channel is the case that is offered.
        bugly(main, 100, "{\"channel\":\"C1002\",\"detail\":\"d\"}");
        bugly(main, 1000, "{\"channel\":\"C1002\",\"detail\":\"d\"}");
        bugly(main, 101, "{\"detail\":\"d\"}");
        bugly(main, 101, "{\"channel\":\"C9999\",\"detail\":\"d\"}");
        // No dialog after all the rejected cases shows that each one was refused.
        assertNull(ShadowDialog.getLatestDialog());
        bugly(main, 999, "{\"channel\":\"C1002\",\"detail\":\"d\"}");
        assertNotNull(ShadowDialog.getLatestDialog());

        // an answer without apk_md5 is offered; confirming it downloads nothing
        answer(main, "C1002", "com.zaldelia.sp", 101, 0, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Bugly's stored upgrade info naming this channel shows the same dialog 2 s after start. */
    @Test
    public void buglyUpgradeInfoShowsDialog() {
        // force 0 keeps the cancel button visible.
        storeUpgrade(101, "{\"channel\":\"C1002\",\"subtitle\":\"新版本 1.0.1\",\"detail\":\"修复\\\\n优化\",\"force\":0}");
        start(true);
        // The stored info is only read 2 s after start, so the looper is advanced that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertEquals("新版本 1.0.1", text(d, R.id.tv_info));
        assertEquals("修复\n优化", text(d, R.id.tv_feature));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_cancel).getVisibility());
    }

    /** Bugly's database may outlive the test's application. */
    @After
    public void forgetUpgrade() {
        com.tencent.bugly.beta.global.a.a("app.upgrade.strategy.bch");
    }

    /** Hands checkUpdateCb a decrypted CheckUpdate answer, as ApiRequest would. */
    private static void answer(MainActivity main, String channel, String pkg, int version, int force, String md5) throws Exception {
        // The answer is built from this base, with the APK URL, and the fields under test are
        // added to it.
        JSONObject info = JSONObject.parseObject("{\"version_name\":\"x\",\"title\":\"t\",\"detail\":\"d\",\"apk_url\":\"" + APK + "\"}");
        info.put("channel", channel);
        info.put("package_name", pkg);
        info.put("version_code", version);
        info.put("force", force);
        info.put("apk_md5", md5);
        JSONObject resp = new JSONObject();
        // Wrapped as code 200 with a data object, which is the form the callback unpacks.
        resp.put("code", 200);
        resp.put("data", info);
        // checkUpdateCb is a private field, so it is read by reflection and called directly on the
        // test thread with request id 0.
        Field f = MainActivity.class.getDeclaredField("checkUpdateCb");
        f.setAccessible(true);
        ((com.zhy.http.okhttp.callback.StringCallback) f.get(main)).onResponse(resp.toJSONString(), 0);
    }

    private static void bugly(MainActivity main, int version, String feature) throws Exception {
        storeUpgrade(version, feature);
        // checkBuglyUpdateInfo is private, so it is reached by reflection; it runs after the info
        // is stored.
        Method m = MainActivity.class.getDeclaredMethod("checkBuglyUpdateInfo");
        m.setAccessible(true);
        m.invoke(main);
    }

    /** Stores upgrade info in Bugly's own database, where Beta.getUpgradeInfo() reads it. */
    private static void storeUpgrade(int version, String feature) {
        B b = new B();
        b.f = "Bugly 标题";
        b.g = feature;
        b.j = new y();
        b.j.d = version;
        b.k = new x();
        b.q = new HashMap<>();
        BetaGrayStrategy s = new BetaGrayStrategy();
        s.a = b;
        // The cast picks the Parcelable overload; the key is the same one forgetUpgrade removes
        // after each test.
        assertTrue(com.tencent.bugly.beta.global.a.a("app.upgrade.strategy.bch", (android.os.Parcelable) s));
    }
}
