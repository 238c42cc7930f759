/*
 * Keeps one pending wake-up alarm for the backup broadcast in static fields shared by every
 * instance, and starts or stops auto backup by setting PushReceiver.mAutoBackup and sending a
 * broadcast. registerAlarm does nothing while mPending is set, so a new alarm can only be
 * scheduled after cancelAlarm has cancelled it and set mPending back to null. The elapsed-time
 * checks compare the current wall-clock time with a stored millisecond timestamp.
 */
package com.sec.android.sCloudRelayData;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

public class PushClientBackup {
	private static final String TAG = "sCloud_Backup";
	private static PendingIntent mPending;
	private static AlarmManager mAlarmManager;

	/**
	 * Both flags are false constants, so log and logd write nothing as the code stands.
	 */
	private static final boolean enableLogs = false;
	private static final boolean debug = false;

	public void log(String tag, String msg)
	{
		if(enableLogs){
			Log.v(tag, msg);
		}
	}

	public void logd(String tag, String msg)
	{
		if(debug){
			Log.d(tag, msg);
		}
	}

	/**
	 * The alarm fires miliSecond after the current wall-clock time, and RTC_WAKEUP wakes the
	 * device; with no intent given, the BACKUP action is used, limited to this package.
	 */
	public void registerAlarm(Context context, long miliSecond, Intent pintent)
	{
		Date mDate = new Date();

		if(mPending == null)
		{
			logd(TAG,"====ALARM REGISTER @===: " +(miliSecond/1000));
			mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

			long TriggerTime = mDate.getTime() + miliSecond;

			if(pintent == null)
				pintent = new Intent("com.sec.android.samsungcloudsync.BACKUP");

			pintent.setPackage("com.sec.android.sCloudRelayData");


			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent
			// instead of reusing it.
			mPending = PendingIntent.getBroadcast(context, 0, pintent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			mAlarmManager.set(AlarmManager.RTC_WAKEUP, TriggerTime, mPending);


		}else
			logd(TAG, "==Alarm Already Registered==");
	}
	//Cancel Alarm
	public void cancelAlarm(Context context, Intent pintent)
	{
		if(mPending != null)
		{
			log(TAG, "========ALARM CLEARED=====");
			// the one alarm registered, whichever action it was given
			mAlarmManager.cancel(mPending);
			// pintent must not be null here; a PendingIntent built the same way as in
			// registerAlarm is cancelled as well.
			pintent.setPackage("com.sec.android.sCloudRelayData");
			mPending = PendingIntent.getBroadcast(context, 0, pintent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			mAlarmManager.cancel(mPending);
			mPending = null;
		}else
			logd(TAG, "==No Alarm to Clear==");
	}

	public boolean hasItBeen24Hours(long lastBackupTime)
	{
		Date mDate = new Date();
		long difference = mDate.getTime() - lastBackupTime;

		// 86400000 ms is 24 × 60 × 60 × 1000; a timestamp in the future gives a negative
		// difference and so returns false.
		if(difference >= 86400000)
			return true;
		else
			return false;
	}

	public boolean hasItBeenaWeek(long lastURLSuccessTime)
	{
		Date mDate = new Date();
		long difference = mDate.getTime() - lastURLSuccessTime;

		// 604800000 ms is seven times 86400000, one week.
		if(difference >= 604800000L)
			return true;
		else
			return false;
	}

	public void startAutoBackup(Context context)
	{		
		PushReceiver.mAutoBackup = true;
		Intent backupIntent = new Intent ("com.sec.android.sCloudDataSync.AUTOBACKUP_NOW");
		context.sendBroadcast(backupIntent);
		
		//Make sure no Alarm for AutoBackup and Start
		Intent autoBackup = new Intent("com.sec.android.samsungcloudsync.BACKUP");
		cancelAlarm(context, autoBackup);
		Intent sCloudStart = new Intent("com.sec.android.samsungcloudsync.START");
		cancelAlarm(context, sCloudStart);
		
		return;
	}

	public void stopAutoBackup(Context context)
	{		
		PushReceiver.mAutoBackup = false;

		Intent backupIntent = new Intent ("com.sec.android.sCloudDataSync.AUTOBACKUP_STOP");
		context.sendBroadcast(backupIntent);
		return;
	}

}
