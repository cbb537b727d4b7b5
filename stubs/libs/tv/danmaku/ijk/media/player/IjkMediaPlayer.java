// Stand-in for ijkplayer's IjkMediaPlayer (not served): hands every call on to android.media.MediaPlayer.
// Its callbacks arrive on the looper of the thread that created it (the main looper for a thread without one).
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    /**
     * The platform MediaPlayer does the decoding here instead of ijkplayer's FFmpeg-based engine.
     * Which files and streams play therefore depends on the device's own codecs.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public void release() {
        mediaPlayer.release();
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mediaPlayer.setOnPreparedListener(mp -> l.onPrepared(this));
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mediaPlayer.setOnCompletionListener(mp -> l.onCompletion(this));
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> l.onBufferingUpdate(this, percent));
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mediaPlayer.setOnSeekCompleteListener(mp -> l.onSeekComplete(this));
    }

    public void setOnErrorListener(OnErrorListener l) {
        mediaPlayer.setOnErrorListener((mp, what, extra) -> l.onError(this, what, extra));
    }

    public void setOnInfoListener(OnInfoListener l) {
        mediaPlayer.setOnInfoListener((mp, what, extra) -> l.onInfo(this, what, extra));
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> l.onVideoSizeChanged(this, width, height));
    }
}
