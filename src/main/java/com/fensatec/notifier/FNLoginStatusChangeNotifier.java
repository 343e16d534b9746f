/*
 * Callbacks that tell the game when the user logs out or switches account, or when the SDK exits.
 */
package com.fensatec.notifier;

/**
 * 登录状态改变通知者
 *
 */

public interface FNLoginStatusChangeNotifier  {

    /**
     * 当登出时通知游戏
     */
    void onLogout(FNLoginUserinfo userinfo);

    /**
     * 当退出SDK时通知游戏
     * */
    void onExit();

    void onSwitchAccount(FNLoginUserinfo userinfo);
}
