package com.minovel.bitpark;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.minovel.bitpark";
  public static final String LIBRARY_PACKAGE_NAME = "com.minovel.bitpark";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "20.1.25.2";
  public static final boolean needIotMoudle = false;
}
