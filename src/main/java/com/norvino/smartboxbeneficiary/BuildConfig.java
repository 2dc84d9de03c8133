package com.norvino.smartboxbeneficiary;

/**
 * Stands in for the class the Android build generates; only the fields the code reads.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";

    private BuildConfig() {
    }
}
