/*
 * Runs each started intent on its own worker thread, dispatching by action to a handler from a
 * static map, then stops itself for that start id. Sign-in prepares auth information, and sign-out
 * chains push deregistration, account deactivation and clearing of stored auth data through nested
 * completion listeners. The other handlers acknowledge push, pass token responses, re-register
 * push and process push messages. All handlers except sign-out act only when
 * RelayUtil.activeAccountStatus is true. DEFAULT_TASK_OPTION supplies the timeout and retry limits
 * used here and by RelayProvider.
 */
package com.sec.android.sCloudRelayData;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sec.android.sCloudRelayData.common.RelayConstants;
import com.sec.android.sCloudRelayData.common.RelayConstants.Commands;
import com.sec.android.sCloudRelayData.core.ITaskOption;
import com.sec.android.sCloudRelayData.core.TaskHelper;
import com.sec.android.sCloudRelayData.core.TaskResult;
import com.sec.android.sCloudRelayData.data.AuthDataManager;
import com.sec.android.sCloudRelayData.task.APITask;
import com.sec.android.sCloudRelayData.task.PushTask;
import com.sec.android.sCloudRelayData.task.RequestTokenTask;
import com.sec.android.sCloudRelayData.task.SppTask;
import com.sec.android.sCloudRelayData.util.LOG;
import com.sec.android.sCloudRelayData.util.RelayUtil;

import java.util.HashMap;
import java.util.Map;

public class RelayService extends Service {
    private static final String TAG = "RelayService";

    /**
     * Shared task limits: the timeout is RelayConstants.MAX_TIME_OUT and the retry count is
     * RelayConstants.MAX_RETRY_COUNT.
     */
    public static ITaskOption DEFAULT_TASK_OPTION = new ITaskOption() {
        @Override
        public long getTimeout() {
            return RelayConstants.MAX_TIME_OUT;
        }

        @Override
        public int getMaxRetryCount() {
            return RelayConstants.MAX_RETRY_COUNT;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        LOG.i(TAG, "onBind(Intent arg0)");
        // nop
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.i(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        LOG.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * One implementation per intent action. It is invoked on the worker thread, not the main
     * thread.
     */
    interface RelayServiceHandler {
        void handleServiceAction(Context context, Intent intent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);

        LOG.i(TAG, "RelayService Started!! : " + intent.getAction());

        // An action with no entry yields null, so the thread only stops the service for this
        // start.
        final RelayServiceHandler handler = HANDLER_MAP.get(intent.getAction());

        Runnable serviceTask = new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.handleServiceAction(RelayService.this, intent);
                }
                // Using startId means the service stops only if no later start has arrived, so
                // overlapping starts keep it running.
                stopSelf(startId);
            }
        };

        // A new thread per start means several intents can be handled concurrently.
        Thread serviceThread = new Thread(serviceTask, "SERVICE_THREAD");
        serviceThread.start();

        // After the process is killed, the service is not restarted to redeliver this intent.
        return START_NOT_STICKY;
    }

    /**
     * Filled once in the static block below and only read afterwards. Keys are intent actions.
     */
    private final static Map<String, RelayServiceHandler> HANDLER_MAP = new HashMap<String, RelayServiceHandler>();

