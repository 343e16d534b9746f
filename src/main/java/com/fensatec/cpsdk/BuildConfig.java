package com.fensatec.cpsdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.fensatec.cpsdk";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 10000;
    public static final String VERSION_NAME = "1.0.0";
    public static final String FN_API_CGI = "https://api.example/box";
    public static final boolean FN_SDK_DEBUG = false;
    public static final String FN_SDK_VERSION = "1.0.0";
}
