package com.q8;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ids.fuelstations.example";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Ids";
  public static final int VERSION_CODE = 171;
  public static final String VERSION_NAME = "1.71-20240814113910";
  public static final int buildType = 3;
}
