package com.galrador.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
