package com.fensatec.missions;

import org.json.JSONException;

/**
 * Raw answer of a request; responseText is null when every attempt failed.
 */
public interface FNResponseHandler {
    void onResponse(boolean isSuccess, String responseText) throws JSONException;
}
