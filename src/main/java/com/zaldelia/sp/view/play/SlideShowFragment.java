/*
 * Plays the images of one PlayItem either as SliderLayout pages with a preset transformer or as
 * two stacked image views animated by AnimBuilder, optionally kept in step with a schedule shared
 * through the server using NTP time. onCreateView runs initView, which fixes the interval and
 * transition, then initShow, which builds the URL list and takes the single-image, slider or anim
 * path. The single-image and anim paths advance through MSG_PLAY messages, and the slider path
 * through auto-cycle and pageChangeListener. All of them share current and syncInfo. Reaching the
 * last image hands over to PlayActivity.playNext.
 */
package com.zaldelia.sp.view.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import anim.Anim;
import anim.AnimBuilder;

import com.zaldelia.slider.library.Indicators.PagerIndicator;
import com.zaldelia.slider.library.SliderLayout;
import com.zaldelia.slider.library.SliderTypes.BaseSliderView;
import com.zaldelia.slider.library.SliderTypes.TextSliderView;
import com.zaldelia.slider.library.Tricks.ViewPagerEx;
import com.zaldelia.sp.BuildConfig;
import com.zaldelia.sp.R;
import com.zaldelia.sp.base.BaseFragment;
import com.zaldelia.sp.common.NtpClient;
import com.zaldelia.sp.common.Resp;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.common.SyncPlayInfo;
import com.zaldelia.sp.common.WeakHandler;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.zaldelia.sp.databinding.FragmentSlideshowBinding;
import com.zaldelia.sp.utils.LogUtils;
import com.zaldelia.sp.utils.Utils;
import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as the callback of its own WeakHandler, so each MSG_PLAY sent through handler arrives in
 * handleMessage.
 */
public class SlideShowFragment extends BaseFragment implements Handler.Callback {
    private static final int MSG_PLAY = 30001;

    private FragmentSlideshowBinding binding;
    private WeakHandler handler;
    /**
     * Milliseconds each AnimBuilder animation runs; in anim mode it is also the transition part of
     * slidePerTime.
     */
    private int ANIM_TIME = 2000;
    private List<String> imageList = new ArrayList<>();
    /**
     * Index into imageList of the image now shown; each advance wraps it with modulo, keeping it
     * within 0 to size minus one.
     */
    private int current = 0;
    /**
     * True between onResume and onPause; updateScreenInfo rebuilds the show only while it is set.
     */
    private boolean hasShow = false;

    /**
     * Rotation picks the set; display width picks the entry: index 0 from 3840 pixels up, 1 from
     * 1920, 2 below.
     */
    private String[] thumbsR0 = new String[]{"/thumb16_9_w3840", "/thumb16_9_w1920", "/thumb16_9_w1280"};
    private String[] thumbsR90 = new String[]{"/thumb16_9_h3840_r90", "/thumb16_9_h1920_r90", "/thumb16_9_h1280_r90"};
    private String[] thumbsR180 = new String[]{"/thumb16_9_h3840_r180", "/thumb16_9_h1920_r180", "/thumb16_9_h1280_r180"};
    private String[] thumbsR270 = new String[]{"/thumb16_9_h3840_r270", "/thumb16_9_h1920_r270", "/thumb16_9_h1280_r270"};


    private PlayItem playItem;

    /**
     * Indexed by transId, wrapped to this array's length, when transWay is TRANS_WAY_SLIDER.
     */
    private SliderLayout.Transformer SLIDE_MODES[] = new SliderLayout.Transformer[]{SliderLayout.Transformer.Default,
            SliderLayout.Transformer.Accordion,
            SliderLayout.Transformer.CubeIn,
            SliderLayout.Transformer.Foreground2Background,
            SliderLayout.Transformer.Stack,
            SliderLayout.Transformer.ZoomIn,
            SliderLayout.Transformer.Background2Foreground,
            SliderLayout.Transformer.DepthPage,
            SliderLayout.Transformer.Fade,
            SliderLayout.Transformer.FlipHorizontal,
            SliderLayout.Transformer.FlipPage,
            SliderLayout.Transformer.RotateDown,
            SliderLayout.Transformer.RotateUp,
            SliderLayout.Transformer.Tablet,
            SliderLayout.Transformer.ZoomOutSlide,
            SliderLayout.Transformer.ZoomOut};


