/*
 * Shows the bound screen's device id and shop, previews up to four plan items, and launches
 * PlayActivity from the start button or after a countdown. Creation loads the cached ScreenDetail
 * and ScreenInfo from Profile and requests a fresh detail from the server. onResume observes plan
 * and poll data on the activity-scoped ScreenViewModel, requests the plan list and redraws from
 * the cached plan. A playable plan starts the countdown; otherwise the handler rechecks the cached
 * plan every 3 seconds. The static ScreenViewModel.manualPlay flag turns the countdown off.
 */
package com.zaldelia.sp.view.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.zaldelia.sp.BuildConfig;
import com.zaldelia.sp.R;
import com.zaldelia.sp.base.BaseFragment;
import com.zaldelia.sp.common.PollInfo;
import com.zaldelia.sp.common.Resp;
import com.zaldelia.sp.common.ScreenDetail;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.common.TicketInfo;
import com.zaldelia.sp.common.WeakHandler;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.zaldelia.sp.databinding.FragmentScreenInfoBinding;
import com.zaldelia.sp.utils.LogUtils;
import com.zaldelia.sp.utils.ToastUtils;
import com.zaldelia.sp.utils.Utils;
import com.zaldelia.sp.view.common.ResThumbView;
import com.zaldelia.sp.view.common.ScreenViewModel;
import com.zaldelia.sp.view.play.PlanItem;
import com.zaldelia.sp.view.play.PlanListInfo;
import com.zaldelia.sp.view.play.PlayActivity;
import com.zaldelia.sp.view.play.PlayItem;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ScreenInfoFragment extends BaseFragment implements Handler.Callback {

    private FragmentScreenInfoBinding binding;

    private MainActivity.MainCallback mainCallback;

    /**
     * Built with this fragment as its Handler.Callback in initData; it carries the MSG_CHECK_PLAN
     * rechecks and the delayed loading runnable, and it is emptied in onDetach.
     */
    private WeakHandler handler;

    private ScreenViewModel screenViewModel;

    private ScreenDetail screenDetail;
    private ScreenInfo screenInfo;

    /**
     * Suffix appended to preview image URLs; showPlanRes empties it for good when
     * BuildConfig.canImageRotation is false.
     */
    private String thumb320 = "/thumb16_9_w320";

    private CountDownTimer playTimer;
    private int startPlayTime = 6000;

    private List<PlanItem> planList = new ArrayList<>();

    /**
     * Set by showLoading and cleared by hideLoading; the delayed runnable checks it, so a response
     * that arrives within 800 ms never shows the progress bar.
     */
    private boolean showLoading = false;
    /**
     * Whether the last check found a playable plan; handleMessage uses a change from false to true
     * to clear manualPlay.
     */
    private boolean hasValidPlan = false;
    private final int MSG_CHECK_PLAN = 10002;

    public static ScreenInfoFragment newInstance(MainActivity.MainCallback callback) {
        ScreenInfoFragment fragment = new ScreenInfoFragment();
        fragment.mainCallback = callback;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_screen_info, container, false);

        initData();
        initView();
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both observers are bound to the activity's lifecycle, not the fragment's, so they keep
        // receiving updates while the activity is active.
        screenViewModel.planListData.observe(requireActivity(), planObserver);
        screenViewModel.pollData.observe(requireActivity(), pollObserver);
        screenViewModel.getPlanList();
        // On each resume the cached poll time is zeroed, and when manualPlay is set the detail is
        // requested again, which ends in updateView and pollCheck.
        if (screenDetail != null && screenDetail.poll != null) {
            screenDetail.poll.lastUpdateTime = 0L;
            if (ScreenViewModel.manualPlay) {
                showLoading();
                ApiRequest.inst().getScreenDetail(Utils.obj2Json(screenInfo), getScreenDetailCb);
            }
        }

        // Calls startTimer only while the button label contains the letter S; startTimer itself
        // returns early under manualPlay or while a timer is still running.
        if (binding.btnStart.getText().toString().contains("S")) {
            startTimer();
        }

        showLocal();
    }

    /**
     * Copies the cached plan list into planList and shows either previews or the no-plan view;
     * with no cached plan or list, the screen is left as it is and hasValidPlan keeps its value.
     */
    public void showLocal() {
        PlanListInfo planInfo = Profile.getPlanInfo();
        if (planInfo != null && planInfo.planList != null) {
            planList.clear();
            planList.addAll(planInfo.planList);
            if (screenViewModel.hasValidPlan(planInfo.getPlayList())) {
                hasValidPlan = true;
                showPlanRes();
            } else {
                hasValidPlan = false;
                showNoPlan();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and nulling the timer lets the startTimer call in onResume create a fresh
        // countdown.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops every pending MSG_CHECK_PLAN recheck and loading runnable, so neither touches the
        // binding after detach.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean needRegisterNetworkChangeObserver() {
        return true;
    }

    @Override
    public void onNetConnected(int type) {

    }

    @Override
    public void onNetDisconnected() {

    }

    public void onKeyDown(int keyCode, KeyEvent event) {

    }

    private void initData() {
        handler = new WeakHandler(this);
        screenDetail = Profile.getScreenDetail();
        screenInfo = Profile.getScreenInfo();
        // Scoped to the activity, so this ScreenViewModel instance and its LiveData are shared
        // with the activity and with any other fragment that gets it the same way.
        screenViewModel = ViewModelProviders.of(requireActivity()).get(ScreenViewModel.class);

        binding.setLifecycleOwner(requireActivity());
        binding.btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainCallback != null) {
                    mainCallback.nextStep();
                }
            }
        });
    }

    private void initView() {
        // A click starts PlayActivity at once and cancels any running countdown.
        binding.btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });

        String title = getResources().getString(R.string.plan_no_plan_title);
        binding.tvNoPlanTitle.setText(Html.fromHtml(String.format(title, screenInfo.screenName)));

        String playTitle = getResources().getString(R.string.plan_play_title);
        binding.tvPlayTitle.setText(Html.fromHtml(String.format(playTitle, screenInfo.screenName)));

        showLoading();
        ApiRequest.inst().getScreenDetail(Utils.obj2Json(screenInfo), getScreenDetailCb);
    }

    private void setStyledTitle(int planIsPlayingStr) {
        // Returns early when the fragment is no longer attached, because getResources would then
        // throw.
        if (!isAdded()) {
            return;
        }
        String tContent = getResources().getString(planIsPlayingStr);
        // Each %s in the string resource is wrapped in a font tag with a fixed colour before
        // formatting, so only the screen name is coloured.
        tContent = tContent.replace("%s", "<font color=\"#07C160\"> %s </font>");
        String title = String.format(tContent, screenInfo.screenName);
        binding.tvPlayTitle.setText(Html.fromHtml(title));
    }

    private void showNoPlan() {
        binding.tvPlayTitle.setVisibility(View.INVISIBLE);
        binding.llPlan.setVisibility(View.INVISIBLE);
        binding.btnStart.setVisibility(View.INVISIBLE);

        binding.tvNoPlanTitle.setVisibility(View.VISIBLE);
        binding.tvNoPlanSubtitle.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the thumbnail views from the fourth down to index count, clearing slots left over
     * from an earlier, longer list. For example, count 2 resets rtvRes3 and rtvRes4, count 0
     * resets all four, and 4 or more resets none.
     */
    private void resetResView(int count) {
        ResThumbView[] resViews = new ResThumbView[]{binding.rtvRes1, binding.rtvRes2, binding.rtvRes3, binding.rtvRes4};
        for (int i = 3; i >= count; i--) {
            resViews[i].resetView();
        }
    }

    private void showPlanRes() {
        binding.tvNoPlanTitle.setVisibility(View.INVISIBLE);
        binding.tvNoPlanSubtitle.setVisibility(View.INVISIBLE);

        binding.tvPlayTitle.setVisibility(View.VISIBLE);
        binding.llPlan.setVisibility(View.VISIBLE);
        binding.btnStart.setVisibility(View.VISIBLE);
        binding.btnStart.requestFocus();

        if (getContext() == null) {
            return;
        }

        List<PlayItem> formatList = new ArrayList<>();

        if (!BuildConfig.canImageRotation) {
            thumb320 = "";
        }
        // Only the first play item of each plan is previewed; a plan is skipped when it has no
        // items or when that first item is not on time according to isPlanOnTime.
        for (PlanItem item : planList) {
            item.parse();
            if (item.playItemList == null || item.playItemList.size() == 0
                    || !screenViewModel.isPlanOnTime(item.playItemList.get(0))) {
                continue;
            }
            if (item.playItemList != null && item.playItemList.size() != 0) {
                PlayItem playItem = item.playItemList.get(0);
                // A JSON round trip makes a separate copy, so the URL changes below leave the item
                // in planList as it is.
                PlayItem formatItem = Utils.json2Object(Utils.obj2Json(playItem).toJSONString(), PlayItem.class);
                // Media types 1 and 3 use the URL's first segment before any ||| separator plus
                // the suffix, so a URL of a|||b becomes a followed by thumb320.
                if (playItem.mediaType == 1 || playItem.mediaType == 3) {
                    String mediaUrl = playItem.mediaUrl;
                    String[] mediaUrlList = mediaUrl.split("\\|\\|\\|");
                    mediaUrl = mediaUrlList[0];
                    mediaUrl = mediaUrl + thumb320;

                    formatItem.mediaUrl = mediaUrl;
                    formatList.add(formatItem);
                } else if (playItem.mediaType == 2) {
                    // Type 2 keeps its item even without a usable thumbnail; the suffix is added
                    // only when thumbImgUrl is longer than 10 characters. Items of any other type
                    // are not previewed.
                    if (playItem.thumbImgUrl != null && playItem.thumbImgUrl.length() > 10) {
                        formatItem.thumbImgUrl = playItem.thumbImgUrl + thumb320;
                    }
                    formatList.add(formatItem);
                }
            }
        }

        int i = 0;
        // Items fill the four thumbnail slots in order; any item past the fourth is counted but
        // not shown.
        for (PlayItem item : formatList) {
            i++;
            if (i == 1) {
                binding.rtvRes1.setResItem(item);
            }
            if (i == 2) {
                binding.rtvRes2.setResItem(item);
            }
            if (i == 3) {
                binding.rtvRes3.setResItem(item);
            }
            if (i == 4) {
                binding.rtvRes4.setResItem(item);
            }
        }

        resetResView(i);
    }

    /**
     * Reloads the detail from Profile and fills the device id and shop labels, using fixed
     * placeholder texts when the screen or shop part is missing; with no stored detail the labels
     * are left unchanged.
     */
    public void updateView() {
        screenDetail = Profile.getScreenDetail();
        if (screenDetail != null) {
            if (screenDetail.screen != null) {
                binding.tvScreenDeviceId.setText(screenDetail.screen.deviceId);
            } else {
                binding.tvScreenDeviceId.setText("暂无");
            }
            if (screenDetail.shop != null) {
                binding.tvShopName.setText(screenDetail.shop.shopName);
            } else {
                binding.tvShopName.setText("未添加到任何门店");
            }
        }
    }

    // 轮询器
    private Observer<PollInfo> pollObserver = new Observer<PollInfo>() {
        @Override
        public void onChanged(PollInfo pollInfo) {
            if (screenDetail == null || screenDetail.poll == null) {
                return;
            }
            // A pollFlag of 1 triggers a new plan list request, whose result arrives through
            // planObserver.
            if (pollInfo.pollFlag == 1) {
                screenViewModel.getPlanList();
            }
            screenDetail.poll.pollFlag = pollInfo.pollFlag;
            // The poll fields are copied into the held detail, stamped with the current time in
            // whole seconds, and persisted.
            screenDetail.poll.lastUpdateTime = System.currentTimeMillis() / 1000;
            screenDetail.poll.pollInterval = pollInfo.pollInterval;
            Profile.saveScreenDetail(screenDetail);
        }
    };

    // 屏体详细信息回调
    StringCallback getScreenDetailCb = new StringCallback() {
        @Override
        public void onError(Call call, Response response, Exception e, int id) {
            hideLoading();
            ToastUtils.showLong(R.string.we_server_data_error);
            updateView();
        }

        @Override
        public void onResponse(String response, int id) {
            hideLoading();

            Resp resp = Utils.json2Object(response, Resp.class);
            // Only a 200 code replaces the held detail; any other code shows the server's message
            // and keeps the old detail.
            if (resp.code == ApiRequest.CODE_200) {
                screenDetail = Utils.json2Object(resp.data.toJSONString(), ScreenDetail.class);
                if (screenDetail != null && screenDetail.poll != null) {
                    // The detail is saved before its poll time is zeroed, and pollCheck then
                    // receives the zeroed detail.
                    Profile.saveScreenDetail(screenDetail);
                    screenDetail.poll.lastUpdateTime = 0L;
                    screenViewModel.pollCheck(screenDetail);
                }
            } else {
                ToastUtils.showLong(resp.msg);
            }
            updateView();
        }
    };

    // 计划列表
    private Observer<List<PlanItem>> planObserver = new Observer<List<PlanItem>>() {
        @Override
        public void onChanged(List<PlanItem> planItems) {
            // An empty list clears the cached plan, and the poll time of a stored detail that has
            // a poll section.
            if (planItems == null || planItems.size() == 0) {
                showNoPlan();
                screenDetail = Profile.getScreenDetail();
                if (screenDetail != null && screenDetail.poll != null) {
                    screenDetail.poll.lastUpdateTime = 0L;
                    Profile.saveScreenDetail(screenDetail);
                }
                Profile.clearPlanInfo();
                return;
            }

            // planList is replaced as a whole and saved with an update time in seconds, so
            // showLocal can redraw it on a later resume.
            planList.clear();
            planList.addAll(planItems);

            PlanListInfo planInfo = new PlanListInfo();
            planInfo.planList = planList;
            planInfo.updateTime = System.currentTimeMillis() / 1000;
            Profile.savePlanInfo(planInfo);

            // This local variable shadows the field, which is why the assignments below use the
            // qualified ScreenInfoFragment.this.hasValidPlan.
            boolean hasValidPlan = screenViewModel.hasValidPlan(planInfo.getPlayList());
            LogUtils.i("更新播放计划-Observer");
            if (hasValidPlan) {
                binding.btnStart.setVisibility(View.VISIBLE);
                ScreenInfoFragment.this.hasValidPlan = true;
                handler.removeMessages(MSG_CHECK_PLAN);
                showPlanRes();
                startTimer();
            } else {
                ScreenInfoFragment.this.hasValidPlan = false;
                showNoPlan();
                // 有计划但当前没有可播放的，稍后再检查
                if (planList.size() > 0) {
                    handler.sendEmptyMessageDelayed(MSG_CHECK_PLAN, 3000);
                }
            }
        }
    };

    private void startTimer() {
        // Under manualPlay no countdown runs; the button only gets its plain start label.
        if (ScreenViewModel.manualPlay) {
            binding.btnStart.setText(R.string.info_start_btn);
            return;
        }
        if (playTimer != null) {
            return;
        }
        playTimer = new CountDownTimer(startPlayTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isAdded()) {
                    return;
                }
                String title =  getResources().getString(R.string.info_start_btn_f);
                // Shows whole seconds left, rounded down; for example, 4600 ms left shows 4.
                title = String.format(title, millisUntilFinished / 1000);
                binding.btnStart.setText(title);
            }

            @Override
            public void onFinish() {
                playTimer = null;
                binding.btnStart.setText(R.string.info_start_btn);
                startPlay();
            }
        }.start();
    }

    private void startPlay() {
        // Cancelling here stops the countdown from launching playback a second time after a button
        // press.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        binding.btnStart.setText(R.string.info_start_btn);
        Activity act = getActivity();
        if (act != null) {
            Intent intent = new Intent(act.getApplicationContext(), PlayActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_PLAN:
                PlanListInfo planInfo = Profile.getPlanInfo();
                if (planInfo == null || planInfo.planList == null || planInfo.planList.size() == 0) {
                    hasValidPlan = false;
                    // Removing before sending keeps only one recheck pending, 3000 ms ahead.
                    handler.removeMessages(MSG_CHECK_PLAN);
                    handler.sendEmptyMessageDelayed(MSG_CHECK_PLAN, 3000);
                } else {
                    boolean validPlan = screenViewModel.hasValidPlan(planInfo.getPlayList());
                    if (validPlan) {
                        // manualPlay is cleared only when no valid plan was shown before, so a
                        // plan that has just become playable starts the countdown even if
                        // manualPlay was set.
                        if (!hasValidPlan) {
                            ScreenViewModel.manualPlay = false;
                        }
                        hasValidPlan = true;
                        binding.btnStart.setVisibility(View.VISIBLE);
                        planList.clear();
                        planList.addAll(planInfo.planList);
                        showPlanRes();
                        startTimer();
                    } else {
                        hasValidPlan = false;
                        showNoPlan();
                        handler.removeMessages(MSG_CHECK_PLAN);
                        handler.sendEmptyMessageDelayed(MSG_CHECK_PLAN, 3000);
                    }
                }
                break;
        }
        return false;
    }

    private void showLoading() {
        showLoading = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showLoading) {
                    binding.pbLoading.setVisibility(View.VISIBLE);
                }
            }
        }, 800);

    }

    private void hideLoading() {
        showLoading = false;
        binding.pbLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels any countdown and restores the plain start label without launching playback; a later
     * onResume may start a new countdown.
     */
    public void stopAutoPlay() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        binding.btnStart.setText(R.string.info_start_btn);
    }

    public void setTicketInfo(TicketInfo info) {

    }
}
