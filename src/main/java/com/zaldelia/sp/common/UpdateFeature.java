/*
 * Carries UpdateInfo's fields plus sp, subtitle and a nested UpdateInfo, so one object holds both
 * the dialog text and the version details.
 */
package com.zaldelia.sp.common;

/** 更新对话框内容；sp 为 1 时来自自己的服务，0 时来自 Bugly */
public class UpdateFeature {
    public int sp;
    public int force;
    public String apkMd5;
    public long apkSize;
    public String apkUrl;
    public String title;
    public String subtitle;
    public String remark;
    public String detail;
    public String channel;
    public UpdateInfo updateInfo;
}
