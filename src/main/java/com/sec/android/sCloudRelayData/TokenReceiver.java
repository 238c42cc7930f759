/*
 * Handles the background sign-in response broadcast and routes on its bg_result extra, doing
 * nothing when PushClient.isRooted is set. A success result while PushReceiver.accountRemoved is
 * set saves the authcode and account flag through storeAccountStatus and broadcasts Activate;
 * result 13 saves the account as removed and broadcasts STOP. The remaining cases either send
 * START when the PushClient service isn't running or hand the intent to
 * PushClient.ProcessTokenReceiver. The branches read PushReceiver.accountRemoved but write this
 * class's own accountRemoved, which storeAccountStatus persists.
 */
package com.sec.android.sCloudRelayData;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sec.android.sCloudRelayData.Cryption.Sequencer;
import com.sec.android.sCloudRelayData.Cryption.SimpleCrypto;

public class TokenReceiver extends BroadcastReceiver {


	/**
	 * Last authcode received; it stays empty until a success result arrives, and
	 * storeAccountStatus encrypts whatever it holds.
	 */
	private static String accessToken = "";

	public static boolean accountRemoved = true;

	String TAG = "TokenReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
	
		
		String action = intent.getAction();
		
		PushClient.logd(TAG, "Received action = " +  action);
		
		PushClient.logd(TAG, "********PUSH SERVICE VERSION********: " +  PushClient.mVersion);
		
		
		if(PushClient.isRooted){
			Log.i(TAG, "======ROOTED, TOKEN RECEIVER DISABLED=======");
		}
		
		if(!PushClient.isRooted){
		if(action.equals("com.msc.action.samsungaccount.response.BackGroundSignin"))
		{
			// A missing extra defaults to 1, which falls through to the default branch.
			int myResult = intent.getIntExtra("bg_result", 1);
			
			PushClient.logd(TAG, "myResult = " +  myResult);
			
			switch(myResult)
			{
			case -1: 
				//Success
				PushClient.logd(TAG, "===RECEIVED TOKEN(TK REC)=====");
		
				if(PushReceiver.accountRemoved){ 
					accountRemoved=false;
					
					PushReceiver.mSendRequestToken=false;
					
					accessToken = intent.getStringExtra("authcode");
					
					// Must come after the flag and token are set, since storeAccountStatus reads
					// both static fields.
					storeAccountStatus(context);
					//Activate
					PushClient.logd(TAG, "====SENT ACTIVATE====");
					
					Intent activate = new Intent ("com.sec.android.sCloudDataSync.Activate");
					context.sendBroadcast(activate);
				}else{
					// Only a running PushClient service is handed the intent; otherwise START is
					// broadcast instead.
					if(!isMyServiceRunning(context))
					{
		               Intent mIntent = new Intent("com.sec.android.samsungcloudsync.START");
		       			context.sendBroadcast(mIntent);
					}else
		               PushClient.ProcessTokenReceiver(intent);
				}
				
				break;
			case 13: 
				PushClient.logd(TAG, "===ACTIVATION FAILED=====");
				
				accountRemoved=true;
				
				PushReceiver.mSendRequestToken=false;
				
				storeAccountStatus(context);
				
				Intent DeActivate = new Intent ("com.sec.android.samsungcloudsync.STOP");
				context.sendBroadcast(DeActivate);					

				break;

			default:
				if(PushReceiver.accountRemoved){
					// no token came: the account stays removed, and a new request may go out
					PushReceiver.mSendRequestToken=false;			
				}else{
					if(!isMyServiceRunning(context))
					{
		               Intent mIntent = new Intent("com.sec.android.samsungcloudsync.START");
		       			context.sendBroadcast(mIntent);
					}else
		               PushClient.ProcessTokenReceiver(intent);
				}
				break;
			}
		}
		}
	}

	
	private boolean isMyServiceRunning(Context mcontext) {
		

	    ActivityManager manager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    // Integer.MAX_VALUE puts no limit on how many running services are listed; the match is on
	    // the exact class name.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.sec.android.sCloudRelayData.PushClient".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public void storeAccountStatus(Context context)
	{
		PushClientUtil pcu = new PushClientUtil();
		
		SharedPreferences sPushInfo=  context.getSharedPreferences("PushInformation", Context.MODE_PRIVATE);
		SharedPreferences.Editor ePushInfo;
		
		ePushInfo=sPushInfo.edit();

		ePushInfo.putBoolean("AccountRemoved", accountRemoved);

		// A key is generated only while PushClientUtil.sKey is still 0.
		if(PushClientUtil.sKey == 0) pcu.sKeyGenerator();

		try{
			
			// If encryption throws, the token, seed and sKey are all left unwritten, but the
			// AccountRemoved flag is still committed below.
			String encData = pcu.encryptData(accessToken);
			
			ePushInfo.putString("Access_Token", encData);
			ePushInfo.putString("mKey", SimpleCrypto.toHex(Sequencer.mSeed));
			ePushInfo.putInt("sKey", PushClientUtil.sKey);

			}catch (Exception e)
			{
				PushClient.log(TAG, "Encryption Error");	
			}

		ePushInfo.commit();

	}
}
