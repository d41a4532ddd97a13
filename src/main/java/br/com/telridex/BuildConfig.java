package br.com.telridex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.isyndic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "isyndic";
  public static final int VERSION_CODE = 3029;
  public static final String VERSION_NAME = "1.0.3.29";
}
