/*
 * A FrameLayout that plays one URL at a time through a playback engine picked by class, built by
 * reflection and drawn into a VideoTextureView that it adds to its own container. An int state
 * moves between the STATE_ constants as the on* methods run, and pause, resume, seek and position
 * reads check it. Callers call setup, which routes the URL, and then startVideo; startPlay does
 * both for the first play-list entry, and auto-completion moves on to the next one. The static
 * lastPlayer and playPauseTmpState let goOnPlayOnPause and goOnPlayOnResume act on the most
 * recently started instance. A Handler hides the loading spinner after 20 seconds and reports that
 * as a finish.
 */
package com.zaldelia.sp.view.play.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaldelia.sp.MainApplication;
import com.zaldelia.sp.R;
import com.zaldelia.sp.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.danikula.videocache.HttpProxyCacheServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayer extends FrameLayout {
    /******************************** 自定义的播放相关状态 ****************************/
    /**
     * 正常
     */
    public static final int STATE_IDLE = -1;
    /**
     * Set by setup and reset; seekTo and getCurrentPosition read this state as meaning there is no
     * engine to ask.
     */
    public static final int STATE_NORMAL = 0;
    /**
     * 准备中
     */
    public static final int STATE_PREPARING = 1;
    /**
     * 准备中几个状态的表现效果
     */
    public static final int STATE_PREPARING_CHANGE_URL = 2;
    public static final int STATE_PREPARING_PLAYING = 3;
    /**
     * 准备完毕
     */
    public static final int STATE_PREPARED = 4;
    /**
     * 播放中
     */
    public static final int STATE_PLAYING = 5;
    /**
     * 暂停播放
     */
    public static final int STATE_PAUSE = 6;
    /**
     * 自动播放完成
     */
    public static final int STATE_AUTO_COMPLETE = 7;
    /**
     * Set by onStateError; goOnPlayOnPause resets a player in this state instead of pausing it.
     */
    public static final int STATE_ERROR = 8;

    private static final String TAG = "VideoPlayer";

    /**
     * Shared by all instances: holds the state lastPlayer had when goOnPlayOnPause paused it, so
     * goOnPlayOnResume can tell a user pause from playback it interrupted.
     */
    public static int playPauseTmpState = STATE_IDLE;

    public int state = STATE_IDLE;
    public VPlayer player;
    /**
     * Must have a public constructor taking a VideoPlayer, because startVideo builds the engine
     * from it by reflection.
     */
    public Class playerClass = IJKPlayer.class;
    public ViewGroup textureViewContainer;
    /**
     * Kept so that a texture view created later by addTextureView gets the same rotation.
     */
    private int rotation;
    public VideoTextureView textureView;
    public DataSource dataSource;
    public ImageView thumbImageView;
    public ImageView playImageView;
    public ProgressBar progressBar;

    private OnPlayMsgHandler onPlayMsgHandler;

    private List<String> playList = new ArrayList<>();
    /**
     * Index into playList; onStateAutoComplete advances it.
     */
    private int curPlayPos = 0;  // 当前播放的序号
    private Handler handler;
    private Context context;
    /**
     * Static and set by startVideo, so the static methods only ever act on the instance started
     * last.
     */
    private static VideoPlayer lastPlayer;
    private boolean loopOne = false;
    /**
     * While true, onPrepared stops at STATE_PREPARED and does not start the engine.
     */
    private boolean preloading = false;

    public VideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setPlayMsgHandler(OnPlayMsgHandler onPlayMsgHandler) {
        this.onPlayMsgHandler = onPlayMsgHandler;
    }

    /**
     * Has to run before any other method, because they all use the child views and the handler set
     * here; new Handler() binds to the Looper of the constructing thread.
     */
    public void init(Context context) {
        this.context = context;
        handler = new Handler();

        state = VideoPlayer.STATE_IDLE;
        View.inflate(context, R.layout.video_player, this);
        textureViewContainer = findViewById(R.id.fl_texture_view_container);
        thumbImageView = findViewById(R.id.iv_thumb);
        playImageView = findViewById(R.id.iv_play);
        progressBar = findViewById(R.id.pb_loading);

        // 20s后如果进度条还在显示，消掉进度条
        handler.postDelayed(hideLoading, 20000);
    }

    /**
     * Acts only if the spinner is still visible, so a spinner that onStatePlaying already hid does
     * not trigger a second playFinish.
     */
    private final Runnable hideLoading = () -> {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
            if (onPlayMsgHandler != null) {
                onPlayMsgHandler.playFinish();
            }
        }
    };

    public void setup(String url, String title) {
        setup(url, title, playerClass);
    }

    /**
     * @param url   streaming url
     * @param title title
     */
    public void setup(String url, String title, Class playerClass) {
        if (url.startsWith("http")) {
            if (url.endsWith(".m3u8")) {
                setup(new DataSource(url, title), ExoPlayer.class);
            } else {
                HttpProxyCacheServer proxy = MainApplication.getProxy();
                String proxyUrl = proxy.getProxyUrl(url);
                // The cache is checked against the original URL, and the spinner shows only when
                // that URL is not cached yet.
                boolean isCached = proxy.isCached(url);
                if (!isCached) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The 20 s limit counts from each time the spinner shows.
                    handler.removeCallbacks(hideLoading);
                    handler.postDelayed(hideLoading, 20000);
                }

                setup(new DataSource(proxyUrl, title), playerClass);
            }
        } else {
            setup(new DataSource(url, title), playerClass);
        }
    }

    /**
     * Only stores the source and class and sets STATE_NORMAL; nothing plays until startVideo.
     */
    public void setup(DataSource dataSource, Class playerClass) {
        this.dataSource = dataSource;
        this.playerClass = playerClass;

        onStateNormal();
    }

    public void setVideoRotation(int rotation) {
        this.rotation = rotation;
        if (textureView != null) {
            textureView.setRotation(rotation);
        }
    }

    public int getVideoRotation() {
        return rotation;
    }

    /**
     * The engine must exist before addTextureView runs, because the new view takes it as its
     * SurfaceTextureListener; the state is set to STATE_PREPARING last.
     */
    public void startVideo() {
        lastPlayer = this;
        // A player still held is released before the new one takes its place.
        if (player != null) {
            player.release();
        }

        try {
            Constructor<VPlayer> constructor = playerClass.getConstructor(VideoPlayer.class);
            player = constructor.newInstance(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        addTextureView();
        onStatePreparing();
    }

    /**
     * pause acts only in STATE_PLAYING, and resume only in STATE_PAUSE; calls in any other state
     * are ignored.
     */
    public void pause() {
        if (state == STATE_PLAYING) {
            player.pause();
            onStatePause();
        }
    }

    public void resume() {
        if (state == STATE_PAUSE) {
            player.start();
            onStatePlaying();
        }
    }

    /**
     *
     * @param time ms
     */
    public void seekTo(long time) {
        // Only STATE_NORMAL is checked, so in any other state a seek or position read goes to the
        // engine.
        if (state != STATE_NORMAL) {
            player.seekTo(time);
        }
    }

    public long getCurrentPosition() {
        if (state != STATE_NORMAL) {
            return player.getCurrentPosition();
        }
        return 0;
    }


    /**
     * reset runs first so that the old engine is released before the class changes.
     */
    public void setPlayerClass(Class playerClass) {
        reset();
        this.playerClass = playerClass;
    }

    /**
     * Returns 0 when the engine throws IllegalStateException.
     */
    public long getDuration() {
        try {
            return player.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Finished, idle or failed playback is reset. Otherwise the state is saved and playback is
     * paused; for example, playing (5) stores 5 in playPauseTmpState and moves the player to
     * STATE_PAUSE.
     */
    public static void goOnPlayOnPause() {
        if (lastPlayer == null) {
            return;
        }
        if (lastPlayer.state == STATE_AUTO_COMPLETE || lastPlayer.state == STATE_NORMAL || lastPlayer.state == STATE_ERROR) {
            resetAll();
        } else {
            playPauseTmpState = lastPlayer.state;
            lastPlayer.onStatePause();
            lastPlayer.player.pause();
        }
    }

    /**
     * Acts only while the player is still paused. A saved STATE_PAUSE means the user had paused,
     * so the player stays paused; any other saved state restarts playback. The saved value then
     * goes back to STATE_NORMAL.
     */
    public static void goOnPlayOnResume() {
        if (lastPlayer == null) {
            return;
        }
        if (lastPlayer.state == STATE_PAUSE) {
            if (playPauseTmpState == STATE_PAUSE) {
                lastPlayer.onStatePause();
                lastPlayer.player.pause();
            } else {
                lastPlayer.onStatePlaying();
                lastPlayer.player.start();
            }
            playPauseTmpState = STATE_NORMAL;
        }
    }

    public void setLoopOne(boolean isLoop) {
        this.loopOne = isLoop;
    }

    /**
     * null is ignored; otherwise the list's contents are replaced by a copy of the given entries.
     */
    public void setPlayList(List<String> playList) {
        if (playList != null) {
            this.playList.clear();
            this.playList.addAll(playList);
        }
    }

    public void setThumbImage(String thumbUrl) {
        Glide.with(context).load(thumbUrl).into(thumbImageView);
    }

    /**
     * Restarts from entry 0 even if an earlier entry was playing.
     */
    public void startPlay() {
        if (playList.size() > 0) {
            curPlayPos = 0;
            setup(playList.get(0), "no");
            startVideo();
        }
    }

    /**
     * The state becomes STATE_NORMAL, the texture views and VPlayer.savedSurface are dropped, the
     * engine is released and the spinner is hidden.
     */
    public void reset() {
        onStateNormal();
        textureViewContainer.removeAllViews();
        VPlayer.savedSurface = null;
        if (player != null) {
            player.release();
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    public static void resetAll() {
        if (lastPlayer != null) {
            lastPlayer.reset();
        }
    }

    /******************************** 播放状态转换相关 ****************************/
    public void onStateNormal() {
        state = STATE_NORMAL;
    }

    public void onStatePreparing() {
        state = STATE_PREPARING;
    }

    public void onStatePreparingPlaying() {
        Log.i(TAG, "onStatePreparingPlaying  [" + this.hashCode() + "] ");
        state = STATE_PREPARING_PLAYING;
    }

    /**
     * resetAll resets lastPlayer, which may be a different instance, and then startVideo on this
     * one sets STATE_PREPARING again.
     */
    public void onStatePreparingChangeUrl() {
        Log.i(TAG, "onStatePreparingChangeUrl  [" + this.hashCode() + "] ");
        state = STATE_PREPARING_CHANGE_URL;
        resetAll();
        startVideo();
    }

    /**
     * The loop flag is applied before either early return, so a paused or preloaded engine still
     * loops once it is started.
     */
    public void onPrepared() {
        Log.i(TAG, "onPrepared  [" + this.hashCode() + "] ");

        if (player == null) {
            return;
        }

        player.setLooping(loopOne);
        // A player paused while it prepared stays paused: goOnPlayOnResume starts it.
        if (state == STATE_PAUSE) {
            return;
        }

        state = STATE_PREPARED;

        // A preloaded player waits for startVideoAfterPreloading.
        if (preloading) {
            return;
        }
        player.start();

        // 用于音频播放
        if (dataSource.getCurrentUrl().toString().toLowerCase().contains("mp3")
                || dataSource.getCurrentUrl().toString().toLowerCase().contains("wav")) {
            // Video reaches STATE_PLAYING through onInfo's rendering-start event. A URL containing
            // mp3 or wav, in any letter case, is marked playing here instead, because audio
            // renders no video frame.
            onStatePlaying();
        }
    }

    /**
     * Builds and prepares the engine with preloading set, so that onPrepared holds it at
     * STATE_PREPARED.
     */
    public void startPreloading() {
        Log.i(TAG, "startPreloading  [" + this.hashCode() + "] ");
        preloading = true;
        startVideo();
    }

    public void startVideoAfterPreloading() {
        // Preloading ends here. A preloaded player that already reached STATE_PREPARED is only
        // started. Otherwise playback starts from scratch.
        preloading = false;
        if (state == STATE_PREPARED) {
            player.start();
        } else {
            startVideo();
        }
    }

    /**
     * The handler is notified at once; the play icon, thumbnail and spinner are hidden 200 ms
     * later.
     */
    public void onStatePlaying() {
        Log.i(TAG, "onStatePlaying  [" + this.hashCode() + "] ");
        state = STATE_PLAYING;
        if (onPlayMsgHandler != null) {
            onPlayMsgHandler.playStart();
        }
        handler.postDelayed(() -> {
            playImageView.setVisibility(View.GONE);
            thumbImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
        }, 200);
    }

    public void onStatePause() {
        Log.i(TAG, "onStatePause  [" + this.hashCode() + "] ");
        state = STATE_PAUSE;
        playImageView.setVisibility(View.VISIBLE);
    }

    public void onStateError() {
        Log.i(TAG, "onStateError  [" + this.hashCode() + "] ");
        state = STATE_ERROR;
    }

    /**
     * The state is set to STATE_AUTO_COMPLETE after reset, because reset sets STATE_NORMAL.
     * Without single-track looping, playback moves to the next entry, except after the last entry.
     */
    public void onStateAutoComplete() {
        Log.i(TAG, "onStateAutoComplete  [" + this.hashCode() + "] ");
        if (onPlayMsgHandler != null) {
            onPlayMsgHandler.playFinish();
        }

        reset();
        state = STATE_AUTO_COMPLETE;

        if (!loopOne && playList.size() != 0) {
            if (curPlayPos < playList.size() - 1) {
                // With 3 entries, position 0 goes to 1 and 1 goes to 2; at position 2 the guard
                // above stops and playback ends.
                curPlayPos = (++curPlayPos) % playList.size();
                setup(playList.get(curPlayPos), "no");
                startVideo();
            }
        }
    }

    public void onSeekComplete() {
    }

    public void onInfo(int what, int extra) {
        Log.d(TAG, "onInfo what - " + what + " extra - " + extra);
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // Rendering start only moves a prepared or URL-changing player into playing.
            if (state == STATE_PREPARED || state == STATE_PREPARING_CHANGE_URL) {
                onStatePlaying();
            }
        }
    }

    /**
     * Shows the error codes in a toast and notifies the handler; the state is left unchanged here.
     */
    public void onError(int what, int extra) {
        ToastUtils.showLong("视频播放出错：" + what + "-" + extra);
        if (onPlayMsgHandler != null) {
            onPlayMsgHandler.playError();
        }
    }

    public void setBufferProgress(int bufferProgress) {

    }

    /**
     * The texture view requests a new layout only when the size actually changes.
     */
    public void onVideoSizeChanged(int width, int height) {
        if (textureView != null) {
            textureView.setVideoSize(width, height);
        }
    }

    public void onAutoCompletion() {
        onStateAutoComplete();
    }

    /**
     * Replaces any previous texture view and builds the new one with the application context; the
     * rotation is applied only when it is positive, and the view fills the container, centred.
     */
    public void addTextureView() {
        Log.d(TAG, "addTextureView [" + this.hashCode() + "] ");
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
        }
        textureView = new VideoTextureView(getContext().getApplicationContext());
        textureView.setSurfaceTextureListener(player);

        if (rotation > 0) {
            textureView.setRotation(rotation);
        }

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        textureViewContainer.addView(textureView, layoutParams);
    }

    /**
     * Detaches the surface, releases the same engine object and then prepares it again.
     */
    public void changeUrl(int nScreen, long position) {
        player.setSurface(null);
        player.release();
        player.prepare();
    }

    /**
     * playStart comes from onStatePlaying and playError from onError; playFinish comes from
     * auto-completion and from the spinner timeout.
     */
    public interface OnPlayMsgHandler {
        void playStart();

        void playError();

        void playFinish();
    }
}
