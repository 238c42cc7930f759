/*
 * Handles one received push message: doJob reads the intent extras, optionally sends an
 * acknowledgement through RelayService, splits appData into a key/value map and acts on it. A
 * commerce entry is rebroadcast with its code and optional extra. A cid entry can fire fixed
 * broadcasts. When the cid maps to a content authority in authorityMap and a sign-in account
 * exists, it also requests a push-tagged sync. The shared instance builds its map once from the
 * first Context passed to getInstance, and the task has no prepare or timeout work.
 */
package com.sec.android.sCloudRelayData.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sec.android.sCloudRelayData.RelayService;
import com.sec.android.sCloudRelayData.core.ITaskHandler;
import com.sec.android.sCloudRelayData.core.ITaskTrigger;
import com.sec.android.sCloudRelayData.core.TaskResult;
import com.sec.android.sCloudRelayData.util.LOG;
import com.sec.android.sCloudRelayData.util.RelayUtil;

import java.util.HashMap;

public class PushTask implements ITaskHandler{

    private static final String TAG = "PushTask";
    /**
     * Created on the first getInstance call and then reused; creation is guarded by the
     * synchronized getInstance.
     */
    private static PushTask INSTANCE;

    // Maps the push "cid" value to the content authority that should be synced
    private HashMap<String,String> authorityMap = new HashMap<String,String>();

    /**
     * Fills authorityMap once. Two entries depend on which packages are installed at that moment:
     * one cid gets the sbrowser bookmark authority if that package exists, else the stock browser
     * authority, and another picks between two note providers. Installing or removing those
     * packages later does not change the map.
     */
    private PushTask(Context context){
        authorityMap.put("8kLTKS0V1y", "com.android.calendar");
        authorityMap.put("LzftMiEuh2", "com.samsung.sec.android");
        authorityMap.put("KEqLhXhtEP", "com.android.contacts");
        authorityMap.put("4OuNBe4y9z", RelayUtil.checkPackageByName(context,"com.sec.android.app.sbrowser") ?
                                                    RelayUtil.getSBrowserAuthority(context, "BOOKMARK") :
                                                        "com.android.browser");
        authorityMap.put("E2PW6NSgIO", "com.sec.android.backup.providers.BackupProvider");
        authorityMap.put("X08g96bD1C", "com.sec.android.widgetapp.q1_penmemo");
        authorityMap.put("a1QGNqwu27", RelayUtil.checkPackageByName(context,"com.sec.android.provider.snote") ?"com.infraware.provider.SNoteProvider" : "com.samsung.android.provider.snote2");
        authorityMap.put("PM3HWwUYhP", "com.samsung.android.snoteprovider");
        authorityMap.put("P56GWW8N4r", RelayUtil.getSBrowserAuthority(context, "TAB"));
        authorityMap.put("QUVql3tKM8", "com.sec.android.app.sbrowser");
    }