    private AnimBuilder.AnimType ANIM_TYPES[] = new AnimBuilder.AnimType[]{
            AnimBuilder.AnimType.BaiYeChuang,
            AnimBuilder.AnimType.CaChu,
            AnimBuilder.AnimType.HeZhuang,
            AnimBuilder.AnimType.JieTi,
            AnimBuilder.AnimType.LingXing,
            AnimBuilder.AnimType.LunZi,
            AnimBuilder.AnimType.PiLie,
            AnimBuilder.AnimType.QieRu,
            AnimBuilder.AnimType.QiPan,
            AnimBuilder.AnimType.ShanXingZhanKai,
            AnimBuilder.AnimType.ShiZiXingKuoZhan,
            AnimBuilder.AnimType.SuiJiXianTiao,
            AnimBuilder.AnimType.XiangNeiRongJie,
            AnimBuilder.AnimType.YuanXingKuoZhan};
    /**
     * Degrees from ScreenInfo; only 90, 180 and 270 select rotated suffixes, and any other value
     * uses thumbsR0.
     */
    private int rotation = 0;
    private ScreenInfo screenInfo;

    private final int TRANS_WAY_SLIDER = 0;
    private final int TRANS_WAY_ANIM = 1;
    private int transId = 0;
    private int transWay = 0;
    /**
     * Timing and identity shared by both paths, sent as JSON with each sync request.
     */
    private SyncPlayInfo syncInfo = new SyncPlayInfo();
    private MediaPlayer mediaPlayer;
    /**
     * Set just before a programmatic slider jump so that the onPageSelected it causes skips drift
     * correction.
     */
    private boolean manualSetPos = false;
    /**
     * 1 while the sync reply has stopped auto-cycle to wait for the next slide boundary; the
     * runnable posted there restarts it and resets this.
     */
    private int stopFlag = 0;


