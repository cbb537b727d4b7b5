/*
 * Groups the screen, shop and poll data that Profile stores as a single JSON value.
 */
package com.zaldelia.sp.common;

/** 屏体详情：屏体、所属门店（未绑定时为 null）、轮询设置 */
public class ScreenDetail {
    public ScreenInfo screen;
    public Shop shop;
    public PollInfo poll;

    public static class Shop {
        public long id;
        public String shopName;
    }
}
