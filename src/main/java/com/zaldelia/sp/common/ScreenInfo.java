/*
 * Plain holder for one screen's record; Profile keeps a copy of it as JSON. The timer field is its
 * own JSON text and must be parsed separately.
 */
package com.zaldelia.sp.common;

/** 屏体信息 */
public class ScreenInfo {
    public long id;
    public long userId;
    public long shopId;
    public String deviceId;
    public String checkCode;
    public String screenName;
    public int screenWidth;
    public int screenHeight;
    public int rotation;
    /** 图片切换间隔（秒） */
    public int transInterval;
    /** 到期时间（秒） */
    public long expireTime;
    public long extAvailSize;
    public String pushDeviceId;
    /** 1：清除应用数据 */
    public int clean;
    /** 开关机时间，JSON 文本 {"start_time":"H:mm","end_time":"H:mm"}，空为不设 */
    public String timer;
    public double latitude;
    public double longitude;
}
