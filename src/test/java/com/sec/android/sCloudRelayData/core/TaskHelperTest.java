/*
 * Runs TaskHelper.doTask against real handlers on the host and checks four ways a run can end: an
 * exception from doJob, a prepared answer, a failed prepare, and a prepare left unanswered until
 * the retries run out.
 */
package com.sec.android.sCloudRelayData.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.sec.android.sCloudRelayData.HostTestBase;
import com.sec.android.sCloudRelayData.RelayService;
import com.sec.android.sCloudRelayData.common.RelayConstants.Intents;
import com.sec.android.sCloudRelayData.common.RelayConstants.RELAY_STATUS_CODE;
import com.sec.android.sCloudRelayData.task.APITask;
import com.sec.android.sCloudRelayData.task.RequestTokenTask;
import com.sec.android.sCloudRelayData.task.SppTask;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AccountStandIn;
import standin.PushServiceStandIn;

public class TaskHelperTest extends HostTestBase {

    /**
     * A thread-safe list, since the listener adds from the task thread while the test reads from
     * its own.
     */
    private final List<TaskResult> results = new CopyOnWriteArrayList<>();

    /**
     * Settles the host and expects exactly one result, so a listener called twice or not at all
     * fails here.
     */
    private TaskResult run(Intent intent, ITaskHandler handler, ITaskOption option) throws Exception {
        TaskHelper.doTask(host.app, intent, handler, option, (result, context, i) -> results.add(result));
        host.settle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void jobWithoutPrepareThatThrowsGivesAFailedResult() throws Exception {
        // APITask has no prepare step, so the thrown exception goes straight from doJob into
        // doTask's catch.
        APITask failing = new APITask() {
            @Override
            public TaskResult doJob(Context context, Intent intent) {
                throw new IllegalStateException("no answer");
            }
        };

        TaskResult result = run(new Intent(), failing, RelayService.DEFAULT_TASK_OPTION);

        assertFalse(result.isSucceeded());
        // The caught exception leaves the default rcode -1, which is not 0.
        assertNotEquals(0, result.getRcode());
    }

    @Test
    public void preparedAnswerReachesTheJob() throws Exception {
        // The account lets the token request be answered, so the prepared intent reaches doJob and
        // the result carries access_token.
        AccountManager.get(host.app).addAccountExplicitly(new Account("a@example.com", AccountStandIn.ACCOUNT_TYPE), null, null);

        TaskResult result = run(new Intent(), RequestTokenTask.getInstance(), RequestTokenTask.RequestTokenTask_OPTION);

        assertTrue(result.isSucceeded());
        assertNotNull(result.getStringData("access_token"));
    }

    @Test
    public void failedPrepareGivesPrepareFailed() throws Exception {
        // Binding to the push service fails, and the rcode shows that the handler's prepare
        // returned false.
        shadowOf(host.app).declareActionUnbindable(PushServiceStandIn.ACTION);
        Intent intent = new Intent().putExtra("command", 2);

        TaskResult result = run(intent, SppTask.getInstance(2), RelayService.DEFAULT_TASK_OPTION);

        assertFalse(result.isSucceeded());
        assertEquals(RELAY_STATUS_CODE.PREPARE_FAILED, result.getRcode());
    }

    @Test
    public void unansweredPrepareIsRetriedThenTimesOut() throws Exception {
        // no account: the app drops the token answers, so none is prepared
        ITaskOption option = new ITaskOption() {
            // 200 ms per wait with 2 retries gives 3 prepares and about 600 ms of waiting, each
            // run sending one token request broadcast.
            public long getTimeout() {
                return 200;
            }

            public int getMaxRetryCount() {
                return 2;
            }
        };

        TaskResult result = run(new Intent(), RequestTokenTask.getInstance(), option);

        assertEquals(RELAY_STATUS_CODE.PROCESS_TIMEOUT, result.getRcode());
        int requests = 0;
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            requests += Intents.REQUEST_ACCESS_TOKEN.equals(sent.getAction()) ? 1 : 0;
        }
        // Three requests, one for each of runs 0, 1 and 2.
        assertEquals(3, requests);
    }
}
