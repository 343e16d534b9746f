/*
 * Relays lifecycle, account, payment, anti-addiction and UI events to every plugin registered in
 * FNContext, in registration order, by implementing IAnalysisProvider and passing each call's
 * arguments straight through. Most methods just log and loop over the plugins. A few do extra work
 * or nothing: onPrivacyAuthorization first updates FNContext's emulator flag, and the log-event
 * and ad-video callbacks are not passed to plugins. FNContext calls the lifecycle and player
 * methods here before telling FNAnalysis.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

import java.util.List;

import org.json.JSONObject;

public class FNLifecycleBroadcast implements IAnalysisProvider {
    private static String Tag = FNLifecycleBroadcast.class.getSimpleName();
    private static volatile FNLifecycleBroadcast smInstance = null;

    /**
     * Double-checked lazy creation, locked on FNContext.class, the same lock FNContext.getInstance
     * uses.
     */
    public static FNLifecycleBroadcast getInstance() {
        if (smInstance == null) {
            synchronized (FNContext.class) {
                if (smInstance == null) {
                    smInstance = new FNLifecycleBroadcast();
                }
            }
        }
        return smInstance;
    }

    /**
     * Fetches the live list from FNContext on every call, so plugins added later are included in
     * later broadcasts. The index loop re-reads size on each step.
     */
    public void forEachPlugin(FNContext.IPluginHandler handler){
        List<IFNPlugin> plugins = FNContext.getInstance().getPlugins();
        for(int i = 0;i<plugins.size();i++) {
            handler.handlePlugin(plugins.get(i));
        }
    }


    @Override
    public void onLifecycleApplicationCreate() {
        Log.d(Tag, "onLifecycleApplicationCreate");
        // FNContext calls this at the end of its own application setup, so it runs only in the
        // main process and after analysis providers are added.
        forEachPlugin((IFNPlugin plugin)->{plugin.onLifecycleApplicationCreate();});
    }

    @Override
    public void onLifecycleActivityCreate() {
        Log.d(Tag, "onLifecycleActivityCreate");
        forEachPlugin((IFNPlugin plugin)-> plugin.onLifecycleActivityCreate());
    }

    @Override
    public void onLifecycleMainActivityCreate(Activity activity) {
        Log.d(Tag, "onLifecycleMainActivityCreate");
        forEachPlugin((IFNPlugin plugin)-> plugin.onLifecycleMainActivityCreate(activity));
    }

    @Override
    public void onLifecycleActivityNewIntent(Intent intent) {
        Log.d(Tag, "onLifecycleActivityNewIntent with param");
    }
    /**
     * Reads the intent from getGameActivity, so it expects a main activity to be current. The one
     * intent is handed to every plugin.
     */
    public void onLifecycleActivityNewIntent() {
        Log.d(Tag, "onLifecycleActivityNewIntent with no param");
        Intent intent = FNContext.getInstance().getGameActivity().getIntent();
        forEachPlugin((IFNPlugin plugin)-> plugin.onLifecycleActivityNewIntent(intent));
    }

    @Override
    public void onLifecycleActivityStart() {
        Log.d(Tag, "onLifecycleActivityStart");
        forEachPlugin((IFNPlugin plugin)-> plugin.onLifecycleActivityStart());
    }

    @Override
    public void onLifecycleActivityRestart() {
        Log.d(Tag, "onLifecycleActivityRestart");
        forEachPlugin((IFNPlugin plugin)-> plugin.onLifecycleActivityRestart());
    }

    @Override
    public void onLifecycleLaunchActivityDestroy() {
        Log.d(Tag, "onLifecycleLaunchActivityDestroy");
        forEachPlugin((IFNPlugin plugin)-> plugin.onLifecycleLaunchActivityDestroy());
    }

    @Override
    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Tag, "onLifecycleActivityResult");
        forEachPlugin((IFNPlugin plugin)-> plugin.onLifecycleActivityResult(requestCode,resultCode,data));
    }

    @Override
    public void onLifecycleActivityResume() {
        Log.d(Tag, "onLifecycleActivityResume");
        forEachPlugin((IFNPlugin plugin)-> plugin.onLifecycleActivityResume());
    }

    @Override
    public void onLifecycleActivityPause() {
        Log.d(Tag, "onLifecycleActivityPause");
        forEachPlugin((IFNPlugin plugin)-> plugin.onLifecycleActivityPause());
    }

    @Override
    public void onLifecycleActivityStop() {
        Log.d(Tag, "onLifecycleActivityStop");
        forEachPlugin((IFNPlugin plugin)-> plugin.onLifecycleActivityStop());
    }

    @Override
    public void onLoadingComplete() {
        Log.d(Tag, "onLifecycleActivityStop");
        forEachPlugin((IFNPlugin plugin)-> plugin.onLoadingComplete());
    }

    @Override
    public void onLogEvent(int type, JSONObject data) {

    }

    @Override
    public void onPlayerRegister(String userid, String account) {
        Log.d(Tag, "onLifecycleActivityStop");
        forEachPlugin((IFNPlugin plugin)-> plugin.onPlayerRegister(userid, account));
    }

    @Override
    public void onPlayerLogin(String loginType, String uid, int level, int zoneId, int roleId, boolean isGs) {
        Log.d(Tag, "onPlayerLogin");
        forEachPlugin((IFNPlugin plugin)-> plugin.onPlayerLogin(loginType, uid,level,zoneId,roleId,isGs));
    }

    @Override
    public void onPlayerLevelUp(int level) {
        Log.d(Tag, "onPlayerLevelUp");
        forEachPlugin((IFNPlugin plugin)-> plugin.onPlayerLevelUp(level));
    }

    @Override
    public void onPlayerLogout() {
        Log.d(Tag, "onPlayerLogout()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onPlayerLogout());
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public String[] getOptionalPermissions() {
        return new String[0];
    }

    @Override
    public void onADVideoButtonShow(String scene) {

    }

    @Override
    public void onADVideoPlayStart(String scene, String advId) {

    }

    @Override
    public void onADVideoPlayComplete(String scene, String advId) {

    }

    @Override
    public void onAntiAddictBan() {
        Log.d(Tag, "onAntiAddictBan()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onAntiAddictBan());
    }

    @Override
    public void onAntiAddict() {
        Log.d(Tag, "onAntiAddict()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onAntiAddict());
    }

    @Override
    public void onAntiAddictCountDown() {
        Log.d(Tag, "onAntiAddictCountDown()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onAntiAddictCountDown());
    }

    @Override
    public void onFcmFinished() {
        Log.d(Tag, "onFcmFinished()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onFcmFinished());
    }

    @Override
    public void onAccountRequestFinished() {
        Log.d(Tag, "onAccountRequestFinished()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onAccountRequestFinished());
    }

    @Override
    public void onDeviceActive() {
        Log.d(Tag, "onDeviceActive()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onDeviceActive());
    }

    @Override
    public void onRegistration() {
        Log.d(Tag, "onRegistration()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onRegistration());
    }

    @Override
    public void onCreateRole(String roleId, int zoneId, String roleName) {
        Log.d(Tag, "onCreateRole()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onCreateRole(roleId, zoneId,roleName));
    }

    @Override
    public void onReportOnlineTime(int secondsAppendOnline) {
        Log.d(Tag, "onReportOnlineTime()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onReportOnlineTime(secondsAppendOnline));
    }

    @Override
    public void onOrderStatusChanged(FNOrderResult p) {
        Log.d(Tag, "onOrderStatusChanged");
        forEachPlugin((IFNPlugin plugin)-> plugin.onOrderStatusChanged(p));
    }

    @Override
    public void onBindAccount(String serverId, boolean success) {
        Log.d(Tag, "onBindAccount()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onBindAccount(serverId,success));
    }

    @Override
    public void onGuideFinish() {
        Log.d(Tag, "onGuideFinish()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onGuideFinish());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(Tag, "onRequestPermissionsResult()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onRequestPermissionsResult(requestCode, permissions,grantResults));

    }

    @Override
    public void doLogin(int loginType) {
        Log.d(Tag, "doLogin()");
        forEachPlugin((IFNPlugin plugin)-> plugin.doLogin(loginType));
    }

    @Override
    public void doPay(int payType) {
        Log.d(Tag, "doPay()");
        forEachPlugin((IFNPlugin plugin)-> plugin.doPay(payType));
    }

    @Override
    public void exit(FNUserinfo fnUserinfo) {
        Log.d(Tag, "doPay()");
        forEachPlugin((IFNPlugin plugin)-> plugin.exit(fnUserinfo));
    }

    @Override
    public void onOrder(FNOrderResult fnOrderResult) {
        Log.d(Tag, "doPay()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onOrder(fnOrderResult));
    }

    @Override
    public void onSettle(FNOrderResult fnOrderResult) {
        Log.d(Tag, "onSettle()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onSettle(fnOrderResult));
    }

    @Override
    public void onPayFail(FNOrderResult fnOrderResult) {
        Log.d(Tag, "onPayFail()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onPayFail(fnOrderResult));
    }

    @Override
    public void onPayCanceled(FNOrderResult fnOrderResult) {
        Log.d(Tag, "onPayCanceled()");
        forEachPlugin((IFNPlugin plugin)-> plugin.onPayCanceled(fnOrderResult));
    }

    @Override
    public void toCs(int checkPoint) {
        Log.d(Tag, "toCs()");
        forEachPlugin((IFNPlugin plugin)-> plugin.toCs(checkPoint));
    }

    @Override
    public void toForum() {
        Log.d(Tag, "toForum()");
        forEachPlugin((IFNPlugin plugin)-> plugin.toForum());
    }

    @Override
    public void onPrivacyAuthorization(boolean agreedPrivacy) {
        Log.d(Tag, "onPrivacyAuthorization");
        if (agreedPrivacy) {
            FNContext.getInstance().initEmulator();
        }
        forEachPlugin((IFNPlugin plugin)-> plugin.onPrivacyAuthorization(agreedPrivacy));
    }

    @Override
    public void onFetchInsertionGameInfo(int gameType) {
        Log.d(Tag, "onFetchInsertionGameInfo:" + gameType);
        forEachPlugin((IFNPlugin plugin)-> plugin.onFetchInsertionGameInfo(gameType));
    }

    @Override
    public void onFloatsRoundViewItemClick(int position) {
        Log.d(Tag, "onFloatsRoundViewItemClick:" + position);
        forEachPlugin((IFNPlugin plugin)-> plugin.onFloatsRoundViewItemClick(position));
    }

    @Override
    public void onFoldFloatsRoundView(int position) {
        Log.d(Tag, "onFoldFloatsRoundView:" + position);
        forEachPlugin((IFNPlugin plugin)-> plugin.onFoldFloatsRoundView(position));
    }

    @Override
    public void onVersionCheckUpdate() {
        Log.d(Tag, "onVersionCheckUpdate");
        forEachPlugin((IFNPlugin plugin)-> plugin.onVersionCheckUpdate());
    }

}
