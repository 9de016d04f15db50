package dev.zaldavel.edgepanel.navigation.pro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
