package com.zaldelia.sp.common;

/** 资源文件信息；state 大于 2 为无效文件 */
public class ResourceInfo {
    public long size;
    public int state;
}
