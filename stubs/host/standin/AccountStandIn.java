/*
 * Stand-in: the account app (a sign-in service, not rebuilt). It adds or removes the account and
 * sends the sign-in or sign-out broadcast, and answers the app's token request broadcast: a token
 * that the relay server stand-in issued, or the failure code it was told to give.
 */
package standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.android.sCloudRelayData.common.RelayConstants.Intents;
import com.sec.android.sCloudRelayData.common.RelayConstants.TOKEN_INFO;

public class AccountStandIn extends BroadcastReceiver {

    public static final String ACCOUNT_TYPE = "com.osp.app.signin";

    private final Context context;
    private final RelayServerStandIn server;
    private volatile Integer failure;

    public AccountStandIn(Context context, RelayServerStandIn server) {
        this.context = context;
        this.server = server;
        context.registerReceiver(this, new IntentFilter(Intents.REQUEST_ACCESS_TOKEN));
    }

    public void signIn(String name) {
        AccountManager.get(context).addAccountExplicitly(new Account(name, ACCOUNT_TYPE), null, null);
        context.sendBroadcast(new Intent(Intents.SIGN_IN_COMPLETED));
    }

    public void signOut() {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
            manager.removeAccountExplicitly(account);
        }
        context.sendBroadcast(new Intent(Intents.SIGN_OUT_COMPLETE));
    }

    /** Token requests are answered with this bg_result (0, 1, 3, 13) from now on. */
    public void failWith(int bgResult) {
        failure = bgResult;
    }

    @Override
    public void onReceive(Context context, Intent request) {
        Intent answer = new Intent(Intents.RECEIVE_ACCESS_TOKEN);
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        if (failure != null || accounts.length == 0) {
            answer.putExtra(TOKEN_INFO.KEY_BG_RESULT, failure != null ? failure : TOKEN_INFO.ACCESS_TOKEN_FAILED);
        } else {
            answer.putExtra(TOKEN_INFO.KEY_BG_RESULT, TOKEN_INFO.ACCESS_TOKEN_RECEIVED);
            answer.putExtra("authcode", server.issueToken(accounts[0].name));
        }
        context.sendBroadcast(answer);
    }
}
