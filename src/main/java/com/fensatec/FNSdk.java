/*
 * Static entry points the game calls for login, payment, event and role reporting, and service
 * pages. Login waits on FNContext's privacy flag: while the flag is false, Login and GuestLogin
 * only record a pending login, and fireLogin performs it once the flag is set. Logins and payments
 * go to FNLifecycleBroadcast with a type code, which is 5 whenever the FN_QUICK_KEY manifest
 * metadata is non-empty. Report calls pass JSON built from data objects, plus a server path, to
 * FNMissions.
 */
package com.fensatec;

import android.text.TextUtils;
import android.util.Log;

import com.fensatec.analysis.FNActInfo;
import com.fensatec.analysis.FNGrowthInfo;
import com.fensatec.analysis.FNResourceChange;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginStatusChangeNotifier;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

public class FNSdk {

    /**
     * Set when a login is requested before privacy has been read; doLogin clears it.
     */
    private static boolean isHoldLogin = false;
    /**
     * Login type that doLogin uses outside quick mode; GuestLogin sets 1, and doLogin resets it to
     * 0 after use.
     */
    private static int holdLoginType = 0;

    public static String Tag = FNSdk.class.getSimpleName();

    /**
     * A non-empty FN_QUICK_KEY selects type 5 for login and payment, and makes guest and WeChat
     * login fail with not_support.
     */
    public static boolean isQuick() {
        return !TextUtils.isEmpty(FNUtils.getApplicationMetaData("FN_QUICK_KEY"));
    }

    public static void Login(FNLoginNotifier pLoginNotifier) {
        Log.d(Tag,"Login:"+FNContext.isReadPrivacy);
        // The notifier is registered before the privacy check, so a deferred login still reports
        // to it.
        FNNotifierMgr.setLoginNoti(pLoginNotifier);
        if(FNContext.isReadPrivacy) {
            doLogin();
        }else {
            isHoldLogin = true;
        }
    }

    /**
     * Acts only if a login is pending and privacy has since been read; a second call does nothing
     * because doLogin clears the pending flag.
     */
    public static void fireLogin() {
        if(isHoldLogin && FNContext.isReadPrivacy){
            doLogin();
        }
    }


    /**
     * Quick mode always sends type 5 and ignores holdLoginType; otherwise the type is 0 for plain
     * Login and 1 after GuestLogin. Both fields are reset afterwards, so the next Login starts
     * again from type 0.
     */
    private static void doLogin(){
        Log.d(Tag,"doLogin");
        if (isQuick()) {
            Log.d(Tag,"isQuick");
            FNLifecycleBroadcast.getInstance().doLogin(5);
        } else {
            FNLifecycleBroadcast.getInstance().doLogin(holdLoginType);
        }
        isHoldLogin = false;
        holdLoginType = 0;
    }


    /**
     * 游客登录
     */
    public static void GuestLogin(FNLoginNotifier pLoginNotifier) {
        if (isQuick()) {
            if (pLoginNotifier != null) {
                // In quick mode the notifier is called back with failure and is never registered.
                pLoginNotifier.onFailed("not_support","");
            }
            return;
        }
        FNNotifierMgr.setLoginNoti(pLoginNotifier);

        if(FNContext.isReadPrivacy){
            // The type is set before doLogin because doLogin reads it; in the deferred branch it
            // is kept until fireLogin runs.
            holdLoginType = 1;
            doLogin();
        }else {
            isHoldLogin = true;
            holdLoginType = 1;
        }
    }

    /**
     * 微信登录
     */
    public static void WxLogin(FNLoginNotifier pLoginNotifier) {
        // Unlike Login, this method does not check the privacy flag; outside quick mode it sends
        // type 2 at once.
        if (!isQuick()) {
            FNNotifierMgr.setLoginNoti(pLoginNotifier);
            FNLifecycleBroadcast.getInstance().doLogin(2);
        }else{
            if (pLoginNotifier != null) {
                pLoginNotifier.onFailed("not_support","");
            }
        }
    }

    /**
     * 支付
     *
     * @param orderinfo FNOrderInfo
     */
    public static void Pay(FNOrderInfo orderinfo, FnPaymentNotifier paymentNoti) {
        // When FNOrderResult refuses, the request is dropped: the notifier is neither registered
        // nor called.
        if(!FNOrderResult.getInstance().canPay()){
            Log.d("FNSdk","can not Pay");
            return;
        }
        FNNotifierMgr.setPayNoti(paymentNoti);
        FNOrderResult.getInstance().startNewPay(orderinfo);
        // The key is read again here; a non-empty value selects pay type 5, otherwise 0.
        String quickKey = FNUtils.getApplicationMetaData("FN_QUICK_KEY");
        if (!TextUtils.isEmpty(quickKey)) {
            FNLifecycleBroadcast.getInstance().doPay(5);
        } else{
            FNLifecycleBroadcast.getInstance().doPay(0);
        }
    }

