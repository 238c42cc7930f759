/*
 * Serves stored authentication data to other apps through ContentProvider.call, while the
 * row-based methods do nothing. getAuthInformation first has RelayTask prepare the auth data for a
 * caller-supplied ctid. When the base URL is valid, it then runs a CLOUD_PREPARE APITask through
 * TaskHelper and pauses on that ctid until the task's listener notifies it. The listener and the
 * calling thread share the AuthDataManager status code, which the listener downgrades on failure
 * before notifying. Afterwards the values are read back, empty strings become null or failure
 * codes, and everything is returned in a Bundle.
 */
package com.sec.android.sCloudRelayData;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.sec.android.sCloudRelayData.common.RelayConstants;
import com.sec.android.sCloudRelayData.common.RelayConstants.Commands;
import com.sec.android.sCloudRelayData.common.RelayConstants.RELAY_STATUS_CODE;
import com.sec.android.sCloudRelayData.core.TaskHelper;
import com.sec.android.sCloudRelayData.core.TaskResult;
import com.sec.android.sCloudRelayData.data.AuthDataManager;
import com.sec.android.sCloudRelayData.task.APITask;
import com.sec.android.sCloudRelayData.util.LOG;
import com.sec.android.sCloudRelayData.util.RelayUtil;

public class RelayProvider extends ContentProvider {
    private static String TAG = "RelayProvider";

    @Override
    public boolean onCreate() {
        LOG.i(TAG, "===onCreate====");
        return false;
    }

    /**
     * No rows are served: insert, query and getType return null and update and delete report zero
     * rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // nop
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // nop
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // nop
        return 0;
    }

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        // nop
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // nop
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only "getAuthInformation" is handled. An exception from it is logged and falls through
        // to the invalid-call log, so the caller gets null both for unknown methods and for
        // failures.
        if ("getAuthInformation".equals(method)) {
            try {
                return getAuthInformation(arg);
            } catch (Exception e) {
                LOG.e(TAG, "call exception", e);
            }
        }
        LOG.i(TAG, "invalid call(): " + method);
        return null;
    }

    public Bundle getAuthInformation(final String ctid) {
        LOG.f(TAG, "getAuthInformation CTID : " + ctid);

        final Context context = getContext();
        final AuthDataManager dataMgr = AuthDataManager.getInstance(getContext());

        // Runs before the base-URL check so that the URL and status code read below reflect this
        // preparation.
        RelayTask.prepareAuthInformation(TAG, getContext(), ctid);
        if (dataMgr.isValidBaseUrl(context)) {
            APITask task = new APITask();
            Intent intent = new Intent();
            intent.putExtra(RelayConstants.COMMAND, Commands.CLOUD_PREPARE);
            intent.putExtra("trigger", "event");
            intent.putExtra("ctid", ctid);
            // The failure text has the numeric code appended. For example, an rcode of 3 gives
            // AUTH_FAILED_MSG followed by "3".
            intent.putExtra(RelayConstants.RESULT, dataMgr.getRcode() == RELAY_STATUS_CODE.AUTH_SUCCEEDED ? RELAY_STATUS_CODE.AUTH_SUCCEEDED_MSG : RELAY_STATUS_CODE.AUTH_FAILED_MSG + dataMgr.getRcode());
            TaskHelper.doTask(getContext(), intent, task, RelayService.DEFAULT_TASK_OPTION, new TaskHelper.TaskResultListener() {
                @Override
                public void onCompleted(TaskResult result, Context context, Intent intent) {
                    LOG.i(TAG, "onCompleted - CLOUD_PREPARE : " + ctid + ", result : " + result);
                    if (!result.isSucceeded()) {
                        // Overwrites the shared status so the status read after the pause reports
                        // the prepare failure.
                        dataMgr.setRcode(RELAY_STATUS_CODE.CLOUD_PREPARE_FAILED);
                    }
                    // Called after the status update, so the thread paused on the same ctid sees
                    // the final code when it resumes.
                    RelayUtil.notify(ctid);
                }
            });
            // wait until the prepare task has completed and notified
            RelayUtil.pause(ctid);
        }
        
        // Read only after the optional wait, so it includes any CLOUD_PREPARE_FAILED set by the
        // listener.
        int status = dataMgr.getRcode();
        String userId = dataMgr.getUserId(context);
        String regId = dataMgr.getRegId(context);
        String accessToken = dataMgr.getAccessToken(context);
        String baseUrl = dataMgr.getBaseUrl(context);
        String baseUrl2 = dataMgr.getBaseUrl2(context);

        if (AuthDataManager.isNullOrEmpty(baseUrl))
            baseUrl = null;

        if (AuthDataManager.isNullOrEmpty(baseUrl2))
            baseUrl2 = null;

        // The order of these two checks matters. If both the token and the user id are empty, the
        // status becomes TOKEN_FAILED, and the user-id check then no longer matches, so userId
        // stays "" rather than null. A null token never equals EMPTY and passes through unchanged.
        if (EMPTY.equals(accessToken) && status == RELAY_STATUS_CODE.AUTH_SUCCEEDED) {
            accessToken = null;
            status = RELAY_STATUS_CODE.TOKEN_FAILED;
        }

        if (EMPTY.equals(userId) && status == RELAY_STATUS_CODE.AUTH_SUCCEEDED) {
            userId = null;
            status = RELAY_STATUS_CODE.USERID_FAILED;
        }

        Bundle mBundle = new Bundle();
        mBundle.putInt("status", status);
        mBundle.putString("userId", userId);
        mBundle.putString("regId", regId);
        mBundle.putString("accessToken", accessToken);
        mBundle.putString("baseUrl", baseUrl);
        mBundle.putString("baseUrl2", baseUrl2);

        LOG.i(TAG, "getAuthInformation Finished : " + ctid + "\nstatus : " + status);
        // Secrets are logged only as "****" or null, while base URLs are logged in full.
        LOG.d(TAG, "\nuserId : " + (userId != null ? "****" : null) + "\nregId : " + (regId != null ? "****" : null) + "\naccessToken : " + (accessToken != null ? "****" : null) + "\nbaseUrl : " + baseUrl + "\nbaseUrl2 : " + baseUrl2);
        return mBundle;
    }

    public static final Object lock = new Object();
    private static final String EMPTY = "";

}
