/*
 * Single callback signalling that a command is prepared, with its Context and Intent.
 */
package com.sec.android.sCloudRelayData.core;

import android.content.Context;
import android.content.Intent;

public interface ITaskTrigger
{
    public void prepared(int command, Context context, Intent intent);
}
