package com.ixlaren.block.smash.journey;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixlaren.block.smash.journey";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.8.6";
  public static final int VERSION_CODE = 186;
}
