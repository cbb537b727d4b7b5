/*
 * Keeps one record per video URL, holding last play time, play count, cached flag, size and server
 * state, in a static list that is mirrored to a JSON file in the app's files directory.
 * checkVideoPlay uses these records and the proxy cache server to pick one of four play modes.
 * addOrUpdateVideoCache records a play, then asks the server for the resource's size and state
 * asynchronously and saves again when they arrive. videoCacheInfoList and videoCacheInfo are
 * shared static state, with videoCacheInfo holding whichever record was most recently matched or
 * created. Loading and saving use the same snake-case naming, so the file round-trips.
 */
package com.zaldelia.sp.utils;

import android.content.Context;

import com.zaldelia.sp.MainApplication;
import com.zaldelia.sp.common.ResourceInfo;
import com.zaldelia.sp.common.Resp;
import com.zaldelia.sp.common.ScreenInfo;
import com.zaldelia.sp.common.VideoCacheInfo;
import com.zaldelia.sp.data.remote.ApiRequest;
import com.alibaba.fastjson.JSONObject;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public final class VideoCacheUtils {

    private VideoCacheUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Return codes of checkVideoPlay.
     */
    public static final int PLAY_IN_CACHE = 100;
    public static final int PLAY_TO_CACHE = 200;
    public static final int CAN_NOT_CACHE = 300;
    public static final int FILE_INVALID = 400;

    public static List<VideoCacheInfo> videoCacheInfoList = new ArrayList<>();
    public static String cacheFileName = "videoCacheInfo.json";
    /**
     * Set by checkVideoPlay on a URL match and reused by addOrUpdateVideoCache, which updates it
     * in place.
     */
    public static VideoCacheInfo videoCacheInfo = new VideoCacheInfo();


    public static void loadVideoCacheRecord(){

        Context context = MainApplication.getAppInst().getApplicationContext();
        String sdpath = context.getFilesDir().getAbsolutePath();
        File file = new File(sdpath, cacheFileName);
        if(file.exists()) {
            String record = FileIOUtils.readFile2String(file);
            // Content of ten characters or fewer, such as "[]", is ignored and the in-memory list
            // is left unchanged.
            if(record != null && record.length() > 10) {
                GsonBuilder gsonbuilder = new GsonBuilder();
                gsonbuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
                Gson gson = gsonbuilder.create();
                Type itemsListType = new TypeToken<List<VideoCacheInfo>>(){}.getType();
                // The parsed list replaces the in-memory list entirely.
                videoCacheInfoList = gson.fromJson(record, itemsListType);
            }
        }
    }

    public static void clearVideoCacheRecord(){

        // The file is reloaded only when the list is null; a non-null list, even an empty one, is
        // pruned as it stands in memory.
        if(videoCacheInfoList == null) {
            loadVideoCacheRecord();

            if(videoCacheInfoList == null || videoCacheInfoList.size() == 0) {
                return;
            }
        }

        Date current = new Date();
        // 3 days ago
        long overTime = current.getTime() - 3 * 24 * 60 * 60 * 1000;

        List<VideoCacheInfo> newInfoList = new ArrayList<>();
        for(VideoCacheInfo info: videoCacheInfoList) {
            if(info.lastTime > overTime) {
                newInfoList.add(info);
            }
        }
        videoCacheInfoList = newInfoList;

        saveVideoCacheRecord();
    }

    public static void saveVideoCacheRecord(){

        Context context = MainApplication.getAppInst().getApplicationContext();
        // A null or empty list is never written, so the file is not overwritten with an empty
        // array.
        if(videoCacheInfoList == null || videoCacheInfoList.size() == 0) {
            return;
        }

        String sdpath = context.getFilesDir().getAbsolutePath();
        File file = new File(sdpath, cacheFileName);
        // Serialized through Utils.obj2JsonArray, which uses the same snake-case policy that
        // loadVideoCacheRecord reads with.
        FileIOUtils.writeFileFromString(file,
                Utils.obj2JsonArray(videoCacheInfoList).toJSONString());
    }

    public static void resetPlayNum(){

        if(videoCacheInfoList == null || videoCacheInfoList.size() == 0) {
            return;
        }

        for(VideoCacheInfo info: videoCacheInfoList) {
            info.playNum = 0;
        }

        saveVideoCacheRecord();
    }

    public static int checkVideoPlay(String url){

        Context context = MainApplication.getAppInst().getApplicationContext();
        ScreenInfo screenInfo = DeviceUtils.getScreenInfo(context);
        VideoCacheInfo info = new VideoCacheInfo();
        HttpProxyCacheServer proxy = MainApplication.getProxy();

        // URLs ending in m3u8 are never recorded, and addOrUpdateVideoCache also skips them.
        if(url != null && url.endsWith("m3u8")) {
            return PLAY_TO_CACHE;
        }

        int find = 0;
        // With no records yet, the URL gets a new record with playNum 1, which is saved at once.
        if(videoCacheInfoList == null || videoCacheInfoList.size() == 0) {
            info.lastTime = System.currentTimeMillis();
            info.lastExtAvailSize = screenInfo.extAvailSize;
            info.url = url;
            info.playNum = 1;
            if(videoCacheInfoList == null) videoCacheInfoList = new ArrayList<>();
            videoCacheInfoList.add(info);
            saveVideoCacheRecord();

            return PLAY_TO_CACHE;
        } else {
            for(VideoCacheInfo ci: videoCacheInfoList) {
                // A state above 2 makes the URL invalid; a playNum of 0 or 1 still plays while
                // caching. Otherwise the loop keeps going.
                if (ci.url.equals(url)) {
                    find = 1;
                    videoCacheInfo = ci;
                    if (ci.state > 2) {
                        return FILE_INVALID;
                    }

                    if(ci.playNum < 2) {
                        return PLAY_TO_CACHE;
                    }
                }
            }

            // This is reached for an unknown URL or for a known one with at least two plays; a
            // file the proxy already holds plays from the cache.
            if(proxy.isCached(url)) {
                return PLAY_IN_CACHE;
            }

            // An unknown URL is added with played=false, so its playNum is not incremented. A
            // known URL with at least two plays and no cached file returns CAN_NOT_CACHE; for
            // example, playNum 2 not cached gives 300.
            if (find == 0) {
                addOrUpdateVideoCache(url, false);
                return PLAY_TO_CACHE;
            } else {
                return CAN_NOT_CACHE;
            }
        }
    }

    public static void addOrUpdateVideoCache(String url, boolean played){
        Context context = MainApplication.getAppInst().getApplicationContext();

        if(url != null && url.endsWith("m3u8")) {
            return;
        }

        int find = 0;
        if(videoCacheInfoList != null && videoCacheInfoList.size() > 0) {
            for (VideoCacheInfo vci : videoCacheInfoList) {
                // If several records share the URL, the last match becomes videoCacheInfo.
                if (vci.url.equals(url)) {
                    find = 1;
                    videoCacheInfo = vci;
                }
            }
         }

        ScreenInfo screenInfo = DeviceUtils.getScreenInfo(context);
        // Without a match a new record is made; with one, the existing object is modified in
        // place, so the list sees the changes without re-adding.
        if(videoCacheInfo == null || find == 0) {
            videoCacheInfo = new VideoCacheInfo();
            videoCacheInfo.lastExtAvailSize = screenInfo.extAvailSize;
        }

        videoCacheInfo.url = url;
        HttpProxyCacheServer proxy = MainApplication.getProxy();

        // A play stamps lastTime, which the three-day pruning reads, and adds to playNum only when
        // the proxy lacks the file, feeding checkVideoPlay's threshold of two.
        if(played) {
            videoCacheInfo.lastTime = System.currentTimeMillis();

            if(!proxy.isCached(url)) {
                videoCacheInfo.playNum++;
            }
        }

        videoCacheInfo.isCached = proxy.isCached(url);

        // When the list is null, the new record is kept only in videoCacheInfo.
        if(find == 0 && videoCacheInfoList != null) {
            videoCacheInfoList.add(videoCacheInfo);
        }

        LogUtils.d(Utils.obj2Json(videoCacheInfo).toJSONString());

        JSONObject jo = new JSONObject();
        jo.put("url", url);
        // Captured so the callback updates this record even if a later call reassigns
        // videoCacheInfo.
        final VideoCacheInfo record = videoCacheInfo;
        ApiRequest.inst().getResourceByUrl(jo, new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                // On failure the local changes are still saved, without size or state.
                saveVideoCacheRecord();
            }

            @Override
            public void onResponse(String response, int id) {
                Resp resp = Utils.json2Object(response, Resp.class);
                // Size and state are copied and saved only on a 200 code; a state above 2 later
                // makes checkVideoPlay return FILE_INVALID.
                if (resp.code == ApiRequest.CODE_200) {
                    ResourceInfo ri = Utils.json2Object(resp.data.toJSONString(), ResourceInfo.class);
                    record.size = ri.size;
                    record.state = ri.state;
                    saveVideoCacheRecord();
                }
            }
        });
    }
}
