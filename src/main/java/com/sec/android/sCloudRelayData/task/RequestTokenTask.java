/*
 * Obtains an access token in two phases. prepare stores the command, trigger, context and intent,
 * then broadcasts a background sign-in request to the sign-in package. The reply comes to
 * onTrigger, which passes it to the stored trigger via prepared. doJob then turns the reply's
 * result code into a TaskResult and clears the stored state. The shared instance holds one
 * trigger, so a second prepare before the reply replaces the first caller's trigger, and after a
 * timeout a late reply is dropped by onTrigger.
 */
package com.sec.android.sCloudRelayData.task;

import android.content.Context;
import android.content.Intent;

import com.sec.android.sCloudRelayData.common.RelayConstants;
import com.sec.android.sCloudRelayData.common.RelayConstants.RELAY_STATUS_CODE;
import com.sec.android.sCloudRelayData.common.RelayConstants.TOKEN_INFO;
import com.sec.android.sCloudRelayData.core.ITaskHandler;
import com.sec.android.sCloudRelayData.core.ITaskOption;
import com.sec.android.sCloudRelayData.core.ITaskTrigger;
import com.sec.android.sCloudRelayData.core.TaskResult;
import com.sec.android.sCloudRelayData.util.LOG;

public class RequestTokenTask implements ITaskHandler {
    private static final String TAG = "RequestTokenTask";
    private static RequestTokenTask INSTANCE;

    /**
     * Waits up to RelayConstants.MAX_TIME_OUT for the reply and is never retried.
     */
    public static ITaskOption RequestTokenTask_OPTION = new ITaskOption(){
        @Override public long getTimeout() {
            return RelayConstants.MAX_TIME_OUT;
           
        }

        @Override public int getMaxRetryCount() {
            return 0;
        }};


    private RequestTokenTask(){


    }

    public static synchronized RequestTokenTask getInstance(){
        if(INSTANCE==null){
            INSTANCE = new RequestTokenTask();
        }
        return INSTANCE;
    }

    @Override
    public void onTimeout(Context context, Intent intent) {
        clear();
    }


    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean hasPrepare() {
        return true;
    }

    /**
     * Per-request state set by prepare and reset by clear; at most one request is held at a time.
     */
    private ITaskTrigger mTrigger;
    private int mCommand;
    private Context mContext;
    private Intent mIntent;

    /**
     * Always returns true because sending the broadcast is not checked; success is decided only by
     * the reply.
     */
    @Override
    public boolean prepare(int command, ITaskTrigger trigger, Context context, Intent intent) {
        mTrigger = trigger;
        mCommand = command;
        mContext = context;
        mIntent = intent;

        requestAccesToken(context, command, trigger);
        return true;
    }

    @Override
    public TaskResult doJob(Context context, Intent intent) {
        TaskResult ret = receivedAccessToken(context, intent);
        clear();
        return ret;
    }

    /**
     * setPackage limits delivery of the request to the sign-in package. account_mode asks for an
     * access token, and mypackage carries this app's package name.
     */
    private synchronized void requestAccesToken(Context context , int command,
            ITaskTrigger trigger) {
        String mAppId = "YOUR_APP_ID";
        String mAction = "com.msc.action.samsungaccount.request.BackGroundSignin";
        LOG.i(TAG, "requestAccesToken : " + command);

        Intent it = new Intent(mAction);
        it.putExtra("client_id", mAppId);
        it.putExtra("mypackage", context.getPackageName());
        it.putExtra("account_mode", "REQUEST_ACCESSTOKEN");
        it.putExtra("OSP_VER", "OSP_02");
        it.putExtra("is_return_email_validation_check", true);
        it.setPackage("com.osp.app.signin");

        LOG.f(TAG, "=======REQUEST ACCESS TOKEN=======");
        LOG.i(TAG, "Just sent the AccessToken request,, Action = " + mAction);
        context.sendBroadcast(it);
    }



    /**
     * Called with the sign-in reply. The reply's context and intent replace the stored ones, so
     * doJob parses the reply rather than the original request. If clear already ran after a
     * timeout or a finished job, mTrigger is null and the reply is ignored.
     */
    public void onTrigger(Context context, Intent intent){
        LOG.i(TAG, "onTrigger mTrigger = " + mTrigger);
        if(mTrigger != null){
            mContext = context;
            mIntent = intent;
            mTrigger.prepared(mCommand, mContext, mIntent);
        }
    }

    private void clear(){
        mTrigger=null;
        mCommand=0;
        mContext=null;
        mIntent=null;
    }

    /**
     * A missing result extra defaults to ACCESS_TOKEN_FAILED. Only ACCESS_TOKEN_RECEIVED marks
     * success, storing the authcode extra, possibly null, under access_token. Each other listed
     * code sets its matching status code, and an unlisted code leaves the result as created.
     */
    private TaskResult receivedAccessToken(Context context, Intent intent){
        TaskResult ret = new TaskResult();
        LOG.i(TAG, "receivedAccessToken ");

        int myResult = intent.getIntExtra(TOKEN_INFO.KEY_BG_RESULT, TOKEN_INFO.ACCESS_TOKEN_FAILED);

        LOG.d(TAG, "Received intent = " + intent);
        LOG.f(TAG, "Received getAccessCode result = " + myResult);

        switch (myResult) {
            case TOKEN_INFO.ACCESS_TOKEN_RECEIVED:
                LOG.i(TAG,
                        "BkgSigninReceiver(Intent intent, Context context)--TOKEN_INFO.ACCESS_TOKEN_RECEIVED");
                String accessToken = intent.getStringExtra("authcode");
                ret.putStringData("access_token", accessToken);
                ret.setSucceeded(true);
                LOG.f(TAG, "=======RECEIVED TOKEN=======");
                // Only whether a token arrived is logged, never its value.
                LOG.d(TAG, "====AccessToken===: " + (accessToken != null ? "<received>" : "null"));
                break;
            case TOKEN_INFO.ACCESS_TOKEN_CANCELLED:
                ret.setRcode(RELAY_STATUS_CODE.ACCESS_TOKEN_CANCELLED);
                LOG.i(TAG,
                        "BkgSigninReceiver(Intent intent, Context context)--TOKEN_INFO.ACCESS_TOKEN_CANCELLED");
                break;
            case TOKEN_INFO.ACCESS_TOKEN_FAILED:
                ret.setRcode(RELAY_STATUS_CODE.ACCESS_TOKEN_FAILED);
                LOG.i(TAG,
                        "BkgSigninReceiver(Intent intent, Context context)--TOKEN_INFO.ACCESS_TOKEN_FAILED");
                break;
            case TOKEN_INFO.ACCESS_TOKEN_NETWORK_ERROR:
                ret.setRcode(RELAY_STATUS_CODE.ACCESS_TOKEN_NETWORK_ERROR);
                LOG.i(TAG,
                        "BkgSigninReceiver(Intent intent, Context context)--TOKEN_INFO.ACCESS_TOKEN_NETWORK_ERROR");
                break;
            case TOKEN_INFO.FAILED_ACTIVATION:
                ret.setRcode(RELAY_STATUS_CODE.FAILED_ACTIVATION);
                LOG.i(TAG, "BkgSigninReceiver(Intent intent, Context context)--TOKEN_INFO.FAILED_ACIVATION");
                break;
        }



        return ret;
    }

}
