/*
 * Fixed client name and version string, exposed as constants.
 */
package com.sec.android.sCloudRelayData.common;

public class DataRelayVersion {

    public static final String CLIENT_NAME = "DataRelay";
    public static final String CURRENT_VERSION = "3.03.006";
}
