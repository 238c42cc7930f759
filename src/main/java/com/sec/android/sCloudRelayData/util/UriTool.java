package com.sec.android.sCloudRelayData.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UriTool {

	/**
	 * Appends the map's entries, URL-encoded, after "?", or after "&" where the URI has a query
	 * already.
	 */
	public static String addUrlParameters(String uri, Map<String, String> params) {
		StringBuilder url = new StringBuilder(uri);
		char separator = uri.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}
}
