/*
 * Immutable pair of a playback URL and a title; engines such as ExoPlayer read the URL through
 * getCurrentUrl.
 */
package com.zaldelia.sp.view.play.player;

/**
 * 播放源：地址（原地址、代理地址或本地文件）和标题。
 */
public class DataSource {
    public final String url;
    public final String title;

    public DataSource(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getCurrentUrl() {
        return url;
    }
}
