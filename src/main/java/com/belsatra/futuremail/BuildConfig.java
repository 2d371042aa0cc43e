package com.belsatra.futuremail;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.belsatra.futuremail";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "3.5";
  public static final boolean LOG_DEBUG = false;
  public static final int targetSdkVersion = 26;
}
