package com.sollanix.HistoryClean;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
