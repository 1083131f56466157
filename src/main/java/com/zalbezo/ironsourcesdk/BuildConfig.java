package com.zalbezo.ironsourcesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  // Field from default config.
  public static final String LIBRARY_PACKAGE_NAME = "com.zalbezo.ironsourcesdk";

  // Fields from build type: debug
  public static final String BUILD_TYPE = "debug";
}
