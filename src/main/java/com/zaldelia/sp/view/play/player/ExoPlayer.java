/*
 * Adapts the ExoPlayer library to the VPlayer contract. prepare builds a new library player, sets
 * the surface returned by attach() and loads the data source URL. The Player.Listener callbacks
 * turn library events into VideoPlayer calls for prepared, completion, seek, error, size and
 * buffering. Every control method checks for a null player, so calls made before prepare or after
 * release are ignored, and release frees the library player before calling detach.
 */
package com.zaldelia.sp.view.play.player;

import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * m3u8 用的播放引擎（ExoPlayer，HLS 由 exoplayer-hls 按扩展名识别）。在主线程创建，监听回调也在主线程。
 */
public class ExoPlayer extends VPlayer implements Player.Listener {
    private com.google.android.exoplayer2.ExoPlayer exoPlayer;
    private boolean prepared;

    public ExoPlayer(VideoPlayer videoPlayer) {
        super(videoPlayer);
    }

    @Override
    public void prepare() {
        // Reset so that only the first READY state after each prepare reports onPrepared, not
        // every READY that follows a rebuffer.
        prepared = false;
        exoPlayer = new com.google.android.exoplayer2.ExoPlayer.Builder(
                videoPlayer.getContext().getApplicationContext()).build();
        exoPlayer.addListener(this);
        exoPlayer.setVideoSurface(attach());
        exoPlayer.setMediaItem(MediaItem.fromUri(videoPlayer.dataSource.getCurrentUrl()));
        // Preparation is asynchronous; readiness arrives later through onPlaybackStateChanged.
        exoPlayer.prepare();
    }

    @Override
    public void start() {
        if (exoPlayer != null) {
            exoPlayer.play();
        }
    }

    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
    }

    @Override
    public void seekTo(long time) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(time);
        }
    }

    @Override
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        detach();
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // 直播流没有时长
        long duration = exoPlayer == null ? C.TIME_UNSET : exoPlayer.getDuration();
        // TIME_UNSET is reported as 0, so callers also see zero while the duration is not yet
        // known.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public void setLooping(boolean looping) {
        if (exoPlayer != null) {
            // REPEAT_MODE_ONE repeats the current item, so playback does not reach STATE_ENDED and
            // onAutoCompletion is not called while looping.
            exoPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (exoPlayer != null) {
            exoPlayer.setVideoSurface(surface);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // The buffered percentage is pushed on each state change rather than continuously.
        videoPlayer.setBufferProgress(exoPlayer.getBufferedPercentage());
        if (playbackState == Player.STATE_READY && !prepared) {
            prepared = true;
            videoPlayer.onPrepared();
        } else if (playbackState == Player.STATE_ENDED) {
            videoPlayer.onAutoCompletion();
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // ExoPlayer has no info code for this; playing covers audio-only streams too.
        if (isPlaying) {
            renderingStart();
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition,
                                        int reason) {
        // Only jumps caused by seekTo are reported; other discontinuities are ignored.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            videoPlayer.onSeekComplete();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // The second argument is always 0 because PlaybackException carries a single error code.
        videoPlayer.onError(error.errorCode, 0);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        videoPlayer.onVideoSizeChanged(videoSize.width, videoSize.height);
    }
}
