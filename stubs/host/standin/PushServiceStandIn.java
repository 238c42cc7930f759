/*
 * Stand-in: the push service, which can't be had here. It is what the app's bindService for
 * com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION reaches: a registration id per app id, answered
 * with the registration broadcast (or the failure status it was told to give), deregistration,
 * the acks it got; and it delivers push messages, the app id as their action.
 */
package standin;

import android.content.Context;
import android.content.Intent;

import com.sec.android.sCloudRelayData.common.RelayConstants.Intents;
import com.sec.android.sCloudRelayData.common.RelayConstants.PUSH_RESULT;
import com.sec.spp.push.IPushClientService;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServiceStandIn extends IPushClientService.Stub {

    public static final String ACTION = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";

    private final Context context;
    private final Map<String, String> regIdByAppId = new ConcurrentHashMap<>();
    private final List<String> acks = new CopyOnWriteArrayList<>();
    private volatile Integer failure;

    public PushServiceStandIn(Context context) {
        this.context = context;
    }

    /** Registrations are answered with this status (PUSH_RESULT) from now on. */
    public void failWith(int status) {
        failure = status;
    }

    public List<String> acks() {
        return acks;
    }

    @Override
    public void registration(String appId, String packageName) {
        int status = PUSH_RESULT.PUSH_REGISTRATION_SUCCESS;
        if (failure != null) {
            status = failure;
        } else {
            regIdByAppId.computeIfAbsent(appId, id -> UUID.randomUUID().toString().replace("-", ""));
        }
        Intent answer = new Intent(Intents.REGISTRATION_RESULT);
        answer.putExtra("appId", appId);
        answer.putExtra("com.sec.spp.Status", status);
        context.sendBroadcast(answer);
    }

    @Override
    public void deregistration(String appId) {
        regIdByAppId.remove(appId);
    }

    @Override
    public String getRegId(String appId) {
        return regIdByAppId.get(appId);
    }

    @Override
    public void ackNotification(String notificationId) {
        acks.add(notificationId);
    }

    /** Delivers a push message for the app id. */
    public void deliver(String appId, String msg, String appData, boolean ack, String notificationId) {
        Intent push = new Intent(appId);
        push.putExtra("appId", appId);
        push.putExtra("msg", msg);
        push.putExtra("ack", ack);
        push.putExtra("appData", appData);
        push.putExtra("notificationId", notificationId);
        context.sendBroadcast(push);
    }
}
