package com.fensatec.pay;

import org.json.JSONArray;

/**
 * Receives the answer of FNMissions.addRfmListMission: the server's ret and its data array,
 * empty when ret is not 0.
 */
public class FNRfm {

    public interface IRfmHandler {
        void onResponse(int ret, JSONArray data);
    }

    public static IRfmHandler rfmHandler;
}
