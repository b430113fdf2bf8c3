package com.lorderex.app3856ei;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quotex.quotextrading";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "quotex";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "4";
}
