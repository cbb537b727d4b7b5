/*
 * Plays one PlayItem's video and, when the item asks for synchronized playback, keeps its position
 * in step with a start time agreed with a server, using NTP-corrected clock time. onResume sets up
 * the player through initView. The player's playStart callback then either runs the one-time
 * syncPlay handshake or starts a chain of once-per-second MSG_SYNC_POSITION checks in
 * updatePlayPos. syncInfo, videoDurationMS and videoStartPosMS carry state between these steps.
 * Finishing, a loop-mode timer, or checkPlanList hands over to the activity's playNext, and
 * stopPlay cancels the timer and pending messages.
 */
package com.zaldelia.sp.view.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.zaldelia.sp.R;
import com.zaldelia.sp.base.BaseFragment;
import com.zaldelia.sp.common.NtpClient;
import com.zaldelia.sp.common.Resp;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.common.SyncPlayInfo;
import com.zaldelia.sp.common.WeakHandler;
import com.zaldelia.sp.data.Profile;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.zaldelia.sp.databinding.FragmentVideoPlayBinding;
import com.zaldelia.sp.utils.LogUtils;
import com.zaldelia.sp.utils.Utils;
import com.zaldelia.sp.utils.VideoCacheUtils;
import com.zaldelia.sp.view.play.player.VideoPlayer;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class VideoPlayFragment extends BaseFragment implements Handler.Callback {
    /**
     * Message codes routed through handleMessage. MSG_PLAY_NEXT is sent from the Timer thread, so
     * playNext runs from the handler rather than from that thread.
     */
    private static final int MSG_SYNC_POSITION = 1001;
    private static final int MSG_PLAY_NEXT = 1002;

    private FragmentVideoPlayBinding binding;
    private PlayItem playItem;
    private WeakHandler handler;
    private ScreenInfo screenInfo;
    private Timer timer;
    /**
     * Set from the player at the first playStart. While it is zero, a sync item's start triggers
     * the syncPlay handshake; once it is set, later starts only schedule position checks.
     */
    private long videoDurationMS;
    /**
     * Counts drift checks since onResume. A low count widens the allowed drift, and out-of-range
     * checks seek only on every third count.
     */
    private int syncNum = 0;
    /**
     * startTime is the NTP time in ms when the current play cycle began, and planPlayTime is the
     * cycle length. Both are sent to the server and read by updatePlayPos and checkPlanList.
     */
    private SyncPlayInfo syncInfo = new SyncPlayInfo();

    /**
     * Player position at which loop timing begins, set by syncPlay. The loop timer subtracts it
     * from the duration to get its first delay.
     */
    private long videoStartPosMS;

    /**
     * Pushes the rotation to the player only when it differs from the current one. Needs binding
     * to be inflated already.
     */
    public void updateScreenInfo(ScreenInfo info) {
        screenInfo = info;
        if (screenInfo.rotation != binding.videoPlayer.getVideoRotation()) {
            binding.videoPlayer.setVideoRotation(screenInfo.rotation);
        }
    }

    /**
     * Called from onPause, onStop and onDetach, so it must tolerate repeated calls. The timer is
     * nulled, and the player is reset only when its state is not STATE_NORMAL.
     */
    public void stopPlay() {
        // 停止当前播放视频
        if (binding.videoPlayer.state != VideoPlayer.STATE_NORMAL) {
            binding.videoPlayer.reset();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The expected position is (NTP now - startTime) mod planPlayTime. Allowed drift is max(200,
     * (10 - syncNum) * 200): 2000 ms at syncNum 0, 1000 ms at 5, and 200 ms from 9 on. An
     * out-of-range check seeks 200 ms ahead of the expected position.
     */
    private void updatePlayPos() {
        if (syncInfo == null || syncInfo.startTime == 0) {
            return;
        }
        long tm = binding.videoPlayer.getCurrentPosition();
        // In the first 5 s of a cycle, the start time is refreshed with the server.
        if (tm < 5000) {
            updateSyncTime();
        }

        // Example: startTime 100000, now 135500 and planPlayTime 30000 give 35500 % 30000 = 5500.
        long playTime = NtpClient.getNtpTimeMillis() - syncInfo.startTime;
        if (syncInfo.planPlayTime > 0) {
            playTime = playTime % syncInfo.planPlayTime;
        }
        if (Math.abs(playTime - tm) > Math.max(200, (10 - syncNum) * 200)) {
            // 每3次调整一次
            if ((syncNum % 3) == 0) {
                // seek调整播放进度
                binding.videoPlayer.seekTo(playTime + 200);
            }
            syncNum++;
        } else {
            syncNum++;
        }
        // Schedules the next check for the next whole second of the expected timeline; playTime
        // 5500 gives a delay of 500 ms.
        handler.sendEmptyMessageDelayed(MSG_SYNC_POSITION, 1000 - playTime % 1000);
    }

    /**
     * The string goes into the arguments under "arg". The play item is given separately through
     * setPlay, which must be called before onResume or initView starts nothing.
     */
    public static VideoPlayFragment newInstance(String arg) {
        Bundle args = new Bundle();
        args.putString("arg", arg);
        VideoPlayFragment fg = new VideoPlayFragment();
        fg.setArguments(args);
        return fg;
    }

    public void setPlay(PlayItem playItem) {
        this.playItem = playItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_video_play, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here so it exists before onResume leads to playStart, and before stopPlay runs
        // from onPause.
        handler = new WeakHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the wide drift tolerance on each resume.
        syncNum = 0;
        screenInfo = Profile.getScreenInfo();
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlay();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Acts only when hosted in PlayActivity. It resets the player, blocks the calling thread for
     * 200 ms, and then asks the activity to advance.
     */
    public void playNext() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PlayActivity) {
            binding.videoPlayer.reset();
            SystemClock.sleep(200);
            ((PlayActivity) activity).playNext();
        }
    }

    /**
     * Builds a one-entry playlist from mediaUrl, attaches the callbacks and rotation, decides loop
     * mode, and starts playback. It does nothing while no item is set.
     */
    private void initView() {
        if (playItem != null) {
            String[] list = new String[]{playItem.mediaUrl};
            if (playItem.thumbImgUrl != null && playItem.thumbImgUrl.length() > 0) {
                binding.videoPlayer.setThumbImage(playItem.thumbImgUrl);
            }
            binding.videoPlayer.setPlayList(Arrays.asList(list));
            binding.videoPlayer.setPlayMsgHandler(onPlayMsgHandler);
            if (screenInfo != null) {
                binding.videoPlayer.setVideoRotation(screenInfo.rotation);
            }
            if (getActivity() instanceof PlayActivity) {
                List<PlayItem> plans = ((PlayActivity) getActivity()).getValidPlay();
                // Loops only when the activity's valid plan list holds exactly this item. Outside
                // PlayActivity, the previous loopCurrent value is kept.
                loopCurrent = plans.size() == 1 && plans.get(0).id == playItem.id;
            }
            binding.videoPlayer.setLoopOne(loopCurrent);
            binding.videoPlayer.startPlay();
        }
    }

    private void updateSyncTime() {
        if (syncInfo != null && syncInfo.startTime != 0) {
            // Past half a cycle, startTime moves to the nearest cycle start; start 0, cycle 30000
            // and now 16000 give 30000.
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
     * Pauses, resyncs NTP and fills syncInfo. planPlayTime is rounded up to the next whole second
     * (29400 becomes 30000, and 30000 becomes 31000), and startTime is cut down to whole seconds.
     * Each branch shown resumes the player: missing info, request error, non-200 reply, or after
     * alignment.
     */
    private void syncPlay() {
        long pauseStart = System.currentTimeMillis();
        long pausePos = binding.videoPlayer.getCurrentPosition();
        // 先暂停播放
        binding.videoPlayer.pause();
        NtpClient.syncNtpTime();
        if (screenInfo == null || playItem == null) {
            binding.videoPlayer.resume();
            return;
        }
        syncInfo.deviceId = screenInfo.deviceId;
        syncInfo.shopId = screenInfo.shopId;
        syncInfo.planId = playItem.id;
        syncInfo.planPlayTime = videoDurationMS;
        syncInfo.planPlayTime = syncInfo.planPlayTime - syncInfo.planPlayTime % 1000 + 1000;
        syncInfo.screenId = screenInfo.id;
        syncInfo.startTime -= syncInfo.startTime % 1000;
        ApiRequest.inst().getSyncPlayTime(Utils.obj2Json(syncInfo), new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                // 结果没获取到 继续播放
                binding.videoPlayer.resume();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e(response);
                Resp resp = Utils.json2Object(response, Resp.class);
                if (resp.code == ApiRequest.CODE_200) {
                    SyncPlayInfo info = Utils.json2Object(resp.data.toJSONString(), SyncPlayInfo.class);
                    // offset is the server start minus the local start minus the time spent
                    // paused. Example: server 1500 ms later with delay 300 gives 1200, so the
                    // player resumes after 1200 ms at the paused position. With an offset of -800
                    // and pausePos 4000, it seeks to 4800 (mod planPlayTime) and resumes.
                    long delay = System.currentTimeMillis() - pauseStart;
                    long offset = info.startTime - syncInfo.startTime - delay;
                    syncInfo.startTime = info.startTime;
                    if (offset > 0) {
                        videoStartPosMS = pausePos;
                        // 延迟播放
                        handler.postDelayed(() -> {
                            binding.videoPlayer.resume();
                        }, offset);
                    } else {
                        videoStartPosMS = -offset + pausePos;
                        if (syncInfo.planPlayTime > 0) {
                            videoStartPosMS = videoStartPosMS % syncInfo.planPlayTime;
                        }
                        // 跳转播放
                        binding.videoPlayer.seekTo(videoStartPosMS);
                        binding.videoPlayer.resume();
                    }
                } else {
                    // 结果没获取到 继续播放
                    binding.videoPlayer.resume();
                }
            }
        });
    }

    /**
     * Player callbacks that drive caching, synchronization and advancing to the next item.
     */
    private VideoPlayer.OnPlayMsgHandler onPlayMsgHandler = new VideoPlayer.OnPlayMsgHandler() {
        @Override
        public void playError() {

        }

        @Override
        public void playFinish() {
            LogUtils.d("playFinish");
            // Marks the media as cached, then clears pending handler work, so no sync check or
            // queued MSG_PLAY_NEXT outlives this item.
            VideoCacheUtils.addOrUpdateVideoCache(playItem.mediaUrl, true);
            playNext();
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void playStart() {
            LogUtils.d("playStart");
            // A sync item's first start runs the handshake. Later starts restart the
            // position-check chain.
            if (playItem != null && playItem.syncPlay > 0) {
                if (videoDurationMS == 0) {
                    videoDurationMS = binding.videoPlayer.getDuration();
                    syncInfo.startTime = NtpClient.getNtpTimeMillis();
                    syncPlay();
                } else {
                    // 定时调整播放进度: one chain of checks, the restart replaces the running one
                    handler.removeMessages(MSG_SYNC_POSITION);
                    handler.sendEmptyMessageDelayed(MSG_SYNC_POSITION, 1000 - (NtpClient.getNtpTimeMillis()) % 1000);
                }
            } else {
                // A non-sync item only records its duration and start time, so checkPlanList can
                // tell when one full run has elapsed.
                videoDurationMS = binding.videoPlayer.getDuration();
                syncInfo.startTime = NtpClient.getNtpTimeMillis();
            }
            // In loop mode the player does not finish, so a Timer fires once per video length,
            // first after duration - videoStartPosMS. Any old timer is cancelled first so restarts
            // don't stack.
            if (loopCurrent) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Each tick updates the cache record. Once checkVideoPlay exceeds
                        // PLAY_TO_CACHE, the tick asks the handler to advance.
                        VideoCacheUtils.addOrUpdateVideoCache(playItem.mediaUrl, true);
                        if (VideoCacheUtils.checkVideoPlay(playItem.mediaUrl) > VideoCacheUtils.PLAY_TO_CACHE) {
                            handler.sendEmptyMessage(MSG_PLAY_NEXT);
                        }
                    }
                };
                timer.schedule(task, videoDurationMS - videoStartPosMS, videoDurationMS);
            }
        }
    };

    @Override
    public void checkPlanList() {
        if (getActivity() instanceof PlayActivity) {
            List<PlayItem> plans = ((PlayActivity) getActivity()).getValidPlay();
            this.loopCurrent = (plans.size() == 1 && plans.get(0).id == playItem.id);
            if (!this.loopCurrent && NtpClient.getNtpTimeMillis() - syncInfo.startTime > videoDurationMS && videoDurationMS > 0) {
                playNext();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SYNC_POSITION:
                updatePlayPos();
                break;
            case MSG_PLAY_NEXT:
                playNext();
                break;
        }
        return false;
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
