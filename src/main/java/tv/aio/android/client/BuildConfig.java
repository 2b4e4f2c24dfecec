package tv.aio.android.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.yiptv.android.client2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yip";
  public static final int VERSION_CODE = 1439995906;
  public static final String VERSION_NAME = "1.23.3";
  // Fields from build type: release
  public static final boolean CRASHLYTICS_ENABLED = true;
}