    public static SlideShowFragment newInstance(String arg) {
        Bundle args = new Bundle();
        args.putString("arg", arg);
        SlideShowFragment fragment = new SlideShowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SlideShowFragment() {
    }

    public void setPlay(PlayItem playItem) {
        this.playItem = playItem;
    }

    /**
     * Applies only when the play item has no transition id of its own; unlike initView, no 5000 ms
     * floor applies, so 3 gives 3000 ms.
     */
    public void updateScreenInfo(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
        if (this.screenInfo.transInterval > 0 && playItem.transId == 0) {
            this.syncInfo.slideInterval = this.screenInfo.transInterval * 1000;
        }
        rotation = screenInfo.rotation;
        checkTransId();
        if (hasShow) {
            initShow();
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_slideshow, container, false);
        handler = new WeakHandler(this);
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
        current = 0;
        hasShow = true;
        // In slider mode with syncPlay set, initShow leaves auto-cycle off, so this call is what
        // turns it on.
        binding.slider.startAutoCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        binding.slider.stopAutoCycle();
        hasShow = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears pending MSG_PLAY messages and posted runnables, including delayed playNext calls,
        // so they don't reach the detached fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing until both screenInfo and playItem exist. Ids 100–199 pick a slider transformer
     * at id minus 100, so 105 gives SLIDE_MODES[5], ZoomIn. Ids from 200 pick an animation at id
     * minus 200, so 203 gives ANIM_TYPES[3]. Zero or a negative id falls back to the Default
     * slider.
     */
    private void checkTransId() {
        if (screenInfo != null && playItem != null) {
            if (playItem.transId > 0) {
                if (playItem.transId < 200) {
                    if (playItem.transId >= 100) {
                        transId = playItem.transId - 100;
                    }
                    transWay = TRANS_WAY_SLIDER;
                } else {
                    transId = playItem.transId - 200;
                    transWay = TRANS_WAY_ANIM;
                }
            } else {
                transId = 0;
                transWay = TRANS_WAY_SLIDER;
            }
        }
    }

    /**
     * Order matters: slideInterval and transWay must be fixed before initShow, which derives
     * slidePerTime from them and picks its path by transWay.
     */
    private void initView() {
        screenInfo = Profile.getScreenInfo();
        if (playItem != null && playItem.transInterval > 0) {
            // transInterval is in seconds, and the floor below lifts anything under 5000 ms: 3
            // becomes 5000, while 8 stays 8000.
            syncInfo.slideInterval = playItem.transInterval * 1000;
        }
        syncInfo.slideInterval = Math.max(syncInfo.slideInterval, 5000);

        checkTransId();

        initShow();
        NtpClient.syncNtpTime();
    }

    /**
     * Tears down any previous show first (slider pages, pending MSG_PLAY, URL list) so that
     * updateScreenInfo can call it again.
     */
    private void initShow() {
        if (binding.slider.getVisibility() == View.VISIBLE) {
            binding.slider.stopAutoCycle();
            binding.slider.removeAllSliders();
        }
        handler.removeMessages(MSG_PLAY);

        imageList.clear();
        if (playItem != null && playItem.mediaUrl != null) {
            String[] images = playItem.mediaUrl.split("\\|\\|\\|");
            DisplayMetrics dm = new DisplayMetrics();
            // Real metrics give the full display size; for example, 1920 wide picks thumbs[1] and
            // 1280 picks thumbs[2].
            requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            String[] thumbs = thumbsR0;
            if (rotation == 90) {
                thumbs = thumbsR90;
            } else if (rotation == 180) {
                thumbs = thumbsR180;
            } else if (rotation == 270) {
                thumbs = thumbsR270;
            }
            String thumbsSuffix = thumbs[0];
            if (dm.widthPixels < 1920) {
                thumbsSuffix = thumbs[2];
            } else if (dm.widthPixels < 3840) {
                thumbsSuffix = thumbs[1];
            }
            if (!BuildConfig.canImageRotation) {
                thumbsSuffix = "";
            }
            for (int i = 0; i < images.length; i++) {
                LogUtils.i(images[i] + thumbsSuffix);
                // URLs ending in gif, in any case, keep their original form.
                if (!images[i].substring(images[i].length() - 3).equalsIgnoreCase("gif")) {
                    imageList.add(images[i] + thumbsSuffix);
                } else {
                    imageList.add(images[i]);
                }
            }

            syncInfo.slideAnimTime = getAnimateTimeMS();
            // One image's full period: anim mode with a 5000 ms interval gives 2000 + 5000 = 7000
            // ms.
            syncInfo.slidePerTime = syncInfo.slideAnimTime + syncInfo.slideInterval;
            // A single image uses the plain image view. Since index 0 is also the last index,
            // every MSG_PLAY period reaches the end-of-list handling in handleMessage.
            if (imageList.size() == 1) {
                binding.ivImage.setVisibility(View.VISIBLE);
                binding.slider.setVisibility(View.INVISIBLE);
                Glide.with(requireContext()).load(imageList.get(0)).into(binding.ivImage);
                handler.sendEmptyMessageDelayed(MSG_PLAY, syncInfo.slidePerTime);
            } else {

                // Each URL becomes one fit-scaled page; the page duration is slidePerTime, and the
                // transformer is picked by transId modulo the 16 modes.
                if (transWay == TRANS_WAY_SLIDER) {
                    binding.slider.setVisibility(View.VISIBLE);
                    binding.animFg.setVisibility(View.INVISIBLE);
                    binding.ivImage.setVisibility(View.INVISIBLE);

                    for (String url : imageList) {
                        TextSliderView textSliderView = new TextSliderView(getContext());
                        textSliderView
                                .description("")
                                .image(url)
                                .setScaleType(BaseSliderView.ScaleType.Fit);

                        binding.slider.addSlider(textSliderView);
                    }
                    binding.slider.setDuration(syncInfo.slidePerTime);
                    binding.slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    binding.slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                    binding.slider.setPresetTransformer(SLIDE_MODES[transId % SLIDE_MODES.length]);
                    // Without sync, the page listener and auto-cycle start now; in sync mode the
                    // listener is added only once the server reply arrives.
                    if (playItem.syncPlay == 0) {
                        binding.slider.addOnPageChangeListener(pageChangeListener);
                        binding.slider.startAutoCycle();
                    }
                }

                // Both layers first show the current image; the animation plays on animFg, and the
                // next step comes from MSG_PLAY one period later.
                if (transWay == TRANS_WAY_ANIM) {
                    binding.slider.setVisibility(View.INVISIBLE);
                    binding.animFg.setVisibility(View.VISIBLE);
                    binding.ivImage.setVisibility(View.VISIBLE);
                    Glide.with(requireContext()).load(imageList.get(current)).into(binding.ivImageFg);
                    Glide.with(requireContext()).load(imageList.get(current)).into(binding.ivImage);
                    if (playItem.syncPlay == 0) {
                        getAnim().startAnimation(ANIM_TIME);
                        handler.sendEmptyMessageDelayed(MSG_PLAY, syncInfo.slidePerTime);
                    }
                }
                if (playItem.syncPlay > 0) {
                    syncPlay();
                }
            }
        }
    }

    /**
     * Stores the wrapped index back into transId, so 20 becomes 6 with 14 types and later calls
     * reuse the same animation.
     */
    private Anim getAnim() {
        transId = transId % ANIM_TYPES.length;
        return AnimBuilder.build(ANIM_TYPES[transId], binding.animFg);
    }

    private int getAnimateTimeMS() {
        if (transWay == TRANS_WAY_SLIDER) {
            return binding.slider.getTransformerSpan();
        } else {
            return ANIM_TIME;
        }
    }

    /**
     * Re-announces the cycle start: once more than half of planPlayTime has passed, startTime
     * moves one cycle ahead. Start 100000 and planPlayTime 36000 give 136000 after time 118000.
     */
    private void updateSyncTime() {
        if (syncInfo != null && syncInfo.startTime != 0) {
            if (NtpClient.getNtpTimeMillis() > syncInfo.startTime + syncInfo.planPlayTime / 2) {
                syncInfo.startTime += syncInfo.planPlayTime;
            }
            ApiRequest.inst().getSyncPlayTime(Utils.obj2Json(syncInfo), new StringCallback() {
                @Override
                public void onError(Call call, Response response, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {

                }
            });
        }
    }

    /**
     * Asks the server for a shared start time, then aligns current and the next step to it. The
     * request carries the screen ids, plan id, cycle length and the NTP time floored to a whole
     * second.
     */
    private void syncPlay() {
        NtpClient.syncNtpTime();
        if (screenInfo != null && playItem != null) {
            syncInfo.deviceId = screenInfo.deviceId;
            syncInfo.shopId = screenInfo.shopId;
            syncInfo.planId = playItem.id;
            syncInfo.planPlayTime = imageList.size() * syncInfo.slidePerTime;
            // Rounds the cycle down to whole seconds and adds one: 5 × 7000 = 35000 becomes 36000,
            // and 3 × 6500 = 19500 becomes 20000.
            syncInfo.planPlayTime = syncInfo.planPlayTime - (syncInfo.planPlayTime % 1000) + 1000;
            syncInfo.screenId = screenInfo.id;

            syncInfo.startTime = NtpClient.getNtpTimeMillis();
            syncInfo.startTime = syncInfo.startTime - syncInfo.startTime % 1000;
            ApiRequest.inst().getSyncPlayTime(Utils.obj2Json(syncInfo), new StringCallback() {
                @Override
                public void onError(Call call, Response response, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    // A reply that comes after the show left its page is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    Resp resp = Utils.json2Object(response, Resp.class);
                    if (resp.code == ApiRequest.CODE_200) {

                        SyncPlayInfo info = Utils.json2Object(resp.data.toJSONString(), SyncPlayInfo.class);
                        syncInfo.startTime = info.startTime;

                        // Elapsed time since the shared start; a future start is wrapped back by
                        // one cycle. With slidePerTime 7000, offset 15500 gives slide 2 and a wait
                        // of 21000 − 15500 = 5500 ms.
                        long offset = NtpClient.getNtpTimeMillis() - info.startTime;
                        if (offset < 0) {
                            offset += info.planPlayTime;
                        }
                        current = (int) (offset / syncInfo.slidePerTime);
                        long delay = (current + 1) * syncInfo.slidePerTime - offset;

                        delay = delay >= 0 ? delay : 0;
                        current = current % imageList.size();
                        if (transWay == TRANS_WAY_SLIDER) {
                            setSlideCurrentPosition(current);
                            binding.slider.setDuration(syncInfo.slidePerTime);
                            binding.slider.addOnPageChangeListener(pageChangeListener);
                            // When the next slide is not the wrap to 0, auto-cycle pauses and the
                            // runnable below steps at the boundary; with 3 images, current 1
                            // pauses while current 2 keeps cycling.
                            if ((current + 1) % imageList.size() != 0) {
                                stopFlag = 1;
                                binding.slider.stopAutoCycle();
                            }
                            // setSlideCurrentPosition ignores 0, so a wrap to the first slide is
                            // left to the slider's own cycling.
                            handler.postDelayed(() -> {
                                current++;
                                current = current % imageList.size();
                                setSlideCurrentPosition(current);
                                if (stopFlag == 1) {
                                    stopFlag = 0;
                                    binding.slider.startAutoCycle();
                                }
                            }, delay);

                        } else {
                            // anim
                            Glide.with(requireContext()).load(imageList.get(current)).into(binding.ivImageFg);
                            // In sync mode initShow sent no MSG_PLAY; removing first keeps only
                            // this one, timed to the slide boundary.
                            handler.removeMessages(MSG_PLAY);
                            handler.sendEmptyMessageDelayed(MSG_PLAY, delay);

                        }
                        updatePlayPos();
                    }
                }
            });

        }
    }

    /**
     * Jumps only when the target differs from the shown page and is not 0, flagging the jump first
     * so that onPageSelected skips correction for it.
     */
    private void setSlideCurrentPosition(int current) {
        if (current != binding.slider.getCurrentPosition() && current != 0) {
            manualSetPos = true;
            binding.slider.setCurrentPosition(current);
        }
    }

    /**
     * How late the current slide is against the shared schedule: start 100000, slidePerTime 7000,
     * current 2 and time 114300 give 300, and a negative value means early.
     */
    private long getOffsetTimeMS() {
        return NtpClient.getNtpTimeMillis() - syncInfo.startTime - syncInfo.slidePerTime * current;
    }

    private void updatePlayPos() {
        if (syncInfo != null && syncInfo.startTime != 0) {
            getOffsetTimeMS();
            Utils.formatTimeMS(NtpClient.getNtpTimeMillis());

        }
    }

    /**
     * Puts the current image on the back view, advances current with wrap, and schedules the next
     * step. In anim mode the new image animates in on the foreground. In sync mode the wait is cut
     * by how late the slide is, so 7000 minus 300 gives 6700, and it never goes below 0.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_PLAY) {
            Context context = requireContext();
            Glide.with(context).load(imageList.get(current)).into(binding.ivImage);
            current++;
            current = current % imageList.size();
            updatePlayPos();
            if (transWay == TRANS_WAY_ANIM) {
                Glide.with(context).load(imageList.get(current)).into(binding.ivImageFg);
                getAnim().startAnimation(ANIM_TIME);

                long delay = syncInfo.slidePerTime;
                if (playItem.syncPlay > 0) {
                    delay = delay - getOffsetTimeMS();
                    if(delay < 0){
                        delay = 0;
                    }
                }
                handler.sendEmptyMessageDelayed(MSG_PLAY, delay);
            } else {
                handler.sendEmptyMessageDelayed(MSG_PLAY, syncInfo.slidePerTime);
            }

            // Reached the last image. In sync mode, re-announce the cycle start 100 ms before this
            // slide ends. Then move to the next plan unless this is the only valid one: a single
            // image has had its period, the last of several gets one first, as in onPageSelected.
            if (current == imageList.size() - 1) {
                if (playItem.syncPlay > 0) { //update playtime
                    handler.postDelayed(this::updateSyncTime, syncInfo.slidePerTime - 100);

                }
                checkPlanList();
                if (!loopCurrent && getActivity() instanceof PlayActivity) {
                    if (imageList.size() > 1) {
                        handler.postDelayed(((PlayActivity) getActivity())::playNext, syncInfo.slidePerTime);
                    } else {
                        ((PlayActivity) getActivity()).playNext();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Attached only in slider mode; each page change updates current and, in sync mode, corrects
     * drift before the next page.
     */
    ViewPagerEx.OnPageChangeListener pageChangeListener = new ViewPagerEx.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 starts a new cycle, so the shared start time is re-announced.
            if (position == 0 && playItem.syncPlay > 0) {
                updateSyncTime();
            }
            current = position;
            updatePlayPos();
            if (playItem.syncPlay > 0) {
                final long offset = getOffsetTimeMS();
                if (Math.abs(offset) > 100) { //偏差大于100ms,矫正时间
                    if (!manualSetPos) {
                        // If early by more than 100 ms, pause auto-cycle for that long. If late,
                        // pause until 50 ms before the next boundary, then skip the missed slides:
                        // slidePerTime 7000 and offset 8200 wait 5750 ms, then go to position plus
                        // 2.
                        if (offset < 0) {
                            binding.slider.stopAutoCycle();
                            handler.postDelayed(() -> {
                                binding.slider.startAutoCycle();
                            }, -offset);
                        } else {
                            binding.slider.stopAutoCycle();
                            long delay = syncInfo.slidePerTime - (offset % syncInfo.slidePerTime) - 50;
                            handler.postDelayed(() -> {
                                current += offset / syncInfo.slidePerTime;
                                current++;
                                current = current % imageList.size();
                                setSlideCurrentPosition(current);

                                binding.slider.startAutoCycle();
                            }, delay);
                        }
                    }
                }
            }

            manualSetPos = false;
            // On the last page, the next plan starts one period later, giving this page its full
            // time.
            if (position == imageList.size() - 1) {
                handler.postDelayed(() -> {
                    if (getActivity() instanceof PlayActivity) {
                        ((PlayActivity) getActivity()).playNext();
                    }
                }, syncInfo.slidePerTime);
                LogUtils.e("onPageSelected slidePerTime:" + syncInfo.slidePerTime);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * loopCurrent becomes true only when the activity's valid list holds just this plan, matched
     * by id; outside PlayActivity it is left as is.
     */
    @Override
    public void checkPlanList() {
        if (getActivity() instanceof PlayActivity) {
            List<PlayItem> items = ((PlayActivity) getActivity()).getValidPlay();
            loopCurrent = items.size() == 1 && (items.get(0).id == playItem.id);
        }
    }

    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setLooping(true);
    }

    /**
     * A reused player is reset to idle first, as setDataSource requires. Playback starts only once
     * asynchronous preparation completes, and an IOException is printed and leaves music off.
     */
    private void playBgMusic(String audioUrl) {
        try {
            if (mediaPlayer == null) {
                initMediaPlayer();
            } else {
                mediaPlayer.reset();
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean needRegisterNetworkChangeObserver() {
        return true;
    }

    @Override
    public void onNetDisconnected() {

    }

    @Override
    public void onNetConnected(int networkType) {

    }
}
