/*
 * Routes system, account, push and screen broadcasts to the PushClient service and drives the
 * auto-backup alarm through PushClientBackup. Each onReceive first reloads its static flags from
 * the "PushInformation" preferences. It then runs every branch whose action string matches, and
 * persists the changed flags with storeAccountStatus. Most branches require both a signed-in
 * account of type "com.osp.app.signin" and a persisted accountRemoved of false. They then either
 * start PushClient or hand the intent to PushClient.ProcessPushReceiver when it is already
 * running. When PushClient.isRooted is true, none of the action branches run.
 */
package com.sec.android.sCloudRelayData;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;

import java.util.Date;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Log tag shared by every log, logd and Log call in this class.
	 */
	private static String TAG = "sCloudPushReceiver";
	/**
	 * Action string that identifies a push message for this app; it is also sent as client_id in
	 * the access-token request.
	 */
	private static String App_ID = "YOUR_APP_ID";
	private static final String App_KEY = "YOUR_APP_KEY";
	/**
	 * Loaded from the "Initialized" preference on every broadcast. The screen, user-present and
	 * boot branches do nothing until it is true, and this class never writes it.
	 */
	private static boolean mInitialized = false;
	/**
	 * Last known active network type; 8 is the value used for "no connection", both as the
	 * preference default and when connectivity is lost. The connectivity branch copies it into
	 * PushClient.mNetworkType.
	 */
	public static int mNetworkType = 8;
	private static boolean mPowerConnected = false;
	private static boolean mScreenOff = false;
	/**
	 * Interval passed to registerAlarm: 1 * 60 * 60 * 1000 = 3,600,000 ms.
	 */
	private static long mAutoBackupTime = 1*60*60*1000L;
	/**
	 * Whether an auto backup is in progress. It is neither loaded from nor stored to preferences,
	 * so it lives only as long as the process.
	 */
	public static boolean mAutoBackup = false;
	/**
	 * Read from and written back to "ScreenOffTime", but never changed in this class.
	 */
	private static long lastScreenOffTime = 0;
	private static long lastBackupTime = 0;
	/**
	 * Loaded from "FileExist" and never written here. The START branch uses it to decide whether
	 * to start the service when the account flag says removed.
	 */
	public static boolean isFileExist = false;
	public static boolean isRoaming = false;
	/**
	 * Starts true and is overwritten from preferences on each broadcast. Only the Activate branch
	 * sets it false and the sign-out branch sets it true.
	 */
	public static boolean accountRemoved = true;
	private static boolean mAutoBackupEnabled = false;
	/**
	 * Set after the first access-token request so later AccessToken broadcasts do not resend it;
	 * nothing in this class resets it.
	 */
	public static boolean mSendRequestToken = false;
	/**
	 * Counts access-token requests, is reset on sign-out, and is otherwise only logged.
	 */
	private static int mGlobalCounter = 0;

	/**
	 * Gates logd, and together with debug gates log; Log.i and Log.v calls elsewhere are not
	 * gated.
	 */
	private static final boolean enableLogs = false;
	private static final boolean debug = false;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// One timestamp per broadcast, used as the new lastBackupTime and for the delta logged
		// when 24 hours have not passed.
		Date mDate = new Date();

		String action = intent.getAction();

		// Explicit intent for PushClient reused by every branch. Extras such as KillInfo or
		// immortal are added just before the start call that needs them.
		Intent mIntent = new Intent(context, PushClient.class);

		// Must run first: every branch below decides on the static flags this reloads from
		// preferences. Any in-memory change that is not stored gets overwritten on the next
		// broadcast.
		accountRemovedStatus(context);
		logd(TAG, "Received action = "+action);
		logd(TAG, "Initialized = "+mInitialized);
		logd(TAG, "Powered = "+mPowerConnected);
		logd(TAG, "Network = "+mNetworkType);
		logd(TAG, "AutoBackup Enabled = "+mAutoBackupEnabled);
		logd(TAG, "AutoBackup Started = "+mAutoBackup);
		logd(TAG, "Shared Preference exists? = "+isFileExist);
		logd(TAG, "SendRequest = "+mSendRequestToken);
		logd(TAG, "counter = "+mGlobalCounter);
		logd(TAG, "Account Status = "+accountRemoved);

		if(PushClient.isRooted){
			Log.i(TAG, "======ROOTED, PUSH RECEIVER DISABLED======");
		}

		logd(TAG, "********PUSH SERVICE VERSION********: " + PushClient.mVersion);

		if(!PushClient.isRooted)
		{
			if(action.equals("com.sec.android.samsungcloudsync.START"))
			{
				// Normal start path: the account exists and the persisted flag says it has not
				// been removed.
				if (activeAccountStatus(context) && !accountRemoved)
				{
					if(!isMyServiceRunning(context))
					{
						logd(TAG, "===========Start Push Client Service==================");
						context.startService(mIntent);
					}
					else
					{
						logd(TAG, "============Push Client already running!==============");
					}
				}
				else if(!isFileExist)
				{
					boolean mAccount = activeAccountStatus(context);
					if(mAccount)
					{
						if(!isMyServiceRunning(context))
						{
							log(TAG, "===========Start Push Client Service (USR DATA KILLED)==================");
							context.startService(mIntent);
						}
						else
						{
							logd(TAG, "============Push Client already running!==============");
						}
					}
					else
					{
						logd(TAG, "=====ACCOUNT IS REMOVED======");
					}
				}
				else
				{
					logd(TAG, "=======SAMSUNG ACCOUNT IS REMOVED, DO NOT SEND THIS OPTION========");
				}
			}

			if(action.equals("com.sec.android.samsungcloudsync.STOP"))
			{
					logd(TAG, "============Received STOP SERVICE=============");
					context.stopService(mIntent);
			}

			if(action.equals("com.sec.android.samsungcloudsync.KILLINFO"))
			{
				// If PushClient is running it is stopped first, so the KillInfo extra arrives with
				// a fresh start rather than being lost.
				if (activeAccountStatus(context) && !accountRemoved)
				{
					if(!isMyServiceRunning(context)){
						mIntent.putExtra("KillInfo", true);
						context.startService(mIntent);
						logd(TAG, "===========Kill Info received====================");
					}else{
						context.stopService(mIntent);
						mIntent.putExtra("KillInfo", true);
						context.startService(mIntent);
					}
				}
				else
				{
					logd(TAG, "============KIF REC, NO SAMSUNG ACCOUNT IGNORED================");
				}

			}

			if(action.equals("com.sec.android.samsungcloudsync.AccessToken"))
			{

				if(activeAccountStatus(context))
				{
					// An account exists but the persisted flag says removed, so a token is
					// requested instead of contacting the service.
					if(!accountRemoved)
					{
						// Service is not running, so start the service and process the push message, simultaneously.
						if(!isMyServiceRunning(context))
						{
							mIntent.putExtra("SEND_ACCESS_TOKEN", true);
							logd(TAG, "===========Start Push Client Service(TOKEN)==============");
							context.startService(mIntent);
						}
						else
						{
							// Service is already running, so send the extra via intent to the service.
							PushClient.ProcessPushReceiver(intent);
						}
					}
					else
					{
						requestAccessToken(context);
					}
				}//ACCOUNT
				else
				{
					logd(TAG, "=======ACCOUNT REMOVED=============");
				}
			}

			if(action.equals(App_ID))
			{

				if (activeAccountStatus(context) && !accountRemoved){
					if(!isMyServiceRunning(context)){
						logd(TAG, "===========Start Push Client Service(PUSH NOTI)==============");
						context.startService(mIntent);
						// Re-broadcasts the same push intent after the start so the message is
						// delivered again rather than dropped while the service boots.
						context.sendBroadcast(intent);
					}else{
						PushClient.ProcessPushReceiver(intent);
					}
				}else{
					logd(TAG, "===========SAMSUNG ACCOUNT REMOVED, PUSH MSG IGNORED============");
				}
			}

			// Same stop-then-start pattern as KILLINFO, with the immortal extra instead; no
			// account means the broadcast is silently ignored.
			if(action.equals("com.sec.android.samsungcloudsync.ShallBeImmortal"))
			{
			
				if (activeAccountStatus(context) && !accountRemoved){

					if(!isMyServiceRunning(context)){
						logd(TAG, "===========Start with IMMORTALITY!!===============");
						mIntent.putExtra("immortal", true);
						context.startService(mIntent);
					}else{
						context.stopService(mIntent);
						logd(TAG, "===========Start with IMMORTALITY!!===============");
						mIntent.putExtra("immortal", true);
						context.startService(mIntent);
					}
				}
			}

			if(action.equals(Intent.ACTION_POWER_CONNECTED))
			{

				if (activeAccountStatus(context) && !accountRemoved){
	
					mPowerConnected = true;
					storeAccountStatus(context);
					logd(TAG, "============ACTION POWER CONNECTED RECEIVED=======");
					// With power connected, the service is only contacted when the last stored
					// network type is Wi-Fi.
					if(mNetworkType == ConnectivityManager.TYPE_WIFI){

									if(!isMyServiceRunning(context)){
										context.startService(mIntent);
									}else{
										PushClient.ProcessPushReceiver(intent);
									}
					}
				}else{
						logd(TAG, "=========ACTION POWER CONNECTED, NO ACCOUNT========");
				}
			}

			if(action.equals(Intent.ACTION_POWER_DISCONNECTED))
			{

				if (activeAccountStatus(context) && !accountRemoved){

					// Unplugging ends any running auto backup and cancels the BACKUP alarm, since
					// backups require power.
					PushClientBackup pcb = new PushClientBackup();

						logd(TAG, "========ACTION POWER DISCONNECTED RECEIVED========");

						mPowerConnected = false;
						storeAccountStatus(context);
						if(mAutoBackup)
						pcb.stopAutoBackup(context);
		
						Intent alarmIntent = new Intent("com.sec.android.samsungcloudsync.BACKUP");
						pcb.cancelAlarm(context, alarmIntent);

						if(!isMyServiceRunning(context))
								context.startService(mIntent);
				}else{
								logd(TAG, "=========ACTION POWER DISCONNECTED, NO ACCOUNT========");
				}

			}

			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{

					// The network state update below runs whether or not an account exists; only
					// the service contact afterwards depends on the account.
					ConnectivityManager connManager =
								(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connManager.getActiveNetworkInfo();
					PushClientBackup pcb = new PushClientBackup();


					if (info!= null && info.getState().equals(NetworkInfo.State.CONNECTED))
					{
									logd(TAG, "====Before mNetworkType====: " + mNetworkType );
									logd(TAG, "======mNetworkType======: " + info.getType());
									// Acts only on a change of type. For example, moving from 8
									// (no connection) to Wi-Fi marks Network_Updated, adds
									// NetworkChange to the start intent and stores the new type.
									if(mNetworkType!=info.getType()){
										networkUpdated(context,true);
										mIntent.putExtra("NetworkChange", true);
										mNetworkType = info.getType();
										PushClient.mNetworkType = mNetworkType;
										storeAccountStatus(context);
										
										// Leaving Wi-Fi stops backup and cancels its alarm.
										// Arriving on Wi-Fi registers the alarm only when
										// autoBackupStatus reports every backup condition met.
										if(mNetworkType != ConnectivityManager.TYPE_WIFI){
											if(mAutoBackup)
											{
												storeAccountStatus(context);
												pcb.stopAutoBackup(context);
											}
											Intent alarmIntent = new Intent("com.sec.android.samsungcloudsync.BACKUP");
											pcb.cancelAlarm(context, alarmIntent);
										} else if(autoBackupStatus()){
											Intent alarmIntent = new Intent("com.sec.android.samsungcloudsync.BACKUP");						
											pcb.registerAlarm(context, mAutoBackupTime, alarmIntent);
											logd(TAG, "====REGISTER AUTO BACKUP ALARM====");
										}
									}//NETWORK TYPE
						}
					else
					{
							// Losing the connection resets the type to 8, stops any running backup
							// and cancels the backup alarm.
							logd(TAG, "====NO NETWORK CONNECTION====");
							logd(TAG, "======mNetworkType======: 8");
							networkUpdated(context,true);
							mNetworkType = 8;
							PushClient.mNetworkType = mNetworkType;
							storeAccountStatus(context);
							if(mAutoBackup)
							{
									storeAccountStatus(context);
									pcb.stopAutoBackup(context);
							}
							Log.i(TAG, "NO Network--Cancel Backup Alarm");
							Intent alarmIntent = new Intent("com.sec.android.samsungcloudsync.BACKUP");
							pcb.cancelAlarm(context, alarmIntent);
					}

					if (activeAccountStatus(context) && !accountRemoved){

						if (info!= null && info.getState().equals(NetworkInfo.State.CONNECTED)){
							if(!isMyServiceRunning(context)){
											context.startService(mIntent);
										}
										else{
											PushClient.ProcessPushReceiver(intent);

										}
						}
					}else{
							logd(TAG, "========ACCOUNT REMOVED, CONN CHANGE=======");
								// Without an account, only the move to Wi-Fi (connected or
								// connecting) is recorded, so a later backup check sees Wi-Fi.
								if( (info!=null && info.getState().equals(NetworkInfo.State.CONNECTED)) || (info!=null && info.getState().equals(NetworkInfo.State.CONNECTING))) {
											if(info.getType() == ConnectivityManager.TYPE_WIFI) {
														if(mNetworkType!=ConnectivityManager.TYPE_WIFI) {
															mNetworkType = ConnectivityManager.TYPE_WIFI;
															storeAccountStatus(context);
														}
											}//WIFI
								}
								}
		}

		// Alarm-driven backup: the same five conditions as autoBackupStatus, checked one at a time
		// so each failing condition gets its own log line.
		if(action.equals("com.sec.android.samsungcloudsync.BACKUP"))
		{
			if (activeAccountStatus(context) && !accountRemoved){

					if(mAutoBackupEnabled){

								PushClientBackup pcb = new PushClientBackup();
								if(pcb.hasItBeen24Hours(lastBackupTime)){

												if(mPowerConnected)
												{
													if(mNetworkType == ConnectivityManager.TYPE_WIFI){

														// mScreenOff comes from preferences, so a screen-on
														// event stored since the alarm was set blocks the
														// backup.
														if(mScreenOff ){
															logd(TAG, "========START AUTO BACKUP NOW===========");
																		pcb.startAutoBackup(context);
														}else{
															log(TAG, "========SCREEN TURNED ON PREVIOUSLY========");
														}
													}else{
														log(TAG, "==========NETWORK CONNECTION CHANGED=========");
													}

												}else{
													log(TAG, "=========NO AC POWER==========");
												}
								}else{
											Log.v(TAG, "======IT HAS NOT BEEN 24 HOURS SINCE THE LAST AUTO BACKUP=====");
											logd(TAG, "======Last Backup Time====: " + lastBackupTime);
											logd(TAG, "======Current Time=====: " + mDate.getTime());
											logd(TAG, "=======DELTA==========: " + (mDate.getTime() - lastBackupTime));
								}
					}else{
											log(TAG, "===AUTOBACKUP DISABLED=====");
					}
		}
		else
		{
			logd(TAG, "========ACCOUNT REMOVED, BACKUP MSG=============");
		}

	}

// Result sent back after a backup attempt; this branch checks only that an account exists, not the
// accountRemoved flag.
if(action.equals("com.sec.android.sCloudDataSync.AUTOBACKUP_RESULT"))
{
		if (activeAccountStatus(context)){

				boolean backupStatus = intent.getBooleanExtra("status", false);
				// A missing "enabled" extra counts as enabled; a missing "status" counts as
				// failure.
				boolean backupEnabled = intent.getBooleanExtra("enabled", true);
				PushClientBackup pcb = new PushClientBackup();

				// Success records the current time as the last backup and marks auto backup
				// enabled, both locally and in PushClient, before persisting.
				if(backupStatus)
				{
					mAutoBackup = false;
					// Set the last backup occurance is the current time
					lastBackupTime = mDate.getTime();
					PushClient.lastBackupTime = lastBackupTime;

					mAutoBackupEnabled = true;
					PushClient.mAutoBackupEnabled = true;
					storeAccountStatus(context);
				}
				else
				{
						if(backupEnabled)
						{
							// A failed backup that was in progress is rescheduled only if all
							// conditions still hold; otherwise its alarm is cancelled.
							if(mAutoBackup)
							{
								if(autoBackupStatus()){
									mAutoBackup = true;
									Log.v(TAG, "==FAILED AUTO BACKUP, RE-REGISTER ALARM====");
									pcb.registerAlarm(context, mAutoBackupTime, null);
									storeAccountStatus(context);
								}else{
									mAutoBackup = false;
									logd(TAG, "===Cancel Alarm====");
									Intent alarmIntent = new Intent("com.sec.android.samsungcloudsync.BACKUP");
									pcb.cancelAlarm(context, alarmIntent);
									storeAccountStatus(context);
								}
							}
							else
							{
								logd(TAG, "===Auto Backup Status ====" + backupEnabled);
								mAutoBackupEnabled = backupEnabled;
								PushClient.mAutoBackupEnabled = backupEnabled;
								storeAccountStatus(context);
							}


						}
						else
						{
								logd(TAG, "===Auto Backup Status====" + backupEnabled);
								mAutoBackupEnabled = backupEnabled;
								PushClient.mAutoBackupEnabled = backupEnabled;
								logd(TAG, "===Cancel Alarm====");
								Intent alarmIntent = new Intent("com.sec.android.samsungcloudsync.BACKUP");
								pcb.cancelAlarm(context, alarmIntent);
								storeAccountStatus(context);
						}
				}


		}else{
				logd(TAG, "=====WHY AM I RECEVING AUTOBACKUP REQUEST WHEN THERE IS NO SAMSUNG ACCOUNT!====");
		}

}

if(action.equals("com.sec.android.intent.action.HOME_RESUME"))
{

		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// Decides the branch from the actual screen state at the time of the broadcast, not from
		// the stored mScreenOff.
		boolean isScreenOn = pm.isScreenOn();

		if (activeAccountStatus(context) && !accountRemoved){
				logd(TAG, "===========HOME RESUME============");

				PushClientBackup pcb = new PushClientBackup();

					// Screen on means the user is active: backup and START alarms are cancelled
					// and any running backup is stopped before the service is ensured.
					if(isScreenOn){
					mScreenOff = false;
					storeAccountStatus(context);

				Intent alarmIntent = new Intent("com.sec.android.samsungcloudsync.BACKUP");
				pcb.cancelAlarm(context, alarmIntent);
				Intent alarmIntent1 = new Intent("com.sec.android.samsungcloudsync.START");
				pcb.cancelAlarm(context, alarmIntent1);

				//Immediately cancel the ongoing backup.
				if(mAutoBackup)
				{
					logd(TAG, "=====STOPPING AUTO BACKUP (HOME RESUME)======");
					storeAccountStatus(context);
					pcb.stopAutoBackup(context);
				}

						if(!isMyServiceRunning(context))
								{
									logd(TAG, "=======HOME RESUME SERVICE START======");
									context.startService(mIntent);
								}
						}else{
							logd(TAG, "===ALARM STATUS====");
						}

		}else{
			logd(TAG, "========ACCOUNT REMOVED, HOME RESUME=======");
		}

}

	if(action.equals("com.sec.android.intent.action.HOME_PAUSE"))
	{

			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn();

		if (activeAccountStatus(context) && !accountRemoved){

								// Screen off is stored, then SCREEN_OFF is broadcast to this
								// package; the SCREEN_OFF branch below handles that action.
								if(!isScreenOn){
									logd(TAG, "====STOPPING SERVICE (HOME PAUSE)=====");
									mScreenOff = true;
									storeAccountStatus(context);

									Intent screenIntent = new Intent("com.sec.android.intent.action.SCREEN_OFF");
									screenIntent.setPackage("com.sec.android.sCloudRelayData");
									context.sendBroadcast(screenIntent);

								}else
								{
									// This SCREEN_ON broadcast has no package set, unlike the
									// SCREEN_OFF one above.
									Intent screenIntent = new Intent("com.sec.android.intent.action.SCREEN_ON");
						   	 context.sendBroadcast(screenIntent);


									if(!isMyServiceRunning(context)){
									logd(TAG, "=======USER PRESENT, SERVICE START(HOME PAUSE)======");
									context.startService(mIntent);
									}
								}
		}else{
			logd(TAG, "====ACCOUNT REMOVED, HOME PAUSE====");
		}

	}


    if(action.equals("android.intent.action.USER_PRESENT") || action.equals("com.sec.android.intent.action.SCREEN_ON"))
	{

		if (activeAccountStatus(context) && !accountRemoved){

									// Ignored until the Initialized preference is true. The final
									// storeAccountStatus persists the mScreenOff reset made here.
									if(mInitialized){

										PushClientBackup pcb = new PushClientBackup();

										mScreenOff = false;

									Intent alarmIntent = new Intent("com.sec.android.samsungcloudsync.BACKUP");
									pcb.cancelAlarm(context, alarmIntent);
									Intent alarmIntent1 = new Intent("com.sec.android.samsungcloudsync.START");
									pcb.cancelAlarm(context, alarmIntent1);

				//Immediately cancel the ongoing backup.
										if(mAutoBackup)
				{
					logd(TAG, "=====STOPPING AUTO BACKUP (USER/SCREEN ON)======");
					pcb.stopAutoBackup(context);

				}

														if(!isMyServiceRunning(context))
														{
																logd(TAG, "=======USER PRESENT/SCREEN ON SERVICE START======");
																context.startService(mIntent);

														}//SERVICE
								storeAccountStatus(context);
					}

		}else{
				logd(TAG, "=========NO ACCOUNT, USER PRESENT=======");
		}
	}



   	if(action.equals("com.sec.android.intent.action.SCREEN_OFF"))
	{

  	  	  	if (activeAccountStatus(context) && !accountRemoved){


											if(mInitialized){
												PushClientBackup pcb = new PushClientBackup();
												logd(TAG, "============RECEIVED (SCREEN OFF)HOME PAUSE===============");
												// Stops PushClient on screen off. mScreenOff is not
												// set here; HOME_PAUSE stores it before sending this
												// action.
												context.stopService(mIntent);

												// The backup alarm is registered only with power,
												// backup enabled, 24 hours elapsed by
												// hasItBeen24Hours and Wi-Fi all true; screen state
												// is not checked here.
												if(mPowerConnected && mAutoBackupEnabled && pcb.hasItBeen24Hours(lastBackupTime)){

																		if(mNetworkType == ConnectivityManager.TYPE_WIFI){

																					log(TAG, "========AUTO BACKUP ALARM SET===========");
																					pcb.registerAlarm(context, (mAutoBackupTime), null);

																		}
												}else{
															logd(TAG, "===IT PROBABLY HAS BACKED UP PREVIOUSLY===");
												}
											}else{
												logd(TAG, "==========NOT INITIALIZED YET, HOME PAUSE IGNORED========");
											}
		}else{
				logd(TAG, "==========SAMSUNG ACCOUNT REMOVED, IGNORED=======");
		}

	}


	if(action.equals("com.sec.android.intent.action.SCREEN_OFF_ACTIVE"))
	{

  	  	  	if (activeAccountStatus(context) && !accountRemoved){


											if(mInitialized){
												PushClientBackup pcb = new PushClientBackup();
												logd(TAG, "====SCREEN OFF ACTIVE====");
												// Unlike SCREEN_OFF, this marks and stores the
												// screen as off and leaves the service running
												// before the same alarm checks.
												mScreenOff = true;
												storeAccountStatus(context);
												if(mPowerConnected && mAutoBackupEnabled){

														if(pcb.hasItBeen24Hours(lastBackupTime)){

																		if(mNetworkType == ConnectivityManager.TYPE_WIFI){
																					logd(TAG, "========AUTO BACKUP ALARM SET===========");
																					pcb.registerAlarm(context, (mAutoBackupTime), null);

																		}
														}
												}
											}
		}else{
				logd(TAG, "====SCREEN OFF ACTIVE RECEIVED, NO SAMSUNG ACCOUNT=====");
		}

	}
	
	if(action.equals("com.sec.android.sCloudDataSync.Activate"))
	{

		// activeAccountStatus is true inside this block, so accountRemoved becomes false and is
		// persisted, which re-enables the account-gated branches.
		if (activeAccountStatus(context))
 		{

				accountRemoved = !activeAccountStatus(context);
				storeAccountStatus(context);

				log(TAG, "===============SAMSUNG ACCOUNT ADDED====================");
				if(!isMyServiceRunning(context))
				{
					context.startService(mIntent);
				}
				else
				{
					context.stopService(mIntent);
					mIntent.putExtra("KillInfo", true);
					context.startService(mIntent);

				}
		}
	}


	if(action.equals("com.sec.spp.NotificationAckResultAction"))
	{

		if (activeAccountStatus(context) && !accountRemoved)
		{
								log(TAG, "=========ACK REQUIRED BY PUSH SERVER=========================");
								// A running service gets the acknowledgement directly; otherwise
								// the action is passed as the RECEIVED_ACTION extra with the
								// start.
								if(isMyServiceRunning(context)){
	

										PushClient.ProcessPushReceiver(intent);

								}else{
											mIntent.putExtra("RECEIVED_ACTION", action);
											context.startService(mIntent);
								}

		}else{
			log(TAG, "=========ACCOUNT REMOVED, (SPP ACK MESSAGE)=============");
		}
	}

	if(action.equals("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED"))
	{
			if (activeAccountStatus(context))
			{

					logd(TAG, "======SIGNIN RECEIVED=====");
			}// ACCOUNT
	}

	if(action.equals("android.intent.action.BOOT_COMPLETED"))
	{

			// Restarts the service after boot only if setup had completed before; the account is
			// not checked here.
			if(mInitialized)
			{
				if(!isMyServiceRunning(context))
				{
					context.startService(mIntent);
				}
			}

	}

	if(action.equals("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED"))
 	{
			log(TAG, "==============SAMSUNG ACCOUNT REMOVED================");
			PushClientBackup pcb = new PushClientBackup();

			// The sign-out broadcast is ignored if an account of the type still exists.
			if (activeAccountStatus(context))
 			{
					log(TAG, "====SAMSUNG ACCOUNT FALSE ALARM!=====");
			}
			else
			{
				// Clears the counter, marks the account removed and backup disabled, and persists
				// that before cancelling both the BACKUP and START alarms.
				mGlobalCounter = 0;
				mIntent.putExtra("REMOVE_ACCOUNT", true);
				mIntent.putExtra("KillInfo", true);
				accountRemoved = true;
				mAutoBackupEnabled = false;
				storeAccountStatus(context);
				//Stop the Auto Backup Alarm Time
				Intent alarmIntent = new Intent("com.sec.android.samsungcloudsync.BACKUP");
				pcb.cancelAlarm(context, alarmIntent);
				Intent alarmIntent1 = new Intent("com.sec.android.samsungcloudsync.START");
				pcb.cancelAlarm(context, alarmIntent1);

				// The REMOVE_ACCOUNT and KillInfo extras reach the service only through a fresh
				// start; a running service receives the sign-out intent itself.
				if(!isMyServiceRunning(context))
				{
					context.startService(mIntent);
				}
				else
				{
					PushClient.ProcessPushReceiver(intent);
				}

			}


	}
	
		}//rooted
	}


	/**
	 * Scans every running service reported by ActivityManager for PushClient's fully qualified
	 * class name; it returns false if none matches.
	 */
	private boolean isMyServiceRunning(Context context)
	{
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			{
				if ("com.sec.android.sCloudRelayData.PushClient".equals(service.service.getClassName())) {
				return true;
				}
			}
		return false;
	}

	/**
	 * Returns true when at least one account of type "com.osp.app.signin" is registered; it says
	 * nothing about the persisted accountRemoved flag.
	 */
	private boolean activeAccountStatus(Context context)
	{

		AccountManager am = AccountManager.get(context);

       	Account[] accounts = am.getAccountsByType("com.osp.app.signin");


		if(accounts.length < 1)
		{
			return false;
		}
		else	
		{
			return true;
		}
   	}

	/**
	 * Copies the persisted state into the static fields, using defaults when a key is absent. An
	 * empty store therefore gives not initialized, account removed, network 8, no power, screen
	 * on, times 0, no file and backup disabled.
	 */
	private void accountRemovedStatus(Context context)
    {

                                  SharedPreferences sPushInfo = context.getSharedPreferences("PushInformation", Context.MODE_PRIVATE);
                                  mInitialized = sPushInfo.getBoolean("Initialized", false);
                                  accountRemoved = sPushInfo.getBoolean("AccountRemoved", true);
                                  mNetworkType = sPushInfo.getInt("Network_Type", 8);
                                  mPowerConnected = sPushInfo.getBoolean("PowerConnected", false);
                                  mScreenOff = sPushInfo.getBoolean("ScreenOff", false);
                                  lastScreenOffTime = sPushInfo.getLong("ScreenOffTime", 0);
                                  lastBackupTime = sPushInfo.getLong("LastBackup", 0);
                                  isFileExist = sPushInfo.getBoolean("FileExist", false);
                                  mAutoBackupEnabled = sPushInfo.getBoolean("backupEnabled", false);
    }

	/**
	 * Writes seven of the fields back with a synchronous commit. Initialized and FileExist are
	 * read here but not written, and mAutoBackup is not persisted at all.
	 */
	private void storeAccountStatus(Context context)
    {

                                  SharedPreferences sPushInfo = context.getSharedPreferences("PushInformation", Context.MODE_PRIVATE);
                                  SharedPreferences.Editor ePushInfo = sPushInfo.edit();
                                  ePushInfo.putBoolean("AccountRemoved", accountRemoved);
                                  ePushInfo.putInt("Network_Type", mNetworkType);
                                  ePushInfo.putBoolean("PowerConnected", mPowerConnected);
                                  ePushInfo.putBoolean("ScreenOff", mScreenOff);
                                  ePushInfo.putLong("ScreenOffTime", lastScreenOffTime);
				             		ePushInfo.putLong("LastBackup", lastBackupTime);
                                  ePushInfo.putBoolean("backupEnabled", mAutoBackupEnabled);
                                  ePushInfo.commit();
   	 }


                /**
                 * Every caller in this class passes true, so the "Network_Updated" flag is only
                 * ever set here.
                 */
                private void networkUpdated(Context context, boolean netStatus){

                                  SharedPreferences sPushInfo = context.getSharedPreferences("PushInformation", Context.MODE_PRIVATE);
                                  sPushInfo.edit().putBoolean("Network_Updated", netStatus).commit();



                }


                /**
                 * Class-level synchronization makes the check and set of mSendRequestToken atomic
                 * across threads. At most one sign-in broadcast is sent per process while the flag
                 * stays true.
                 */
                private static synchronized void requestAccessToken(Context context)
                {

                                  if(!mSendRequestToken)
                                  {

                                                    mGlobalCounter = mGlobalCounter+1;
                                                    Intent signinIntent = new Intent("com.msc.action.samsungaccount.request.BackGroundSignin");
                                                    signinIntent.putExtra("client_id", App_ID);
                                                    signinIntent.putExtra("client_secret", App_KEY);
                                                    signinIntent.putExtra("mypackage", context.getPackageName());
                                                    signinIntent.putExtra("account_mode", "REQUEST_ACCESSTOKEN");
                                                    signinIntent.putExtra("OSP_VER", "OSP_02");
	                               					 signinIntent.putExtra("is_return_email_validation_check",true);
                                                    // Addressed only to the "com.osp.app.signin"
                                                    // package, carrying the app id, key and this package
                                                    // name.
                                                    signinIntent.setPackage("com.osp.app.signin");
                                                    context.sendBroadcast(signinIntent);

                                                    logd(TAG, "Just sent the AccessToken request, Package name = "+context.getPackageName());
                                                    mSendRequestToken =  true;
                                   }
                }

	/**
	 * True only if all hold: backup enabled, 24 hours elapsed by hasItBeen24Hours(lastBackupTime),
	 * power connected, stored network type Wi-Fi and screen off. For example, on Wi-Fi and power
	 * with the screen on, it returns false.
	 */
	public boolean autoBackupStatus(){
		boolean autoBackupNormal = false;

		if(mAutoBackupEnabled){
			PushClientBackup pcb = new PushClientBackup();

			if(pcb.hasItBeen24Hours(lastBackupTime)){
				if(mPowerConnected){
					if(mNetworkType == ConnectivityManager.TYPE_WIFI){
						if(mScreenOff){
							autoBackupNormal = true;
						}
					}
				}
			}
		}

		return autoBackupNormal;

	}


	/**
	 * Verbose log, written when either enableLogs or debug is true.
	 */
	public static void log(String tag, String message) {
		if(enableLogs || debug) {
			Log.v(tag, message);
		}
	}

	/**
	 * Debug log, written only when enableLogs is true.
	 */
	public static void logd(String tag, String message) {
		if(enableLogs) {
			Log.d(tag,message);
		}
	}

}
