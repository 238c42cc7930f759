/*
 * Runs push-service commands through a bound IPushClientService. prepare binds to the push client
 * service. Once connected, registration calls registration and waits for the service's reply
 * through onTrigger, while every other command calls trigger.prepared at once. doJob dispatches on
 * the COMMAND extra: registration reads the status and fetches the reg id, while deregistration
 * and notification ack call the service directly. clear then unbinds and resets all state. Only
 * registration uses the shared instance, because its later reply must reach the trigger stored on
 * it.
 */
package com.sec.android.sCloudRelayData.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sec.android.sCloudRelayData.common.RelayConstants;
import com.sec.android.sCloudRelayData.common.RelayConstants.Commands;
import com.sec.android.sCloudRelayData.common.RelayConstants.PUSH_RESULT;
import com.sec.android.sCloudRelayData.common.RelayConstants.RELAY_STATUS_CODE;
import com.sec.android.sCloudRelayData.core.ITaskHandler;
import com.sec.android.sCloudRelayData.core.ITaskTrigger;
import com.sec.android.sCloudRelayData.core.TaskResult;
import com.sec.android.sCloudRelayData.util.LOG;
import com.sec.spp.push.IPushClientService;

public class SppTask implements ITaskHandler {
    private static final String TAG = "SppTask";

    private static SppTask INSTANCE;

    private SppTask() {
    }

    // Only the registration command shares a single instance
    public static synchronized SppTask getInstance(int cmd) {
        // Example: REGIST_SPP returns the shared instance, while DEREGIST_SPP or NOTIFY_ACK_SPP
        // each get a new object with its own binding.
        if(cmd != Commands.REGIST_SPP) {
            return new SppTask();
        }

        if(INSTANCE == null) {
            INSTANCE = new SppTask();
        }
        return INSTANCE;
    }


    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onTimeout(Context context, Intent intent) {
        clear();
    }

    @Override
    public boolean hasPrepare() {
        return true;
    }

    /**
     * Set from the binder in onServiceConnected and nulled on disconnect or clear; doJob calls it,
     * so it relies on the connection having been made.
     */
    private IPushClientService mService;
    private ServiceConnection pushClientConnection;

    private ITaskTrigger mTrigger;
    private int mCommand;
    private Context mContext;
    private Intent mIntent;

    /**
     * mContext is kept for every command because clear needs it to unbind. Trigger, command and
     * intent are kept only for registration, whose completion comes through onTrigger. The return
     * is bindService's result, so false means the bind did not start and no connection callback
     * follows.
     */
    @Override
    public boolean prepare(int command, ITaskTrigger trigger,
            Context context, Intent intent) {
        mContext = context;

        if(intent.getIntExtra(RelayConstants.COMMAND,-1) == Commands.REGIST_SPP){
            mTrigger = trigger;
            mCommand = command;
            mIntent = intent;
        }

        return bindToSpp(command, trigger, context, intent);
    }

    @Override
    public TaskResult doJob(Context context, Intent intent) {
        TaskResult ret = sppTask(context, intent);
        clear();
        return ret;
    }

    /**
     * Delivers the registration reply: the reply intent replaces mIntent while the context from
     * prepare is kept. Without a stored trigger, on a non-registration instance or after clear,
     * the reply is dropped.
     */
    public void onTrigger(Context context, Intent intent){
        LOG.i(TAG, "onTrigger mTrigger = " + mTrigger);
        if(mTrigger != null){
            mIntent = intent;
            mTrigger.prepared(mCommand, mContext, mIntent);
        }
    }

    /**
     * Unbinding a connection that is no longer bound throws IllegalArgumentException, which is
     * logged and swallowed so the rest of the reset still runs.
     */
    private void clear(){
        if(pushClientConnection != null){
            try{
                mContext.unbindService(pushClientConnection);
            } catch (IllegalArgumentException e) {
                LOG.f(TAG, "Illegal Argument Exception when unbinding service");
            }
        }

        mService = null;
        pushClientConnection = null;
        mTrigger=null;
        mCommand=0;
        mContext=null;
        mIntent=null;
    }

