/*
 * Collects device and network identifiers, turns broadcast intents into result strings for the
 * push client, and calls a relay server over HTTP to register the device, fetch a user id and pick
 * regional server addresses. Network calls and monitors run on threads started by the attempt
 * methods. Each one posts its outcome to the caller's Handler, which passes it to
 * PushClient.onNetworkResult or PushClient.onDeathNotice, instead of returning data directly.
 * State is shared through static fields here and in PushClient and PushReceiver: getUserInfo
 * rewrites BASE_URL and NEW_BASE_URL and sets PushClient.mNew_URL, and PushRegister reads them
 * afterwards. The string "nothing" marks an unset or failed value throughout.
 */
package com.sec.android.sCloudRelayData;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sec.android.sCloudRelayData.Cryption.Sequencer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
* This is the Utility library for PushClient.
*/


public class PushClientUtil {
	private static final String TAG = "SCloud_PushClientUtil";
	private static final boolean debug = false;
	/**
	 * Delay before PushMonitor checks activity: 60 × 60000 ms = 3,600,000 ms, one hour.
	 */
	private static final int PushTimeDelay = 60 * 60000;
	/**
	 * DeathMonitor waits 40,000 ms after it starts before it inspects the PushClient flags.
	 */
	private static final int DeathMonitorTimeout = 40 * 1000;
	/**
	 * Pause used by delayExec before it posts its command: 2000 ms.
	 */
	private static final int mDelayTime = 2 * 1000;
	private static final boolean mpServerEnable = true;
	/**
	 * Request codes passed to PushClient.onNetworkResult so the result can be matched to its call:
	 * 0 is registration, 1 is user id and 2 is user info (regional address selection).
	 */
	public static final int REQ_REG = 0;
	public static final int REQ_UID = REQ_REG + 1;
	public static final int REQ_USRSEL = REQ_UID + 1;
	public static final int REGISTRATION_TIMEOUT_MS = 30 * 1000;
	/**
	 * Selects the entry of BASE_URL and NEW_BASE_URL and the auth host to use: true picks index 0
	 * and AUTH_STATIC_URL_P, false picks index 1 and AUTH_STATIC_URL_S. It is public and mutable,
	 * so other classes can switch it between attempts.
	 */
	public static boolean primaryServer = true;
	public static final String US_STATIC_URL = "https://us.relay.example";
	public static final String EU_STATIC_URL = "https://eu.relay.example";
	public static final String ASIA_STATIC_URL = "https://jp.relay.example";
	public static final String STATIC_URL2 = "http://staging-b.relay.example";
/*
 * List of Relayserver(EU 1 & EU 2) domain
 */
	public static ArrayList<String> BASE_URL = new ArrayList<String>();
	static {
		// Index 0 is the primary relay and index 1 the secondary; PushRegister reads exactly these
		// two indexes, and getUserInfo replaces the contents with two addresses chosen from the
		// server's answer.
		BASE_URL.add(EU_STATIC_URL);
		BASE_URL.add("https://eu1.relay.example");
	}

	public static final String STATIC_URL = "https://staging-a.relay.example";
	public static final String AUTH_STATIC_URL_P = "https://auth.relay.example";
	public static final String AUTH_STATIC_URL_S = "https://auth1.relay.example";
	/**
	 * Filled only by getUserInfo, with the same two addresses it writes to BASE_URL. PushRegister
	 * uses it only while PushClient.mNew_URL is true and checks its size first, because it starts
	 * empty.
	 */
	public static ArrayList<String> NEW_BASE_URL = new ArrayList<String>();
	/**
	 * GETUID and ACTIVATOR are built from STATIC_URL when the class loads; in this class only
	 * getUserID reads GETUID.
	 */
	private static final String GETUID = STATIC_URL + "/auth/oauth2/getuid?access_token=";
	private static final String ACTIVATOR = STATIC_URL + "/service/activate?access_token=";
	/**
	 * The HTTP settings and connection manager are static, so the mHttpClient of every
	 * PushClientUtil instance draws from one connection pool. The thread-safe manager lets the
	 * threads started by the attempt methods run requests at the same time.
	 */
	public static final HttpParams mHttpParams;
	public static final ThreadSafeClientConnManager mThreadSafeClientConnManager;
	static {
		mHttpParams = new BasicHttpParams();
		// Stale checking is off, so pooled connections are reused without the extra read test
		// before each request.
		HttpConnectionParams.setStaleCheckingEnabled(mHttpParams, false);
		// The connect, read and pool-wait timeouts are all 30 s, the same as
		// REGISTRATION_TIMEOUT_MS. A request that stalls past them fails with an IOException,
		// which the calling method reports as a failure result.
		HttpConnectionParams.setConnectionTimeout(mHttpParams, 30000);
		HttpConnectionParams.setSoTimeout(mHttpParams, 30000);
		ConnManagerParams.setTimeout(mHttpParams, 30000L);
		// Socket buffer of 262144 bytes, which is 256 KiB.
		HttpConnectionParams.setSocketBufferSize(mHttpParams, 262144);
		HttpConnectionParams.setTcpNoDelay(mHttpParams, true);
		HttpClientParams.setRedirecting(mHttpParams, true);
		// Reading PushClient.mUserAgent here makes PushClient initialise while this class is still
		// initialising. The user agent is fixed at that moment for every later request.
		HttpProtocolParams.setUserAgent(mHttpParams, PushClient.mUserAgent);
		HttpProtocolParams.setContentCharset(mHttpParams, "UTF-8");
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only http on port 80 and https on 443 are registered, using the platform default socket
		// factories; the shared client cannot execute a URL with any other scheme.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		mThreadSafeClientConnManager = new ThreadSafeClientConnManager(mHttpParams, schemeRegistry);
	}


	/**
	 * Fields of the last received push message. BroadcastReceiverProcess writes them and
	 * GetPushMsgInformation reads them back; "nothing" means no value has been received.
	 */
	static String mAppId = "nothing";
	/**
	 * Replaced only when a background sign-in broadcast reports result -1, and returned by
	 * GetAccessToken.
	 */
	private static String accessToken = "nothing";
	static String mMessage = "nothing";
	static boolean bAck = false;
	static String mData = "nothing";
	static String mNoti = "nothing";
	/**
	 * Updated by getBaseURLfromResp whenever a user info response has a "uid" field.
	 */
	public static String mUserID = "nothing";
	/**
	 * Key passed to the Sequencer by encryptData and decryptData. It is -1 until sKeyGenerator
	 * runs and then lies between 5 and 65534.
	 */
	public static int sKey = -1;

/*
	 * Content ID for different sync adapters
	 */
	private static HashMap<String, String> cidRequestMap;
	static {

		// Maps the content id found after "cid=" in a push message's appData to the request name
		// that BroadcastReceiverProcess returns. An id missing from this map gives "ERROR".
		cidRequestMap = new HashMap<String, String>();
		cidRequestMap.put("8kLTKS0V1y", "SYNC_CALENDAR_REQUEST");
		cidRequestMap.put("LzftMiEuh2", "SYNC_MEMO_REQUEST");
		cidRequestMap.put("KEqLhXhtEP", "SYNC_CONTACT_REQUEST");
		cidRequestMap.put("4OuNBe4y9z", "SYNC_BOOKMARK_REQUEST");
		cidRequestMap.put("E2PW6NSgIO", "SYNC_BR_REQUEST");
		cidRequestMap.put("X08g96bD1C", "SYNC_SMEMO_REQUEST");
		cidRequestMap.put("aQV1F00pS3", "SYNC_SNOTE_REQUEST");
		cidRequestMap.put("rgTX53I5jf", "SYNC_NULL");
	}

