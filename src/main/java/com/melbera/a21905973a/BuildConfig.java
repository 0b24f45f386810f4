package com.melbera.a21905973a;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
