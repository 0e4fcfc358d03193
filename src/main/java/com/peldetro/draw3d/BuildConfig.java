package com.peldetro.draw3d;

/**
 * Written once: the build makes no BuildConfig of its own.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.peldetro.draw3d";
}
