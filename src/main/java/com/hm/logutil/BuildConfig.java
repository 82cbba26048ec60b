package com.hm.logutil;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.hm.logutil";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2023-12-01 15:40:26";
}
