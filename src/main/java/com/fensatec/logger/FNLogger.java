/*
 * Builds tagged loggers that pass each accepted message to a shared static list of outputs.
 * getLogger returns a new instance whose subTag, enabled and level settings affect only that
 * instance. Every level method ends in log, which filters the message and then hands it to every
 * output.
 */
package com.fensatec.logger;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 日志实现
 *
 */

public class FNLogger implements IFNLogger {

    /**
     * A null argument gives an empty tag, a Class gives its simple name and a String is used as
     * is. Any other object gives its class's simple name, e.g. an FNOrderResult instance yields
     * "FNOrderResult".
     */
    public static @NonNull IFNLogger getLogger(@Nullable Object obj){
        String tag;

        if(obj == null){
            tag = "";
        }else if( obj instanceof  Class){
            tag = ((Class)obj).getSimpleName();
        }else if( obj instanceof String){
            tag = (String) obj;
        }else{
            tag = obj.getClass().getSimpleName();
        }

        return new FNLogger(tag);
    }

    /**
     * Every logger shares this list. It is synchronized so outputs can be added from any thread,
     * and it starts with an FNLogcatOutput.
     */
    private static List<IFNLoggerOutput> smOutputList = Collections.synchronizedList(new ArrayList<IFNLoggerOutput>());

    static {
        smOutputList.add(new FNLogcatOutput());
    }



    private static final String STATIC_PREFIX = "[FN]";



    /**
     * A null output, or one already present by equals, is ignored, so no output is registered
     * twice.
     */
    public static void addOutput(IFNLoggerOutput output){
        if(output != null && !smOutputList.contains(output)){
            smOutputList.add(output);
        }
    }

    private String mTag = "";
    private String mSubTag = "";

    private boolean mIsEnabled = true;

    @LogLevel
    private int mLevel = INFO;

    private FNLogger(String tag){
        if(tag != null) mTag = tag;
    }

    /**
     * This mutates the instance and returns it, so the sub-tag stays on every later message from
     * this logger; null clears it.
     */
    @Override
    public IFNLogger subTag(String subTag) {
        if(subTag != null){
            mSubTag = subTag;
        }else{
            mSubTag = "";
        }

        return this;
    }

    @Override
    public IFNLogger enabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
        return this;
    }

    @Override
    public IFNLogger level(@LogLevel int logLevel) {
        mLevel = logLevel;
        return this;
    }

    @Override
    public void fetal(String msg, Throwable t) {
        log(FETAL, mTag, msg, t);
    }

    @Override
    public void fetal(String msg) {
        fetal(msg, null);
    }

    @Override
    public void fetal(Throwable t) {
        // The Throwable-only overloads use the throwable's message as text; a null throwable gives
        // an empty message.
        fetal(t != null ? t.getMessage() : "", t);
    }

    @Override
    public void error(String msg, Throwable t) {
        log(ERROR, mTag, msg, t);
    }

    @Override
    public void error(String msg) {
        error(msg, null);
    }

    @Override
    public void error(Throwable t) {
        error(t != null ? t.getMessage() : "", t);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log(WARN, mTag, msg, t);
    }

    @Override
    public void warn(String msg) {
        warn(msg, null);
    }

    @Override
    public void warn(Throwable t) {
        warn(t != null ? t.getMessage() : "", t);
    }

    @Override
    public void info(String msg, Throwable t) {
        log(INFO, mTag, msg, t);
    }

    @Override
    public void info(String msg) {
        info(msg, null);
    }

    @Override
    public void info(Throwable t) {
        info(t != null ? t.getMessage() : "", t);
    }

    @Override
    public void debug(String msg, Throwable t) {
        log(DEBUG, mTag, msg, t);
    }

    @Override
    public void debug(String msg) {
        debug(msg, null);
    }

    @Override
    public void debug(Throwable t) {
        debug(t != null ? t.getMessage() : "", t);
    }

    @Override
    public void verbose(String msg, Throwable t) {
        log(VERBOSE, mTag, msg, t);
    }

    @Override
    public void verbose(String msg) {
        verbose(msg, null);
    }

    @Override
    public void verbose(Throwable t) {
        verbose(t != null ? t.getMessage() : "", t);
    }



    private void log(@LogLevel final int level, final String tag, final String msg, final Throwable t){
        // With the default INFO (3) threshold, DEBUG (2) and VERBOSE (1) messages are dropped
        // while WARN (4) and higher pass.
        if(mIsEnabled && level >= mLevel){

            // Copied under the list's lock, so an output added meanwhile cannot break the loop.
            Iterator<IFNLoggerOutput> it = Arrays.asList(smOutputList.toArray(new IFNLoggerOutput[0])).iterator();
            // The tag takes the form [FN][tag], plus [subTag] when one is set, e.g.
            // "[FN][Pay][order]".
            StringBuilder theTag = new StringBuilder(STATIC_PREFIX).append("[").append(tag).append("]");

            if(!TextUtils.isEmpty(mSubTag)){
                theTag.append("[").append(mSubTag).append("]");
            }

            String outTag = theTag.toString();



            while (it.hasNext()){

                IFNLoggerOutput output = it.next();
                // Each output's failure is caught and printed, so one failing output does not stop
                // the others from receiving the message.
                try {
                    if(output != null) output.log(level, outTag, msg, t);
                } catch (Throwable error) {

                    error.printStackTrace();

                }
            }
        }
    }
}
