/* Stand-in for the xUtils 2 library (com.lidroid.xutils): the error handed to
 * RequestCallBack.onFailure when a request fails (HTTP status 300 or more, or an I/O error). */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
