package com.fensatec;

/**
 * 简单异步回调接口
 *
 */

public interface IFNCallBackHandler {
    /**
     * 成功
     */
    void onSuccess(String msg);

    /**
     * 失败
     */
    void onFail(String args);

}
