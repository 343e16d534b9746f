package com.fensatec.logger;

/**
 * Where FNLogger's messages go; level is one of IFNLogger's levels and t may be null.
 */
public interface IFNLoggerOutput {
    void log(int level, String tag, String msg, Throwable t);
}
