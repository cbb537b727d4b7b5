package com.zaldelia.sp.view.play.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

/**
 * 播放引擎基类。VideoPlayer 通过反射以 (VideoPlayer) 构造，并把它设为 TextureView 的监听者；
 * 画面可用后引擎开始准备，所有回调都在主线程交给 VideoPlayer。
 */
public abstract class VPlayer implements TextureView.SurfaceTextureListener {
    /**
     * The SurfaceTexture that video is drawn on. A later TextureView takes it over, and
     * VideoPlayer.reset clears it.
     */
    public static SurfaceTexture savedSurface;

    protected final VideoPlayer videoPlayer;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private SurfaceTexture texture;
    private Surface surface;
    private boolean renderingStarted;

    public VPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public abstract void start();

    public abstract void prepare();

    public abstract void pause();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setLooping(boolean looping);

    public abstract void setSurface(Surface surface);

    /**
     * Starts a new round of playback: a Surface on savedSurface (null when there is none) and
     * a fresh rendering-start flag.
     */
    protected Surface attach() {
        renderingStarted = false;
        texture = savedSurface;
        surface = texture == null ? null : new Surface(texture);
        return surface;
    }

    /**
     * Ends the round: drops callbacks still queued and frees the Surface. The SurfaceTexture is
     * freed too once reset has dropped it from savedSurface, as no TextureView holds it then.
     */
    protected void detach() {
        handler.removeCallbacksAndMessages(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (texture != null && texture != savedSurface) {
            texture.release();
        }
        texture = null;
    }

    /**
     * VideoPlayer enters playing only through onInfo(MEDIA_INFO_VIDEO_RENDERING_START). The
     * engines report it here once per round, either from the player or as soon as playback starts.
     * It is posted so it arrives after onPrepared has returned (an audio url is already playing by
     * then).
     */
    protected void renderingStart() {
        if (!renderingStarted) {
            renderingStarted = true;
            handler.post(() -> videoPlayer.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        TextureView view = videoPlayer.textureView;
        if (savedSurface == null) {
            savedSurface = surfaceTexture;
        } else if (view != null && view.getSurfaceTexture() != savedSurface) {
            // 新的TextureView沿用已保存的画面
            view.setSurfaceTexture(savedSurface);
        }
        prepare();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // The video size, not the view size, decides the layout (VideoTextureView.onMeasure).
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Kept for the next TextureView; detach frees it once it is no longer saved.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // A new frame needs nothing from the engine.
    }
}
