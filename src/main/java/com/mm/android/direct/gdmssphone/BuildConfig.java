package com.mm.android.direct.gdmssphone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mm.android.direct.g_CMOB_XU";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Plus";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "3.2.0";
}
