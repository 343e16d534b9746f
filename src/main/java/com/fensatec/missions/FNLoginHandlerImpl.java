/*
 * Turns a login result into a broadcast: code 0 signals success, and any other code goes out as a
 * string together with the info.
 */
package com.fensatec.missions;

import com.fensatec.notifier.FNNotiBroadcast;

/**
 * 登录结果处理
 */

public class FNLoginHandlerImpl implements FNLoginHandler {


    @Override
    public void onLoginResult(int ret, String info) {
        if (ret == 0){
            FNNotiBroadcast.onLoginSucc();
        } else {
            FNNotiBroadcast.onLoginFail(ret+"", info);
        }
    }
}
