/*
 * Stores three JSON values in the "profile" SharedPreferences file, each under its own key,
 * through one get helper and one save helper; saving null removes the key. cleanApp wipes that
 * whole file, empties the cache, external cache and files directories, and resets the in-memory
 * video cache list.
 */
package com.zaldelia.sp.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldelia.sp.common.ScreenDetail;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.utils.Utils;
import com.zaldelia.sp.utils.VideoCacheUtils;
import com.zaldelia.sp.view.play.PlanListInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地保存的屏体信息、屏体详情和播放计划（SharedPreferences 中的 JSON）。
 */
public class Profile {
    private static final String PREF_NAME = "profile";
    private static final String KEY_SCREEN_INFO = "screen_info";
    private static final String KEY_SCREEN_DETAIL = "screen_detail";
    private static final String KEY_PLAN_INFO = "plan_info";

    private static SharedPreferences prefs() {
        return Utils.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static <T> T get(String key, Class<T> cls) {
        return Utils.json2Object(prefs().getString(key, null), cls);
    }

    /** null 删除已存的值 */
    private static void save(String key, Object obj) {
        if (obj == null) {
            prefs().edit().remove(key).apply();
        } else {
            // apply writes in the background: the new value is visible to later reads in this
            // process at once, but it may not yet be on disk if the process dies.
            prefs().edit().putString(key, Utils.obj2Json(obj).toJSONString()).apply();
        }
    }

    public static ScreenInfo getScreenInfo() {
        return get(KEY_SCREEN_INFO, ScreenInfo.class);
    }

    public static void saveScreenInfo(ScreenInfo info) {
        save(KEY_SCREEN_INFO, info);
    }

    public static ScreenDetail getScreenDetail() {
        return get(KEY_SCREEN_DETAIL, ScreenDetail.class);
    }

    public static void saveScreenDetail(ScreenDetail detail) {
        save(KEY_SCREEN_DETAIL, detail);
    }

    public static PlanListInfo getPlanInfo() {
        return get(KEY_PLAN_INFO, PlanListInfo.class);
    }

    public static void savePlanInfo(PlanListInfo info) {
        save(KEY_PLAN_INFO, info);
    }

    public static void clearPlanInfo() {
        save(KEY_PLAN_INFO, null);
    }

    /**
     * 清除应用数据：保存的信息、缓存目录、文件目录和内存中的视频缓存记录。
     * 设备号（SharePref）保留，屏体在服务器上仍是同一台设备。
     */
    public static void cleanApp() {
        Context context = Utils.getContext();
        // Uses commit rather than apply, so the preferences are gone from disk before the
        // directories are deleted and before the method returns.
        prefs().edit().clear().commit();
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
        deleteChildren(context.getFilesDir());
        VideoCacheUtils.videoCacheInfoList = new ArrayList<>();
    }

    private static void deleteChildren(File dir) {
        // A plain file, an unreadable directory or a null dir all leave files null, which ends the
        // recursion.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            deleteChildren(f);
            // Children are deleted first because File.delete fails on a directory that is not
            // empty.
            f.delete();
        }
    }
}
