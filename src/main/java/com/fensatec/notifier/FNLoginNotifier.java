package com.fensatec.notifier;

/**
 * 登录结果通知者
 *
 */

public interface FNLoginNotifier {


    /**
     * 登录状态返回
     * @param userinfo 登录状态实体
     */
    void onSuccess(FNLoginUserinfo userinfo);


    /**
     * Cancellation is reported here, apart from onFailed.
     */
    void onCancel();

    /**
     * 登录失败
     * @param errorCode 状态码
     * @param info 状态回调信息
     */
    void onFailed(String errorCode, String info);
}
