package com.transsion.palmsdk;

public final class BuildConfig {
    /**
     * @Description is debug
     */
    public static final boolean DEBUG = false;

    /**
     * @Description sdk version
     */
    public static final String SDK_VERSION = "1.0.0.3";
    /**
     * @Description build type
     */
    public static final String BUILD_TYPE = "release";

    /**
     * @Description library package name
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.transsion.palmsdk";
}
