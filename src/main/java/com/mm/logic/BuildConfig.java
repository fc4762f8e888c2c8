package com.mm.logic;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.mm.logic";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String RANDOM_STR = "76-51-23-100-6-44-44-38-56-71-91-56-102-126-5-84";
}
