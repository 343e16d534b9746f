/*
 * Declares the logging contract: chainable setters for sub-tag, on/off and threshold, and three
 * overloads per level that take a message, a throwable or both.
 */
package com.fensatec.logger;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 日志接口
 */

public interface IFNLogger {

    @IntDef({NONE, VERBOSE, DEBUG, INFO, WARN, ERROR, FETAL})
    @Retention(RetentionPolicy.SOURCE)
    @interface LogLevel{ }

    /**
     * Levels rise by one from NONE (0) to FETAL (6). FNLogger passes a message when its level is
     * >= the threshold, so a higher threshold lets fewer levels through.
     */
    int NONE = 0;           // 0
    int VERBOSE = NONE + 1; // 1
    int DEBUG = VERBOSE + 1;// 2
    int INFO = DEBUG + 1;   // 3
    int WARN = INFO + 1;    // 4
    int ERROR = WARN + 1;   // 5
    int FETAL = ERROR + 1;  // 6





    IFNLogger subTag(String subTag);
    IFNLogger enabled(boolean isEnabled);
    IFNLogger level(@LogLevel int logLevel);


    void fetal(String msg, Throwable t);
    void fetal(String msg);
    void fetal(Throwable t);

    void error(String msg, Throwable t);
    void error(String msg);
    void error(Throwable t);

    void warn(String msg, Throwable t);
    void warn(String msg);
    void warn(Throwable t);

    void info(String msg, Throwable t);
    void info(String msg);
    void info(Throwable t);

    void debug(String msg, Throwable t);
    void debug(String msg);
    void debug(Throwable t);

    void verbose(String msg, Throwable t);
    void verbose(String msg);
    void verbose(Throwable t);
}
