package com.fensatec.analysis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game activity event, sent through toJson to the game_activity report.
 */
public class FNActInfo {

    //活动ID
    public String ActivityId;

    //活动行为
    public String ActivityBehavior;

    //渠道ID
    public String ChannelId;

    //任务ID
    public String TaskId;

    public FNActInfo(String activityId, String activityBehavior, String channelId, String taskId) {
        this.ActivityId = activityId;
        this.ActivityBehavior = activityBehavior;
        this.ChannelId = channelId;
        this.TaskId = taskId;
    }

    /**
     * A null field is left out of the JSON, as in FNResourceChange.
     */
    public JSONObject toJson()
    {
        JSONObject jb = new JSONObject();

        try {
            jb.put("activity_id",ActivityId);
            jb.put("activity_behavior",ActivityBehavior);
            jb.put("channel_id",ChannelId);
            jb.put("task_id",TaskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jb;
    }
}
