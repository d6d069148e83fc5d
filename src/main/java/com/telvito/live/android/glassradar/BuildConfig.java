package com.telvito.live.android.glassradar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
