package com.fensatec.logger;

import android.util.Log;

/**
 * Writes to logcat at the priority matching the FNLogger level; FETAL goes out as ASSERT.
 */
public class FNLogcatOutput implements IFNLoggerOutput {

    @Override
    public void log(int level, String tag, String msg, Throwable t) {
        int priority;
        switch (level) {
            case IFNLogger.VERBOSE: priority = Log.VERBOSE; break;
            case IFNLogger.DEBUG: priority = Log.DEBUG; break;
            case IFNLogger.INFO: priority = Log.INFO; break;
            case IFNLogger.WARN: priority = Log.WARN; break;
            case IFNLogger.ERROR: priority = Log.ERROR; break;
            default: priority = Log.ASSERT; break;
        }
        Log.println(priority, tag, t == null ? msg : msg + "\n" + Log.getStackTraceString(t));
    }
}