	private static final String cidCalendar = "8kLTKS0V1y";
	private static final String cidMemo = "LzftMiEuh2";
	private static final String cidContact = "KEqLhXhtEP";
	private static final String cidBookmark = "4OuNBe4y9z";
	private static final String cidBackup_Restore = "E2PW6NSgIO";
	private static final String cidSMemo = "X08g96bD1C";
	private static final String cidSpare1 = "aQV1F00pS3";
	private static final String cidSpare2 = "rgTX53I5jf";

	private static HashMap<String, String> syncApaterMap;
	static {

		// Maps a sync adapter name to its content id for GetCIDValue. The last entry uses the id
		// itself as its key, so GetCIDValue returns that id unchanged.
		syncApaterMap = new HashMap<String, String>();
		syncApaterMap.put("CALENDAR", cidCalendar);
		syncApaterMap.put("TMEMO", cidMemo);
		syncApaterMap.put("CONTACT", cidContact);
		syncApaterMap.put("BROWSER", cidBookmark);
		syncApaterMap.put("BACK_UP", cidBackup_Restore);
		syncApaterMap.put("SMEMO", cidSMemo);
		syncApaterMap.put("SNOTE", cidSpare1);
		syncApaterMap.put(cidSpare2, cidSpare2);

	}

	/*
	 * Retrieve IMEI for the device
	 */

	public String GetDeviceIMEI(Context context) {
		// Returns the telephony device id, or null when no context is given. The id is fetched
		// twice, once for the debug log line and once for the result.
		TelephonyManager mTelephony;
		if (context == null) {
			Log.e(TAG, "===CONTEXT NULL (getIMEI)====");
			return null;
		} else {
			mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		logd(TAG, "============IMEI=======: " + mTelephony.getDeviceId());
		return mTelephony.getDeviceId();
	}

	/*
	 * Get IMSI for GSM devices, return null for CDMA devices
	 */
	public String GetDeviceIMSI(Context context) {
		// Returns the SIM operator code (MCC followed by MNC, e.g. "310260"), not the subscriber
		// identity. CDMA phones get null, so every caller treats them as having no SIM operator.
		TelephonyManager mTelephony;
		if (context == null) {
			Log.e(TAG, "====CONTEXT NULL (getIMSI)====");
			return null;
		} else {
			mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}

		if (mTelephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			logd(TAG, "====CDMA DEVICE====");
			return null;
		} else {
			logd(TAG, "============IMSI=======: " + mTelephony.getSimOperator());
			return mTelephony.getSimOperator();
		}

	}

	/*
	 * Obtain MNC for GSM device, return empty string for CDMA device
	 */

	public String GetDeviceMNC(Context context) {
		// The MNC is everything after the first three characters of the SIM operator code:
		// "310260" gives "260". A null or too-short value, including the CDMA case, gives "".
		String mMNC = "";
		if (context == null) {
			logd(TAG, "====CONTEXT NULL (getMNC)====");
			return mMNC;
		} else {
			mMNC = GetDeviceIMSI(context);

			if (mMNC != null && mMNC.length() >= 3) {
				mMNC = mMNC.substring(3);
				logd(TAG, "============MNC=======: " + mMNC);
				return mMNC;
			} else {
				return "";
			}
		}
	}

	/*
	 * Gets country code, returns empty string for CDMA devices
	 */

	public String GetDeviceCountryCode(Context context) {
		// Returns the first three characters of the SIM operator code, which is the MCC ("310260"
		// gives "310"), but only while the SIM state is READY. Otherwise, or when there is no
		// usable code, it returns "".
		TelephonyManager mTelephony;
		String mCC;
		if (context == null) {
			return "";
		}
		else {

			mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			mCC = GetDeviceIMSI(context);

			if (mCC != null && mCC.length() >= 3) {
				if (mTelephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
					mCC = mCC.substring(0, 3);
					logd(TAG, "============Country Code=======: " + mCC);

					return mCC;
				} else {
					return "";
				}
			} else {
				return "";
			}
		}
	}


	/*
	 * SIM state (For GSM device only)
	 */
	private static HashMap<Integer, String> simStateMap;
	static {
		// Names for the TelephonyManager SIM state constants, used by GetDeviceSimState; a state
		// not listed here maps to null.
		simStateMap = new HashMap<Integer, String>();
		simStateMap.put(TelephonyManager.SIM_STATE_UNKNOWN, "SIM_STATE_UNKNOWN");
		simStateMap.put(TelephonyManager.SIM_STATE_ABSENT, "SIM_STATE_ABSENT");
		simStateMap.put(TelephonyManager.SIM_STATE_PIN_REQUIRED, "SIM_STATE_PIN_REQUIRED");
		simStateMap.put(TelephonyManager.SIM_STATE_PUK_REQUIRED, "SIM_STATE_PUK_REQUIRED");
		simStateMap.put(TelephonyManager.SIM_STATE_NETWORK_LOCKED, "SIM_STATE_NETWORK_LOCKED");
		simStateMap.put(TelephonyManager.SIM_STATE_READY, "SIM_STATE_READY");
	}

	/*
	 * Get SIM state
	 */
	public String GetDeviceSimState(Context context) {
		// CDMA phones always report "SIM_STATE_UNKNOWN". Other phones get the name of the current
		// state, or null if simStateMap has no entry for it.
		TelephonyManager mTelephony;
		if (context == null) {
			return "";
		} else {
			mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				logd(TAG, "===CDMA DEVICE(SIMSTATE)====");
				return simStateMap.get(TelephonyManager.SIM_STATE_UNKNOWN);
			} else {
				logd(TAG, "============SIM STATE=======: " + simStateMap.get(mTelephony.getSimState()));
				return simStateMap.get(mTelephony.getSimState());
			}
		}
	}



	/*
	 * Retrieve MAC address
	 */

