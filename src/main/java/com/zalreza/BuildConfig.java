package com.zalreza;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
