/*
 * Compile-time switches; STAGING picks RelayConstants' static auth URL.
 */
package com.sec.android.sCloudRelayData.common;

public class DataRelaySetup {

    // deployment scope settings
    public static final boolean STAGING = false;
    public static final boolean ENCRYPTION = true;
}
