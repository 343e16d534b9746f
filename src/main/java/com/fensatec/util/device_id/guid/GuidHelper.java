package com.fensatec.util.device_id.guid;

import android.content.Context;

import com.fensatec.util.FNUtils;

import java.util.UUID;

public class GuidHelper {

    private static final String LOCAL_CACHE_GUID = "guid";

    /**
     * "guid-" and a random UUID, made on first use and kept in FNUtils' preferences, so it stays
     * the same for the life of the install.
     */
    public static String getPrefixedGuid(Context context) {
        String guid = FNUtils.getPreferences(context, LOCAL_CACHE_GUID, null);
        if (guid == null) {
            guid = "guid-" + UUID.randomUUID();
            FNUtils.write2SharedPreferences(context, LOCAL_CACHE_GUID, guid);
        }
        return guid;
    }
}
