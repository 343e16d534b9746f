package com.fensatec;

import org.json.JSONObject;

/**
 * 简单异步回调接口
 *
 */
public interface IFNHandler {
    /**
     * 成功回调
     *
     * @param json
     */
    void onSuccess(JSONObject json);

    /**
     * 失败
     *
     * @param json
     */
    void onFail(int code,String msg, JSONObject json);

}
