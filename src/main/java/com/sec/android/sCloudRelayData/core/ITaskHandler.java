/*
 * Declares the contract for a task: a tag, a prepare step given an ITaskTrigger, the job returning
 * a TaskResult, and a timeout callback.
 */
package com.sec.android.sCloudRelayData.core;

import android.content.Context;
import android.content.Intent;

public interface ITaskHandler
{
    public String getTag();

    public boolean hasPrepare();

    public boolean prepare(int command, ITaskTrigger taskTrigger, Context context, Intent intent);

    public TaskResult doJob(Context context, Intent intent);

    public void onTimeout(Context context, Intent intent);

}
