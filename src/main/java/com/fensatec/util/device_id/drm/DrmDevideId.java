/*
 * Reads the device-unique ID that the MediaDrm scheme with the fixed UUID reports, Base64-encodes
 * it and returns it trimmed. It returns an empty string when that scheme is unsupported.
 * getMd5DeviceId builds on it, prefixing "drm-" to either the raw ID or its MD5, chosen by appid.
 */
package com.fensatec.util.device_id.drm;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.util.Base64;
import android.util.Log;

import com.fensatec.util.Md5Util;

import java.util.UUID;

public class DrmDevideId {
	private static String Tag = DrmDevideId.class.getSimpleName();
    public static String getDeviceId() {
        String deviceId = "";

        final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
        // Only UnsupportedSchemeException is caught here; any other exception from MediaDrm
        // propagates to the caller.
        try {
            MediaDrm wvDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] wideVineId = wvDrm.getPropertyByteArray("deviceUniqueId");
            wvDrm.release();
            deviceId = Base64.encodeToString(wideVineId, Base64.DEFAULT);

            Log.d(Tag, deviceId);
        } catch (UnsupportedSchemeException e) {
            Log.d(Tag, e.getMessage());
            e.printStackTrace();
        }

        // Base64.DEFAULT ends the encoding with a line break, which trim removes; on an
        // unsupported scheme the initial "" is returned.
        return deviceId.trim();
    }
    public static String getMd5DeviceId(String appid){
        String deviceid = getDeviceId();
        // An empty ID yields "" rather than a bare "drm-" prefix.
        if("".equals(deviceid))
            return "";
        
        Log.d(Tag, "getMd5DeviceId" + appid + "," + deviceid);
        
        // these appids use the raw device id, all others get its md5
        if("YOUR_WECHAT_APP_ID".equals(appid) || "YOUR_WECHAT_PAYMENT_APP_ID".equals(appid)){
        	return "drm-"+deviceid;
        }else{        	
            return "drm-"+Md5Util.md5(deviceid);
        }
    }
}
