package com.fensatec.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IMEIUtil {

    private static String Tag = IMEIUtil.class.getSimpleName();

    /**
     * TelephonyManager's device id; null where there is no telephony service or the permission is
     * refused.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            Log.d(Tag, e.getMessage() + e);
            return null;
        }
    }
}