    /**
     * 打点
     *
     * @brief 客户端打点
     */
    public static void onLogEvent(int event) {
        // The event number is sent as its decimal string; for example, 12 becomes "12".
        FNMissions.addEventReportMission(event+"");
    }


    /**
     * 设置玩家等级
     *
     * @brief 玩家等级变化时候
     */
    public static void onLevelUp(int LoginLevel) {
        // The stored user info is updated first, then plugins are notified, then a level report is
        // queued.
        FNUserinfo.getInstance().LevelUp(LoginLevel);
        FNLifecycleBroadcast.getInstance().onPlayerLevelUp(LoginLevel);
        FNMissions.addPlayerLevelReportMission(LoginLevel);
    }

    /**
     * @brief 新手引导完毕
     */
    public static void onFinishGuide() {
        FNLifecycleBroadcast.getInstance().onGuideFinish();
    }

    /**
     * 上报玩家登录
     */
    public static void onLogin(FNRoleinfo role) {
        Log.d(Tag,"onLogin");
        reportLogin(role, false);
    }

    /**
     * 上报玩家创角
     */
    public static void onCreateRole(FNRoleinfo role) {
        Log.d(Tag,"onCreateRole");
        reportLogin(role, true);
    }

    /**
     * If initRoleInfo returns true, nothing is reported. Otherwise the openid is marked as
     * reported, the login is broadcast with the stored login type as a string and the stored uid,
     * and a UID report is queued. When creating a role, onCreateRole is also broadcast with the
     * role id as a string.
     */
    private static void reportLogin(FNRoleinfo role, boolean isCreateRole) {
        if(FNUserinfo.getInstance().initRoleInfo(role)) {
            Log.d(Tag,"reportLogin initRoleInfo ture");
            return;
        }
        FNUserinfo.getInstance().IsReportedOpenid = true;
        FNLifecycleBroadcast.getInstance().onPlayerLogin(FNUserinfo.getInstance().LoginType + "", FNUserinfo.getInstance().FnUid, role.Level, role.ZoneId, role.RoleId, role.IsGs);
        FNMissions.addPlayerUIDReportMission(FNUserinfo.getInstance().FnUid, role.ZoneId, role.RoleId, role.IsGs);
        if(isCreateRole) {
            FNLifecycleBroadcast.getInstance().onCreateRole(role.RoleId+"", role.ZoneId, role.Name);
        }
    }

    /**
     * @brief 请改用reportGoodsFlow
     */
    @Deprecated
    public static void onResourceChange(FNResourceChange resourceChange) {
        // Posts to the same goods_flow path as reportGoodsFlow.
        FNMissions.reportActivityBehavior(resourceChange.toJson(), "/stats/report/goods_flow");
    }

    /**
     * @brief 请改用reportActivityBehavior
     */
    @Deprecated
    public static void onGrowth(FNGrowthInfo growth) {
        // Growth data also goes to the goods_flow path.
        FNMissions.reportActivityBehavior(growth.toJson(), "/stats/report/goods_flow");
    }
    /**
     * @brief 请改用reportActivityBehavior
     */
    @Deprecated
    public static void onActivityProgress(FNActInfo act) {
        // Same path as reportActivityBehavior.
        FNMissions.reportActivityBehavior(act.toJson(), "/stats/report/game_activity");
    }

    /**
     * 上报游戏内货物流水
     */
    public static void reportGoodsFlow(FNResourceChange resourceChange) {
        FNMissions.reportActivityBehavior(resourceChange.toJson(), "/stats/report/goods_flow");
    }

    /**
     * 上报游戏行为
     */
    public static void reportActivityBehavior(FNActInfo act) {
        FNMissions.reportActivityBehavior(act.toJson(), "/stats/report/game_activity");
    }

    public static void toCs(int cs) {
        FNLifecycleBroadcast.getInstance().toCs(cs);
    }

    public static void toForum() {
        FNLifecycleBroadcast.getInstance().toForum();
    }

    /**
     * 隐私权限授权结果回调
     * 已同意时立即回调 "agree"
     */
    public static IFNCallBackHandler privacyCallBackHandler = null;
    /**
     * Stores cb. If privacy is already checked and read, it calls onSuccess("agree") at once and
     * clears the field; otherwise the handler stays in privacyCallBackHandler.
     */
    public static void onPrivacyResult(IFNCallBackHandler cb) {
        privacyCallBackHandler = cb;
        if(FNContext.isCheckPrivacy && FNContext.isReadPrivacy) {
            privacyCallBackHandler.onSuccess("agree");
            privacyCallBackHandler = null;
        }
    }

    /**
     * 登录状态变化回调
     *
     * @param statChangeNotifier FNLoginStatusChangeNotifier
     */
    public static void onLoginStatusChange(FNLoginStatusChangeNotifier statChangeNotifier) {
        FNNotifierMgr.setStatusChangeNotifier(statChangeNotifier);
    }
}
