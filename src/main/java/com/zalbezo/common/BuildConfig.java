package com.zalbezo.common;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.zalbezo.common";
  public static final String BUILD_TYPE = "debug";
}
