package com.ixdatix.culturebd;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixdatix.culturebd";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.47";
  public static final int VERSION_CODE = 32;
}
