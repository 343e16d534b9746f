/*
 * Contract each plugin implements: Android lifecycle hooks, permission lists, player and account
 * events, anti-addiction notices, order and payment outcomes, and action requests such as login,
 * pay, exit, customer service and forum. FNSdk calls FNLifecycleBroadcast methods with the same
 * names and arguments: doLogin with 0, 1, 2 or 5, doPay with 0 or 5, onPlayerLogin, onCreateRole,
 * onPlayerLevelUp, onGuideFinish, toCs and toForum. In onPlayerLogin, loginType arrives as a
 * String because FNSdk converts its numeric login type before the call. IAnalysisProvider extends
 * this contract with event and video-ad reporting.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Intent;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

/**
 * 接口定义
 *
 */
public interface IFNPlugin {

    /// 已经进入Application的OnCreate
    void onLifecycleApplicationCreate();

    /// 开始应用
    void onLifecycleActivityCreate();

    /// 开始主Activity
    void onLifecycleMainActivityCreate(Activity activity);

    /**
     * Takes the Intent given to an activity's onNewIntent.
     */
    void onLifecycleActivityNewIntent(Intent intent);

    /// 生命周期 start
    void onLifecycleActivityStart();
    /**
     * Restart hook, alongside start, resume, pause and stop.
     */
    void onLifecycleActivityRestart();
    /// 生命周期 resume
    void onLifecycleActivityResume();
    /// 生命周期 pause
    void onLifecycleActivityPause();
    /// 生命周期 stop
    void onLifecycleActivityStop();
    /// 生命周期 destroy
    void onLifecycleLaunchActivityDestroy();

    /**
     * Takes the request code, result code and data of an activity result.
     */
    void onLifecycleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 需要的权限
     * @return 必须权限数组
     */
    String[] getRequiredPermissions();

    /**
     * 需要的权限
     * @return 非必须权限数组
     */
    String[] getOptionalPermissions();

    /**
     * 已经加载完毕
     */
    void onLoadingComplete();

    /**
     * 玩家注册
     */
    void onPlayerRegister(String uid,String serverId);

    /**
     * 玩家登录
     *
     */
    void onPlayerLogin(String loginType,String uid, int level, int zoneId, int roleId,boolean isGs);

    /**
     * 玩家等级发生更新
     *
     * @param level int
     * @brief 玩家等级发生变化
     */
    void onPlayerLevelUp(int level);

    /**
     * 注销
     */
    void onPlayerLogout();

    /**
     * FCM防沉迷 封号
     */
    void onAntiAddictBan();

    /**
     * FCM防沉迷 开始在线疲劳的实时在线时长通知
     */
    void onAntiAddict();

    /**
     * FCM防沉迷 开始在线疲劳的倒计时通知
     */
    void onAntiAddictCountDown();

    /**
     * FCM防沉迷结果 就绪
     */
    void onFcmFinished();

    /**
     * 账号请求 就绪
     */
    void onAccountRequestFinished();

    /**
     * 设备激活
     */
    void onDeviceActive();

    /**
     * 注册
     */
    void onRegistration();

    /**
     * 玩家创角
     */
    void onCreateRole(String roleId,int zoneId,String roleName);

    /**
     * 上报在线时长
     */
    void onReportOnlineTime(int onLineTime);

    /**
     * 创建订单
     */
    void onOrder(FNOrderResult orderResult);

    /**
     * 支付成功
     */
    void onSettle(FNOrderResult orderResult);

    /**
     * 支付失败
     */
    void onPayFail(FNOrderResult orderResult);

    /**
     * 支付取消
     */
    void onPayCanceled(FNOrderResult orderResult);

    /**
     * 绑定账号
     */
    void onBindAccount(String serverId,boolean success);

    /**
     * 步骤引导
     */
    void onGuideFinish();

    /**
     * 权限回调
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * 充值订单状态变化
     */
    void onOrderStatusChanged(FNOrderResult orderResult);

    /**
     * 登录
     */
    void doLogin(int loginType);

    /**
     * 充值
     */
    void doPay(int payType);

    /**
     * 退出
     */
    void exit(FNUserinfo userinfo);

    /**
     * 客服入口
     */
    void toCs(int type);

    /**
     * 论坛入口
     */
    void toForum();

    /**
     * 隐私协议
     */
    void onPrivacyAuthorization(boolean isAgree);

    /**
     * 获取插屏游戏数据
     */
    void onFetchInsertionGameInfo(int gameType);

    /**
     * 点击抽屉里的游戏
     */
    void onFloatsRoundViewItemClick(int position);

    /**
     * Takes a drawer position, like onFloatsRoundViewItemClick.
     */
    void onFoldFloatsRoundView(int position);

    void onVersionCheckUpdate();

}
