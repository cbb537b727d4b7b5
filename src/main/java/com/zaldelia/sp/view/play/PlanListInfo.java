/*
 * Flattens a list of plans into one play order: getPlayList() re-parses each plan and appends its
 * play items in plan order, returning an empty list when planList is null.
 */
package com.zaldelia.sp.view.play;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划列表信息
 */
public class PlanListInfo{
    public long updateTime;
    public List<PlanItem> planList;

    public List<PlayItem> getPlayList(){
        List<PlayItem> playList = new ArrayList<>();
        if(planList!=null) {
            for (PlanItem planInfo : planList) {
                planInfo.parse();
                if(planInfo.playItemList==null || planInfo.playItemList.size()<=0){
                    continue;
                }
                playList.addAll(planInfo.playItemList);
            }
        }

        return playList;
    }
}
