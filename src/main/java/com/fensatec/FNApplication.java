package com.fensatec;

import android.app.Application;

/**
 * The game names this class as its Application in the manifest; it starts the SDK.
 */
public class FNApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FNContext.getInstance().onLifecycleApplicationCreate(this);
    }
}
