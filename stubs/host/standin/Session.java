/*
 * The session that the start command plays (see Host.main), on the stand-ins: sign in, the
 * provider's call, the remote service, one push message with ack, sign out. It prints what each
 * step gave.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import com.sec.android.sCloudRelayData.RemoteService.AuthInformation;
import com.sec.android.sCloudRelayData.RemoteService.IsCloudRemoteService;
import com.sec.android.sCloudRelayData.common.RelayConstants;
import com.sec.android.sCloudRelayData.data.AuthDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Session {

    static final String ARGS = "standin.session";

    @Test
    public void play() throws Exception {
        String[] args = System.getProperty(ARGS).split("\n");
        String name = args[0], ctid = args[1], appData = args[2];
        Host host = new Host();
        try {
            AuthDataManager store = AuthDataManager.getInstance(host.app);

            System.out.println("== sign in: " + name);
            host.account.signIn(name);
            host.settle();
            printStore(host, store);

            System.out.println("== provider: call(\"getAuthInformation\", \"" + ctid + "\")");
            Bundle bundle = host.callProvider("getAuthInformation", ctid);
            for (String key : new String[] {"status", "userId", "regId", "accessToken", "baseUrl", "baseUrl2"}) {
                Object value = bundle.get(key);
                print(key, "accessToken".equals(key) ? mask((String) value) : value);
            }

            IsCloudRemoteService remote = host.bindRemoteService();
            System.out.println("== remote service: getAuthInformation(false)");
            AuthInformation info = host.call(() -> remote.getAuthInformation(false));
            print("status", info.status);
            print("userId", info.userId);
            print("regId", info.regId);
            print("accessToken", mask(info.accessToken));
            print("baseUrl", info.baseUrl);
            print("baseUrl2", info.baseUrl2);
            System.out.println("== remote service: getAuthInformation(true)");
            print("result", host.call(() -> remote.getAuthInformation(true)));

            System.out.println("== push message: appData \"" + appData + "\", ack");
            List<Intent> broadcasts = shadowOf(host.app).getBroadcastIntents();
            int sent = broadcasts.size();
            host.push.deliver(RelayConstants.APPID, "sync", appData, true, "n1");
            host.settle();
            for (Intent intent : broadcasts.subList(sent + 1, broadcasts.size())) {
                print("broadcast", intent.getAction() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            }
            printSyncRequests();
            print("acks", host.push.acks());

            System.out.println("== sign out");
            String did = store.getDid(host.app);
            host.account.signOut();
            host.settle();
            print("push regId", host.push.getRegId(RelayConstants.APPID));
            print("server: device " + did, host.server.registrationOf(did) == null ? "deactivated" : "active");
            printStore(host, store);
        } finally {
            host.stop();
        }
    }

    private static void printStore(Host host, AuthDataManager store) {
        print("status", store.getRcode());
        print("userId", store.getUserId(host.app));
        print("regId", store.getRegId(host.app));
        print("accessToken", mask(store.getAccessToken(host.app)));
        print("baseUrl", store.getBaseUrl(host.app));
        print("baseUrl2", store.getBaseUrl2(host.app));
        print("did", store.getDid(host.app));
    }

    // every sync the app requested, as the phone's sync manager holds them
    @SuppressWarnings("unchecked")
    private static void printSyncRequests() throws ReflectiveOperationException {
        Field field = ShadowContentResolver.class.getDeclaredField("syncableAccounts");
        field.setAccessible(true);
        Map<String, Map<Account, ShadowContentResolver.Status>> syncs = (Map<String, Map<Account, ShadowContentResolver.Status>>) field.get(null);
        for (Map.Entry<String, Map<Account, ShadowContentResolver.Status>> authority : syncs.entrySet()) {
            for (Map.Entry<Account, ShadowContentResolver.Status> account : authority.getValue().entrySet()) {
                if (account.getValue().syncRequests > 0) {
                    print("sync", account.getKey().name + " " + authority.getKey() + " " + account.getValue().syncExtras);
                }
            }
        }
    }

    private static String mask(String token) {
        return AuthDataManager.isNullOrEmpty(token) ? "" : "****";
    }

    private static void print(String key, Object value) {
        System.out.println(String.format("  %-12s: %s", key, value));
    }
}
