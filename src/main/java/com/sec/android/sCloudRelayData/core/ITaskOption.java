/*
 * Declares the timeout and maximum retry count a task exposes.
 */
package com.sec.android.sCloudRelayData.core;

public interface ITaskOption
{
    public long getTimeout();

    public int getMaxRetryCount();
}
