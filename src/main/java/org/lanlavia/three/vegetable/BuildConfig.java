package org.lanlavia.three.vegetable;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
