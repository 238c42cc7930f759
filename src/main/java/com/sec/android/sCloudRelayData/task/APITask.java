/*
 * Builds a request for the command in the intent, sends it and turns the HTTP answer into a
 * TaskResult. Every request carries the stored access token. IS_VALID and REQUEST_USER_INFO are
 * GETs to the auth address; the other three add the user id and POST to paths under the stored
 * base URL. answer reads the whole body and copies its top-level fields into the result's data, so
 * callers read server values by key.
 */
package com.sec.android.sCloudRelayData.task;

import android.content.Context;
import android.content.Intent;

import com.sec.android.sCloudRelayData.common.DataRelayVersion;
import com.sec.android.sCloudRelayData.common.RelayConstants;
import com.sec.android.sCloudRelayData.common.RelayConstants.API;
import com.sec.android.sCloudRelayData.common.RelayConstants.Commands;
import com.sec.android.sCloudRelayData.common.RelayConstants.Key;
import com.sec.android.sCloudRelayData.common.RelayConstants.RELAY_STATUS_CODE;
import com.sec.android.sCloudRelayData.core.ITaskHandler;
import com.sec.android.sCloudRelayData.core.ITaskTrigger;
import com.sec.android.sCloudRelayData.core.TaskResult;
import com.sec.android.sCloudRelayData.data.AuthDataManager;
import com.sec.android.sCloudRelayData.util.LOG;
import com.sec.android.sCloudRelayData.util.NetworkUtil;
import com.sec.android.sCloudRelayData.util.RelayUtil;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Calls the relay server: the auth server for IS_VALID and REQUEST_USER_INFO, the stored base URL
 * for ACTIVATE, CLOUD_PREPARE and DEACTIVATE. Requests and answers are JSON objects.
 */
public class APITask implements ITaskHandler {
    private static final String TAG = "APITask";

    // the auth server's address; runs and tests point it at this machine
    public static final String AUTH_URL_PROPERTY = "relay.auth.url";
    private static final String CONTENT_TYPE = "application/json";
    private static final String RCODE = "rcode";

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * With no prepare step, TaskHelper calls doJob straight away, and prepare and onTimeout are
     * never reached from there.
     */
    @Override
    public boolean hasPrepare() {
        return false;
    }

    @Override
    public boolean prepare(int command, ITaskTrigger trigger, Context context, Intent intent) {
        return false;
    }

    @Override
    public void onTimeout(Context context, Intent intent) {
    }

    @Override
    public TaskResult doJob(Context context, Intent intent) {
        AuthDataManager dataMgr = AuthDataManager.getInstance(context);
        // The system property wins when set; otherwise the built-in auth address is used.
        String authUrl = System.getProperty(AUTH_URL_PROPERTY, RelayConstants.AUTH_STATIC_URL);
        int command = intent.getIntExtra(RelayConstants.COMMAND, -1);
        LOG.i(TAG, "doJob - command : " + command);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(Key.ACCESS_TOKEN, dataMgr.getAccessToken(context));
        if (command == Commands.IS_VALID) {
            return get(authUrl + API.VALIDATION, params);
        }
        if (command == Commands.REQUEST_USER_INFO) {
            return get(authUrl + API.GET_USER_INFO, params);
        }

        // Only the POST commands send the user id; the two GETs have returned before this.
        params.put(Key.USER_ID, dataMgr.getUserId(context));
        String baseUrl = dataMgr.getBaseUrl(context);
        switch (command) {
            case Commands.ACTIVATE:
                params.put(Key.REG_ID, dataMgr.getRegId(context));
                params.put("device_id", RelayUtil.getClientDeviceId(context));
                // Sent as one name=version string: a client name X with version 2 gives "X=2".
                params.put("client_version", DataRelayVersion.CLIENT_NAME + "=" + DataRelayVersion.CURRENT_VERSION);
                return post(baseUrl + API.ACTIVATE, params);
            case Commands.CLOUD_PREPARE:
                params.put(Key.DEVICEID, dataMgr.getDid(context));
                // These three extras are copied as the caller set them, so CLOUD_PREPARE relays
                // the caller's trigger, ctid and result to the server.
                params.put(RelayConstants.TRIGGER, intent.getStringExtra(RelayConstants.TRIGGER));
                params.put(RelayConstants.CTID, intent.getStringExtra(RelayConstants.CTID));
                params.put(RelayConstants.RESULT, intent.getStringExtra(RelayConstants.RESULT));
                return post(baseUrl + API.CLOUD_PREPARE, params);
            case Commands.DEACTIVATE:
                params.put(Key.DEVICEID, dataMgr.getDid(context));
                return post(baseUrl + API.DEACTIVATE, params);
            default:
                // An unknown command sends nothing and gives a failed result with rcode -1 and the
                // command in its message.
                TaskResult ret = new TaskResult();
                ret.setResultMsg("unknown command : " + command);
                return ret;
        }
    }

    private TaskResult get(String url, HashMap<String, String> params) {
        return answer(NetworkUtil.get(url, params), RELAY_STATUS_CODE.HTTP_REQUEST_GET_ERROR);
    }

    private TaskResult post(String url, HashMap<String, String> params) {
        // The params map becomes the JSON body, each value put as a string.
        String payload = new JSONObject(params).toString();
        return answer(NetworkUtil.post(url, payload, CONTENT_TYPE), RELAY_STATUS_CODE.HTTP_REQUEST_POST_ERROR);
    }

    /**
     * The answer's fields become the result's data. No answer gives noAnswerCode; an error status
     * gives the server's rcode, or HTTP_NETWORK_RESPONSE where it gives none.
     */
    private TaskResult answer(HttpResponse response, int noAnswerCode) {
        // No response at all means the request got no answer, and the caller's code tells GET
        // failures from POST failures.
        TaskResult ret = new TaskResult();
        if (response == null) {
            ret.setRcode(noAnswerCode);
            return ret;
        }
        int status = response.getStatusLine().getStatusCode();
        // The status line is kept as the message even when the body later fails to parse.
        ret.setResultMsg(response.getStatusLine().toString());
        try {
            // read to the end, so that the pooled connection goes back to the manager
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            // An empty or absent body parses as an empty object, so a bare 200 gives no data,
            // rcode AUTH_SUCCEEDED and success.
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ret.putStringData(key, json.getString(key));
            }
            // A server rcode field wins over the status. Without one, 200 gives AUTH_SUCCEEDED
            // and, say, 500 gives HTTP_NETWORK_RESPONSE. Success follows only the status, so a 200
            // carrying a non-zero rcode is still marked succeeded.
            ret.setRcode(json.optInt(RCODE, status == 200 ? RELAY_STATUS_CODE.AUTH_SUCCEEDED : RELAY_STATUS_CODE.HTTP_NETWORK_RESPONSE));
            ret.setSucceeded(status == 200);
        } catch (Exception e) {
            LOG.e(TAG, "answer - unreadable", e);
            // A body that is not a JSON object ends here as a failure; fields copied before the
            // error stay in the data.
            ret.setRcode(RELAY_STATUS_CODE.HTTP_NETWORK_RESPONSE);
        }
        return ret;
    }
}
