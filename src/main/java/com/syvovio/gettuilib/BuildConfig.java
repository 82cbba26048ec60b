package com.syvovio.gettuilib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.syvovio.gettuilib";
  public static final String BUILD_TYPE = "release";
  public static final String COMMIT_ID = "bac2e6a6";
}
