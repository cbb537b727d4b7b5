/*
 * One media element of a plan: type, URL, transition and video extras.
 */
package com.zaldelia.sp.view.play;

/**
 * 计划包含媒体文件信息
 */
public class PlanMediaInfo {
    public int mediaType;
    public String mediaUrl;
    public TransInfo trans;
    public MediaExtInfo mediaExt;
}
