package com.fensatec.notifier;

import com.fensatec.user.FNUserinfo;

/**
 * Tells the game's login notifier, kept in FNNotifierMgr, how the login ended. Nothing happens
 * while no notifier is set.
 */
public class FNNotiBroadcast {

    public static void onLoginSucc() {
        FNLoginNotifier noti = FNNotifierMgr.getLoginNoti();
        if (noti != null) {
            noti.onSuccess(new FNLoginUserinfo(FNUserinfo.getInstance()));
        }
    }

    public static void onLoginFail(String errorCode, String info) {
        FNLoginNotifier noti = FNNotifierMgr.getLoginNoti();
        if (noti != null) {
            noti.onFailed(errorCode, info);
        }
    }
}
