package com.albelix.factorgym;

/** The build's constants. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.albelix.factorgym";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = true;
}
