/*
 * Plain holder for the ids and millisecond timings of one synchronised play.
 */
package com.zaldelia.sp.common;

/** 同步播放信息，时间均为毫秒 */
public class SyncPlayInfo {
    public String deviceId;
    public long shopId;
    public long planId;
    public long screenId;
    public long startTime;
    public long planPlayTime;
    public long slideInterval;
    public long slideAnimTime;
    public long slidePerTime;
}
