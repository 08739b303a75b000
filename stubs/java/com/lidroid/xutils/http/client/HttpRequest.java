/* Stand-in for the xUtils 2 library (com.lidroid.xutils): only the nested HttpMethod enum
 * that HttpUtils.send takes is used by the app. */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
