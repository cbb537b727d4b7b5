package com.zaldelia.sp.common;

/** 轮询信息 */
public class PollInfo {
    /** 1：计划有变化 */
    public int pollFlag;
    /** 轮询间隔（秒） */
    public int pollInterval;
    /** 上次更新时间（秒） */
    public long lastUpdateTime;
}
