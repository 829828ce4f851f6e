package com.fenlenia.lsplat.bemaxhs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bn.pinview";
  public static final String BUILD_TYPE = "google";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "V1.0.2_221024";

  public static final boolean needIotMoudle = false;

}
