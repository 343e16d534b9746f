/*
 * Stand-in for the phone maker's identifier service SDK (MSA), which no registry here serves.
 * It answers like a phone that supports the ids: the delay code, then OnSupport with ids made
 * once for this stand-in device. See README, "Stand-ins".
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    /** The ids arrive through the listener. */
    public static final int INIT_ERROR_RESULT_DELAY = 1008614;

    private static final String OAID = UUID.randomUUID().toString();
    private static final String VAID = UUID.randomUUID().toString();
    private static final String AAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return OAID;
            }

            @Override
            public String getVAID() {
                return VAID;
            }

            @Override
            public String getAAID() {
                return AAID;
            }
        });
        return INIT_ERROR_RESULT_DELAY;
    }
}