	public String GetDeviceMAC(Context context) {
		// Returns "" without a context. With a Wi-Fi service, the address comes from the current
		// connection info, which is read whether or not Wi-Fi is connected.
		if (context == null) {
			logd(TAG, "====CONTEXT NULL (getMac)====");
			return "";
		} else {
			String macAddress = "";
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				macAddress = wifiInfo.getMacAddress();
				logd(TAG, "====MAC ADDRESS===: " + macAddress);
			} else {
				logd(TAG, "===NO BUILT IN WIFI====");
			}
			return macAddress;
		}
	}

	/*
	 * Retrieve Device Model Information
	 */

	public String GetDeviceModel() {
		logd(TAG, "=========Model=======: " + Build.MODEL);
		return Build.MODEL;
	}

	public String GetBuildVersion() {
		logd(TAG, "====OS Version====: " + Build.DISPLAY);
		return Build.DISPLAY;
	}

	/*
	 * Get the device serial number
	 */

	public String GetDeviceSN() {
		logd(TAG, "==========SN========: " + Build.SERIAL);
		return Build.SERIAL;
	}

	/*
	 * Get the device manufacturer, always reported as "Samsung"
	 */

	public String GetDeviceManufacturer() {
		logd(TAG, "=========Maufacturer========: " + Build.MANUFACTURER);
		// Build.MANUFACTURER appears only in the debug log. The returned value, which is also sent
		// as "manufacturer" in the registration payload, is always this fixed literal.
		return "Samsung";
	}

	/*
	 * Get SamsungAccount User Name
	 */

	public String GetUserName(Context context) {
		if (context != null) {
			// Only the first account of this account type is used. With no such account, or with
			// no context, the result is null.
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.osp.app.signin");
			if (accounts.length >= 1) {
				return accounts[0].name;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/*
	 * Access Access Token
	 */
	public String GetAccessToken() {
		// Holds the token from the last successful background sign-in broadcast, or "nothing" if
		// none has arrived.
		return accessToken;
	}

	/*
	 * Get CID value of different Sync adapters
	 */

	public String GetCIDValue(String mAdapter) {
		// An unknown adapter name, including null, returns "nothing" rather than null.
		logd(TAG, "getCIDValue = " + mAdapter);
		String cidValue = syncApaterMap.get(mAdapter);
		if (cidValue == null) {
			logd(TAG, "===========Unknown SYNC ADAPTER============");
			return "nothing";
		}
		return cidValue;
	}

	/**
	 * Returns the operator code of the network the phone is registered on (MCC plus MNC), as
	 * opposed to the SIM's code. Returns "" when there is no context or the phone is CDMA.
	 */
	public String registeredNetwork(Context context) {
		if (context == null) {
			logd(TAG, "===CONTEXT NULL (regNetwork)====");
			return "";
		} else {
			TelephonyManager tm;
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				logd(TAG, "===CDMA DEVICE(regNetwork)====");
				return "";
			} else {
				logd(TAG, "=====CURRENT NETWORK OPERATOR====:" + tm.getNetworkOperator());
				return tm.getNetworkOperator();
			}
		}
	}

	/**
	 * Returns the first three characters of the registered network code, which is the MCC; "" when
	 * the code is shorter than three characters.
	 */
	public String registeredCountryCode(Context context) {
		String mRet = "";
		if (context == null) {
			log(TAG, "====CONTEXT NULL (regCC)====");
			return mRet;
		} else {
			mRet = registeredNetwork(context);
			if (mRet != null && mRet.length() >= 3) {
				logd(TAG, "====REGISTERED MCC====: " + mRet.substring(0, 3));
				return mRet.substring(0, 3);
			} else
				return "";
		}
	}

	/**
	 * registeredNetwork runs before the context check; it returns "" for a null context itself.
	 * The MNC is the text after the third character, so "26201" gives "01".
	 */
	public String registeredMNC(Context context) {
		String mRet = "";
		mRet = registeredNetwork(context);
		if (context == null) {
			log(TAG, "====CONTEXT NULL (regMNC)====");
			return "";
		}
		if (mRet != null && mRet.length() >= 3) {
			logd(TAG, "====REGISTERED MNC=====: " + mRet.substring(3));
			return mRet.substring(3);
		} else
			return "";
	}

	/**
	 * Classifies the device as "Phone" or "Wifi". A model with a dash whose prefix starts with
	 * lowercase "s" is always "Phone"; otherwise any device with a non-null device id is "Phone".
	 * For example, model "sm-t" gives "Phone", and model "AB-1" with a null id gives "Wifi".
	 * Without a context it returns "".
	 */
	public String GetDeviceType(Context context) {
		String mDType = "Phone";
		if (context == null) {
			log(TAG, "====CONTEXT NULL (devType)====");
			return "";
		}
		String mIMEI = GetDeviceIMEI(context);
		String mModel = GetDeviceModel();
		int curPos;

		if (mModel != null && mModel.contains("-")) {
			curPos = mModel.indexOf("-");
			if (mModel.substring(0, curPos).startsWith("s")) {
				mDType = "Phone";
			} else {
				if (mIMEI != null) {
					mDType = "Phone";
				} else {
					mDType = "Wifi";
				}
			}
		} else {
			if (mIMEI != null) {
				mDType = "Phone";
			} else
				mDType = "Wifi";
		}
		return mDType;
	}

	/*
	 * Get SPP Message Information (App_ID, msg, and notification ID)
	 */

	public String[] GetPushMsgInformation() {
		// The order is fixed: application id, message, notification id. Callers read the values by
		// index.
		String mMsgID[] = {
				mAppId, mMessage, mNoti
		};
		return mMsgID;
	}

	/*
	 * Broadcast Receiver Process
	 */
	public String BroadcastReceiverProcess(Intent intent) {
		// Maps an incoming intent to a result string. Each action is tested with its own if, so
		// the last matching block decides the value. An action that matches none leaves the
		// four-letter string "null", not a null reference. The intent and its action must be
		// non-null. For the registration and ack actions the "appId" extra must also be present,
		// because equals is called on it.
		int curPos;
		boolean bSuccess;
		String sResult = "null";
		String action = intent.getAction();
		int myResult;
		String KEY_BG_RESULT = "bg_result";
		// A registration status is decoded only for the matching application id; any other id
		// gives "PUSH_IGNORED".
		if (action.equals("com.sec.spp.RegistrationChangedAction")) {
			String appId = intent.getStringExtra("appId");
			if (appId.equals("YOUR_SPP_APP_ID")) {
				// A missing status extra defaults to 1, which maps to "PUSH_REGISTRATION_FAIL".
				int registrationState = intent.getIntExtra("com.sec.spp.Status", 1);

				switch (registrationState) {

					case 0:
						sResult = "PUSH_REGISTRATION_SUCCESS";
						break;
					case 1:
						sResult = "PUSH_REGISTRATION_FAIL";
						break;
					case 2:
						sResult = "PUSH_DEREGISTRATION_SUCCESS";
						break;
					case 3:
						sResult = "PUSH_DEREGISTRATION_FAIL";
						break;
					default:
						sResult = "Unknown state";
				}
			} else {
				sResult = "PUSH_IGNORED";
			}
			logd(TAG, "Registration status = " + sResult);
			logd(TAG, "AppID = " + appId);
		}

		// A push message arrives with the application id itself as the action. Its fields are
		// stored in the static message fields for GetPushMsgInformation.
		if (action.equals("YOUR_SPP_APP_ID")) {
			logd(TAG, "====PUSH MSG RECEIVED!====");
			mAppId = intent.getStringExtra("appId");
			mMessage = intent.getStringExtra("msg");
			bAck = intent.getBooleanExtra("ack", false);
			mData = intent.getStringExtra("appData");
			mNoti = intent.getStringExtra("notificationId");
			logd(TAG, "Received MSG = " + mMessage);
			logd(TAG, "Received APP_ID = " + mAppId);
			logd(TAG, "Received APP Data = " + mData);
			logd(TAG, "Required ackowldgement? = " + bAck);
			logd(TAG, "Received Notification ID = " + mNoti);
			if (bAck) {
			}
			// The content id is everything after the first "cid=" in appData, up to the end of the
			// string: "x=1&cid=Q7" gives "Q7". With no appData or no "cid=", the id is null, which
			// cidRequestMap does not contain, so the result is "ERROR".
			curPos = mData == null ? -1 : mData.indexOf("cid=");
			String mCID = curPos < 0 ? null : mData.substring(curPos + 4);
			sResult = cidRequestMap.get(mCID);
			if (sResult == null) {
				log(TAG, "Received unknown or spare Notification");
				sResult = "ERROR";
			}
		}

		if (action.equals("com.sec.spp.NotificationAckResultAction")) {
			log(TAG, "====NotificationAck result====");
			String appId = intent.getStringExtra("appId");
			// A successful ack is only logged; the result string is not changed here.
			if (appId.equals("YOUR_SPP_APP_ID")) {
				bSuccess = intent.getBooleanExtra("ackResult", false);
				if (bSuccess) {
					log(TAG, "Notification Ack received successful");
				}
			}
		}
		if (action.equals("com.msc.action.samsungaccount.response.BackGroundSignin")) {
			// A missing result extra defaults to 1, which is reported as "ACCESS_TOKEN_FAILED".
			// Only result -1 replaces the stored access token; every other outcome keeps the
			// previous token.
			myResult = intent.getIntExtra(KEY_BG_RESULT, 1);
			logd(TAG, "Received getAccessCode result = " + myResult);
			switch (myResult) {
				case -1:
					sResult = "ACCESS_TOKEN_RECEIVED";
					accessToken = intent.getStringExtra("authcode");

					break;
				case 0:
					sResult = "ACCESS_TOKEN_CANCELLED";
					break;
				case 1:
					sResult = "ACCESS_TOKEN_FAILED";
					break;
				case 3:
					sResult = "ACCESS_TOKEN_NETWORK_ERROR";
					break;
				default:
					sResult = "ACCESS_TOKEN_NOT_RECEIVED";
			}
		}
		if (action.equals("com.sec.android.samsungcloudsync.AccessToken")) {
			logd(TAG, "Receiveced Token request from Package name = " +
					intent.getStringExtra("PACK_NAME"));
			sResult = "SEND_ACCESS_TOKEN";
		}
		if (action.equals("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED")) {
			sResult = "ACCOUNT_REMOVED";
		}
		if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
			sResult = "AC_POWER_ON";
		}
		if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
			sResult = "AC_POWER_OFF";
		}
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			// The network type and roaming flag are read from PushReceiver's static fields, not
			// from the intent. They must already reflect this broadcast when this code runs.
			if (PushReceiver.mNetworkType == ConnectivityManager.TYPE_MOBILE) {
				if (PushReceiver.isRoaming) {
					sResult = "NETWORK_ROAMING";
				} else
					sResult = "NETWORK_UPDATE";
			} else if (PushReceiver.mNetworkType == ConnectivityManager.TYPE_WIFI) {
				sResult = "WIFI_NETWORK";
			} else if (PushReceiver.mNetworkType == ConnectivityManager.TYPE_DUMMY) {
				sResult = "DUMMY_CONNECTION";
			} else
				sResult = "MISC_NETWORK";
		}
		logd(TAG, "Received action = " + action.toString());
		logd(TAG, "********PUSH SERVICE VERSION********" + ": " + PushClient.mVersion);
		return sResult;
	}

	/*
	 * Performs Push registration, send POST to the relay server
	 */

	public boolean PushRegister(final Handler handler, final String mAppId, final String mRegID, final String mDType,
								final String mUID, final String mAccessToken, final String mAccount,
								final String mMacAddress, final String mIMEI) {
		// Runs synchronously on the calling thread; attemptRegister wraps it in a thread. It posts
		// a REQ_REG result to the handler: the device id on success, otherwise a reason code, the
		// response body or an exception message. It returns true only when the server answers 200
		// and the body contains a "did" string.
		boolean bRet = false;
		String result = null;
		JSONObject mJSON = null;
		String finalActiviator;
		HttpEntity entity = null;
		/*
		 * Prepares the JSON Payload
		 */

		mJSON = CreateJSONPayload(mAppId, mRegID, mDType, mUID, mAccount, mMacAddress, mIMEI);
		// A null handler returns false with nothing posted, because the result would have nowhere
		// to go.
		if (handler == null) {
			return false;
		} else if (PushClient.mRegistrationID == null || PushClient.mRegistrationID.equals("nothing")) {
			sendPushResult(false, REQ_REG, "NO_PUSH_REGISTRATION", handler);
			return false;
		}

		if (mAccessToken == null || mAccessToken.equals("nothing")) {
			sendPushResult(false, REQ_REG, "NO_TOKEN", handler);
			return false;
		}

		// If encoding fails, the entity stays null and the POST is sent without a body.
		try {
			entity = new StringEntity(mJSON.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.e(TAG, "PROXY_JSON_ERROR");
		}
		// Primary uses index 0 and secondary uses index 1. NEW_BASE_URL is used only when mNew_URL
		// is set and the list holds the needed index; otherwise BASE_URL is used. The token is
		// appended to the activation path as a query parameter.
		if (primaryServer) {
			if ((PushClient.mNew_URL) && (!NEW_BASE_URL.isEmpty())) {
				finalActiviator = NEW_BASE_URL.get(0) + "/service/activate?access_token=" + mAccessToken;
			} else {
				finalActiviator = BASE_URL.get(0) + "/service/activate?access_token=" + mAccessToken;
			}
		} else {
			if ((PushClient.mNew_URL) && (NEW_BASE_URL.size() > 1)) {
				finalActiviator = NEW_BASE_URL.get(1) + "/service/activate?access_token=" + mAccessToken;
			} else {
				finalActiviator = BASE_URL.get(1) + "/service/activate?access_token=" + mAccessToken;
			}
		}
		logd(TAG, "Web URL = " + finalActiviator);

		bRet = false;

		HttpPost post = new HttpPost(finalActiviator);
		post.addHeader("Content-type", "application/json;Charset=utf-8");
		post.addHeader("x-sc-appid", mAppId);
		post.setEntity(entity);
		try {
			HttpResponse resp = mHttpClient.execute(post);

			String respString = EntityUtils.toString(resp.getEntity());
			logd(TAG, "Returned contents is as follows: " + respString);

			// A 200 counts as success only if the body carries a "did". If it does not,
			// getParamfromJSON has already posted the parse error, so nothing more is posted here.
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				logd(TAG, "Successful Proxy registration!");
				result = respString;
				String DID = getDeviceIDfromJSON(result, handler);
				bRet = !"nothing".equals(DID);
				if (bRet)
					sendPushResult(bRet, REQ_REG, DID, handler);
			} else {
				// Every status other than 200 is a failure. The branches differ only in their log
				// line, and the raw body is posted as the result value.
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
					log(TAG, "HTTP Not found error!");
					bRet = false;
				} else if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_ACCEPTABLE) {
					log(TAG, "HTTP Params not acceptable!");
					bRet = false;
				} else if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					log(TAG, "BAD Request..");
					bRet = false;
				} else {
					bRet = false;
					log(TAG, "Some unknown error, HTTP code = " + resp.getStatusLine().getStatusCode());
				}
				result = respString;
				sendPushResult(bRet, REQ_REG, result, handler);
			}
		} catch (ClientProtocolException e) {
			// Protocol and transport failures post the exception message, with bRet still false.
			sendPushResult(bRet, REQ_REG, e.getMessage(), handler);
		} catch (IOException e) {
			Log.e(TAG, "====PUSH REGISTER ERROR===");
			sendPushResult(bRet, REQ_REG, e.getMessage(), handler);
		}

		return bRet;
	}

	/*
	 * Obtain UserID, GET to STATIC_URL
	 */

	public boolean getUserID(final Handler handler, final String appID, final String mAccessToken) {
		// Synchronous GET of the user id from GETUID, with the token and application id as query
		// parameters. It posts REQ_UID with the "uid" value on success, or with the body or
		// exception message on failure, and returns whether a uid was found. A null handler
		// returns false and sends no request.
		boolean bRet = false;
		String result = null;

		if (handler == null) {
			return bRet;
		}
		String finalGetUID = GETUID + mAccessToken + "&client_id=" + appID;

		logd(TAG, "GetUserID Web URL = " + finalGetUID);

		HttpGet mGet = new HttpGet(finalGetUID);
		mGet.addHeader("Content-type", "text/plain; charset=utf-8");
		mGet.addHeader("x-sc-appid", appID);
		try {
			HttpResponse resp = mHttpClient.execute(mGet);
			String respString = EntityUtils.toString(resp.getEntity());
			logd(TAG, "Returned contents is as follows: " + respString);

			// As in PushRegister, a 200 whose body has no "uid" posts nothing here, because
			// getParamfromJSON has already posted the parse error with REQ_UID.
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				logd(TAG, "====Got UID====");
				result = respString;
				String UID = getUIDfromJSON(result, handler);
				bRet = !"nothing".equals(UID);
				if (bRet)
					sendPushResult(bRet, REQ_UID, UID, handler);
			} else {
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
					log(TAG, "HTTP Not found error!");
					bRet = false;
				} else if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_ACCEPTABLE) {
					log(TAG, "HTTP Params not acceptable!");
					bRet = false;
				} else if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					log(TAG, "One of parameter is incorrect!");
					log(TAG, "Response = " + resp.getStatusLine().toString());
					bRet = false;
				} else {
					bRet = false;
					log(TAG, "Some unknown error, HTTP code = " + resp.getStatusLine().getStatusCode());
				}
				result = respString;
				sendPushResult(bRet, REQ_UID, result, handler);
			}
		} catch (ClientProtocolException e) {
			sendPushResult(bRet, REQ_UID, e.getMessage(), handler);
		} catch (IOException e) {
			logd(TAG, "====GET USER ID ERROR=====");
			sendPushResult(bRet, REQ_UID, e.getMessage(), handler);
		}
		return bRet;
	}

	/*
	 * Obtain new base URL from the auth server
	 */

	public boolean getUserInfo(final Handler handler, final String appID, final String MCC, final String mAccessToken,
							   final String MNC) {
		// Asks the auth server for the user's regional relay addresses, then rewrites BASE_URL and
		// NEW_BASE_URL so later registrations go to the chosen hosts. It posts REQ_USRSEL with the
		// chosen primary address on success. It posts "" when there is no token or no address was
		// chosen, and the body or exception message on other failures.
		boolean bRet = false;
		String result = null;
		String finalActiviator = null;
		ArrayList<String> mShuffledBaseURL = new ArrayList<String>();


		if (handler == null) {
			return bRet;
		}
		if (mAccessToken == null || mAccessToken.equals("nothing")) {
			sendPushResult(bRet, REQ_USRSEL, "", handler);
			return bRet;
		}

		// primaryServer picks the primary or secondary auth host; the MCC and MNC are sent as
		// query parameters alongside the token and application id.
		if (primaryServer) {
			finalActiviator
					= AUTH_STATIC_URL_P + "/auth/oauth2/getuserinfo?access_token=" + mAccessToken + "&client_id=" +
					appID + "&mcc=" + MCC + "&mnc=" + MNC;
		} else {
			finalActiviator
					= AUTH_STATIC_URL_S + "/auth/oauth2/getuserinfo?access_token=" + mAccessToken + "&client_id=" +
					appID + "&mcc=" + MCC + "&mnc=" + MNC;
		}

		logd(TAG, "Web URL = " + finalActiviator);
		HttpGet mGet = new HttpGet(finalActiviator);
		mGet.addHeader("Content-type", "application/json;Charset=utf-8");

		mGet.addHeader("x-sc-appid", appID);
		try {
			HttpResponse resp = mHttpClient.execute(mGet);
			String respString = EntityUtils.toString(resp.getEntity());
			logd(TAG, "Returned contents is as follows: " + respString);

			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Time to process the response

				logd(TAG, "===GOT BASE URL======");
				// getBaseURLfromResp must run first, because smartServerFilter reads the urlMap it
				// fills. Its return value is not used here.
				getBaseURLfromResp(respString, handler);
				mShuffledBaseURL = smartServerFilter();

				if (!mShuffledBaseURL.isEmpty()) {
					String tmpURL = "https://" + mShuffledBaseURL.get(0);
					if (tmpURL.equals(BASE_URL.get(0))) {

						PushClient.mNew_URL = false;
					} else if (mShuffledBaseURL.size() < 2) {
						PushClient.mNew_URL = true;
						NEW_BASE_URL.clear();
						NEW_BASE_URL.add("https://" + mShuffledBaseURL.get(0));
						NEW_BASE_URL.add("https://" + mShuffledBaseURL.get(0));
						BASE_URL.clear();
						BASE_URL.add("https://" + mShuffledBaseURL.get(0));
						BASE_URL.add("https://" + mShuffledBaseURL.get(0));
					} else {
						PushClient.mNew_URL = true;
						NEW_BASE_URL.clear();
						NEW_BASE_URL.add("https://" + mShuffledBaseURL.get(0));
						NEW_BASE_URL.add("https://" + mShuffledBaseURL.get(1));
						BASE_URL.clear();
						BASE_URL.add("https://" + mShuffledBaseURL.get(0));
						BASE_URL.add("https://" + mShuffledBaseURL.get(1));
					}
					// Success is reported even when the lists were left unchanged.
					bRet = true;
					logd(TAG, "====New URL?====:" + PushClient.mNew_URL);
					logd(TAG, "===GetUserInfo===: " + mShuffledBaseURL.get(0) + "/" + mShuffledBaseURL.get(1));
					sendPushResult(bRet, REQ_USRSEL, "https://" + mShuffledBaseURL.get(0), handler);

				} else {
					// An empty choice leaves both lists untouched and reports failure with an
					// empty value.
					PushClient.mNew_URL = false;
					bRet = false;
					logd(TAG, "====NO NEW URL====");
					sendPushResult(bRet, REQ_USRSEL, "", handler);

				}
			} else {
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
					log(TAG, "HTTP Not found error!");
					bRet = false;
				} else if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_ACCEPTABLE) {
					log(TAG, "HTTP Params not acceptable!");
					bRet = false;
				} else if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					log(TAG, "BAD Request..");
					bRet = false;
				} else {
					bRet = false;
					log(TAG, "Some unknown error, HTTP code = " + resp.getStatusLine().getStatusCode());
				}
				result = respString;
				sendPushResult(bRet, REQ_USRSEL, result, handler);
			}
		} catch (ClientProtocolException e) {
			sendPushResult(bRet, REQ_USRSEL, e.getMessage(), handler);
		} catch (IOException e) {
			Log.e(TAG, "====GET USER INFO ERROR====");
			sendPushResult(bRet, REQ_USRSEL, e.getMessage(), handler);
		}

		return bRet;
	}

	/*
	 * This is the monitoring thread, it will be spawned after push registration
	 * it will check the status of UserId, RegId and Proxy registration 40
	 * seconds after push registration
	 */

	public void DeathMonitor(final Handler handler, final int startId, final Context context) {
		// Runs on the thread from attemptMonitor: it sleeps 40 s, then reports through
		// sendDeathNotice. The checks run in order. A requested death wins over everything. Next,
		// an initialised client or a stop request sends "OK" with false. Next, an incomplete
		// status sends "RETRY" while PushClient.mMonRetry is below MAX_RETRY, and "REQ_TIMEOUT"
		// after that. Otherwise "OK" is sent with true. An interrupt during the sleep ends the
		// method with no notice.
		if (handler == null) {
			return;
		} else {
			try {

				Thread.sleep(DeathMonitorTimeout);
				logd(TAG, "==========Monitoring Push Service============");
				if (PushClient.mustDie) {
					log(TAG, "===================DEATH REQUESTED================");
					sendDeathNotice(true, "REQ_DEATH", handler, startId, context);
				} else if (PushClient.mInitialized) {
					logd(TAG, "=========INITIALIZED, NO NEED TO MONITOR======");
					sendDeathNotice(false, "OK", handler, startId, context);
				} else if (PushClient.stopMonitoring) {
					logd(TAG, "===========STOP MONITORING REQ. RECEIVED======");

					sendDeathNotice(false, "OK", handler, startId, context);
				} else if (!PushClient.CurrentStatus()) {
					if (PushClient.mMonRetry < PushClient.MAX_RETRY) {
						sendDeathNotice(true, "RETRY", handler, startId, context);
					} else {
						log(TAG, "=========TIME OUT from Monitoring===================");
						sendDeathNotice(true, "REQ_TIMEOUT", handler, startId, context);
					}
				} else {
					logd(TAG, "============GOT EVERYTHING from Monitoring===============");
					sendDeathNotice(true, "OK", handler, startId, context);

				}

			} catch (InterruptedException exception) {
				logd(TAG, "=====DEATH MONITOR INTERRUPTED==========");
			}
		}
	}

	// SPP Monitor
	public void SPPMonitor(final Handler handler, final int startId, final Context context) {

		// Blocks the calling thread for 5 s. It then posts "REQ_SPP_DEATH" if PushClient still has
		// no registration id (null, "nothing" or empty), and "OK" with false otherwise.
		if (handler == null) {
			logd(TAG, "==SPP Mon Handler Null====");
			return;
		} else {
			try {

				Thread.sleep(5000);
				logd(TAG, "==========SPP NOTIFICATION MONITOR============");
				if ((PushClient.mRegistrationID == null) ||
						((PushClient.mRegistrationID.equals("nothing")) || (PushClient.mRegistrationID.isEmpty()))) {
					log(TAG, "===========SPP Time out============");

					sendDeathNotice(true, "REQ_SPP_DEATH", handler, startId, context);
				} else {

					sendDeathNotice(false, "OK", handler,startId, context);
				}
			} catch (InterruptedException exception) {
				logd(TAG, "====SPPMONITOR INTERRUPTED=========");
			}
		}
	}

	// Push Notification MOnitor

	public void PushMonitor(final Handler handler, final int startId, final Context context) {
		// Sleeps one hour, then posts "KEEP_ALIVE" if a push message arrived in that time or the
		// screen is on, and "IDLE" otherwise. The message flag is cleared, so the next cycle needs
		// a new message to count.
		boolean bScreen;

		if (handler == null) {
			return;
		} else {
			try {

				Thread.sleep(PushTimeDelay);
				logd(TAG, "==========PUSH NOTIFICATION MONITOR============");
				if (PushClient.msgReceived) {
					log(TAG, "===========PUSH MSG RECEIVED, KEEPING ALIVE============");
					PushClient.msgReceived = false;
					sendDeathNotice(true, "KEEP_ALIVE", handler, startId, context);
				} else {
					// The context is used only on this path, to reach the power service for the
					// screen state.
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					bScreen = pm.isScreenOn();

					if (bScreen) {
						logd(TAG, "===SCREEN IS ON, KEEPING ALIVE====");
						sendDeathNotice(true, "KEEP_ALIVE", handler, startId, context);
					} else {
						log(TAG, "===========IT HAS BEEN IDLING FOR 10 MINS, GOING TO SLEEP=======");
						sendDeathNotice(true, "IDLE", handler, startId, context);
					}
				}

			} catch (InterruptedException exception) {
				logd(TAG, "====PUSH MONITOR INTERRUPTED=========");

			}

		}
	}

	/**
	 * Blocks the calling thread for 2 s, then posts mCommand as a death notice with result true
	 * and start id 1.
	 */
	public void delayExec(final Handler handler, final String mCommand, final Context context) {
		if (handler == null) {
			return;
		} else {
			try {

				Thread.sleep(mDelayTime);
				sendDeathNotice(true, mCommand, handler, 1, context);

			} catch (InterruptedException exception) {
				logd(TAG, "======DELAY EXEC INTERRUPTED======");
			}
		}
	}

	// Send push registration result to to caller.
	private void sendPushResult(final boolean result, final int mResultCode, final String resultValues,
	                            final Handler handler) {

		// Posting to the handler makes PushClient.onNetworkResult run on the handler's thread, not
		// on the background thread that made the request. With a null handler the result is
		// dropped.
		if (handler != null) {
			handler.post(new Runnable() {

				public void run() {
					PushClient.onNetworkResult(result, resultValues, mResultCode);
				}
			});
		}
	}

	// Notice to main thread, monitor thread is ending
	private void sendDeathNotice(final boolean result, final String mResultString, final Handler handler,
	                             final int startId,
	                             final Context context) {

		// Delivers the same way as sendPushResult, but to PushClient.onDeathNotice, which also
		// receives the start id, handler and context.
		if (handler != null) {

			handler.post(new Runnable() {
				public void run() {
					PushClient.onDeathNotice(result, mResultString, startId,
							handler, context);
				}
			});
		}
	}

	/*
	 * Runs the task on a new background thread
	 */
	public Thread performOnBackgroundThread(final Runnable runnable) {

		// The thread starts at once and is returned, so the caller can interrupt or join it. The
		// monitors treat an interrupt during their sleep as a quiet exit.
		final Thread t = new Thread() {

			@Override
			public void run() {
				runnable.run();

			}
		};

		t.start();
		return t;
	}

	/*
	 * Spawns the monitor thread
	 */
	public Thread attemptMonitor(final Handler handler, final int startId, final Context context) {
		// Like every attempt method, returns null and starts nothing when the handler is null;
		// otherwise returns the started thread.
		if (handler == null) {
			return null;
		} else {
			final Runnable runnable = new Runnable() {
				public void run() {
					DeathMonitor(handler, startId, context);

				}
			};

			return performOnBackgroundThread(runnable);
		}

	}

  /**
   * Starts PushMonitor on a new thread, which sleeps for an hour before it reports.
   */
  public Thread attemptPushMonitor(final Handler handler, final int startId, final Context context) {
		if (handler == null) {
			return null;
		} else {
			final Runnable runnable = new Runnable() {
				public void run() {
           PushMonitor(handler, startId, context);

				}
			};

			return performOnBackgroundThread(runnable);
		}
	}

	/*
	 * Spawns thread for Push registration
	 */

	public Thread attemptRegister(final Handler handler, final String appID, final String regID, final String mIMEI,
								  final String uId,
								  final String accessToken, final String account, final String macAddress,
								  final String mDType) {
		if (handler == null) {
			return null;
		} else {
			final Runnable runnable = new Runnable() {
				public void run() {
					// The argument order differs from this method's parameter order: PushRegister
					// takes the device type fourth and the device id last.
					PushRegister(handler, appID, regID, mDType, uId, accessToken, account, macAddress, mIMEI);
				}
			};

			return performOnBackgroundThread(runnable);
		}
	}

	/*
	 * Spawns thread for getUserId
	 */

	public Thread attemptGetUID(final Handler handler, final String appID, final String accessToken) {
		if (handler == null) {
			return null;
		} else {
			final Runnable runnable = new Runnable() {
				public void run() {
					getUserID(handler, appID, accessToken);
				}
			};

			return performOnBackgroundThread(runnable);
		}
	}

	/*
	 * Spawns thread for GetUserInfo
	 */

	public Thread attemptGetUsrSel(final Handler handler, final String appID, final String accessToken,
								   final String MCC, final String MNC) {

		if (handler == null) {
			return null;
		} else {
			final Runnable runnable = new Runnable() {

				public void run() {
					getUserInfo(handler, appID, MCC, accessToken, MNC);
				}
			};

			return performOnBackgroundThread(runnable);
		}

	}

	// Create JSON payload for Push Registration

	public JSONObject CreateJSONPayload(String appID, String regID, String mDType, String uId,
	                                    String account, String macAddress, String mIMEI) {
		// Builds the registration body: user, account and device fields at the top level, plus a
		// nested pushInfo object with the push type, application id and registration token. A null
		// or "nothing" device id is sent as "". On a JSONException the partly filled object is
		// still returned.
		JSONObject j = new JSONObject();
		JSONObject pushInfo = new JSONObject();

		try {
			j.put("uid", uId);
			j.put("account", account);
			j.put("esAccount", "test@test.com");
			j.put("appid", appID);
			j.put("esType", "Test");

			j.put("manufacturer", GetDeviceManufacturer());
			j.put("model", GetDeviceModel());
			if (mIMEI != null) {
				if (mIMEI.equals("nothing")) {
					j.put("imei", "");
				} else
					j.put("imei", mIMEI);
			} else
				j.put("imei", "");

			j.put("deviceType", mDType);
			j.put("macAddress", macAddress);

			// pushInfo is attached before it is filled. org.json stores the same instance, so the
			// later puts still appear in the serialized payload.
			j.put("pushInfo", pushInfo);
			pushInfo.put("push_type", "SPP");
			pushInfo.put("push_appid", appID);
			pushInfo.put("push_token", regID);

			logd(TAG, "JSON Sent  = ");
			logd(TAG, j.toString(4));
			logd(TAG, "====JSON PAYLOAD CREATED======");

		} catch (JSONException e) {
			Log.e(TAG, "===PAYLOAD ERROR====");
		}

		return j;

	}

	/*
	 * Parsing the JSON response
	 */

	private String getParamfromJSON(String payloadJSON, final String Key, final Handler handler) {
		// Returns the string under Key, or "nothing" when the body is not JSON or lacks the key.
		// In that case the parse error is also posted: with REQ_UID for "uid" and REQ_REG for
		// every other key. Callers compare against "nothing" to detect failure.
		JSONObject myJSON = null;
		String result = "nothing";

		if (handler != null) {
			try {
				myJSON = new JSONObject(payloadJSON);
				result = myJSON.getString(Key);
			} catch (JSONException exception) {
				sendPushResult(false, "uid".equals(Key) ? REQ_UID : REQ_REG, exception.toString(), handler);

			}
			return result;
		} else {
			return result;
		}
	}

	/*
	 * Region addresses parsed from the user info response
	 */
	private static HashMap<String, String> urlMap = new HashMap<String, String>();

	/**
	 * Picks a primary and secondary host from urlMap. An empty map gives the two default hosts.
	 * With a registered network, the MCC-region pair is used. Without one, on Wi-Fi, a device that
	 * has a SIM operator code takes the MCC pair. A device without one takes the IP pair, or the
	 * user pair if the IP primary is absent or equals the user primary. Any other network takes
	 * the user pair. Every path returns two entries, and either may be null.
	 */
	private ArrayList<String> smartServerFilter() {
		ArrayList<String> mTmpBaseURL = new ArrayList<String>();
		String gld_user_p;
		String gld_user_s;
		String gld_ip_p;
		String gld_ip_s;
		String gld_mcc_p;
		String gld_mcc_s;

		if (!(urlMap.size() > 0)) {
			log(TAG, "====URL MAP EMPTY, DEF. SET=====");
			mTmpBaseURL.add("eu.relay.example");
			mTmpBaseURL.add("eu1.relay.example");
			return mTmpBaseURL;
		} else {
			gld_mcc_p = urlMap.get("gld_mcc_region_1");
			gld_mcc_s = urlMap.get("gld_mcc_region_2");
			gld_user_p = urlMap.get("gld_user_region_1");
			gld_user_s = urlMap.get("gld_user_region_2");
			gld_ip_p = urlMap.get("gld_ip_region_1");
			gld_ip_s = urlMap.get("gld_ip_region_2");

			// PushClient.mRegisteredNetwork must be non-null here; an empty value is treated as
			// having no registered network.
			if (PushClient.mRegisteredNetwork.length() < 1) {

				if (PushReceiver.mNetworkType == ConnectivityManager.TYPE_WIFI) {
					if ((PushClient.mDeviceIMSI == null) || (PushClient.mDeviceIMSI.isEmpty())) {
						if ((gld_ip_p == null) || ((gld_ip_p.equals(gld_user_p)))) {
							mTmpBaseURL.add(gld_user_p);
							mTmpBaseURL.add(gld_user_s);
							return mTmpBaseURL;
						} else {
							mTmpBaseURL.add(gld_ip_p);
							mTmpBaseURL.add(gld_ip_s);
							return mTmpBaseURL;
						}
					} else {
						mTmpBaseURL.add(gld_mcc_p);
						mTmpBaseURL.add(gld_mcc_s);
						return mTmpBaseURL;
					}
				} else {
					mTmpBaseURL.add(gld_user_p);
					mTmpBaseURL.add(gld_user_s);
					return mTmpBaseURL;
				}

			} else { // SIM is in
				mTmpBaseURL.add(gld_mcc_p);
				mTmpBaseURL.add(gld_mcc_s);
				return mTmpBaseURL;
			}

		}

	}

	/**
	 * Fills urlMap from the user info response and stores its "uid" in mUserID. For each user, mcc
	 * and ip region object present, only the first entry of "primary" and of "secondary" is kept,
	 * under keys ending in _1 and _2. It returns the last primary address read, so the ip region
	 * wins over mcc and mcc wins over user.
	 */
	private String getBaseURLfromResp(final String payloadJSON, final Handler handler) {
		JSONObject myJSON;
		JSONObject regionJSON;
		String result = null;
		String uId;
		String pValue = null;


		// The map is cleared first so no address from an earlier response survives. Because this
		// happens before the handler check, a null handler also empties it.
		urlMap.clear();
		JSONTokener tokener = new JSONTokener(payloadJSON);

		if (handler == null) {
			return "";
		} else {
			try {
				myJSON = new JSONObject(tokener);

				// getString throws when "uid" is missing, which skips all region parsing and
				// leaves urlMap empty, so smartServerFilter returns its default hosts. A region
				// object missing either array likewise stops parsing at that point and keeps only
				// what was already stored.
				uId = myJSON.getString("uid");
				if (uId != null) {
					logd(TAG, "===UserID=====: " + uId);
					mUserID = uId;
				}
				regionJSON = myJSON.optJSONObject("gld_user_region");
				if (regionJSON != null) {
					JSONArray pArray = regionJSON.getJSONArray("primary");
					JSONArray sArray = regionJSON.getJSONArray("secondary");
					logd(TAG, "Primary Region = " + pArray.toString(4));
					if (pArray.length() > 0) {
						result = pArray.getJSONObject(0).getString("address");
						urlMap.put("gld_user_region_1", pArray.getJSONObject(0).getString("address"));
						logd(TAG, "=====BASE URL(user_region 1) =====: " + result);
					}
					if (sArray.length() > 0) {
						pValue = sArray.getJSONObject(0).getString("address");
						urlMap.put("gld_user_region_2", sArray.getJSONObject(0).getString("address"));
						logd(TAG, "=====BASE URL(user_region 2) =====: " + pValue);
					}
				}
				regionJSON = myJSON.optJSONObject("gld_mcc_region");
				if (regionJSON != null) {
					JSONArray pArray = regionJSON.getJSONArray("primary");
					JSONArray sArray = regionJSON.getJSONArray("secondary");
					if (pArray.length() > 0) {
						result = pArray.getJSONObject(0).getString("address");
						urlMap.put("gld_mcc_region_1", pArray.getJSONObject(0).getString("address"));
						logd(TAG, "=====BASE URL(mcc) =====: " + result);
					}
					if (sArray.length() > 0) {
						pValue = sArray.getJSONObject(0).getString("address");
						urlMap.put("gld_mcc_region_2", sArray.getJSONObject(0).getString("address"));
						logd(TAG, "=====BASE URL(mcc 2) =====: " + pValue);
					}
				}
				regionJSON = myJSON.optJSONObject("gld_ip_region");
				if (regionJSON != null) {
					JSONArray pArray = regionJSON.getJSONArray("primary");
					JSONArray sArray = regionJSON.getJSONArray("secondary");
					if (pArray.length() > 0) {
						result = pArray.getJSONObject(0).getString("address");
						urlMap.put("gld_ip_region_1", pArray.getJSONObject(0).getString("address"));
						logd(TAG, "=====BASE URL(ip) =====: " + result);
					}
					if (sArray.length() > 0) {
						pValue = sArray.getJSONObject(0).getString("address");
						urlMap.put("gld_ip_region_2", sArray.getJSONObject(0).getString("address"));
						logd(TAG, "=====BASE URL(ip 2) =====: " + pValue);
					}
				}

			} catch (JSONException exception) {
				logd(TAG, "====GLD ERROR====");
			}
		}
		return result;
	}

	// Parse JSON for Device ID

	private String getDeviceIDfromJSON(String payloadJSON, final Handler handler) {
		if (handler == null) {
			return "";
		} else {
			// The device id is read from the "did" field of the registration response.
			return getParamfromJSON(payloadJSON, "did", handler);
		}
	}

	// Parse JSON for User ID
	private String getUIDfromJSON(String payloadJSON, final Handler handler) {
		if (handler == null) {
			return "";
		} else {
			return getParamfromJSON(payloadJSON, "uid", handler);
		}
	}

	/**
	 * Returns true when the build tags contain "test-keys" or a Superuser.apk file exists in
	 * /system/app. An exception from the file check is ignored and counts as not found.
	 */
	public boolean isDeviceRooted() {
		// get from build info
		String buildTags = android.os.Build.TAGS;

		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}

		// check if /system/app/Superuser.apk is present

		try {
			File file = new File("/system/app/Superuser.apk");

			if (file.exists()) {
				return true;
			}
		} catch (Exception e1) {
		}

		return false;
	}

	public void sKeyGenerator() {
		SecureRandom sr;
		try {
			sr = SecureRandom.getInstance("SHA1PRNG");

			// nextDouble lies in [0, 1), so the key falls in 0..65534; for example 0.5 gives
			// 32767. Values below 5 are drawn again from a new generator until the key is at least
			// 5. If SHA1PRNG is unavailable, sKey keeps its previous value.
			sKey = (int) (sr.nextDouble() * 65535);

			while (sKey < 5) {
				sr = SecureRandom.getInstance("SHA1PRNG");

				sKey = (int) (sr.nextDouble() * 65535);
			}
			logd(TAG, "====sKey====: " + sKey);

		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "====Key Generator ERROR====");
		}
	}

	/**
	 * Encryption and decryption each create a new Sequencer and pass it the current static sKey,
	 * so both depend on sKeyGenerator having set it. Until then, -1 is passed.
	 */
	public String encryptData(String mData) {
		Sequencer mSeq = new Sequencer();
		return mSeq.encryptData(mData, sKey);
	}

	public String decryptData(String mMsg) {
		Sequencer mSeq = new Sequencer();
		return mSeq.decryptData(mMsg, sKey);
	}

	public void dumpKey() {
		Sequencer mSeq = new Sequencer();
		mSeq.dumpKey();
	}

	/**
	 * Both log helpers print only when debug or enableLogs is true. With both false as declared,
	 * nothing is written, although the caller still builds the message string.
	 */
	public static void log(String TAG, String msg) {
		if (debug || enableLogs) {
			Log.e(TAG, msg);
		}
	}

	public static void logd(String TAG, String msg) {
		if (debug || enableLogs) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Each instance has its own client object, but all of them share the static connection manager
	 * and parameters.
	 */
	private final DefaultHttpClient mHttpClient = new DefaultHttpClient(mThreadSafeClientConnManager, mHttpParams);

	/**
	 * Read only by log and logd, together with debug.
	 */
	private static final boolean enableLogs = false;
}
