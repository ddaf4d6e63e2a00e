package com.velrono.taoquanla;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velrono.taoquanla";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
  public static final String ONLINE_SERVER_URL = "http://api.app.example:8083/";
  public static final String H5_URL = "http://api.app.example:8085";
  public static final boolean LOG_DEBUG = false;
}
