package com.netease.mobidroid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.netease.mobidroid";
  public static final String BUILD_TYPE = "release";
  public static final String ENVIRONMENT = "Prod";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "2.2.7_jar-SNAPSHOT";
  public static final String HOST = "analytics.example";
}
