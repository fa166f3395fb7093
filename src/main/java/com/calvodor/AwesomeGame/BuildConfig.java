package com.calvodor.AwesomeGame;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
