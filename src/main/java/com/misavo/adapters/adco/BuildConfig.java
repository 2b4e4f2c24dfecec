package com.misavo.adapters.adco;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.misavo.adapters.adco";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.4.2";
  @Deprecated
  public static final String PACKAGE_NAME = "com.misavo.adapters.adco";
}
