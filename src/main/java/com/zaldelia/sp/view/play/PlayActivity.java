/*
 * Full-screen playback screen that cycles through the play items built from cached and fetched
 * plans. A WeakHandler drives the work with four messages: a poll check rescheduled by the view
 * model's poll delay, a play-next step, a notice hide, and a plan check aligned to each minute
 * boundary. The plan observer replaces the play list when plans change and restarts from index -1,
 * playNext() advances cyclically past items outside their time window, and playPlan() swaps a
 * slideshow or video fragment into the container. Push messages, network changes and a server
 * callback update settings or return to MainActivity through back2Main().
 */
package com.zaldelia.sp.view.play;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.zaldelia.sp.BuildConfig;
import com.zaldelia.sp.R;
import com.zaldelia.sp.base.ActivityManager;
import com.zaldelia.sp.base.BaseActivity;
import com.zaldelia.sp.base.BaseFragment;
import com.zaldelia.sp.common.PollInfo;
import com.zaldelia.sp.common.Resp;
import com.zaldelia.sp.common.ScreenDetail;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.common.WeakHandler;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.zaldelia.sp.databinding.ActivityPlayBinding;
import com.zaldelia.sp.utils.BarUtils;
import com.zaldelia.sp.utils.LogUtils;
import com.zaldelia.sp.utils.ToastUtils;
import com.zaldelia.sp.utils.Utils;
import com.zaldelia.sp.utils.VideoCacheUtils;
import com.zaldelia.sp.view.common.AMapLoc;
import com.zaldelia.sp.view.common.ScreenViewModel;
import com.zaldelia.sp.view.home.MainActivity;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 界面播放页面，负责进行相关的播放
 */

public class PlayActivity extends BaseActivity implements Handler.Callback{
    private final int PLAN_SUPPORT_VERSION = 3;

    /**
     * Message codes handled by the single callback in handleMessage.
     */
    private final int MSG_POLL_CHECK = 1001;
    private final int MSG_PLAY_NEXT = 1002;
    private final int MSG_HIDE_NOTICE = 1003;
    private final int MSG_PLAN_CHECK = 1004;

    /**
     * Media type values that match the types PlanItem.parse writes into play items.
     */
    private final int PLAN_IMAGE = 1;
    private final int PLAN_VIDEO = 2;
    private final int PLAN_GIF = 3;

    private ScreenViewModel screenViewModel;

    private ActivityPlayBinding binding;
    private ScreenDetail screenDetail;
    /**
     * Cached plan set, loaded from Profile in initData and saved back each time the observer
     * accepts new plans.
     */
    private PlanListInfo planInfo = new PlanListInfo();
    private WeakHandler handler;
    private AMapLoc aMapLoc;

    /**
     * True until the first fragment is shown, so the first one is added to the container and later
     * ones replace it.
     */
    private boolean firstShow;
    private BaseFragment lastFragment;

    private SlideShowFragment slideShowFragment;
    private VideoPlayFragment videoPlayFragment;

    /**
     * Item last handed to playPlan, including a video that checkVideo refused; it stops the same
     * slideshow from being reshown and lets the minute check test its end time.
     */
    private PlayItem lastPlayItem;
    private List<PlanItem> planList = new ArrayList<>();
    /**
     * Flattened items from planList, rebuilt whenever plans are replaced and indexed by
     * currentPlayIndex.
     */
    private List<PlayItem> playList = new ArrayList<>();
    /**
     * Items found outside their time window; when this grows to the play list's size, playNext
     * gives up and returns to the main screen.
     */
    private List<PlayItem> invalidPlayInfoList = new ArrayList<>();
    /**
     * -1 means nothing has played yet; playNext increments before use, so the first item played is
     * index 0.
     */
    private int currentPlayIndex = -1;
    private boolean hasNoticeNetworkError = false;
    /**
     * Set when the activity finishes in onPause; a pending poll check then clears all handler
     * messages instead of rescheduling.
     */
    private boolean hasFinished = false;

