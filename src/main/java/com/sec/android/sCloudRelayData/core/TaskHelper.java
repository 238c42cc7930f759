/*
 * Runs a handler's job on a new thread and hands the resulting TaskResult to the listener on that
 * same thread. A handler without a prepare step has doJob called at once. Otherwise each run gives
 * prepare a fresh Trigger and waits up to the option's timeout for it to fire, then passes the
 * intent it carries to doJob. A run that times out calls onTimeout and starts again until the
 * retry count is used up.
 */
package com.sec.android.sCloudRelayData.core;

import android.content.Context;
import android.content.Intent;

import com.sec.android.sCloudRelayData.common.RelayConstants;
import com.sec.android.sCloudRelayData.common.RelayConstants.RELAY_STATUS_CODE;
import com.sec.android.sCloudRelayData.util.LOG;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs one task on a thread of its own and hands its result to the listener, exactly once.
 */
public class TaskHelper
{
    private static final String TAG = "TaskHelper";

    public interface TaskResultListener
    {
        public void onCompleted(TaskResult result, Context context, Intent intent);
    }

    public static void doTask(final Context context, final Intent intent, final ITaskHandler handler,
            final ITaskOption option, final TaskResultListener listener)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                TaskResult result;
                try
                {
                    result = runTask(context, intent, handler, option);
                }
                catch (Exception e)
                {
                    // Any exception from prepare or doJob lands here. The new result keeps its
                    // default failed state and rcode -1, with only the message set.
                    LOG.e(TAG, "doTask - " + handler.getTag() + " failed", e);
                    result = new TaskResult();
                    result.setResultMsg(e.toString());
                }
                listener.onCompleted(result, context, intent);
            }
        };
        // The thread is named after the handler's tag, so a log or thread dump shows which task it
        // runs.
        new Thread(task, "TASK_THREAD-" + handler.getTag()).start();
    }

    private static TaskResult runTask(Context context, Intent intent, ITaskHandler handler, ITaskOption option)
    {
        if (!handler.hasPrepare())
        {
            return handler.doJob(context, intent);
        }

        // A missing COMMAND extra gives -1, which is still passed to prepare.
        int command = intent.getIntExtra(RelayConstants.COMMAND, -1);
        for (int run = 0;; run++)
        {
            Trigger trigger = new Trigger();
            if (!handler.prepare(command, trigger, context, intent))
            {
                LOG.i(TAG, "prepare failed - " + handler.getTag());
                return failed(RELAY_STATUS_CODE.PREPARE_FAILED);
            }

            // A null here means either the wait ran out or prepared was called with a null intent;
            // both take the timeout path.
            Intent prepared = trigger.await(option.getTimeout());
            if (prepared != null)
            {
                return handler.doJob(trigger.context, prepared);
            }

            LOG.i(TAG, "timeout - " + handler.getTag() + ", run : " + run);
            handler.onTimeout(context, intent);
            // run counts from 0, so prepare is tried getMaxRetryCount() + 1 times: with a count of
            // 2, runs 0, 1 and 2 time out before PROCESS_TIMEOUT is returned.
            if (run >= option.getMaxRetryCount())
            {
                return failed(RELAY_STATUS_CODE.PROCESS_TIMEOUT);
            }
        }
    }

    private static TaskResult failed(int rcode)
    {
        TaskResult result = new TaskResult();
        result.setRcode(rcode);
        return result;
    }

    /**
     * One run's trigger: a call to prepared from an earlier run, after its timeout, is not taken.
     */
    private static class Trigger implements ITaskTrigger
    {
        private final CountDownLatch latch = new CountDownLatch(1);

        private volatile Context context;

        private volatile Intent intent;

        @Override
        public void prepared(int command, Context context, Intent intent)
        {
            this.context = context;
            this.intent = intent;
            latch.countDown();
        }

        Intent await(long timeout)
        {
            try
            {
                // The latch's countDown happens-before a successful await, so the fields written
                // in prepared are seen here. An interrupt is treated like a timeout.
                return latch.await(timeout, TimeUnit.MILLISECONDS) ? intent : null;
            }
            catch (InterruptedException e)
            {
                return null;
            }
        }
    }
}
