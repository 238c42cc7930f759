/*
 * Central constants for the relay: Intent extra keys, status and command codes, action names,
 * endpoint paths and base URLs. The static auth URL is chosen once at class load from
 * DataRelaySetup.STAGING, and a static block fills the baseURL list. The status codes in
 * RELAY_STATUS_CODE are what sCloudRemoteService puts into AuthInformation.status.
 */
package com.sec.android.sCloudRelayData.common;

import java.util.ArrayList;

public class RelayConstants {

    /**
     * Intent extra keys; sCloudRemoteService uses all four when it builds its CLOUD_PREPARE
     * request.
     */
    public static final String TRIGGER = "trigger";
    public static final String CTID = "ctid";
    public static final String RESULT = "result";
    public static final String COMMAND = "command";

    public static final int MAX_RETRY_COUNT = 2;
    public static final long MAX_TIME_OUT = 15000;
    public static final String EXPIRED_TOKEN = "OOPSUID";

    private static final String AUTH_STATIC_URL_STG = "https://stg.cloud-relay.example";
    private static final String AUTH_STATIC_URL_P = "https://auth.cloud-relay.example";
    /**
     * Evaluated at class initialisation; with STAGING false, this holds the production address.
     */
    public static final String AUTH_STATIC_URL = DataRelaySetup.STAGING ? AUTH_STATIC_URL_STG
            : AUTH_STATIC_URL_P;
    public static final String APPID = "YOUR_APP_ID";

    /**
     * Fixed ten-character identifiers, one per constant name.
     */
    public interface CID {
        public static final String BACKUP_RESTORE = "E2PW6NSgIO";
        public static final String SBROWSER_TAB = "P56GWW8N4r";
        public static final String SBROWSER_SCRAP = "QUVql3tKM8";
        public static final String CALENDAR = "8kLTKS0V1y";
        public static final String CONTACT = "KEqLhXhtEP";
        public static final String MEMO = "LzftMiEuh2";
        public static final String BOOKMARK = "4OuNBe4y9z";
        public static final String SNOTE = "a1QGNqwu27";
        public static final String SNOTE3 = "PM3HWwUYhP";
        public static final String SMEMO = "X08g96bD1C";
    }

    /**
     * Status codes reported to clients: 0 means success, the 1000s cover account and push steps,
     * the 2000s cover missing values, and 3001 means a failed cloud prepare.
     */
    public interface RELAY_STATUS_CODE {
        public static final int AUTH_SUCCEEDED = 0;
        /**
         * Prefixes for the CLOUD_PREPARE result extra; AUTH_FAILED_MSG is followed by the numeric
         * code, giving for example "e2004".
         */
        public static final String AUTH_SUCCEEDED_MSG = "r";
        public static final String AUTH_FAILED_MSG = "e";
        public static final int PROCESS_TIMEOUT = 1;
        public static final int PREPARE_FAILED = 2;

        // Authentication Failures
        public static final int PUSHREG_FAILED = 1001;
        public static final int PUSHDEREG_FAILED = 1002;
        public static final int PUSH_BIND_FAILED = 1003;
        public static final int ACCESS_TOKEN_CANCELLED = 1003;
        public static final int ACCESS_TOKEN_FAILED = 1004;
        public static final int ACCESS_TOKEN_NETWORK_ERROR = 1005;
        public static final int FAILED_ACTIVATION = 1005;

        public static final int USERID_FAILED = 2001;
        public static final int BASEURL_FAILED = 2002;
        public static final int REGID_FAILED = 2003;
        public static final int TOKEN_FAILED = 2004;

        // System Failure - cloud prepare failure
        public static final int CLOUD_PREPARE_FAILED = 3001;

        // Common Error Codes
        public static final int HTTP_NETWORK_RESPONSE = 400;
        public static final int HTTP_REQUEST_GET_ERROR = 401;
        public static final int HTTP_REQUEST_POST_ERROR = 402;
    }

