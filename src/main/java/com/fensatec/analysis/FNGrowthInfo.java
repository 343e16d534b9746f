package com.fensatec.analysis;

/**
 * One growth change (level, skill, rank ...), sent to the goods_flow report like a resource
 * change but with event_type "growth".
 */
public class FNGrowthInfo extends FNResourceChange {

    public FNGrowthInfo(String scene, String growthType, String growthId, String changeType, long beforeNum, long changeNum, long afterNum, String reason) {
        super(scene, growthType, growthId, changeType, beforeNum, changeNum, afterNum, reason, "growth", "");
    }
}
