/*
 * Drives the relay's jobs end to end on one host per test: sign-in and sign-out, the provider and
 * remote-service calls, and push messages. Each test then checks the stored values, rcodes,
 * broadcasts, sync requests and server registrations they leave. Failure tests first set a failure
 * on the account, push or server side, then check which code is stored and which values stay
 * unset.
 */
package com.sec.android.sCloudRelayData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;

import com.sec.android.sCloudRelayData.RemoteService.AuthInformation;
import com.sec.android.sCloudRelayData.RemoteService.IsCloudRemoteService;
import com.sec.android.sCloudRelayData.common.RelayConstants;
import com.sec.android.sCloudRelayData.common.RelayConstants.Intents;
import com.sec.android.sCloudRelayData.common.RelayConstants.RELAY_STATUS_CODE;
import com.sec.android.sCloudRelayData.core.TaskResult;
import com.sec.android.sCloudRelayData.task.PushTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.AccountStandIn;

/** The jobs, each coming in as the broadcast or the call would, on the stand-ins. */
public class RelayJobsTest extends HostTestBase {

    private static final String NAME = "user@example.com";
    private static final Account ACCOUNT = new Account(NAME, AccountStandIn.ACCOUNT_TYPE);

    /**
     * Each action is followed by host.settle() before its checks, since the jobs run on their own
     * threads.
     */
    private void signIn() throws Exception {
        host.account.signIn(NAME);
        host.settle();
    }

    /**
     * Checks rcode 0, valid auth information, and that the server holds the stored reg id under
     * the stored device id, so the activation reached the server.
     */
    private void assertAllStored() {
        assertEquals(0, store.getRcode());
        assertTrue(store.isValidAuthInformation(host.app));
        assertEquals(store.getRegId(host.app), host.server.registrationOf(store.getDid(host.app)));
    }

    @Test
    public void signInStoresTheSixValuesWithTokenAndUserIdEncrypted() throws Exception {
        signIn();

        assertAllStored();
        assertTrue(store.getBaseUrl(host.app).startsWith(host.server.url()));
        // Token and user id must not appear in plain text in the stored strings, while the reg id
        // is stored as is.
        SharedPreferences prefs = host.app.getSharedPreferences("DataRelay", Context.MODE_PRIVATE);
        String token = store.getAccessToken(host.app);
        String userId = store.getUserId(host.app);
        assertFalse(prefs.getString("access_token", "").contains(token));
        assertFalse(prefs.getString("user_id", "").contains(userId));
        assertEquals(store.getRegId(host.app), prefs.getString("reg_id", ""));
    }

    @Test
    public void providerPreparesAndReturnsTheBundle() throws Exception {
        // Only an account is added, without a sign-in, so the provider call itself must fetch
        // every value.
        AccountManager.get(host.app).addAccountExplicitly(ACCOUNT, null, null);

        Bundle bundle = host.callProvider("getAuthInformation", "0123456789");

        assertEquals(0, bundle.getInt("status"));
        assertEquals(store.getAccessToken(host.app), bundle.getString("accessToken"));
        assertEquals(store.getUserId(host.app), bundle.getString("userId"));
        assertEquals(store.getRegId(host.app), bundle.getString("regId"));
        assertEquals(store.getBaseUrl(host.app), bundle.getString("baseUrl"));
        assertEquals(store.getBaseUrl2(host.app), bundle.getString("baseUrl2"));
        assertAllStored();
        // A method name the provider does not know gives null.
        assertNull(host.callProvider("getAuthInfo", "0123456789"));
    }