    static {
        HANDLER_MAP.put("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED", new RelayServiceHandler() {
            @Override
            public void handleServiceAction(Context context, Intent intent) {
                if (RelayUtil.activeAccountStatus(context)) {
                    // The ctid only tags this run's logs. Unlike RelayProvider, no CLOUD_PREPARE
                    // task is run and nothing waits.
                    final String ctid = RelayUtil.generateCTID(10);
                    LOG.i(TAG, "handleServiceAction - SIGN_IN_COMPLETED , CTID : " + ctid);
                    final AuthDataManager dataMgr = AuthDataManager.getInstance(context);
                    RelayTask.prepareAuthInformation(TAG, context, ctid);
                    LOG.f(TAG, "SIGN_IN_COMPLETED Finished : " + ctid + "\nstatus : " + dataMgr.getRcode());
                    LOG.d(TAG, "\nuserId : " + (dataMgr.getUserId(context) != null ? "****" : null) + "\nregId : " + (dataMgr.getRegId(context) != null ? "****" : null) + "\naccessToken : " + (dataMgr.getAccessToken(context) != null ? "****" : null) + "\nbaseUrl : " + dataMgr.getBaseUrl(context) + "\nbaseUrl2 : " + dataMgr.getBaseUrl2(context));
                }
            }
        });

        HANDLER_MAP.put("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED", new RelayServiceHandler() {
            @Override
            public void handleServiceAction(Context context, Intent intent) {
                // Runs without the active-account check. Deactivation starts in the first listener
                // and clearing in the second, whatever each result was.
                SppTask task = SppTask.getInstance(Commands.DEREGIST_SPP);
                intent.putExtra(RelayConstants.COMMAND, Commands.DEREGIST_SPP);
                TaskHelper.doTask(context, intent, task, DEFAULT_TASK_OPTION, new TaskHelper.TaskResultListener() {
                    @Override
                    public void onCompleted(TaskResult result, Context context, Intent intent) {
                        LOG.i(TAG, "onCompleted - DEREGIST_SPP : " + result);
                        APITask task = new APITask();
                        // Reuses the intent handed to the listener, overwriting the DEREGIST_SPP
                        // command.
                        intent.putExtra(RelayConstants.COMMAND, Commands.DEACTIVATE);
                        TaskHelper.doTask(context, intent, task, DEFAULT_TASK_OPTION, new TaskHelper.TaskResultListener() {
                            @Override
                            public void onCompleted(TaskResult result, Context context, Intent intent) {
                                LOG.i(TAG, "onCompleted - DEACTIVATE : " + result);
                                // Stored auth data is cleared even when deregistration or
                                // deactivation failed.
                                AuthDataManager.getInstance(context).clear(context);
                            }
                        });
                    }
                });
            }
        });

        HANDLER_MAP.put("NOTIFY_ACK_SPP", new RelayServiceHandler() {
            @Override
            public void handleServiceAction(Context context, Intent intent) {
                if (RelayUtil.activeAccountStatus(context)) {
                    SppTask task = SppTask.getInstance(Commands.NOTIFY_ACK_SPP);
                    intent.putExtra(RelayConstants.COMMAND, Commands.NOTIFY_ACK_SPP);
                    TaskHelper.doTask(context, intent, task, DEFAULT_TASK_OPTION, new TaskHelper.TaskResultListener() {
                        @Override
                        public void onCompleted(TaskResult result, Context context, Intent intent) {
                            LOG.i(TAG, "onCompleted - NOTIFY_ACK_SPP : " + result);
                        }
                    });
                }
            }
        });

        HANDLER_MAP.put("com.msc.action.samsungaccount.response.BackGroundSignin", new RelayServiceHandler() {
            @Override
            public void handleServiceAction(Context context, Intent intent) {
                if (RelayUtil.activeAccountStatus(context)) {
                    LOG.i(TAG, "RECEIVE_ACCESS_TOKEN");
                    // Handed straight to RequestTokenTask.onTrigger rather than through
                    // TaskHelper, so DEFAULT_TASK_OPTION is not applied.
                    RequestTokenTask.getInstance().onTrigger(context, intent);
                }
            }
        });

        HANDLER_MAP.put("com.sec.spp.RegistrationChangedAction", new RelayServiceHandler() {
            @Override
            public void handleServiceAction(Context context, Intent intent) {
                if (RelayUtil.activeAccountStatus(context)) {
                    String appId = intent.getStringExtra("appId");
                    LOG.i(TAG, "REGISTRATION_RESULT APP ID : " + appId);
                    // Registration changes for any other app id are ignored.
                    if ("YOUR_APP_ID".equals(appId)) {
                        intent.putExtra(RelayConstants.COMMAND, Commands.REGIST_SPP);
                        SppTask.getInstance(Commands.REGIST_SPP).onTrigger(context, intent);
                    }
                }
            }
        });

        // push messages arrive with the push app id as their action
        HANDLER_MAP.put("YOUR_APP_ID", new RelayServiceHandler() {
            @Override
            public void handleServiceAction(Context context, Intent intent) {
                if (RelayUtil.activeAccountStatus(context)) {
                    // The push intent is passed as received, without a COMMAND extra being added.
                    PushTask task = PushTask.getInstance(context);
                    TaskHelper.doTask(context, intent, task, DEFAULT_TASK_OPTION, new TaskHelper.TaskResultListener() {
                        @Override
                        public void onCompleted(TaskResult result, Context context, Intent intent) {
                            LOG.i(TAG, "onCompleted - PUSH_INTENT : " + result);
                        }
                    });
                }
            }
        });
    }
}
