package com.selravik.goldenstb;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
