/*
 * Turns one plan's JSON media list into display entries. parse() reads mediaList into
 * mediaInfoList and builds playItemList, copying the plan's id, title, times, repeat and sync flag
 * into each entry. Each video becomes its own entry with thumbnail and duration, while runs of
 * images or GIFs collapse into one entry whose URLs are joined with "|||". When mediaList is not
 * empty, both lists are cleared and rebuilt on each call, so a repeat call replaces earlier
 * results instead of appending.
 */
package com.zaldelia.sp.view.play;

import com.zaldelia.sp.utils.Utils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 单条计划和对应的多媒体文件
 */
public class PlanItem {
    public String content;
    public long createTime;
    public long endTime;
    public int id;
    /**
     * Raw JSON array text; each element is read into one PlanMediaInfo.
     */
    public String mediaList;
    public String repeat;
    public long startTime;
    public String title;
    public int catId;
    public long updateTime;
    public int state;
    public String catName;
    public int syncPlay;
    public long userId;
    public List<PlanMediaInfo> mediaInfoList;

    public List<PlayItem> playItemList;

    public void parse(){
        // A null or empty list returns before the lists are touched, so earlier results (or null
        // lists) stay in place.
        if(mediaList==null || mediaList.length()<=0) return;
        JSONArray jsonArray = JSON.parseArray(mediaList);

        if(mediaInfoList==null){
            mediaInfoList = new ArrayList<>();
        }
        mediaInfoList.clear();

        if(playItemList==null){
            playItemList = new ArrayList<>();
        }
        playItemList.clear();

        // Type of the previous element, 0 before the first one; it decides whether an image or GIF
        // starts a new entry or merges.
        int lastMediaType = 0;
        for(int i=0; i<jsonArray.size(); i++){
            JSONObject json = jsonArray.getJSONObject(i);

            PlanMediaInfo mediaInfo = Utils.json2Object(json.toJSONString(), PlanMediaInfo.class);
            mediaInfoList.add(mediaInfo);

            if(mediaInfo.mediaType==2){
                PlayItem playInfo = new PlayItem();
                playInfo.id = this.id;
                playInfo.title = this.title;
                playInfo.syncPlay = this.syncPlay;
                playInfo.startTime = this.startTime;
                playInfo.endTime = this.endTime;
                playInfo.repeat = this.repeat;
                playInfo.mediaType = mediaInfo.mediaType;
                playInfo.mediaUrl = mediaInfo.mediaUrl;
                // Video extras are optional; without them the entry keeps PlayItem's default
                // thumbnail and duration.
                if(mediaInfo.mediaExt!=null){
                    playInfo.thumbImgUrl = mediaInfo.mediaExt.thumbImgUrl;
                    playInfo.duration = mediaInfo.mediaExt.duration;
                }
                playItemList.add(playInfo);
            }
            else if(mediaInfo.mediaType==1 || mediaInfo.mediaType==3){

                // Types 1 and 3 open a new item unless they follow an image or GIF: at the start,
                // after a video or after another type. Example: [image a, gif b, video c, image d]
                // gives "a|||b" (type 3), c (type 2) and d (type 1).
                if(lastMediaType!=1&&lastMediaType!=3){
                    PlayItem playInfo = new PlayItem();
                    playInfo.id = this.id;
                    playInfo.title = this.title;
                    playInfo.syncPlay = this.syncPlay;
                    playInfo.startTime = this.startTime;
                    playInfo.endTime = this.endTime;
                    playInfo.repeat = this.repeat;
                    playInfo.mediaType = mediaInfo.mediaType;
                    playInfo.mediaUrl = mediaInfo.mediaUrl;
                    // Transition settings come only from the first element of an image run; the
                    // trans of merged elements is never read.
                    if(mediaInfo.trans!=null){
                        playInfo.transId = mediaInfo.trans.transId;
                        playInfo.transName = mediaInfo.trans.transName;
                        playInfo.transInterval = mediaInfo.trans.transInterval;
                    }
                    playItemList.add(playInfo);
                }
                else{
                    // 连续的图片合并到上一个播放项中
                    PlayItem playInfo = playItemList.get(playItemList.size()-1);
                    playInfo.mediaUrl = playInfo.mediaUrl + "|||" + mediaInfo.mediaUrl;
                    // Because every merged element overwrites the type, the entry's type reflects
                    // only the last element of the run.
                    playInfo.mediaType = mediaInfo.mediaType;
                }
            }

            // Recorded for every element, including unknown types, so any type other than 1 or 3
            // also ends an image run.
            lastMediaType = mediaInfo.mediaType;
        }
    }

}
