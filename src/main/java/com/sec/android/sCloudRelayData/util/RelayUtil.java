/*
 * Static helpers that build the user agent string, make random numeric IDs and let one thread wait
 * for another's signal. Others read device, package, account and content-provider state through
 * Android system services. pause and notify share the NOTIFIED map and both lock on the ctid
 * String itself, so both sides must hold the identical String instance. A notify that arrives
 * before its pause stays in the map and is consumed when that pause runs.
 */
package com.sec.android.sCloudRelayData.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sec.android.sCloudRelayData.common.DataRelayVersion;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class RelayUtil {
	private static String TAG = "RelayUtil";	
	
	public static String getUserAgent(){
		LOG.i(TAG, "getUserAgent() staging = false");
		LOG.d(TAG, "getUserAgent()----ELSE");
		// Produces the form "model; display; name=version".
		return Build.MODEL + "; " + Build.DISPLAY + "; " + 
			   DataRelayVersion.CLIENT_NAME + "=" + DataRelayVersion.CURRENT_VERSION;
	}
	
	public static String generateCTID(int length) {
		StringBuilder value = new StringBuilder();
		// Each step appends one digit from 0 to 9, so length 4 might give "0372" with the leading
		// zero kept. A length of zero or less gives an empty string.
		for (int i=0; i<length; i++) {
			value.append((int)(Math.random()*10));
		}
		return value.toString();
	}
	
	// notify calls not yet taken by a pause, by ctid object: a task may end before its pause begins
	private static final Map<String, Integer> NOTIFIED = Collections.synchronizedMap(new IdentityHashMap<String, Integer>());

	/**
	 * Blocks until notify is called with this same String object, or returns at once where it was
	 * called already; an equal but distinct string does not wake it. An interrupt also ends the wait.
	 */
	public static void pause(String ctid){
		synchronized(ctid){
			try {
				LOG.i(TAG, "Thread - wait : " + ctid);
				// remove both checks and consumes the marker, so one notify releases one pause.
				// The loop also waits again after a spurious wakeup.
				while(NOTIFIED.remove(ctid) == null){
					ctid.wait();
				}
				LOG.i(TAG, "Thread - notified : " + ctid);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void notify(String ctid){
		synchronized(ctid){
			// The marker is stored under the same lock before notifyAll, so a woken waiter finds
			// it. The value 1 only marks presence, and repeated notifies still leave one entry.
			NOTIFIED.put(ctid, 1);
			ctid.notifyAll();
			LOG.i(TAG, "Thread - notify : " + ctid );
		}
	}

	public static String getClientDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = telephonyManager.getPhoneType();
		String deviceId = "";
		// A device with no phone radio uses the build serial instead of the telephony device id.
		if(phoneType == TelephonyManager.PHONE_TYPE_NONE){
			deviceId = Build.SERIAL;
		}else{
			deviceId = telephonyManager.getDeviceId();
		}
		
		// null, empty and "0" are all turned into "", so callers never receive null.
		if(deviceId == null || deviceId.isEmpty() || deviceId.equals("0")){
			deviceId = "";
		}
		return deviceId;
	}

	public static boolean checkPackageByName(Context context, String pkgName){
		PackageManager pm = context.getPackageManager();
		try{
			// Only whether the lookup succeeds matters; the returned info is discarded.
			pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);	
		}catch(PackageManager.NameNotFoundException e){
			LOG.i(TAG, "checkPackageByName : "+pkgName+", It is not installed.");
			return false;
		}
		LOG.i(TAG, "checkPackageByName : "+pkgName+", OK");
		return true;
	}
	
	public static boolean activeAccountStatus(Context context){
		AccountManager accountManager = AccountManager.get(context);
		Account[] samsungAccounts = accountManager.getAccountsByType("com.osp.app.signin");
		// Returns true when at least one account of this type exists.
		if(samsungAccounts.length < 1){
			LOG.i(TAG, "activeAccountStatus(Context context)--false");
			return false;
		}
		else{
			LOG.i(TAG, "activeAccountStatus(Context context)--true");
			return true;
		}		
	}
	
	public static String getSBrowserAuthority(Context context, String type){
		// This value is returned unchanged when the package lookup fails, whatever type is asked
		// for.
		String authority = "com.sec.android.app.sbrowser"; 	//	Default
		int versionCode;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.sec.android.app.sbrowser", PackageManager.GET_META_DATA);
			versionCode = pi.versionCode;
	
			// Older browser versions expose separate authorities per content type
			if(versionCode >= 15){
				authority = "com.sec.android.app.sbrowser";
			}else{
				// Any type other than "TAB" or "BOOKMARK" keeps the default authority, even below
				// version code 15.
				if("TAB".equals(type)){ // TAB
					authority = "com.sec.android.app.sbrowser.tabs";
				}
				if("BOOKMARK".equals(type)){	// Bookmark
					authority = "com.sec.android.app.sbrowser.browser";
				}
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			LOG.e(TAG, "getSBrowserAuthority : NameNotFoundException", e);
		}
		
		LOG.i(TAG, "getSBrowserAuthority : "+authority);
		return authority;
	}
	
	public static String getStringWithLength(String org, int length){
		String temp = org;
		// Pads on the right with "0" or cuts the string to exactly length characters, so ("12", 4)
		// gives "1200" and ("12345", 3) gives "123". org must be non-null, and a negative length
		// makes substring throw.
		if(temp.length() <= length){
			while(temp.length() < length){
				temp += "0";
			}
		}else{
			temp = temp.substring(0, length);
		}
		
		return temp;
	}
}
