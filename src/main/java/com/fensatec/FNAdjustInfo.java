package com.fensatec;

import org.json.JSONObject;

/**
 * Adjust attribution data: the device's adjust id, sent as adjust_id, and the event tokens that
 * the account answer carries in adjust_info.
 */
public class FNAdjustInfo {
    public static String adjustId;
    public static JSONObject tokens = new JSONObject();

    public static void initToken(JSONObject adjustInfo) {
        tokens = adjustInfo;
    }
}
