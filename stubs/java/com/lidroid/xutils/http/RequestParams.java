/* Stand-in for the xUtils 2 library (com.lidroid.xutils): the form fields of a request,
 * sent by HttpUtils as an application/x-www-form-urlencoded UTF-8 body. */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestParams {

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public RequestParams() {
	}

	public void addBodyParameter(List<NameValuePair> params) {
		if (params == null) {
			return;
		}
		for (NameValuePair pair : params) {
			if (pair != null && pair.getName() != null) {
				bodyParams.add(pair);
			}
		}
	}

	/** Used by HttpUtils: the fields as name=value&... with UTF-8 URL encoding (null value gives ""). */
	public String toFormEncoded() {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append('=');
				String value = pair.getValue();
				sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