    /**
     * The context is only used on the very first call to build the map; later calls ignore it.
     */
    public static synchronized PushTask getInstance(Context context){
        if(INSTANCE==null){
            INSTANCE = new PushTask(context);
        }
        return INSTANCE;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Returns false because this task has no prepare phase, and prepare does nothing.
     */
    @Override
    public boolean hasPrepare() {
        return false;
    }

    @Override
    public boolean prepare(int command, ITaskTrigger trigger, Context context, Intent intent) {
        return false;
    }

    @Override
    public TaskResult doJob(Context context, Intent intent) {
        return appIdInfoReceiver(context, intent);
    }

    /**
     * Nothing to release, since this task keeps no per-request state between calls.
     */
    @Override
    public void onTimeout(Context context, Intent intent) {
    }

    /**
     * Only a missing appData returns early, with message no appData and without setting success.
     * Otherwise the result is marked succeeded even when the cid is unknown or no account exists.
     */
    private TaskResult appIdInfoReceiver(Context context, Intent intent) {
        TaskResult result = new TaskResult();
        String mAppId;
        String mMessage;
        boolean bAck;
        String mData;
        String mNoti;
        String[] mDataTemp;
        String[] splitTemp;

        LOG.i(TAG, "AppIdInfoReceiver(Intent intent, Context context)");

        LOG.f(TAG, "=======PUSH MSG RECEIVED=======");
        mAppId = intent.getStringExtra("appId");
        mMessage = intent.getStringExtra("msg");
        bAck = intent.getBooleanExtra("ack", false);
        mData = intent.getStringExtra("appData");
        mNoti = intent.getStringExtra("notificationId");
        HashMap<String, String> mDataMap = new HashMap<String, String>();

        LOG.d(TAG, "Received MSG = " + mMessage);
        LOG.d(TAG, "Received APP_ID = " + mAppId);
        LOG.d(TAG, "Received APP Data = " + mData);
        LOG.d(TAG, "Required ackowldgement? = " + bAck);
        LOG.d(TAG, "Received Notification ID = " + mNoti);

        // The incoming intent itself is retargeted to RelayService with action NOTIFY_ACK_SPP, so
        // all its extras (appId, notificationId) go along. This runs before the appData check, so
        // a message without appData is still acknowledged.
        if (bAck == true) {
            intent.setClass(context, RelayService.class);
            intent.setAction("NOTIFY_ACK_SPP");
            context.startService(intent);
        }

        if (mData == null) {
            result.setResultMsg("no appData");
            return result;
        }

        // appData is a "key=value&key=value" list
        mDataTemp = mData.split("&");

        // Example: cid=abc&commerce=X1&flag gives {cid=abc, commerce=X1, flag=""}. split drops
        // trailing empty parts, so a= also maps a to "". A value containing = keeps only the text
        // up to the second =, and a repeated key keeps its last value.
        for (int i = 0; i < mDataTemp.length; i++) {
            splitTemp = mDataTemp[i].split("=");
            if (splitTemp.length > 1) {
                mDataMap.put(splitTemp[0], splitTemp[1]);
            } else {
                mDataMap.put(splitTemp[0], "");
            }
        }

        String mCID = mDataMap.get("cid");
        String authority = authorityMap.get(mCID);

        // Presence is tested by substring on the raw appData, not by map key. So a key such as
        // xcommerce= also enters the branch below, where the map lookup for commerce then returns
        // null.
        int commercePos = mData.indexOf("commerce=");
        int extraPos = mData.indexOf("extra=");

        if (commercePos >= 0) {
            LOG.f(TAG, "==========PURCHASE REQUESTED ==================");
            String mCommerce = mDataMap.get("commerce");

            LOG.i(TAG, "value of mCommerce : " +mCommerce);

            Intent intentCommerce = new Intent("com.sec.android.scloud.commerce");
            intentCommerce.putExtra("CODE", mCommerce);
            if (extraPos >= 0) {
                String mExtra = mDataMap.get("extra");
                LOG.i(TAG, "value of mExtra : " +mExtra);
                intentCommerce.putExtra("EXTRA", mExtra);
            }
            context.sendBroadcast(intentCommerce);
        }

        // BNRCLEAR and 100MWARN only fire their own broadcasts. They are not keys in authorityMap,
        // so the flow then also logs them as unknown cid.
        if (mDataMap.containsKey("cid")) {
            if ("BNRCLEAR".equals(mCID)) {
                LOG.f(TAG, "==========BACKUP DELETED==================");
                Intent intentBNRClear = new Intent("com.sec.android.sCloudBackup.BACKUP_DELETED");
                context.sendBroadcast(intentBNRClear);
            }
            if ("100MWARN".equals(mCID)) {
                LOG.f(TAG, "==========QUOTA WARNING==================");
                Intent intent100MWarn = new Intent("com.sec.android.sCloudQuota.QUOTA_WARNING");
                context.sendBroadcast(intent100MWarn);
            }

            // Only the first account of the sign-in type is used.
            String mUserName = getUserName(context);

            Bundle bundle = new Bundle();
            // the account may be gone since the push came
            Account account = mUserName == null ? null : new Account(mUserName, "com.osp.app.signin");


            // An unknown cid is logged and ignored, and a known cid with no account is skipped
            // without a log.
            if(authority == null){
                LOG.f(TAG, "==========CID REQUESTED UNKNOWN==================");
            } else if (account != null) {
                    LOG.f(TAG, "== Request Sync to : " + authority);
                    bundle.putString("trigger", "sync_push");
                    ContentResolver.requestSync(account, authority, bundle);
            }
        }

        result.setSucceeded(true);
        return result;
    }

    /**
     * Returns the name of the first account of type com.osp.app.signin, or null when the context
     * is null or no such account exists.
     */
    private String getUserName(Context context) {
        String accountName = null;
        Account[] accounts;

        LOG.i(TAG, "getUserName(Context context)");

        if (context != null) {
            accounts = AccountManager.get(context).getAccountsByType("com.osp.app.signin");

            if (accounts.length >= 1) {
                accountName = accounts[0].name;
            }
        }
        return accountName;
    }


}
