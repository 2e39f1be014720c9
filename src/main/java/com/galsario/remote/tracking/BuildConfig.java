package com.galsario.remote.tracking;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galsario.remote.tracking";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "22.5.8";
}
