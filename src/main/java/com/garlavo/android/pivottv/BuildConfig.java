package com.garlavo.android.pivottv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garlavo.android.pivottv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defalutBuild";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "6.0303";
}
