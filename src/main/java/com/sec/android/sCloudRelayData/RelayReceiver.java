/*
 * Forwards every received broadcast to RelayService, keeping its action so the service can pick a
 * handler.
 */
package com.sec.android.sCloudRelayData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.android.sCloudRelayData.util.LOG;

public class RelayReceiver extends BroadcastReceiver {
    private static final String TAG = "RelayReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.f(TAG, "onReceive... " + intent.getAction());
        // Retargets the same intent, extras included, at the service component.
        intent.setClass(context, RelayService.class);
        context.startService(intent);
    }

}
