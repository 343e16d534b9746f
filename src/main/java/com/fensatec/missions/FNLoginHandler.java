package com.fensatec.missions;

/**
 * Result of a login or verify-code request: 0 on success, otherwise an error code.
 */
public interface FNLoginHandler {
    void onLoginResult(int ret, String info);
}
