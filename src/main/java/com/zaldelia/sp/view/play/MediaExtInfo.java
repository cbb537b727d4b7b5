/*
 * Holds a video's thumbnail URL and duration, copied into play items.
 */
package com.zaldelia.sp.view.play;

/**
 * 视频扩展信息
 */
public class MediaExtInfo {
    public String thumbImgUrl;
    public int duration;
}
