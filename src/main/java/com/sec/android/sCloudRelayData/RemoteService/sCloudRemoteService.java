/*
 * Bound service that answers getAuthInformation calls from other processes. Each call gets a CTID
 * from RelayUtil.generateCTID(10) and asks RelayTask to prepare authentication data. When
 * AuthDataManager reports a valid base URL, it runs a CLOUD_PREPARE APITask and calls
 * RelayUtil.pause on that CTID, which the task's listener pairs with RelayUtil.notify. It then
 * copies status, token, user id, reg id and base URLs from AuthDataManager into a new
 * AuthInformation and adjusts the status when values are empty. The service stops itself as soon
 * as a client unbinds.
 */
package com.sec.android.sCloudRelayData.RemoteService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.sec.android.sCloudRelayData.RelayService;
import com.sec.android.sCloudRelayData.RelayTask;
import com.sec.android.sCloudRelayData.common.RelayConstants;
import com.sec.android.sCloudRelayData.common.RelayConstants.Commands;
import com.sec.android.sCloudRelayData.common.RelayConstants.RELAY_STATUS_CODE;
import com.sec.android.sCloudRelayData.core.TaskHelper;
import com.sec.android.sCloudRelayData.core.TaskResult;
import com.sec.android.sCloudRelayData.data.AuthDataManager;
import com.sec.android.sCloudRelayData.task.APITask;
import com.sec.android.sCloudRelayData.util.LOG;
import com.sec.android.sCloudRelayData.util.RelayUtil;

public class sCloudRemoteService extends Service {

    private final static String TAG = "sCloud_Remote_Service";
    private static final String EMPTY = "";

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.f(TAG, "===onCreate====");
    }

    @Override
    public void onDestroy() {
        LOG.i(TAG, "onDestroy()");
        LOG.f(TAG, "====sCloudRemoteService END=====");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOG.i(TAG, "onBind, Intent - action = " + intent.getAction());
        return myRemoteServiceStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LOG.i(TAG, "onUnbind, Intent - action = " + intent.getAction());
        super.onUnbind(intent);
        // Stopping here ties the service's lifetime to its client. Returning true asks the system
        // to call onRebind if a client binds again.
        this.stopSelf();
        return true;
    }

    private final IsCloudRemoteService.Stub myRemoteServiceStub = new IsCloudRemoteService.Stub() {
        public AuthInformation getAuthInformation(boolean resetData) throws RemoteException {
            // A reset request returns null, which the Stub sends as a 0 flag, so the client
            // receives null.
            if (resetData) {
                LOG.i(TAG, "getAuthInformation resetData request - ignore this request.. ");
                return null;
            }
            final String ctid = RelayUtil.generateCTID(10);
            LOG.i(TAG, "getAuthInformation CTID : " + ctid);
            final Context context = sCloudRemoteService.this;
            final AuthDataManager dataMgr = AuthDataManager.getInstance(context);
            RelayTask.prepareAuthInformation(TAG, context , ctid);
            if (dataMgr.isValidBaseUrl(context)) {
                APITask task = new APITask();
                Intent intent = new Intent();
                intent.putExtra(RelayConstants.COMMAND, Commands.CLOUD_PREPARE);
                intent.putExtra(RelayConstants.TRIGGER, "event");
                intent.putExtra(RelayConstants.CTID, ctid);
                // The result extra is "r" on success, or "e" followed by the code, for example
                // "e1004" when the stored code is ACCESS_TOKEN_FAILED.
                intent.putExtra(RelayConstants.RESULT,
                        ((dataMgr.getRcode() == RELAY_STATUS_CODE.AUTH_SUCCEEDED) ? RELAY_STATUS_CODE.AUTH_SUCCEEDED_MSG
                                : (RELAY_STATUS_CODE.AUTH_FAILED_MSG + dataMgr.getRcode())));
                TaskHelper.doTask(context, intent, task, RelayService.DEFAULT_TASK_OPTION,
                        new TaskHelper.TaskResultListener() {

                            @Override
                            public void onCompleted(TaskResult result, Context context, Intent intent) {
                                LOG.i(TAG, "onCompleted - CLOUD_PREPARE : " + ctid
                                        + ", result : " + result);
                                // A failed prepare overwrites the stored code with
                                // CLOUD_PREPARE_FAILED (3001) before the paused CTID is notified.
                                if (result.isSucceeded() == false)
                                    dataMgr.setRcode(RELAY_STATUS_CODE.CLOUD_PREPARE_FAILED);
                                RelayUtil.notify(ctid);
                            }
                        });
                RelayUtil.pause(ctid);
            }
            // createFromParcel(null) yields an instance with status and sKey at -1 and all strings
            // null; sKey and mKey are left that way.
            final AuthInformation authInfo = AuthInformation.CREATOR.createFromParcel(null);
            authInfo.status = dataMgr.getRcode();
            authInfo.accessToken = dataMgr.getAccessToken(context);
            authInfo.userId = dataMgr.getUserId(context);
            authInfo.regId = dataMgr.getRegId(context);
            authInfo.baseUrl = dataMgr.getBaseUrl(context);
            authInfo.baseUrl2 = dataMgr.getBaseUrl2(context);
            // Base URLs that AuthDataManager.isNullOrEmpty accepts are replaced with null.
            if (AuthDataManager.isNullOrEmpty(authInfo.baseUrl))
                authInfo.baseUrl = null;
            if (AuthDataManager.isNullOrEmpty(authInfo.baseUrl2))
                authInfo.baseUrl2 = null;
            // set the official status
            if (EMPTY.equals(authInfo.accessToken) && authInfo.status == RELAY_STATUS_CODE.AUTH_SUCCEEDED) {
                // An empty token downgrades a success to TOKEN_FAILED (2004). This check runs
                // before the user-id check, so when both are empty the status stays 2004, the
                // user-id branch is skipped, and userId stays an empty string.
                authInfo.accessToken = null;
                authInfo.status = RELAY_STATUS_CODE.TOKEN_FAILED;
            }
            if (EMPTY.equals(authInfo.userId) && authInfo.status == RELAY_STATUS_CODE.AUTH_SUCCEEDED) {
                authInfo.userId = null;
                authInfo.status = RELAY_STATUS_CODE.USERID_FAILED;
            }
            LOG.i(TAG, "getAuthInformation Finished : " + ctid + "\n"
                    + "status : " + authInfo.status);
            LOG.d(TAG, "\n"
                    + "userId : " + (authInfo.userId != null ? "****" : null) + "\n"
                    + "regId : " + (authInfo.regId != null ? "****" : null) + "\n"
                    + "accessToken : " + (authInfo.accessToken != null ? "****" : null) + "\n"
                    + "baseUrl : " + authInfo.baseUrl + "\n"
                    + "baseUrl2 : " + authInfo.baseUrl2);
            return authInfo;
        }
    };
}
