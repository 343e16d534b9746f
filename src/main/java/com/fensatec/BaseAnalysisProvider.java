/*
 * Supplies empty implementations of the IAnalysisProvider callbacks, so a concrete provider can
 * extend it and override only the lifecycle, player, payment, ad and UI events it reacts to. The
 * constructor stores the shared FNContext and its application context for subclasses to use.
 * Nothing else here holds state, and no callback calls another, so the order in which callers
 * invoke them does not matter to this class.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;

public abstract class BaseAnalysisProvider implements IAnalysisProvider {
    /**
     * Shared SDK context passed in at construction, kept for subclasses to reach SDK services
     * through.
     */
    protected FNContext fnCtx;
    /**
     * Application context taken from fnCtx once, so subclasses have a context that is not tied to
     * any single Activity.
     */
    protected Context appCtx;

    /**
     * Calls getApplicationContext on the given context at once, so a null context fails here
     * rather than in a later callback.
     */
    public BaseAnalysisProvider(FNContext context) {
        fnCtx = context;
        appCtx = context.getApplicationContext();
    }

    @Override
    public void onLifecycleMainActivityCreate(Activity activity) {

    }

    @Override
    public void onLifecycleApplicationCreate() {
    }

    @Override
    public void onLifecycleActivityCreate() {

    }

    @Override
    public void onLifecycleActivityNewIntent(Intent intent) {

    }

    @Override
    public void onLifecycleActivityStart() {

    }

    @Override
    public void onLifecycleActivityRestart() {

    }

    @Override
    public void onLifecycleLaunchActivityDestroy() {

    }

    @Override
    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onLifecycleActivityResume() {

    }

    @Override
    public void onLifecycleActivityPause() {

    }

    @Override
    public void onLifecycleActivityStop() {

    }

    @Override
    public void onLoadingComplete() {

    }

    @Override
    public void onPlayerRegister(String loginType, String playerID) {

    }

    @Override
    public void onPlayerLogin(String loginType, String openid, int level, int zoneId, int roleId, boolean isGs) {


    }

    @Override
    public void onPlayerLevelUp(int level) {
    }


    @Override
    public void onPlayerLogout() {

    }

    @Override
    public void onLogEvent(int subType, JSONObject eventContent) {

    }

    /**
     * Returns an empty array, so a provider that does not override this asks for no runtime
     * permissions.
     */
    @Override
    public String[] getRequiredPermissions() {

        return new String[0];
    }

    /**
     * Same default as getRequiredPermissions: no optional permissions unless a subclass overrides
     * it.
     */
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

    }

    @Override
    public void onAntiAddict() {

    }

    @Override
    public void onAntiAddictCountDown() {

    }

    @Override
    public void onFcmFinished() {

    }

    @Override
    public void onAccountRequestFinished() {

    }

    @Override
    public void onDeviceActive() {

    }

    @Override
    public void onRegistration() {

    }

    @Override
    public void onCreateRole(String roleId, int zoneId, String roleName) {

    }

    @Override
    public void onReportOnlineTime(int reportedOnlineTime) {

    }

    @Override
    public void onBindAccount(String openid, boolean quiet) {

    }

    @Override
    public void onGuideFinish() {

    }

    /**
     * Does nothing by default; a provider that requests permissions must override this to see the
     * grant results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onOrderStatusChanged(FNOrderResult fnOrderresult) {

    }

    /**
     * doLogin, doPay and exit are empty hooks like the event callbacks: the base class runs no
     * login, payment or exit flow of its own.
     */
    @Override
    public void doLogin(int loginType) {

    }

    @Override
    public void doPay(int payType) {

    }

    @Override
    public void exit(FNUserinfo userinfo) {

    }

    @Override
    public void onOrder(FNOrderResult fnOrderresult) {

    }

    @Override
    public void onSettle(FNOrderResult fnOrderresult) {

    }

    @Override
    public void onPayFail(FNOrderResult fnOrderresult) {

    }

    @Override
    public void onPayCanceled(FNOrderResult fnOrderresult) {

    }

    @Override
    public void toCs(int accessPage) {

    }

    @Override
    public void toForum() {

    }

    @Override
    public void onPrivacyAuthorization(boolean isAuthorized) {

    }

    @Override
    public void onFetchInsertionGameInfo(int gameType) {

    }

    @Override
    public void onFloatsRoundViewItemClick(int position) {

    }

    @Override
    public void onFoldFloatsRoundView(int position) {

    }

    @Override
    public void onVersionCheckUpdate() {

    }

}
