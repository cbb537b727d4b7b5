/*
 * Plain holder for one app version's identity, its apk location, size and md5, and its descriptive
 * text.
 */
package com.zaldelia.sp.common;

/** 版本更新信息 */
public class UpdateInfo {
    public String channel;
    public String packageName;
    public int versionCode;
    public String versionName;
    public int force;
    public String apkMd5;
    public long apkSize;
    public String apkUrl;
    public String title;
    public String remark;
    public String detail;
}
