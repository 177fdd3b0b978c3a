package com.garrovo.utils.fileorganizerfree;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garrovo.utils.fileorganizerfree";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.56";
  public static final int VERSION_CODE = 56;
}
