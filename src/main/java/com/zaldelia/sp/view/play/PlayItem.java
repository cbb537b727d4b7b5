/*
 * Plain mutable record of one play plan: time window, media, transition, background music and a
 * sync flag.
 */
package com.zaldelia.sp.view.play;

public class PlayItem {
    public String title;
    public String repeat;
    public long id;
    public long startTime;
    public long endTime;
    public int version;
    public int mediaType;
    public long duration;
    /**
     * SlideShowFragment splits this on "|||" into separate image URLs.
     */
    public String mediaUrl;
    public String thumbImgUrl;
    public String bgMusicTitle;
    public int bgMusicDuration;
    public String bgMusicUrl;
    public int transId;
    public String transName;
    public int transInterval;
    public int syncPlay;


}
