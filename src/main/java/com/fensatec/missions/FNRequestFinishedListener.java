package com.fensatec.missions;

/**
 * Told whether the account request and the handling of its answer succeeded.
 */
public interface FNRequestFinishedListener {
    void onRequestFinished(boolean isSuccess);
}
