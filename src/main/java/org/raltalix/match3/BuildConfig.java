package org.raltalix.match3;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
