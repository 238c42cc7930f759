package com.sec.android.sCloudRelayData;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