    @Test
    public void remoteServiceReturnsAuthInformationUnlessAskedToReset() throws Exception {
        signIn();
        IsCloudRemoteService remote = host.bindRemoteService();

        AuthInformation info = host.call(() -> remote.getAuthInformation(false));

        assertEquals(0, info.status);
        assertEquals(store.getAccessToken(host.app), info.accessToken);
        assertEquals(store.getUserId(host.app), info.userId);
        assertEquals(store.getBaseUrl2(host.app), info.baseUrl2);
        // Asking for a reset gives null instead of the information.
        assertNull(host.call(() -> remote.getAuthInformation(true)));

        // across processes the answer is parcelled; no log holds the credentials
        Parcel parcel = Parcel.obtain();
        // writeToParcel and CREATOR must agree on field order for userId to come back equal.
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(info.userId, AuthInformation.CREATOR.createFromParcel(parcel).userId);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String secret : new String[] {info.userId, info.regId, info.accessToken}) {
                assertFalse(item.tag + ": " + item.msg, item.msg.contains(secret));
            }
        }
    }

    /**
     * Returns the actions of the broadcasts sent while the push is handled, leaving out the one at
     * index before. sent is read again after settle, so it must reflect later broadcasts. The push
     * carries the relay app id, the given app data and ack flag, and notification id n7.
     */
    private List<String> pushAndCollectBroadcasts(String appData, boolean ack) throws Exception {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        int before = sent.size();
        host.push.deliver(RelayConstants.APPID, "sync", appData, ack, "n7");
        host.settle();
        List<String> actions = new ArrayList<>();
        // With 4 broadcasts before and 6 after, only index 5 is collected.
        for (Intent intent : sent.subList(before + 1, sent.size())) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void pushMessageRequestsSyncOfTheCidsAuthority() throws Exception {
        signIn();

        pushAndCollectBroadcasts("cid=" + RelayConstants.CID.CONTACT, false);

        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(ACCOUNT, "com.android.contacts");
        // One contact cid push gives exactly one sync request on the contacts authority, marked
        // with trigger sync_push. With ack false, nothing is acknowledged.
        assertEquals(1, status.syncRequests);
        assertEquals("sync_push", status.syncExtras.getString("trigger"));
        assertTrue(host.push.acks().isEmpty());
    }

    @Test
    public void pushMessageBroadcastsCommerceBackupClearAndQuotaWarning() throws Exception {
        signIn();

        List<String> commerce = pushAndCollectBroadcasts("commerce=C1&extra=E1", false);
        // The commerce broadcast is the last one sent; its CODE and EXTRA extras carry the values
        // after commerce= and extra=.
        Intent purchase = shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1);

        assertEquals(List.of("com.sec.android.scloud.commerce"), commerce);
        assertEquals("C1", purchase.getStringExtra("CODE"));
        assertEquals("E1", purchase.getStringExtra("EXTRA"));
        // These two cids map to broadcasts instead of sync requests.
        assertEquals(List.of("com.sec.android.sCloudBackup.BACKUP_DELETED"), pushAndCollectBroadcasts("cid=BNRCLEAR", false));
        assertEquals(List.of("com.sec.android.sCloudQuota.QUOTA_WARNING"), pushAndCollectBroadcasts("cid=100MWARN", false));
    }

    @Test
    public void pushMessageWithoutAppDataGivesAFailedResult() {
        // Called directly, with no sign-in and no app data extra, so only the missing data decides
        // the result.
        TaskResult result = PushTask.getInstance(host.app).doJob(host.app, new Intent(RelayConstants.APPID));

        assertFalse(result.isSucceeded());
    }

    @Test
    public void pushMessageWithUnknownCidSyncsNothing() throws Exception {
        signIn();

        assertTrue(pushAndCollectBroadcasts("cid=UNKNOWN", false).isEmpty());

        // A null status means no sync was ever requested for the account on that authority.
        assertNull(ShadowContentResolver.getStatus(ACCOUNT, "com.android.contacts"));
    }

    @Test
    public void pushMessageWithAckIsAcknowledgedToThePushService() throws Exception {
        signIn();

        pushAndCollectBroadcasts("cid=" + RelayConstants.CID.CALENDAR, true);

        // The ack is the notification id and the app id joined by a semicolon, one entry per
        // acknowledged push.
        assertEquals(List.of("n7;" + RelayConstants.APPID), host.push.acks());
    }

    @Test
    public void signOutDeregistersDeactivatesAndClears() throws Exception {
        signIn();
        // The device id is saved first, since sign-out clears it from the store.
        String did = store.getDid(host.app);

        host.account.signOut();
        host.settle();

        // Sign-out must undo both registrations, drop the token and device id, and reset the rcode
        // to -1.
        assertNull(host.push.getRegId(RelayConstants.APPID));
        assertNull(host.server.registrationOf(did));
        assertFalse(store.isValidAccessToken(host.app));
        assertFalse(store.isValidDid(host.app));
        assertEquals(-1, store.getRcode());
    }

    @Test
    public void signInWithoutAccountDoesNothing() throws Exception {
        host.app.sendBroadcast(new Intent(Intents.SIGN_IN_COMPLETED));
        host.settle();

        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            // With no account, the token request is never broadcast and the store keeps its
            // initial rcode.
            assertNotEquals(Intents.REQUEST_ACCESS_TOKEN, intent.getAction());
        }
        assertFalse(store.isValidAccessToken(host.app));
        assertEquals(-1, store.getRcode());
    }

    @Test
    public void failedStepsLeaveTheirCode() throws Exception {
        host.account.failWith(RelayConstants.TOKEN_INFO.ACCESS_TOKEN_CANCELLED);
        signIn();
        // A cancelled token request stores its own code and leaves token and reg id unset.
        assertEquals(RELAY_STATUS_CODE.ACCESS_TOKEN_CANCELLED, store.getRcode());
        assertFalse(store.isValidAccessToken(host.app));
        assertFalse(store.isValidRegId(host.app));

        // A second attempt with another failure overwrites the stored code.
        host.account.failWith(RelayConstants.TOKEN_INFO.ACCESS_TOKEN_NETWORK_ERROR);
        host.app.sendBroadcast(new Intent(Intents.SIGN_IN_COMPLETED));
        host.settle();
        assertEquals(RELAY_STATUS_CODE.ACCESS_TOKEN_NETWORK_ERROR, store.getRcode());
    }

    @Test
    public void failedPushRegistrationStopsBeforeTheServer() throws Exception {
        host.push.failWith(RelayConstants.PUSH_RESULT.PUSH_REGISTRATION_FAIL);

        signIn();

        assertEquals(RELAY_STATUS_CODE.PUSHREG_FAILED, store.getRcode());
        // The token obtained before the failure stays; reg id and user id stay unset.
        assertTrue(store.isValidAccessToken(host.app));
        assertFalse(store.isValidRegId(host.app));
        assertFalse(store.isValidUserId(host.app));
    }

    @Test
    public void refusedTokenIsRenewedAndEverythingFetchedAgain() throws Exception {
        signIn();
        String token = store.getAccessToken(host.app);
        String did = store.getDid(host.app);
        // Revoking makes the server refuse the stored token, so the provider call must renew it
        // and fetch user id and device id again. A new device id shows the fetch happened.
        host.server.revokeTokens();

        Bundle bundle = host.callProvider("getAuthInformation", "0123456789");

        assertEquals(0, bundle.getInt("status"));
        assertNotEquals(token, bundle.getString("accessToken"));
        assertNotNull(bundle.getString("userId"));
        assertNotEquals(did, store.getDid(host.app));
        assertAllStored();
    }

    @Test
    public void serverDownLeavesTheNetworkCodeAndStoresNothingFromIt() throws Exception {
        host.server.stop();

        signIn();

        // the user info request failed; the activation after it, with no base URL, too
        assertEquals(RELAY_STATUS_CODE.HTTP_REQUEST_POST_ERROR, store.getRcode());
        // answer() turns a missing POST response into HTTP_REQUEST_POST_ERROR, and no value from
        // the server is stored.
        assertFalse(store.isValidUserId(host.app));
        assertFalse(store.isValidBaseUrl(host.app));
        assertFalse(store.isValidDid(host.app));
    }

    @Test
    public void refusedCloudPrepareGivesItsStatus() throws Exception {
        signIn();
        // catchDid gives a key for the device id slot; the set and the release must use that key.
        int key = store.catchDid();
        store.setDid(host.app, key, "unknown-device");
        store.releaseDid(host.app, key);

        // The server does not know this device id, so CLOUD_PREPARE is refused and the provider
        // reports that in status.
        Bundle bundle = host.callProvider("getAuthInformation", "0123456789");

        assertEquals(RELAY_STATUS_CODE.CLOUD_PREPARE_FAILED, bundle.getInt("status"));
    }
}
