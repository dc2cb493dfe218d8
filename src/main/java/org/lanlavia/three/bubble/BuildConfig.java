package org.lanlavia.three.bubble;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "org.lanlavia.three.vegetable";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googlenew";
    public static final int VERSION_CODE = 1129;
    public static final String VERSION_NAME = "1.28.1";
}
