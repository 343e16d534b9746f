/*
 * Keeps one process-wide listener each for payment, login and login-status events in static
 * fields. A later set replaces the earlier listener, and one never set reads back null.
 */
package com.fensatec.notifier;

public class FNNotifierMgr {

    private static FnPaymentNotifier payNoti;
    private static FNLoginStatusChangeNotifier statChangeNoti;
    private static FNLoginNotifier loginNoti;

    public static void setPayNoti(FnPaymentNotifier payNoti) {
        FNNotifierMgr.payNoti = payNoti;
    }

    public static FnPaymentNotifier getPayNoti() {
        return payNoti;
    }

    public static void setStatChangeNoti(FNLoginStatusChangeNotifier statChangeNoti) {
        FNNotifierMgr.statChangeNoti = statChangeNoti;
    }

    /**
     * This writes the same field as setStatChangeNoti, so whichever of the two setters runs last
     * wins.
     */
    public static void setStatusChangeNotifier(FNLoginStatusChangeNotifier statChangeNoti) {
        FNNotifierMgr.statChangeNoti = statChangeNoti;
    }

    public static FNLoginStatusChangeNotifier getStatChangeNoti() {
        return statChangeNoti;
    }

    public static void setLoginNoti(FNLoginNotifier loginNoti) {
        FNNotifierMgr.loginNoti = loginNoti;
    }

    public static FNLoginNotifier getLoginNoti() {
        return loginNoti;
    }
}
