package com.fenrivia.cable;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvitec.cable202111";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Phone";
  public static final int VERSION_CODE = 219;
  public static final String VERSION_NAME = "2.1.9";
}
