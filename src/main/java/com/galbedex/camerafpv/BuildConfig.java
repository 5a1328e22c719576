package com.galbedex.camerafpv;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galbedex.camerafpv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Camerafpv";
  public static final int VERSION_CODE = 67;
  public static final String VERSION_NAME = "3.1.10";
}
