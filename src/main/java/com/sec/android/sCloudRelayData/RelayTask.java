/*
 * Brings the stored relay authentication state up to date in four steps: the access token, the
 * registration id, the user id with both base URLs, and then the did. Each step starts an
 * asynchronous task through TaskHelper.doTask and then calls RelayUtil.pause(ctid). The task's
 * listener stores what the result carries in the AuthDataManager singleton and ends with
 * RelayUtil.notify(ctid), either directly or through a nested task, and that pairing on the same
 * ctid ties the listener back to the waiting call. A step runs only when the earlier steps left
 * valid data. Every listener records the task's result code, so a failed step leaves its code as
 * the outcome.
 */
package com.sec.android.sCloudRelayData;

import android.content.Context;
import android.content.Intent;

import com.sec.android.sCloudRelayData.common.DataRelayVersion;
import com.sec.android.sCloudRelayData.common.RelayConstants;
import com.sec.android.sCloudRelayData.common.RelayConstants.Commands;
import com.sec.android.sCloudRelayData.common.RelayConstants.RELAY_STATUS_CODE;
import com.sec.android.sCloudRelayData.core.TaskHelper;
import com.sec.android.sCloudRelayData.core.TaskResult;
import com.sec.android.sCloudRelayData.data.AuthDataManager;
import com.sec.android.sCloudRelayData.task.APITask;
import com.sec.android.sCloudRelayData.task.RequestTokenTask;
import com.sec.android.sCloudRelayData.task.SppTask;
import com.sec.android.sCloudRelayData.util.LOG;
import com.sec.android.sCloudRelayData.util.RelayUtil;

/**
 * Holds only static code; all auth state lives in AuthDataManager, not in this class.
 */
public class RelayTask {

