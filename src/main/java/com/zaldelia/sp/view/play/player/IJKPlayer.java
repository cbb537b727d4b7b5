/*
 * Runs one ijkplayer instance per playback round as a VPlayer engine. prepare builds a new player,
 * registers this object for all seven listener interfaces, sets the data source's current url and
 * the Surface from attach, and starts preparing asynchronously. Each callback is handed to
 * VideoPlayer, except video rendering start, which goes through renderingStart so it is reported
 * once per round. Control calls do nothing and getters return 0 while no player exists, that is
 * before prepare or after release.
 */
package com.zaldelia.sp.view.play.player;

import android.media.MediaPlayer;
import android.view.Surface;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 默认播放引擎（ijkplayer）。播放器在主线程创建，它的回调也就在主线程到达。
 */
public class IJKPlayer extends VPlayer implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Non-null only from prepare until release; every method checks it before use.
     */
    private IjkMediaPlayer mediaPlayer;

    public IJKPlayer(VideoPlayer videoPlayer) {
        super(videoPlayer);
    }

    @Override
    public void prepare() {
        // A new player for each round; a previous one is freed only by release.
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // A failure while setting the source or surface, or while starting preparation, reaches
        // VideoPlayer as MEDIA_ERROR_UNKNOWN with extra 0, the same path a player error takes.
        try {
            mediaPlayer.setDataSource(videoPlayer.dataSource.getCurrentUrl());
            // attach clears the rendering-start flag and returns null when no SurfaceTexture is
            // saved yet; the player then has no surface until setSurface supplies one.
            mediaPlayer.setSurface(attach());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            videoPlayer.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Reports rendering start as soon as playback starts; if the player's own
            // MEDIA_INFO_VIDEO_RENDERING_START follows, the per-round flag stops a second report.
            renderingStart();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field turns later calls into no-ops and makes the getters return 0.
            mediaPlayer = null;
        }
        // Runs even without a player, so queued callbacks such as a posted rendering start are
        // dropped and the Surface is freed.
        detach();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public void setLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        videoPlayer.onPrepared();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        videoPlayer.onAutoCompletion();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        videoPlayer.setBufferProgress(percent);
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        videoPlayer.onSeekComplete();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        videoPlayer.onError(what, extra);
        // Returning true tells the player the error has been handled.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Rendering start is posted once through renderingStart; every other info code goes
        // straight to VideoPlayer.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            renderingStart();
        } else {
            videoPlayer.onInfo(what, extra);
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        videoPlayer.onVideoSizeChanged(width, height);
    }
}
