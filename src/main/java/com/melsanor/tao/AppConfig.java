/*
 * Compile-time constants for this build: application id, release build type, flavor, version code
 * 3 and version name 1.2, with debugging off.
 */
package com.melsanor.tao;

public final class AppConfig {
  public static final String APPLICATION_ID = "com.melsanor.tao";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "teng_xun";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
  public static final boolean DEBUG = false;
}