    /**
     * Numbered independently of RELAY_STATUS_CODE: ACCESS_TOKEN_FAILED is 1 here but 1004 there,
     * so codes from the two groups must not be compared directly.
     */
    public interface TOKEN_INFO {
        public static final int ACCESS_TOKEN_CANCELLED = 0;
        public static final int ACCESS_TOKEN_FAILED = 1;
        public static final int ACCESS_TOKEN_NETWORK_ERROR = 3;
        public static final int ACCESS_TOKEN_NOT_RECEIVED = 100;
        public static final int ACCESS_TOKEN_RECEIVED = -1;
        public static final int FAILED_ACTIVATION = 13;
        public static final String KEY_BG_RESULT = "bg_result";
    }

    /**
     * Intent action names, some in a system or other package's dotted form and others plain names
     * such as REGISTER_MUM_HANDLER.
     */
    public interface Intents {
        public static final String PUSH_INTENT = "YOUR_APP_ID";

        // account related - sign-in, sign-out, token Received/Failed
        public static final String SIGN_IN_COMPLETED = "android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED";
        public static final String SIGN_OUT_COMPLETE = "android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED";

        public static final String RECEIVE_ACCESS_TOKEN = "com.msc.action.samsungaccount.response.BackGroundSignin";
        public static final String REQUEST_ACCESS_TOKEN = "com.msc.action.samsungaccount.request.BackGroundSignin";
        public static final String REGISTRATION_RESULT = "com.sec.spp.RegistrationChangedAction";
        public static final String REGISTER_MUM_HANDLER = "REGISTER_MUM_HANDLER";

        public static final String MUM_USER_SWITCHED = "android.intent.action.USER_SWITCHED";
        public static final String MUM_USER_STOPPED = "android.intent.action.USER_STOPPED";

        public static final String SPP_ACK_RESULT = "com.sec.spp.NotificationAckResultAction";
        public static final String NOTIFY_ACK_SPP = "NOTIFY_ACK_SPP";
    }

    /**
     * Values for the COMMAND extra, each distinct from 0 to 10; sCloudRemoteService sends
     * CLOUD_PREPARE (8).
     */
    public interface Commands {
        public static final int REQUEST_TOKEN = 0;
        public static final int IS_VALID = 1;
        public static final int REGIST_SPP = 2;
        public static final int DEREGIST_SPP = 3;
        public static final int SYNC_PUSH = 4;
        public static final int ACTIVATE = 5;
        public static final int REQUEST_USER_INFO = 6;
        public static final int GET_AUTH_INFO = 7;
        public static final int CLOUD_PREPARE = 8;
        public static final int NOTIFY_ACK_SPP = 9;
        public static final int DEACTIVATE = 10;
    }

    /**
     * Push registration outcomes 0 to 4, with -1 for an unknown result.
     */
    public interface PUSH_RESULT {
        public static final int PUSH_REGISTRATION_SUCCESS = 0;
        public static final int PUSH_REGISTRATION_FAIL = 1;
        public static final int PUSH_DEREGISTRATION_SUCCESS = 2;
        public static final int PUSH_DEREGISTRATION_FAIL = 3;
        public static final int PUSH_IGNORED = 4;
        public static final int PUSH_UNKNOWN = -1;
    }

    /**
     * Key names matching the AuthInformation user id, reg id, base URLs and access token, plus a
     * device id.
     */
    public interface Key {
        public static final String USER_ID = "user_id";
        public static final String REG_ID = "reg_id";
        public static final String BASE_URL = "base_url";
        public static final String BASE_URL2 = "base_url2";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String DEVICEID = "did";
    }

    /**
     * Relative endpoint paths, each starting with a slash.
     */
    public interface API {
        public static final String ACTIVATE = "/service/activate";
        public static final String DEACTIVATE = "/service/deactivate";
        public static final String VALIDATION = "/auth/oauth2/isvalidtoken";
        public static final String GET_USER_INFO = "/auth/oauth2/getuserinfo";
        public static final String CLOUD_PREPARE = "/cloud/prepare";
    }

    /**
     * Public, mutable and shared by every caller: the static block below adds two entries at class
     * load, and any code may add or remove entries afterwards.
     */
    public static ArrayList<String> baseURL = new ArrayList<String>();

    static {
        baseURL.add("https://eu.cloud-relay.example");
        baseURL.add("https://eu1.cloud-relay.example");
    }
}
