package com.syvovio.mmp.castsource;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.syvovio.mmp.castsource";
  public static final String BUILD_TYPE = "debug";
  public static final String BUILD_TIME = "20260424_112830";
  public static final String BUILD_GIT_INFO = "master_c4c36d355f438a3e6524f1fac23b989eba93994b";
}
