package com.syrador.cardgame;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
