/*
 * Holds the custom messages permission name as a compile-time string constant.
 */
package com.sec.android.sCloudRelayData;

public final class Manifest {
    public static final class permission {
        public static final String messages="com.sec.sCloudDataSync.messages";
    }
}