    /**
     * ctid appears in the logs and is the key of every pause/notify pair, so each listener must
     * notify with the same value the caller paused on. The method returns nothing; callers read
     * the outcome from AuthDataManager, both its result code and the stored values.
     */
    public static void prepareAuthInformation(final String tag,final Context context,
                                              final String ctid) {
        LOG.f(tag, "DATA RELAY VERSION : " + DataRelayVersion.CURRENT_VERSION +
                "\nprepareAuthInformation - Start : "
                + ctid + ", Thread : " + Thread.currentThread().getId() + "-"
                + Thread.currentThread().getName());
        // This one manager instance is captured by every listener below, and all catch, set, reset
        // and release calls go through it.
        AuthDataManager dataMgr = AuthDataManager.getInstance(context);
        // One Intent carries the COMMAND extra for every task, and each step overwrites that extra
        // just before its doTask call, so each putExtra must stay paired with the doTask that
        // follows it.
        Intent intent = new Intent();

        // 1. check access token and base url
        // If the token is valid but the base URL is not, no request is made here. The base URLs
        // are only written by the user-info request in step 3.
        if (dataMgr.isValidAccessToken(context) && dataMgr.isValidBaseUrl(context)) {
            APITask task = new APITask();
            intent.putExtra(RelayConstants.COMMAND, Commands.IS_VALID);
            // IS_VALID asks the server whether the stored token still works; success needs nothing
            // stored, so that listener only wakes the waiting thread.
            TaskHelper.doTask(context, intent, task, RelayService.DEFAULT_TASK_OPTION,
                    new TaskHelper.TaskResultListener() {
                        @Override
                        public void onCompleted(TaskResult result, Context context, Intent intent) {
                            LOG.i(tag, "onCompleted - IS_VALID : " + ctid);
                            LOG.d(tag, "result : " + result);
                            if (result.isSucceeded()) {
                                RelayUtil.notify(ctid);
                            } else {
                                // On failure the token is replaced. catchAccessToken returns a key
                                // that setAccessToken and releaseAccessToken must get back, and
                                // the release runs whether or not the request succeeded. The outer
                                // pause stays blocked until this nested listener calls notify.
                                int editKey = dataMgr.catchAccessToken();
                                RequestTokenTask reqTknTask = RequestTokenTask.getInstance();
                                TaskHelper.doTask(context, intent, reqTknTask,
                                        RequestTokenTask.RequestTokenTask_OPTION,
                                        new TaskHelper.TaskResultListener() {
                                            @Override
                                            public void onCompleted(TaskResult result, Context context,
                                                                    Intent intent) {
                                                LOG.i(tag, "onCompleted - RequestTokenTask");
                                                LOG.d(tag, "RequestTokenTask - result : "
                                                        + result);
                                                // The code is recorded before the success check, so
                                                // a failed token request leaves its own code in the
                                                // manager.
                                                dataMgr.setRcode(result.getRcode());
                                                if (result.isSucceeded()) {
                                                    String accessToken = result
                                                            .getStringData("access_token");
                                                    dataMgr.setAccessToken(context, editKey,
                                                            accessToken);
                                                    // A new token invalidates what was tied to the old
                                                    // one. Clearing the user id, both base URLs and the
                                                    // did makes steps 3 and 4 below request them again.
                                                    dataMgr.resetUserId(context);
                                                    dataMgr.resetBaseUrl(context);
                                                    dataMgr.resetBaseUrl2(context);
                                                    dataMgr.resetDid(context);
                                                }
                                                // The release comes after any set and before notify,
                                                // so the stored value is settled by the time the
                                                // waiting thread resumes.
                                                dataMgr.releaseAccessToken(context, editKey);
                                                RelayUtil.notify(ctid);
                                            }
                                        });
                            }
                        }
                    });
            // Blocks until a listener above calls notify(ctid), either on IS_VALID success or
            // after the replacement token request finishes.
            RelayUtil.pause(ctid);
        } else {
            // request a new access token if the current one is invalid
            if (!dataMgr.isValidAccessToken(context)) {
                // This is the same token request as the IS_VALID failure path, used when no valid
                // token is stored. Its listener keeps the same order: catch, set, reset, release,
                // notify.
                int editKey = dataMgr.catchAccessToken();
                RequestTokenTask reqTknTask = RequestTokenTask.getInstance();
                TaskHelper.doTask(context, intent, reqTknTask,
                        RequestTokenTask.RequestTokenTask_OPTION, new TaskHelper.TaskResultListener() {
                            @Override
                            public void onCompleted(TaskResult result, Context context,
                                                    Intent intent) {
                                LOG.i(tag, "onCompleted - RequestTokenTask");
                                LOG.d(tag, "RequestTokenTask - result : " + result);
                                dataMgr.setRcode(result.getRcode());
                                if (result.isSucceeded()) {
                                    String accessToken = result
                                            .getStringData("access_token");
                                    dataMgr.setAccessToken(context, editKey, accessToken);
                                    dataMgr.resetUserId(context);
                                    dataMgr.resetBaseUrl(context);
                                    dataMgr.resetBaseUrl2(context);
                                    dataMgr.resetDid(context);
                                }
                                dataMgr.releaseAccessToken(context, editKey);
                                RelayUtil.notify(ctid);
                            }
                        });
                RelayUtil.pause(ctid);
            }
        }
        // Re-checked after step 1, so a failed token request ends the method here and leaves that
        // request's code as the result.
        if (dataMgr.isValidAccessToken(context)) {

            // 2. check registration id
            LOG.d(tag, "CheckRegId : " + ctid + ", RegId : " + (dataMgr.isValidRegId(context) ? "****" : ""));
            if (!dataMgr.isValidRegId(context)) {
                // The registration id is requested only when it is missing. The returned key
                // guards setRegId and releaseRegId, and the release runs even on failure.
                int key = dataMgr.catchRegId();
                SppTask sppTask = SppTask.getInstance(Commands.REGIST_SPP);
                intent.putExtra(RelayConstants.COMMAND, Commands.REGIST_SPP);
                TaskHelper.doTask(context, intent, sppTask, RelayService.DEFAULT_TASK_OPTION,
                        new TaskHelper.TaskResultListener() {
                            @Override
                            public void onCompleted(TaskResult result, Context context,
                                                    Intent intent) {
                                LOG.i(tag, "onCompleted - REGIST_SPP");
                                LOG.d(tag, "onCompleted - REGIST_SPP : " + result);
                                dataMgr.setRcode(result.getRcode());
                                if (result.isSucceeded()) {
                                    String regId = result.getStringData("reg_id");
                                    dataMgr.setRegId(context, key, regId);
                                }
                                dataMgr.releaseRegId(context, key);
                                RelayUtil.notify(ctid);
                            }
                        });
                // Waits for the REGIST_SPP listener; if no valid id was stored, the check below
                // skips steps 3 and 4.
                RelayUtil.pause(ctid);
            }

            // 3. check valid user id and update base url (call request user info)
            if (dataMgr.isValidRegId(context)) {
                // Step 3 runs only when step 2 left a valid registration id; otherwise the method
                // ends with the code from REGIST_SPP.
                LOG.d(tag, "CheckUserId : " + ctid + ", userId : " + (dataMgr.isValidUserId(context) ? "****" : ""));
                if (!dataMgr.isValidUserId(context)) {
                    // Three keys are taken together because one REQUEST_USER_INFO result fills the
                    // user id and both base URLs. Each key is released after the result, whatever
                    // its outcome.
                    final int uidKey = dataMgr.catchUserId();
                    final int baseUrlKey = dataMgr.catchBaseUrl();
                    final int baseUrlKey2 = dataMgr.catchBaseUrl2();
                    APITask userInfoTask = new APITask();
                    intent.putExtra(RelayConstants.COMMAND, Commands.REQUEST_USER_INFO);
                    TaskHelper.doTask(context, intent, userInfoTask,
                            RelayService.DEFAULT_TASK_OPTION, new TaskHelper.TaskResultListener() {
                                @Override
                                public void onCompleted(TaskResult result, Context context,
                                                        Intent intent) {
                                    LOG.i(tag, "onCompleted - REQUEST_USER_INFO");
                                    LOG.d(tag, "REQUEST_USER_INFO - result : " + result);
                                    dataMgr.setRcode(result.getRcode());
                                    // The values are stored only on success; on failure the three
                                    // keys are still released below.
                                    if (result.isSucceeded()) {
                                        String uid = result.getStringData("user_id");
                                        String baseUrl = result
                                                .getStringData("base_url");
                                        String baseUrl2 = result
                                                .getStringData("base_url2");
                                        dataMgr.setUserId(context, uidKey, uid);
                                        dataMgr.setBaseUrl(context, baseUrlKey, baseUrl);
                                        dataMgr.setBaseUrl2(context, baseUrlKey2, baseUrl2);
                                    }
                                    dataMgr.releaseUserId(context, uidKey);
                                    dataMgr.releaseBaseUrl(context, baseUrlKey);
                                    dataMgr.releaseBaseUrl2(context, baseUrlKey2);
                                    // When a user id was stored, ACTIVATE is chained inside this
                                    // listener to get the did. The notify then moves into the
                                    // nested listener, so the pause below covers both requests.
                                    if (dataMgr.isValidUserId(context)) {
                                        final int didKey = dataMgr.catchDid();
                                        APITask activateTask = new APITask();
                                        intent.putExtra(RelayConstants.COMMAND, Commands.ACTIVATE);
                                        TaskHelper.doTask(context, intent, activateTask,
                                                RelayService.DEFAULT_TASK_OPTION,
                                                new TaskHelper.TaskResultListener() {
                                                    @Override
                                                    public void onCompleted(TaskResult result,
                                                                            Context context,
                                                                            Intent intent) {
                                                        LOG.i(tag, "onCompleted - ACTIVATE");
                                                        LOG.d(tag, "ACTIVATE - result : "
                                                                + result);
                                                        dataMgr.setRcode(result.getRcode());
                                                        if (result.isSucceeded()) {
                                                            String did = result
                                                                    .getStringData("did");
                                                            dataMgr.setDid(context, didKey, did);
                                                        }
                                                        dataMgr.releaseDid(context, didKey);
                                                        RelayUtil.notify(ctid);
                                                    }
                                                });
                                    } else {
                                        // Without a user id no activation is tried, and the
                                        // waiting thread is released with the user-info result
                                        // code.
                                        RelayUtil.notify(ctid);
                                    }
                                }
                            });
                    // Waits for the user-info request and, when it was started, the chained
                    // ACTIVATE.
                    RelayUtil.pause(ctid);
                }

                // 4. check valid did (call activate)
                if (!dataMgr.isValidDid(context)) {
                    // Step 4 runs whether or not step 3 ran. If step 3 already stored a did, this
                    // is skipped. If that activation failed, or if a valid user id already existed
                    // so step 3 was skipped, ACTIVATE is tried here.
                    final int didKey = dataMgr.catchDid();
                    APITask activateTask = new APITask();
                    intent.putExtra(RelayConstants.COMMAND, Commands.ACTIVATE);
                    TaskHelper.doTask(context, intent, activateTask,
                            RelayService.DEFAULT_TASK_OPTION, new TaskHelper.TaskResultListener() {
                                @Override
                                public void onCompleted(TaskResult result, Context context,
                                                        Intent intent) {
                                    LOG.i(tag, "onCompleted - ACTIVATE");
                                    LOG.d(tag, "ACTIVATE - result : " + result);
                                    dataMgr.setRcode(result.getRcode());
                                    if (result.isSucceeded()) {
                                        String did = result.getStringData("did");
                                        // The did is stored only on success, while releaseDid runs
                                        // in both cases.
                                        dataMgr.setDid(context, didKey, did);
                                    }
                                    dataMgr.releaseDid(context, didKey);
                                    RelayUtil.notify(ctid);
                                }
                            });
                    RelayUtil.pause(ctid);
                }
                // This final check covers all stored pieces. Only when it passes is the last
                // task's code replaced by AUTH_SUCCEEDED; otherwise the code left by the last
                // request, if any, stays in place.
                if (dataMgr.isValidAuthInformation(context)) {
                    LOG.i(tag, "VALID AUTH INFO");
                    dataMgr.setRcode(RELAY_STATUS_CODE.AUTH_SUCCEEDED);
                }
            }
        }
    }
}
