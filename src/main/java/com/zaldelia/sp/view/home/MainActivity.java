/*
 * Runs the home screen of a display device: it checks permissions, reports the device's screen
 * details to the server, and shows one of four fragments (network error, screen info, binding,
 * expired) based on the reply. The chosen fragment is kept in lastFragment, and back presses, key
 * events, push messages and the poll loop all branch on it. A delayed-message loop on handler
 * re-runs the view model's poll every poll delay and re-checks the screen while the expired page
 * is shown. It also offers app updates from two sources, the app's own server and Bugly's Beta
 * upgrade info. Push messages can re-check the screen, change the volume or open PlayActivity.
 */
package com.zaldelia.sp.view.home;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.zaldelia.sp.BuildConfig;
import com.zaldelia.sp.MainApplication;
import com.zaldelia.sp.R;
import com.zaldelia.sp.base.ActivityManager;
import com.zaldelia.sp.base.BaseActivity;
import com.zaldelia.sp.base.BaseFragment;
import com.zaldelia.sp.common.HeadInfo;
import com.zaldelia.sp.common.Resp;
import com.zaldelia.sp.common.ScreenDetail;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.common.TicketInfo;
import com.zaldelia.sp.common.UpdateFeature;
import com.zaldelia.sp.common.UpdateInfo;
import com.zaldelia.sp.common.WeakHandler;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.zaldelia.sp.databinding.ActivityMainBinding;
import com.zaldelia.sp.utils.AppUtils;
import com.zaldelia.sp.utils.BarUtils;
import com.zaldelia.sp.utils.DeviceUtils;
import com.zaldelia.sp.utils.FileUtils;
import com.zaldelia.sp.utils.LogUtils;
import com.zaldelia.sp.utils.NetUtil;
import com.zaldelia.sp.utils.PermissionUtil;
import com.zaldelia.sp.utils.SharePref;
import com.zaldelia.sp.utils.ToastUtils;
import com.zaldelia.sp.utils.Utils;
import com.zaldelia.sp.view.common.ScreenViewModel;
import com.zaldelia.sp.view.play.PlayActivity;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, Handler.Callback, EasyPermissions.RationaleCallbacks {
    private ActivityMainBinding binding;
    private WeakHandler handler;
    /**
     * Fragment most recently passed to showFragment. It is compared by identity with the four
     * fragment fields, and it stays null until the first showFragment call.
     */
    private BaseFragment lastFragment;
    private NetErrorFragment netErrorFragment;
    private ScreenInfoFragment screenInfoFragment;
    private ScreenBindFragment screenBindFragment;
    private ScreenExpireFragment screenExpireFragment;
    /**
     * Stays true until the first showFragment call. Until then showFragment adds rather than
     * replaces, onResume skips its screen check, and checkPermission runs the first screen check.
     */
    private boolean firstShow = true;
    private final int REQUEST_PERMISSION_CODE = 100;
    private final int MSG_POLL_CHECK = 101;
    private final int MSG_GET_BUGLY_UPDATE_INFO = 102;
    private final int MSG_FORCE_APP_UPDATE = 103;
    private final int MSG_CHECK_PERMISSION = 104;
    private ScreenViewModel screenViewModel;
    private ScreenInfo screenInfo;
    private ScreenDetail screenDetail;
    private TicketInfo ticketInfo;
    private int interval = 20;
    /**
     * Time in milliseconds of the last back press that only showed the exit toast. A second press
     * within 2000 ms of it exits.
     */
    private long lastBackTime = 0;
    /**
     * Cleared by hideLoading so that the delayed runnable from showLoading does not reveal the
     * progress bar after the response has arrived.
     */
    private boolean showLoading = false;
    /**
     * Set in onStop and when finishing. The next MSG_POLL_CHECK then clears the handler instead of
     * rescheduling.
     */
    private boolean hasFinished = false;
    private int keyCount = 0;
    private AlertDialog needPermissionDialog;
    private Dialog updateDialog;
    /**
     * Key under which download2Install stores the enqueue time (epoch milliseconds) on the
     * okdownload task. taskEnd reads it back.
     */
    private final int DOWNLOAD_TASK_TAG = 10001;
    /**
     * Authority string passed to AppUtils.installApp together with the downloaded APK file.
     */
    private String APP_INSTALL_AUTHORITY = "com.zaldelia.sp.fileProvider";
    /**
     * Whether a permission request was denied before. It is persisted under "hasDenied" in
     * SharePref, so it survives restarts and is re-read before each decision.
     */
    private boolean hasDenied = false;
    /**
     * Set while a permission check has run in this visit. The settings button clears it, so
     * onResume knows to re-check after the user returns from system settings.
     */
    private boolean hasChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        BarUtils.setNavigationBarStatusBarTranslucent(this);
        binding = DataBindingUtil.setContentView(this,R.layout.activity_main);
        handler = new WeakHandler(this);
        // Fragments and the view model must exist before requestPermission, because a granted path
        // goes straight to checkScreenInfo and showFragment.
        initData();
        initView();
        requestPermission();
        // Any earlier force-update state is cleared, so a fresh home screen starts with manual
        // play off.
        ScreenViewModel.manualPlay = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ApiRequest.isDev()) {
            binding.tvDev.setVisibility(View.VISIBLE);
        } else {
            binding.tvDev.setVisibility(View.INVISIBLE);
        }
        hasFinished = false;
        // On the first resume the check comes from the permission flow started in onCreate. Later
        // resumes re-check so that binding or expiry changes made while away are picked up.
        if (!firstShow) {
            checkScreenInfo();
        }

        MobclickAgent.onResume(this);
        // Restarts the poll loop, which onPause cancels. The first poll runs 2 s after resume, and
        // handleMessage schedules each later one.
        handler.sendEmptyMessageDelayed(MSG_POLL_CHECK,2000);

        // The user was sent to system settings from the permission dialog, which cleared
        // hasChecked. The grants are re-checked 1 s after coming back.
        if (hasDenied && !hasChecked) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_PERMISSION,1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Drops every pending message and runnable: the poll, the permission check, the
        // forced-update stop and the delayed loading indicator.
        handler.removeCallbacksAndMessages(null );

        // Dialogs are dismissed only when the activity is really finishing. The update dialog
        // stays across a plain pause, while the permission dialog is always closed.
        if (isFinishing()) {
            hasChecked = false;
            hasFinished = true;
            if (updateDialog != null && updateDialog.isShowing()) updateDialog.dismiss();
        }
        if (needPermissionDialog != null && needPermissionDialog.isShowing()) needPermissionDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hasFinished = true;
        // Detaches the Beta download listener registered by the update dialog's confirm button
        // once the activity is no longer visible.
        Beta.unregisterDownloadListener();
    }

    @Override
    protected void onDestroy() {
        // Sends an offline report with an empty JSON body and no callback, so the result is not
        // observed.
        JSONObject object = new JSONObject();
        ApiRequest.inst().offline(object,null);
        super.onDestroy();
    }

    @Override
    public void onScreenDelete() {
        // Stored plan info is cleared before the re-check, so the server reply decides which page
        // to show next.
        Profile.clearPlanInfo();
        checkScreenInfo();
    }

    private void updateApp() {
        // Reads the Bugly upgrade info now and again 2000 ms later in checkBuglyUpdateInfo. The
        // app's own update check runs at the same time, and either one may open the update dialog.
        Beta.getUpgradeInfo();
        handler.sendEmptyMessageDelayed(MSG_GET_BUGLY_UPDATE_INFO,2000);

        checkUpdate();
    }

    private void checkUpdate() {
        UpdateInfo info = new UpdateInfo();
        info.channel = HeadInfo.getChannel(getApplicationContext());
        info.packageName = AppUtils.getAppPackageName();
        info.versionCode = AppUtils.getAppVersionCode();
        info.versionName = AppUtils.getAppVersionName();
        // Sends this build's channel, package name and version to the server. checkUpdateCb
        // decides whether to offer the update.
        ApiRequest.inst().checkUpdate(Utils.obj2Json(info),checkUpdateCb);
    }

    private StringCallback checkUpdateCb = new StringCallback() {
        @Override
        public void onError(Call call, Response response, Exception e, int id) {

        }

        @Override
        public void onResponse(String response, int id) {
            Resp resp = Utils.json2Object(response,Resp.class);
            // Non-200 replies are ignored. Only a 200 reply with data can lead to the dialog.
            if (resp.code == ApiRequest.CODE_200) {
                UpdateInfo info = Utils.json2Object(resp.data.toJSONString(),UpdateInfo.class);
                // A reply for another channel or package is discarded, even if its version is
                // newer.
                if (!HeadInfo.getChannel(getApplicationContext()).equals(info.channel) || !AppUtils.getAppPackageName().equals(info.packageName)) {
                    return;
                }
                //checking versionCode exceed current version
                int versionCode = AppUtils.getAppVersionCode();
                // Only strictly newer builds are offered. If 30 is installed, a reply of 31 opens
                // the dialog, while 30 or 29 returns here.
                if (versionCode >= info.versionCode) {
                    return;
                }
                UpdateFeature feature = new UpdateFeature();
                // sp = 1 marks a server-sourced update. On confirm, showUpdateDialog then
                // downloads the APK itself through download2Install instead of using Beta.
                feature.sp = 1;
                feature.force = info.force;
                feature.apkMd5 = info.apkMd5;
                feature.apkSize = info.apkSize;
                feature.apkUrl = info.apkUrl;
                feature.title = info.title;
                feature.remark = info.remark;
                feature.detail = info.detail;
                feature.updateInfo = info;

                showUpdateDialog(feature);
            }
        }
    };

    private void checkBuglyUpdateInfo() {
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        int localVersionCode = AppUtils.getAppVersionCode();
        String channel = HeadInfo.getChannel(getApplicationContext());
        // The Bugly version must be newer but less than ten times the local one: with local 25,
        // only 26 to 249 pass. newFeature must also carry JSON mentioning "channel".
        if (upgradeInfo != null && upgradeInfo.versionCode > localVersionCode && upgradeInfo.versionCode < localVersionCode * 10
                && upgradeInfo.newFeature != null && upgradeInfo.newFeature.contains("channel")) {
            // newFeature is parsed as an UpdateFeature. sp = 0 sends the confirm button down the
            // Beta download path.
            UpdateFeature feature = Utils.json2Object(upgradeInfo.newFeature,UpdateFeature.class);
            feature.sp = 0;
            feature.title = upgradeInfo.title;
            // A non-empty subtitle from the parsed JSON replaces the Bugly title shown in the
            // dialog.
            if (feature.subtitle != null && feature.subtitle.length() > 0) {
                feature.title = feature.subtitle;
            }
            // The dialog appears only when the feature's channel equals this build's channel.
            if (feature.channel.equals(channel)) {
                showUpdateDialog(feature);
            }
        }

    }

    @Override
    public void onNetConnected(int networkType) {
        super.onNetConnected(networkType);
        checkScreenInfo();
    }

    @Override
    public void onNetDisconnected() {
        super.onNetDisconnected();
        // Network loss switches to the error page at once. onNetConnected above re-runs the screen
        // check to leave it.
        showFragment(netErrorFragment);
    }

    @Override
    public void onBackPressed() {
        // Back is handled only while one of the four home fragments is shown. Otherwise nothing
        // happens, because super.onBackPressed is never called.
        if (lastFragment == screenInfoFragment || lastFragment == screenBindFragment
                || lastFragment == screenExpireFragment || lastFragment == netErrorFragment) {
            // Two presses must fall within 2000 ms. A first press at 10,000 ms and a second at
            // 11,500 ms (gap 1500) exits, while a second at 12,500 ms (gap 2500) only shows the
            // toast again.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                ToastUtils.showLong(R.string.twice_to_exit_app);
                lastBackTime = System.currentTimeMillis();
                stopAutoPlay();
                return;
            }

            // The exit path clears manual play and reports offline before leaving.
            ScreenViewModel.manualPlay = false;
            JSONObject object = new JSONObject();
            ApiRequest.inst().offline(object, null);
            // When the server flagged clean == 1, local data is cleaned and confirmed first.
            // cleanAppCache then exits from its callback.
            if (screenInfo != null && screenInfo.clean == 1) {
                cleanAppCache(screenInfo);
            } else {
                ActivityManager.Instance().popActivity(this);
                MainApplication.getAppInst().checkAndExit();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to whichever of the bind, network-error or info fragments is current. The
        // fragment's return value is not used, and super still handles every key.
        if (lastFragment == screenBindFragment) {
            screenBindFragment.onKeyDown(keyCode,event);
        }

        if (lastFragment == netErrorFragment) {
            netErrorFragment.onKeyDown(keyCode,event);
        }

        if (lastFragment == screenInfoFragment) {
            screenInfoFragment.onKeyDown(keyCode,event);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            keyCount++;
            if (keyCount == 5) {
                keyCount = 0;
            }
        }

        return super.onKeyDown(keyCode,event);
    }

    private void initData() {
        netErrorFragment = NetErrorFragment.newInstance(mainCallback);
        screenInfoFragment = ScreenInfoFragment.newInstance(mainCallback);
        screenBindFragment = ScreenBindFragment.newInstance(mainCallback);
        screenExpireFragment = ScreenExpireFragment.newInstance(mainCallback);
        // The view model is scoped to this activity. It supplies the poll delay and runs the
        // periodic poll.
        screenViewModel = ViewModelProviders.of(this).get(ScreenViewModel.class);
        screenDetail = Profile.getScreenDetail();
        // Takes the stored poll interval when an earlier screen detail with poll settings was
        // saved.
        if (screenDetail != null && screenDetail.poll != null) {
            interval = screenDetail.poll.pollInterval;
        }
    }

    private void initView() {
        firstShow = true;
    }

    private void checkScreenInfo() {
        // With no network the error page is shown, but the request below is still sent. Its error
        // callback shows the same page again.
        if (NetUtil.getNetWorkState() == -1) {
            showFragment(netErrorFragment);
        }
        screenInfo = DeviceUtils.getScreenInfo(this);
        //get push device id from PushService
        screenInfo.pushDeviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        // If DeviceUtils reported a zero width or height, the display's real pixel size, including
        // system bar areas, is used instead.
        if (screenInfo.screenWidth == 0 || screenInfo.screenHeight == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            screenInfo.screenWidth = displayMetrics.widthPixels;
            screenInfo.screenHeight = displayMetrics.heightPixels;
        }
        // The spinner appears only if the reply takes longer than 800 ms.
        showLoading();
        ApiRequest.inst().checkScreen(Utils.obj2Json(screenInfo),checkScreenCb);
    }

    private StringCallback checkScreenCb = new StringCallback() {
        @Override
        public void onError(Call call, Response response, Exception e, int id) {
            // A timeout or transport error shows a toast and the network error page.
            hideLoading();
            ToastUtils.showLong(R.string.we_timeout);
            showFragment(netErrorFragment);
        }

        @Override
        public void onResponse(String response, int id) {
            Resp resp = Utils.json2Object(response,Resp.class);
            hideLoading();
            if (resp.code == ApiRequest.CODE_200) {
                ScreenDetail detail = Utils.json2Object(resp.data.toJSONString(),ScreenDetail.class);
                // The server's screen record replaces the locally built one. It is saved together
                // with the full detail, which the poll loop later re-reads from Profile.
                screenInfo = detail.screen;
                Profile.saveScreenInfo(screenInfo);
                Profile.saveScreenDetail(detail);
                //check screen expired
                if (detail.shop != null && detail.screen.expireTime < System.currentTimeMillis() / 1000) {
                    // Reached when the detail has a shop and expireTime, compared against the
                    // current Unix seconds, lies in the past. The expired page gets the detail and
                    // is shown only if not already current, and the bind check is skipped.
                    screenExpireFragment.setScreenDetail(detail);
                    if (lastFragment != screenExpireFragment) showFragment(screenExpireFragment);
                    return;
                }
            } else {
                // A non-200 reply shows the server's message. Binding is then judged from the
                // locally built screenInfo, since it was not replaced.
                binding.tvNotice.setVisibility(View.VISIBLE);
                binding.tvNotice.setText(resp.msg);
            }
            //check userId and shopId to decide whether the screen is bound
            if (screenInfo.userId == 0 || screenInfo.shopId == 0) {
                // A zero userId or shopId means the screen is not bound, so the bind page is
                // shown.
                showFragment(screenBindFragment);
            } else {
                // An info fragment that is already resumed is refreshed in place before
                // showFragment replaces it with itself.
                if (screenInfoFragment != null && screenInfoFragment.isResumed()) screenInfoFragment.updateView();
                showFragment(screenInfoFragment);
            }
        }
    };

    MainCallback mainCallback = new MainCallback() {
        @Override
        public void nextStep() {
            // Fragments call nextStep when they are done, and goNextPage re-checks the screen from
            // the bind or network-error pages.
            goNextPage();
        }

        @Override
        public void retryNetwork() {

        }
    };

    private void cleanAppCache(ScreenInfo info) {
        // Local app data is wiped before the confirmation is sent. The confirmation's outcome does
        // not matter, because both callbacks exit.
        Profile.cleanApp();
        ApiRequest.inst().confirmClean(Utils.obj2Json(info), new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                // Error and success do the same thing: pop this activity and let the application
                // decide whether to exit.
                ActivityManager.Instance().popActivity(MainActivity.this);
                MainApplication.getAppInst().checkAndExit();
            }

            @Override
            public void onResponse(String response, int id) {
                ActivityManager.Instance().popActivity(MainActivity.this);
                MainApplication.getAppInst().checkAndExit();
            }
        });
    }

    private void requestPermission() {
        String[] permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
        // Location permissions are requested only in builds with useLocation set. Otherwise only
        // storage access is requested.
        if (!BuildConfig.useLocation) {
            permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // Marks that a check ran in this visit, so onResume does not queue another.
        hasChecked = true;
        hasDenied = (Boolean) SharePref.get(this,"hasDenied",false);
        // With every permission already held, the screen check and an optional update check run
        // immediately.
        if (EasyPermissions.hasPermissions(this,permissions)) {
            checkScreenInfo();
            if (AppUtils.canAppUpgrade(getApplicationContext())) updateApp();
            return;
        }

        // A repeat denier with at least one permanent refusal can only grant through system
        // settings, so the settings dialog is shown instead of a system prompt that would not
        // appear.
        if (hasDenied &&
                EasyPermissions.somePermissionPermanentlyDenied(this, Arrays.asList(permissions))) {
            showPermissionSettingDialog();
        } else {
            EasyPermissions.requestPermissions(this,getResources().getString(R.string.permission_rationale),REQUEST_PERMISSION_CODE,permissions);
        }
    }

    private boolean checkPermission() {
        String[] permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
        if (!BuildConfig.useLocation) {
            permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        hasChecked = true;
        // A settings dialog left open from an earlier round is closed before re-checking.
        if (needPermissionDialog != null && needPermissionDialog.isShowing()) needPermissionDialog.cancel();

        if (EasyPermissions.hasPermissions(this,permissions)) {
            // The screen check runs here only before any fragment was shown. Otherwise onResume
            // has already started it.
            if (firstShow) {
                checkScreenInfo();
                if (AppUtils.canAppUpgrade(getApplicationContext())) updateApp();
            }

            // Clears the persisted denial once everything is granted, so later launches skip the
            // settings dialog.
            hasDenied = false;
            SharePref.put(this,"hasDenied",false);
            return true;
        }

        EasyPermissions.requestPermissions(this,getResources().getString(R.string.permission_rationale),REQUEST_PERMISSION_CODE,permissions);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale closes this activity.
        ActivityManager.Instance().popActivity(this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //permission granted
        checkScreenInfo();
        // Granting clears the persisted denial flag.
        hasDenied = false;
        SharePref.put(this,"hasDenied",false);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On a first denial hasDenied is still false, so the request is repeated. Once a denial
        // has been recorded and a permission is permanently refused, the settings dialog is shown.
        if (hasDenied &&
                EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showPermissionSettingDialog();
        } else {
            //denied, but not permanently: ask again
            requestPermission();
        }

        // The flag is set after the branch above, so it affects only the next denial.
        hasDenied = true;
        SharePref.put(this,"hasDenied",true);
    }

    private void showPermissionSettingDialog() {
        // The dialog cannot be cancelled, so the user must either open settings or close the
        // activity.
        needPermissionDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_setting)
                .setPositiveButton(R.string.permission_open_setting,(dialogInterface,which) -> {
                    needPermissionDialog.cancel();
                    // Clearing hasChecked lets onResume schedule MSG_CHECK_PERMISSION after the
                    // user returns from settings.
                    hasChecked = false;

                        PermissionUtil.gotoPermission(this);
                })
                .setNegativeButton(R.string.permission_cancel, (dialogInterface,which) -> {
                    needPermissionDialog.cancel();

                        // Refusing to open settings closes this activity.
                        ActivityManager.Instance().popActivity(this);
                })
                .create();
        needPermissionDialog.show();
    }

    private void showFragment(BaseFragment fragment) {
        LogUtils.d("show fragment:" + fragment.getClass());
        // The first fragment is added into the empty container, and every later one replaces the
        // current one. State loss is allowed because network and push callbacks may call this
        // after state is saved.
        if (firstShow) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container,fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,fragment).commitAllowingStateLoss();
        }
        firstShow = false;
        lastFragment = fragment;
    }

    private void goNextPage() {
        // Only the bind and network-error pages move on, both by re-checking the screen. Any other
        // current page ignores the call.
        if (lastFragment == screenBindFragment) {
            checkScreenInfo();
        } else if (lastFragment == netErrorFragment) {
            checkScreenInfo();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case MSG_POLL_CHECK:
                // Once the activity has stopped or is finishing, the loop ends and all pending
                // messages are cleared.
                if (hasFinished) {
                    handler.removeCallbacksAndMessages(null );
                    return true;
                }
                screenDetail = Profile.getScreenDetail();
                // The next poll is scheduled before pollCheck runs, using the delay the view model
                // derives from the latest stored detail.
                handler.sendEmptyMessageDelayed(MSG_POLL_CHECK,screenViewModel.getPollDelay(screenDetail));
                screenViewModel.pollCheck(screenDetail);

                // While the expired page is shown, every poll re-checks the screen, so a renewal
                // moves the device off that page.
                if (lastFragment == screenExpireFragment) {
                    //检测大屏是否过期
                    checkScreenInfo();
                }
                break;
            case MSG_GET_BUGLY_UPDATE_INFO:
                checkBuglyUpdateInfo();
                break;
            case MSG_FORCE_APP_UPDATE:
                // Sent 2 s after a forced update dialog opens. It stops auto-play and marks play
                // as manual.
                stopAutoPlay();
                ScreenViewModel.manualPlay = true;
                break;
            case MSG_CHECK_PERMISSION:
                // The persisted flag is re-read, and permissions are checked again only if a
                // denial was recorded.
                hasDenied = (boolean) SharePref.get(this,"hasDenied",false);
                if (hasDenied) checkPermission();
                break;
            default:
                break;
        }

        // Returns false after every message.
        return false;
    }

    /**
     * Callbacks the home fragments use to ask the activity to move on or retry. Only nextStep has
     * behavior here.
     */
    public interface MainCallback {
        void nextStep();
        void retryNetwork();
    }

    private void stopAutoPlay() {
        if (screenInfoFragment != null && screenInfoFragment.isResumed()) screenInfoFragment.stopAutoPlay();
    }

    private void showLoading() {
        showLoading = true;
        // If hideLoading runs within 800 ms it clears the flag, so this runnable does nothing and
        // quick replies never flash the spinner.
        handler.postDelayed(() ->{
            if (showLoading) binding.pbLoading.setVisibility(View.VISIBLE);
        },800);
    }

    private void hideLoading() {
        showLoading = false;
        binding.pbLoading.setVisibility(View.INVISIBLE);
    }

    private void showUpdateDialog(UpdateFeature update) {
        // A new dialog is built on every call, and updateDialog holds the latest one for onPause
        // to dismiss.
        updateDialog = new Dialog(this, R.style.CommonDialogStyle);
        updateDialog.setContentView(R.layout.dialog_bugly_update);
        TextView tvInfo = updateDialog.findViewById(R.id.tv_info);
        TextView tvFeature = updateDialog.findViewById(R.id.tv_feature);
        Button btnCancel = updateDialog.findViewById(R.id.btn_cancel);
        Button btnOk = updateDialog.findViewById(R.id.btn_confirm);

        tvInfo.setText(update.title);
        // Turns each literal backslash-n sequence in the detail text into a real line break.
        tvFeature.setText(update.detail.replace("\\n","\n"));

        // force == 0 keeps the cancel button. Otherwise cancel is hidden and auto-play is stopped
        // 2 s later through MSG_FORCE_APP_UPDATE.
        if (update.force == 0) {
            btnCancel.setOnClickListener((view) -> {
                updateDialog.dismiss();
            });
        } else {
            handler.sendEmptyMessageDelayed(MSG_FORCE_APP_UPDATE,2000);
            btnCancel.setVisibility(View.GONE);
        }

        btnOk.setOnClickListener((view) -> {
            updateDialog.dismiss();

            stopAutoPlay();
            // Server updates (sp == 1) are downloaded here. Bugly updates use Beta's own download,
            // with the listener below installing the APK on completion.
            if (update.sp == 1) {
                download2Install(update);
            } else {
                Beta.registerDownloadListener(downloadListener);
                Beta.startDownload();
            }
            ToastUtils.showShort(R.string.update_download_background);
        });

        updateDialog.show();
        // Focus starts on the confirm button, so a D-pad or remote can accept the update directly.
        btnOk.requestFocus();
    }

    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onReceive(DownloadTask downloadTask) {
            LogUtils.i("已下载：" + downloadTask.getSavedLength());
        }

        @Override
        public void onCompleted(DownloadTask downloadTask) {
            // Bugly hands over the saved file, and Beta.installApk starts installing it. Failures
            // are not handled.
            Beta.installApk(downloadTask.getSaveFile());
        }

        @Override
        public void onFailed(DownloadTask downloadTask, int i, String s) {

        }
    };

    //download the apk with okdownload and install it after the md5 check
    private void download2Install(UpdateFeature update) {
        // Without a URL or a non-empty MD5 nothing is downloaded, so every APK fetched here can be
        // checked.
        if (update.apkUrl == null || update.apkMd5 == null || update.apkMd5.length() == 0) return;
        // Target directory: public Downloads, then the package name from the server's update info,
        // then .beta/apk. The file name comes from the URL.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + update.updateInfo.packageName
                + File.separator + ".beta" + File.separator + "apk";
        LogUtils.d("dir:" + dir);
        String fileName = FileUtils.getFileName(update.apkUrl);
        // Progress callbacks arrive at most every 3000 ms. A file already fully downloaded is
        // passed at once instead of being fetched again.
        com.liulishuo.okdownload.DownloadTask task = new com.liulishuo.okdownload.DownloadTask.Builder(update.apkUrl,dir,fileName)
                .setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(3000)
                .setPassIfAlreadyCompleted(true)
                .build();

        com.liulishuo.okdownload.DownloadListener mTaskDownloadListener = new com.liulishuo.okdownload.DownloadListener() {
            @Override
            public void taskStart(@NonNull com.liulishuo.okdownload.DownloadTask task) {
                LogUtils.d("taskStart");
            }

            @Override
            public void connectTrialStart(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
                LogUtils.d("connectTrialStart");
            }

            @Override
            public void connectTrialEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                LogUtils.d("connectTrialEnd");
            }

            @Override
            public void downloadFromBeginning(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
                LogUtils.d("downloadFromBeginning");
            }

            @Override
            public void downloadFromBreakpoint(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull BreakpointInfo info) {
                LogUtils.d("downloadFromBreakpoint");
            }

            @Override
            public void connectStart(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                LogUtils.d("connectStart");
            }

            @Override
            public void connectEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                LogUtils.d("connectEnd");
            }

            @Override
            public void fetchStart(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, long contentLength) {
                LogUtils.d("fetchStart");
            }

            @Override
            public void fetchProgress(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, long increaseBytes) {
                LogUtils.d("fetchProgress");

            }

            @Override
            public void fetchEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, long contentLength) {
                LogUtils.d("fetchEnd");
            }

            @Override
            public void taskEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                LogUtils.d("taskEnd");
                File file = task.getFile();
                // End cause and exception are not inspected here. Only the file's presence and its
                // MD5 decide what happens.
                if (file == null) return;
                if (file.exists()) {
                    //confirm download and install app on taskEnd
                    long apkId = (long) task.getTag(DOWNLOAD_TASK_TAG);
                    // The tag holds the enqueue time, so a task ending within 5000 ms of being
                    // enqueued is not reported to the server as downloaded.
                    if (System.currentTimeMillis() - apkId > 5000) ApiRequest.inst().confirmDownload(Utils.obj2Json(update.updateInfo),null);

                    // The APK is installed only when its MD5 matches the expected value, ignoring
                    // letter case. A mismatch is only logged.
                    if (update.apkMd5 != null && update.apkMd5.length() > 0) {
                        String md5 = FileUtils.getFileMD5ToString(file);
                        if (!update.apkMd5.equalsIgnoreCase(md5)) {
                            LogUtils.e("md5 check failed! ",update.apkUrl);
                        } else {
                            AppUtils.installApp(file,APP_INSTALL_AUTHORITY);
                        }
                    } else {
                        AppUtils.installApp(file,APP_INSTALL_AUTHORITY);
                    }
                } else {
                    LogUtils.d("file not exists:" + file.getAbsolutePath());
                }
            }
        };

        // The enqueue time must be tagged before enqueue, because taskEnd casts this tag to long.
        task.addTag(DOWNLOAD_TASK_TAG,System.currentTimeMillis());
        task.enqueue(mTaskDownloadListener);
    }

    @Override
    public void onPushMessage(CPushMessage pushMessage) {
        super.onPushMessage(pushMessage);
        // A plan update opens PlayActivity on top of the home screen.
        if ("push_plan".equals(pushMessage.getTitle())) {
            if ("plan_update".equals(pushMessage.getContent())) {
                //start playing
                startActivity(new Intent(getApplicationContext(),PlayActivity.class));
            }
        }

        if ("push_screen".equals(pushMessage.getTitle())) {
            if ("screen_bind".equals(pushMessage.getContent()) || "screen_scan".equals(pushMessage.getContent())) {
                // A bind or scan event moves on only while the bind page is shown.
                if (lastFragment == screenBindFragment && lastFragment != null) goNextPage();
            } else if ("screen_unbind".equals(pushMessage.getContent()) || "screen_setting".equals(pushMessage.getContent()) || "screen_renewal".equals(pushMessage.getContent())) {
                // Unbind, setting and renewal events re-run the full screen check, which
                // re-selects the page.
                checkScreenInfo();
            } else if ("screen_vol_plus".equals(pushMessage.getContent()) || "screen_vol_minus".equals(pushMessage.getContent())) {
                //按最大音量的10%调整音量
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                int volCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int volMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Steps are a tenth of the maximum, using integer division, and are clamped to 0
                // and the maximum. With max 15 and current 7, plus gives min(15, 8) = 8. With a
                // maximum below 10 the step is 0 and the volume does not change.
                int vol = "screen_vol_plus".equals(pushMessage.getContent()) ? Math.min(volMax,volCurrent + volMax/10) : Math.max(0,volCurrent - volMax/10);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,vol,AudioManager.FLAG_SHOW_UI);
            } else if ("screen_start_display".equals(pushMessage.getContent())) {
                //start playing
                startActivity(new Intent(getApplicationContext(),PlayActivity.class));
            }
        }
    }

    private void setWindowBrightness(int brightness){
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 0到1,调整亮度暗到全亮
        float bright = brightness / 255f;
        // Maps a 0 to 255 level to the window's 0.0 to 1.0 brightness: 128 becomes about 0.502,
        // and 255 becomes 1.0. Only this window is affected, not the system setting.
        lp.screenBrightness=bright;
        window.setAttributes(lp);
    }

    /** 设置为手动调节模式 */
    public void setScreenManualMode(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // Switches the system brightness mode to manual only when it is currently automatic. A
            // missing setting is only printed.
            int mode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void modifySettingsScreenBrightness(Context context,int value){
        setScreenManualMode(context);
        // Manual mode is set first, then the value is written to the system SCREEN_BRIGHTNESS
        // setting, conventionally 0 to 255.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,value);
    }

    @Override
    protected boolean needRegisterNetworkChangeObserver() {
        return true;
    }
}