    private final long PLAN_CHECK_INTERVAL=60*1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置隐藏标题和状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        BarUtils.setNavigationBarStatusBarTranslucent(this);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_play);

        // Creates the handler and view model that onResume relies on, so it must run first.
        initData();
        initView();
    }

    @Override
    protected boolean needRegisterNetworkChangeObserver() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Observers are attached here and removed in onPause, so plan and poll updates reach the
        // activity only while it is resumed.
        screenViewModel.planListData.observe(this, planObserver);
        screenViewModel.pollData.observe(this, pollObserver);

        screenViewModel.getPlanList();

        if(ApiRequest.isDev()){
            binding.tvDev.setVisibility(View.VISIBLE);
        }
        else{
            binding.tvDev.setVisibility(View.INVISIBLE);
        }

        hasFinished = false;

        // Starts the poll loop; each MSG_POLL_CHECK schedules the next one.
        handler.sendEmptyMessage(MSG_POLL_CHECK);

        //每分钟执行一次检测
        long sec = Calendar.getInstance().getTimeInMillis()/1000;
        // Delay to the next whole minute: at 125 s past the epoch, sec%60 is 5, so the check fires
        // after 55000 ms.
        long checkDelay = (60-sec%60)*1000;
        handler.sendEmptyMessageDelayed(MSG_PLAN_CHECK, checkDelay);

        // With valid screen details, playback starts at once from the cached plans while the fresh
        // fetch is pending; the observer restarts it if the fetched plans differ.
        if(checkScreenDetail()){
            binding.tvNotice.setVisibility(View.GONE);

            currentPlayIndex = -1;
            if(planInfo!=null && planInfo.planList !=null) {
                this.planList = planInfo.planList;
                playList = planInfo.getPlayList();
                handler.sendEmptyMessage(MSG_PLAY_NEXT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the switch as manual before leaving; playNext clears this flag when an item that
        // was out of its window becomes playable again.
        ScreenViewModel.manualPlay = true;
        back2Main();
    }

    private int keyCount = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
            keyCount+=1;
            if(keyCount==5){
                keyCount=0;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        screenViewModel.planListData.removeObserver(planObserver);
        screenViewModel.pollData.removeObserver(pollObserver);

        // Drops every pending poll, play, notice and plan-check message; onResume queues them
        // afresh.
        handler.removeCallbacksAndMessages(null);

        // Only when the activity is really closing are the video play count reset and a running
        // video stopped.
        if(isFinishing()){
            VideoCacheUtils.resetPlayNum();
            hasFinished=true;

            // The fragments are compared by reference, and the null check keeps the stop call from
            // running when no fragment has been shown yet.
            if(lastFragment==videoPlayFragment && lastFragment!=null){
                videoPlayFragment.stopPlay();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(canLocation()){
            aMapLoc.stopLocation();
        }

        hasFinished=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(canLocation()){
            aMapLoc.destroyLocation();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////
    private void initData() {
        handler = new WeakHandler(this);

        screenViewModel = ViewModelProviders.of(this).get(ScreenViewModel.class);

        screenDetail = Profile.getScreenDetail();
        // Plans saved by an earlier run let playback start before the network answers; a missing
        // record becomes an empty set, so planInfo.planList is not null after this.
        planInfo = Profile.getPlanInfo();
        if(planInfo==null){
            planInfo = new PlanListInfo();
            planInfo.planList = new ArrayList<>();
        }

        if(canLocation()){
            aMapLoc = new AMapLoc(getApplicationContext());
            aMapLoc.startLocation();
        }
    }

    private void initView() {
        firstShow = true;
    }

    /**
     * Returns true only when details exist, a shop is bound and the screen has not expired; each
     * failure shows a 30 s notice and returns to the main screen.
     */
    private boolean checkScreenDetail(){
        if(screenDetail==null){
            showNoticeMsg(R.string.notice_data_null, 30);
            back2Main();
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        if(screenDetail.shop !=null){
            // expireTime is in seconds, hence the multiplication by 1000 to compare it with the
            // current time in milliseconds.
            if(calendar.getTimeInMillis()>screenDetail.screen.expireTime*1000L){
                showNoticeMsg(R.string.notice_has_expired, 30);
                back2Main();
                return false;
            }

            return true;
        }

        showNoticeMsg(R.string.notice_no_shop, 30);
        back2Main();
        return false;
    }

    private void showNoticeMsg(int resId, int second){
        showNoticeMsg(getResources().getString(resId), second);
    }

    private void showNoticeMsg(String msg, int second){
        binding.tvNotice.setVisibility(View.VISIBLE);
        binding.tvNotice.setText(msg);
        // The notice is hidden by a MSG_HIDE_NOTICE posted for the given number of seconds.
        handler.sendEmptyMessageDelayed(MSG_HIDE_NOTICE, second*1000);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 数据显示更新
    ///////////////////////////////////////////////////////////////////////////
    private Observer<PollInfo> pollObserver = pollInfo -> {
        // Poll results are ignored until screen details with a poll section exist.
        if(screenDetail==null || screenDetail.poll==null){
            return;
        }

        // A pollFlag of 1 triggers a plan refresh; any other value only updates the stored poll
        // state.
        if(pollInfo.pollFlag ==1){
            screenViewModel.getPlanList();
        }

        screenDetail.poll.pollFlag = pollInfo.pollFlag;
        // The time of this poll in epoch seconds, saved together with the rest of the details.
        screenDetail.poll.lastUpdateTime = System.currentTimeMillis()/1000;
        if(screenDetail.poll.pollInterval != pollInfo.pollInterval){
            screenDetail.poll.pollInterval = pollInfo.pollInterval;
        }
        Profile.saveScreenDetail(screenDetail);
    };

    private Observer<List<PlanItem>> planObserver = planResp -> {
        // A null or empty response wipes the cached plans in memory and in Profile, then leaves
        // playback.
        if(planResp==null || planResp.size()==0){
            if(planList!=null) planList.clear();
            if(planInfo.planList!=null) planInfo.planList.clear();
            Profile.savePlanInfo(planInfo);

            back2Main();
            return;
        }

        // Unchanged plans are ignored so the current item keeps playing; a change restarts from
        // the first item with a cleared invalid set.
        if(hasUpdate(planList, planResp)){
            currentPlayIndex=-1;

            planList.clear();
            invalidPlayInfoList.clear();
            planList.addAll(planResp);
            planInfo.planList = planList;
            // The first plan's updateTime stands for the whole set, the same value hasUpdate
            // compares.
            planInfo.updateTime = planResp.get(0).updateTime;
            Profile.savePlanInfo(planInfo);
            playList = planInfo.getPlayList();
            handler.sendEmptyMessage(MSG_PLAY_NEXT);
        }
    };

    /**
     * Returns true when either list is null or empty, the sizes differ, the first plans'
     * updateTime differs, or nothing has played yet; for example the same three plans with equal
     * first updateTime and index 2 give false.
     */
    private boolean hasUpdate(List<PlanItem> lastPlayList, List<PlanItem> playList){
        if(playList==null || lastPlayList==null || playList.size()==0|| lastPlayList.size()==0){
            return true;
        }

        if(playList.size()!= lastPlayList.size()){
            return true;
        }

        //假定最后更新的日志也是按顺序完成更新的
        if(playList.get(0).updateTime!= lastPlayList.get(0).updateTime){
            return true;
        }

        return currentPlayIndex<0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 播放逻辑
    ///////////////////////////////////////////////////////////////////////////
    public boolean playNext(){
        // Advances to the next playable item and returns whether playPlan accepted it; an item
        // outside its window is recorded in invalidPlayInfoList and skipped by posting another
        // MSG_PLAY_NEXT, so the scan moves one message at a time.
        LogUtils.d("play next:"+currentPlayIndex);

        if(planList==null || planList.size()==0){
            LogUtils.e("没有播放计划");
            lastPlayItem = null;
            back2Main();
            return false;
        }

        // Stops once every item has been found out of time; since only counts are compared, an
        // empty play list (plans without media) also ends here, as 0 equals 0.
        if(invalidPlayInfoList.size() == playList.size()){
            LogUtils.e("当前没有合适的播放计划");
            lastPlayItem = null;
            back2Main();
            return false;
        }

        // With 4 items, index 3 becomes 4 and wraps to 0; playList is not empty here because an
        // empty list would have matched the empty invalid list above.
        currentPlayIndex++;
        if(playList.size()!=0){
            currentPlayIndex = currentPlayIndex%playList.size();
        }

        PlayItem currentPlay = playList.get(currentPlayIndex);
        if(!screenViewModel.isPlanOnTime(currentPlay)){
            if(!invalidPlayInfoList.contains(currentPlay)){
                invalidPlayInfoList.add(currentPlay);
            }
            // Posting instead of calling playNext directly costs one message per skipped item
            // rather than a nested call.
            handler.sendEmptyMessage(MSG_PLAY_NEXT);
            return false;
        }

        //如果为手动切屏，在播放下一素材的时候解除,避免出现播放死循环
        if(invalidPlayInfoList.contains(currentPlay)){
            ScreenViewModel.manualPlay = false;
            invalidPlayInfoList.remove(currentPlay);
        }

        if(binding.flContainer.getVisibility()!=View.VISIBLE){
            binding.flContainer.setVisibility(View.VISIBLE);
        }

        // An unsupported item shows a 20 s notice and the next item is tried after the same 20 s.
        if(!isPlanSupport(currentPlay)){
            showNoticeMsg(R.string.plan_not_support, 20);
            handler.sendEmptyMessageDelayed(MSG_PLAY_NEXT, 20000);
            return false;
        }

        return playPlan(currentPlay);
    }

    /**
     * 根据播放计划的类型进行对应的播放信息
     * @param playInfo
     * @return true为可以播放,反之不能
     */
    private boolean playPlan(PlayItem playInfo) {
        // Returns false only for an image or GIF item that is the same object as the last one, so
        // a running slideshow is not restarted; a video returns true even when checkVideo refuses
        // it.
        switch (playInfo.mediaType) {
            case PLAN_IMAGE:
            case PLAN_GIF:
                //与上一个播放项相同时不重新播放
                if(lastPlayItem ==playInfo){
                    return false;
                }

                startSlideShow(playInfo);
                lastPlayItem = playInfo;
                break;
            case PLAN_VIDEO:
                if(checkVideo(playInfo)){
                    startVideoPlay(playInfo);
                }
                lastPlayItem = playInfo;

                break;
            // Unknown types show a notice and schedule the next item after 20 s.
            default:
                showNoticeMsg(R.string.plan_not_support, 20);
                handler.sendEmptyMessageDelayed(MSG_PLAY_NEXT, 20000);
                lastPlayItem = playInfo;
                break;
        }
        return true;
    }

    private boolean checkVideo(PlayItem playInfo) {

        int ret = 0;
        // URLs of 10 characters or fewer skip the cache check, leaving ret at 0 for the
        // comparisons below.
        if(playInfo.mediaUrl!=null && playInfo.mediaUrl.length()>10){
            //视频链接的播放地址为m3u8的情况下,不做缓存判断
            if(playInfo.mediaUrl.endsWith("m3u8")){
                return true;
            }

            // Registers the URL with the video cache before asking whether it can play.
            VideoCacheUtils.addOrUpdateVideoCache(playInfo.mediaUrl, false);
            ret = VideoCacheUtils.checkVideoPlay(playInfo.mediaUrl);
        }
        // Only CAN_NOT_CACHE and FILE_INVALID show a notice and queue the next item after 10 s. Any
        // result above PLAY_TO_CACHE stops this video from starting.
        if(ret == VideoCacheUtils.CAN_NOT_CACHE){
            showNoticeMsg(R.string.video_can_not_cache,10);
            handler.sendEmptyMessageDelayed(MSG_PLAY_NEXT, 10000);
        }
        if(ret == VideoCacheUtils.FILE_INVALID){
            showNoticeMsg(R.string.video_invalid, 10);
            handler.sendEmptyMessageDelayed(MSG_PLAY_NEXT, 10000);
        }
        return ret<=VideoCacheUtils.PLAY_TO_CACHE;
    }

    public List<PlayItem> getValidPlay(){
        List<PlayItem> validList = new ArrayList<>();

        // Keeps items that are both inside their time window and supported; parse() rebuilds each
        // plan's items, so the returned objects are new instances, not the ones held in playList.
        for(PlanItem planItem : planList){
            planItem.parse();
            if(planItem.playItemList==null || planItem.playItemList.size()<=0){
                continue;
            }

            for(PlayItem playItem : planItem.playItemList){
                if(screenViewModel.isPlanOnTime(playItem)
                        && isPlanSupport(playItem)){
                    validList.add(playItem);
                }
            }
        }

        return validList;
    }

    public boolean isPlanSupport(PlayItem playInfo) {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 播放内容相关显示
    ///////////////////////////////////////////////////////////////////////////
    private void startSlideShow(PlayItem playItem) {

        // Falls back to the saved details; without any, no slideshow is shown and lastFragment
        // stays unchanged.
        if(screenDetail==null){
            screenDetail = Profile.getScreenDetail();
            if(screenDetail==null){
                return;
            }
        }

        // A new fragment is built each time and receives the item and the screen settings before
        // being attached.
        slideShowFragment = SlideShowFragment.newInstance("image");
        slideShowFragment.setPlay(playItem);
        slideShowFragment.updateScreenInfo(screenDetail.screen);

        // The first fragment is added to the empty container and later ones replace whatever is
        // there; commitAllowingStateLoss lets the switch go through even after the activity's
        // state has been saved.
        if (firstShow) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, slideShowFragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_container, slideShowFragment)
                    .commitAllowingStateLoss();
        }

        firstShow = false;
        lastFragment = slideShowFragment;
    }

    private void startVideoPlay(PlayItem playItem) {
        // Same add-then-replace scheme as the slideshow, but without screen settings at start;
        // they arrive through updateScreenInfo when details are refreshed.
        videoPlayFragment = VideoPlayFragment.newInstance("video");
        videoPlayFragment.setPlay(playItem);

        if (firstShow) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, videoPlayFragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_container, videoPlayFragment)
                    .commitAllowingStateLoss();
        }

        firstShow = false;
        lastFragment = videoPlayFragment;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 消息处理
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MSG_POLL_CHECK:
                // After finishing, the loop stops and every queued message is dropped instead of
                // being rescheduled.
                if(hasFinished){
                    handler.removeCallbacksAndMessages(null);
                    return true;
                }

                // Re-reads details from Profile each round, so values saved by the poll observer
                // or the detail callback set the next delay.
                screenDetail = Profile.getScreenDetail();
                // Scheduled before the poll runs, so the loop continues whatever pollCheck does.
                handler.sendEmptyMessageDelayed(MSG_POLL_CHECK, screenViewModel.getPollDelay(screenDetail));
                screenViewModel.pollCheck(screenDetail);
                break;
            case MSG_PLAY_NEXT:
                playNext();
                break;
            case MSG_HIDE_NOTICE:
                binding.tvNotice.setVisibility(View.INVISIBLE);
                break;
            case MSG_PLAN_CHECK:
                // Lets the current fragment run its own plan check once a minute.
                if(lastFragment!=null){
                    lastFragment.checkPlanList();
                }

                //是否播放结束
                if(lastPlayItem!=null && screenViewModel.isPlanEndAtNow(lastPlayItem)){
                    playNext();
                }

                //找到未在播放的,符合播放条件的计划
                for(PlayItem currentPlay : playList) {
                    if (screenViewModel.isPlanOnTime(currentPlay)
                            && isPlanSupport(currentPlay)
                            && screenViewModel.isPlanStartAtNow(currentPlay)) {
                        //播放
                        currentPlayIndex = playList.indexOf(currentPlay);
                        playPlan(currentPlay);
                        break;
                    }
                }

                // Recomputed on each run so the checks stay on minute boundaries.
                long sec = Calendar.getInstance().getTimeInMillis()/1000;
                long checkDelay = (60-sec%60)*1000;
                handler.sendEmptyMessageDelayed(MSG_PLAN_CHECK, checkDelay);
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onNetDisconnected() {
        super.onNetDisconnected();

        // Once the user taps ignore, later disconnects show no dialog; dismissing it any other way
        // leaves the flag unset, so the dialog keeps appearing.
        if(!hasNoticeNetworkError){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.we_error_msg);
            builder.setPositiveButton(R.string.we_error_ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    hasNoticeNetworkError = true;
                }
            });
            builder.show();
        }
    }

    @Override
    public void onNetConnected(int netType) {
        super.onNetConnected(netType);

        // Reconnecting refetches the plans; the observer restarts playback only if they changed.
        screenViewModel.getPlanList();

        ToastUtils.showLong(R.string.we_net_reconnected);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 推送处理
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onPushMessage(CPushMessage cPushMessage) {
        super.onPushMessage(cPushMessage);

        //计划变化
        if("push_plan".equals(cPushMessage.getTitle())){
            if("plan_update".equals(cPushMessage.getContent())){
                //拉取最新计划的播放列表
                screenViewModel.getPlanList();
            }
        }
        //盒子配置变化
        else if("push_screen".equals(cPushMessage.getTitle())){
            if("screen_setting".equals(cPushMessage.getContent())){
                //重新拉取点位详情
                ScreenInfo screenInfo = Profile.getScreenInfo();
                ApiRequest.inst().getScreenDetail(Utils.obj2Json(screenInfo), getScreenDetailCb);
            }
            else if("screen_unbind".equals(cPushMessage.getContent())){
                //接收到盒子解绑的消息，返回主页
                back2Main();
            }
            else if("screen_vol_plus".equals(cPushMessage.getContent())
                    //降低音乐音量
                    || "screen_vol_minus".equals(cPushMessage.getContent())){
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                // Steps by a tenth of the maximum and clamps the result: with max 15 and current
                // 10, plus gives 11 and minus gives 9, because 15/10 is 1 in integer division.
                int newVol = "screen_vol_plus".equals(cPushMessage.getContent())
                                ?Math.min(maxVol, currentVol+ maxVol/10)
                                :Math.max(0, currentVol - maxVol/10);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, AudioManager.FLAG_SHOW_UI);
            }
            else if("screen_stop_display".equals(cPushMessage.getContent())){
                // Like the back key, this marks the switch as manual before leaving.
                ScreenViewModel.manualPlay = true;
                back2Main();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 接口回调
    ///////////////////////////////////////////////////////////////////////////
    StringCallback getScreenDetailCb = new StringCallback() {
        @Override
        public void onError(Call call, Response response, Exception e, int id) {
            ToastUtils.showLong(R.string.we_server_data_error);
        }

        @Override
        public void onResponse(String response, int id) {
            Resp resp = Utils.json2Object(response, Resp.class);
            // Only code 200 replaces the details; any other code shows the server's message.
            if(resp.code == ApiRequest.CODE_200){
                screenDetail = Utils.json2Object(resp.data.toJSONString(), ScreenDetail.class);
                // Details are saved only when the screen section is present, and then passed to
                // whichever fragment is current.
                if(screenDetail!=null && screenDetail.screen!=null){
                    Profile.saveScreenDetail(screenDetail);
                    Profile.saveScreenInfo(screenDetail.screen);

                    if(lastFragment==slideShowFragment && lastFragment!=null){
                        slideShowFragment.updateScreenInfo(screenDetail.screen);
                    }

                    if(lastFragment==videoPlayFragment && lastFragment!=null){
                        videoPlayFragment.updateScreenInfo(screenDetail.screen);
                    }
                }
            }
            else{
                ToastUtils.showLong(resp.msg);
            }
        }
    };

    private boolean canLocation(){
        // Location tracking is a build-time switch, and starting, stopping and destroying it all
        // check this.
        return BuildConfig.useLocation;
    }

    @Override
    public void onScreenDelete(){
        // Clears the saved plans so that a later start does not replay them.
        Profile.clearPlanInfo();

        back2Main();
    }

    private void back2Main(){
        // Removes this activity from the tracker's stack, then starts MainActivity unless the
        // current tracked activity is a MainActivity that is not destroyed.
        ActivityManager.Instance().popActivity(this);
        Activity activity = ActivityManager.Instance().currentActivity();
        if(activity instanceof MainActivity){
            if(!activity.isDestroyed()){
                return;
            }
        }

        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }
}
