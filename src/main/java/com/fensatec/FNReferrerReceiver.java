/*
 * Receives broadcasts and only logs them. A null intent returns early. Package install and removal
 * actions each log the data string under their own message, and any other action logs the action
 * name together with its data. Nothing is stored or forwarded.
 */
package com.fensatec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FNReferrerReceiver extends BroadcastReceiver {

    private static String Tag = FNReferrerReceiver.class.getSimpleName();
    String REFERRER = "referrer";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(Tag, "onReceive");
        if(intent == null){
            Log.d(Tag, "onReceive intent null");
            return;
        }
        // A switch on a String compares with equals, so the two Intent action constants match
        // their cases by value.
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
                Log.d(Tag, "应用安装:" + intent.getDataString());
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                Log.d(Tag, "应用卸载:" + intent.getDataString());
                break;
            default:
                Log.d(Tag, "应用事件:" + intent.getAction() + "," + intent.getDataString());
        }
    }
}
