package com.mireto.qimofang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mireto.qimofang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "channelxiaomi";
  public static final int VERSION_CODE = 10228178;
  public static final String VERSION_NAME = "1.0.228178";
}
