/*
 * Sends HTTP GET and POST requests through one shared client setup that the static block builds
 * once. That setup uses 20-second connect and read timeouts, stale checking, redirects and a user
 * agent from RelayUtil, plus a thread-safe connection manager with http on port 80 and https on
 * port 443. get and both post overloads build their request and pass it to executeRequest.
 * executeRequest returns the server response, or null when any exception is thrown.
 */
package com.sec.android.sCloudRelayData.util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkUtil {

	private static final String TAG = "NetworkUtil";
	/**
	 * In milliseconds, and used for both the connect timeout and the socket read timeout.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;
	
	public static final HttpParams HTTP_PARAMS;
	public static final ThreadSafeClientConnManager HTTP_CONNECTION_MANAGER;
	

	static {
		HTTP_PARAMS = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(HTTP_PARAMS, true);
		HttpConnectionParams.setConnectionTimeout(HTTP_PARAMS, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(HTTP_PARAMS, CONNECTION_TIMEOUT);
		HttpClientParams.setRedirecting(HTTP_PARAMS, true);
		// Class initialisation calls RelayUtil, so that class is loaded before any request can be
		// made.
		HttpProtocolParams.setUserAgent(HTTP_PARAMS, RelayUtil.getUserAgent());
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		HTTP_CONNECTION_MANAGER = new ThreadSafeClientConnManager(HTTP_PARAMS, schemeRegistry);
	}
	
	public static HttpResponse get(String uri, Map<String, String> params) {
		String url = UriTool.addUrlParameters(uri, params);
		
		HttpGet httpGet = new HttpGet(url);
		return executeRequest(httpGet);
	}
	
	public static HttpResponse post(String uri, String payload, Map<String, String> params, String contentType) {
		LOG.i(TAG, "post(String url, String payload, Map<String, String> params, String contentType)");	
		// payload must be non-null, because its length is read here before any request is built.
		LOG.d(TAG, "post - " + uri + "\n" +
				   "Payload : " + payload.length() + " chars");
		String url = uri;
		// The three-argument overload passes null, so in that case the uri is sent without added
		// query parameters.
		if(params != null)
			url = UriTool.addUrlParameters(uri, params);
		
		HttpPost httpPost = new HttpPost(url);
		
		try {
			// The body is encoded as UTF-8. If the encoding is rejected, the exception is caught
			// and the POST is still sent with no entity.
			StringEntity entity = new StringEntity(payload, contentType, "UTF-8");
			entity.setContentType(contentType);
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return executeRequest(httpPost);
	}

	public static HttpResponse post(String uri, String payload, String contentType){
		return post(uri, payload, null, contentType);		
	}
	
	private static HttpResponse executeRequest(HttpUriRequest request) {
		HttpResponse response = null;
		try {
			LOG.i(TAG, "executeRequest(HttpUriRequest request)");
			LOG.d(TAG, request.hashCode() + " : " + request.getURI().getPath());
			
			// A new client is made on each call, but it draws connections from the shared pooled
			// manager, so connections are reused across calls and threads.
			DefaultHttpClient httpClient = new DefaultHttpClient(HTTP_CONNECTION_MANAGER, HTTP_PARAMS);
			response = httpClient.execute(request);

			LOG.d(TAG, request.hashCode() + " : " + response.getStatusLine());
		} catch (Exception e) {
			LOG.e(TAG, request.hashCode() + " : ", e);
			// Timeouts, I/O errors and runtime exceptions all end here, so callers must check for
			// a null response.
			return null;
		} finally {
			// Runs on both the success and the failure path, dropping pooled connections whose
			// keep-alive has run out.
			HTTP_CONNECTION_MANAGER.closeExpiredConnections();
		}
		return response;	
	}
}
