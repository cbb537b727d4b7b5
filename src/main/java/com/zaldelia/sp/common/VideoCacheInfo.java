/*
 * Per-URL record of the playback and caching state of one video.
 */
package com.zaldelia.sp.common;

/** 视频缓存记录 */
public class VideoCacheInfo {
    public String url;
    /** 上次播放时间（毫秒） */
    public long lastTime;
    public long lastExtAvailSize;
    public int playNum;
    public boolean isCached;
    public long size;
    public int state;
}
