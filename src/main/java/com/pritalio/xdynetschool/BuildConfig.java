package com.pritalio.xdynetschool;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.claLink.xdy";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2023111001;
  public static final String VERSION_NAME = "1.2.0";
}
