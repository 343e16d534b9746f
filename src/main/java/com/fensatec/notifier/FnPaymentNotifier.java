package com.fensatec.notifier;

import com.fensatec.pay.FNOrderResult;

/**
 * 中台支付结果回调
 *
 */

public interface FnPaymentNotifier {


    /**
     * 支付成功时通知游戏
     * @param result 支付信息实体
     */
    void onSuccess(FNOrderResult result);

    /**
     * 支付取消时通知游戏
     */
    void onCancel();

    /**
     * 支付失败时通知游戏
     * @param result 支付信息实体
     */
    void onFailed(FNOrderResult result , String text);
}