    /**
     * A new connection is made per call and kept in pushClientConnection so clear can unbind it.
     * The real work continues later in onServiceConnected, not at this method's return.
     */
    private boolean bindToSpp(final int command,final ITaskTrigger trigger, final Context context, final Intent intent) {

        LOG.i(TAG, "bindToSpp - " + command);
        Intent mintent = new Intent("com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION");
        pushClientConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                LOG.i(TAG, "=======onServiceDisconnected==========");
                mService = null;
            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // If the interface is null, only a log is written and trigger.prepared is not
                // called on this path.
                mService = IPushClientService.Stub.asInterface(binder);

                if (mService == null) {
                    LOG.f(TAG, "=======CANNOT BIND TO SPP==========");
                }else {
                    LOG.f(TAG, "=======SUCCESS BIND TO SPP==========");
                    prepareWithBindedServie(command, trigger,context, intent);
                }
            }
        };

        return context.bindService(mintent, pushClientConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * For registration, a successful call does not invoke the trigger here; that happens later
     * from onTrigger once the service answers with its status.
     */
    private void prepareWithBindedServie(final int command,final ITaskTrigger trigger, final Context context, final Intent intent){
        if(intent.getIntExtra(RelayConstants.COMMAND,-1) == Commands.REGIST_SPP){
            LOG.f(TAG, "=======REGISTER TO SPP=======");
            try {
                mService.registration("YOUR_APP_ID",context.getPackageName());
             } catch (RemoteException e) {
                e.printStackTrace();
                // no status extra: the job reads a failed registration
                trigger.prepared(command, context, intent);
            }
        } else {
            trigger.prepared(command, context, intent);
        }
    }

    /**
     * Any exception is caught and turned into a failed result carrying its message, including a
     * NullPointerException when mService was lost to a disconnect. A missing or unknown COMMAND
     * returns the result as created.
     */
    private TaskResult sppTask(Context context, Intent intent) {
        TaskResult ret = new TaskResult();
        try{
            switch(intent.getIntExtra(RelayConstants.COMMAND, 0)){
            case Commands.REGIST_SPP : ret = registrationResult(context, intent); break;
            case Commands.DEREGIST_SPP :
                LOG.f(TAG, "=======DEREGIST SPP=======");
                mService.deregistration("YOUR_APP_ID");
                ret.setSucceeded(true);
                break;
            case Commands.NOTIFY_ACK_SPP :
                LOG.f(TAG, "=======NOTIFY ACK SPP=======");
                String mAppId;
                String mMessage;
                boolean bAck;
                String mData;
                String mNoti;

                mAppId = intent.getStringExtra("appId");
                mMessage = intent.getStringExtra("msg");
                bAck = intent.getBooleanExtra("ack", false);
                mData = intent.getStringExtra("appData");
                mNoti = intent.getStringExtra("notificationId");

                LOG.d(TAG, "Received MSG = " + mMessage);
                LOG.d(TAG, "Received APP_ID = " + mAppId);
                LOG.d(TAG, "Received APP Data = " + mData);
                LOG.d(TAG, "Required ackowldgement? = " + bAck);
                LOG.d(TAG, "Received Notification ID = " + mNoti);

                // The payload joins notification id and app id with a semicolon: notificationId n1
                // and appId app give n1;app. A missing extra appears as the text null.
                mService.ackNotification(mNoti + ";" + mAppId);
                ret.setSucceeded(true);
                break;
            }
        }catch(Exception e){
            e.printStackTrace();
            ret.setSucceeded(false);
            ret.setResultMsg(e.getMessage());
        }
        return ret;
    }

    /**
     * A missing status counts as PUSH_REGISTRATION_FAIL and gives PUSHREG_FAILED. Success also
     * needs getRegId to work; a RemoteException there gives REGID_FAILED with the exception
     * message. Deregistration success and unknown codes return the result as created.
     */
    private TaskResult registrationResult(Context context, Intent intent) {
        TaskResult ret = new TaskResult();
                int registrationState = intent.getIntExtra("com.sec.spp.Status",
                        PUSH_RESULT.PUSH_REGISTRATION_FAIL);

                LOG.f(TAG, "PUSH_REGISTRATION STATUS : " + registrationState);

                switch (registrationState) {
                    case PUSH_RESULT.PUSH_REGISTRATION_SUCCESS:
                        LOG.i(TAG, "======= PUSH_REGISTRATION_SUCCESS TO SPP =======");
                        try {
                            String regId = mService.getRegId("YOUR_APP_ID");

                            ret.putStringData("reg_id", regId);
                            ret.setSucceeded(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            ret.setRcode(RELAY_STATUS_CODE.REGID_FAILED);
                            ret.setResultMsg(e.getMessage());
                        }
                        break;

                    case PUSH_RESULT.PUSH_REGISTRATION_FAIL:
                        ret.setRcode(RELAY_STATUS_CODE.PUSHREG_FAILED);
                        LOG.i(TAG, "======= PUSH_REGISTRATION_FAIL TO SPP =======");
                        break;

                    case PUSH_RESULT.PUSH_DEREGISTRATION_FAIL:
                        ret.setRcode(RELAY_STATUS_CODE.PUSHDEREG_FAILED);
                        LOG.i(TAG, "======= PUSH_DEREGISTRATION_FAIL TO SPP =======");
                        break;

                    case PUSH_RESULT.PUSH_DEREGISTRATION_SUCCESS:
                        break;

                    default:
                        LOG.i(TAG, "======= UnKnown PUSH_MESSAGE TO SPP =======");
                        break;
                }

        return ret;
    }



}
