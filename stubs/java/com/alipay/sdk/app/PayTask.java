/* Stand-in for Alipay's PayTask (com.alipay.sdk.app): a billing stand-in. pay() takes no money
 * and always answers "not paid" (resultStatus 6001, cancelled by the user), unless a test has
 * called setPaidForTest(true), in which case it answers "paid" (resultStatus 9000) with the
 * order info echoed as the result. Meant to be called off the main thread. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paidForTest;

	public PayTask(Activity activity) {
	}

	/** For tests only: make every later pay() answer paid (true) or not paid (false, the default). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + (orderInfo == null ? "" : orderInfo) + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
