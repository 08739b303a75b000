/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk): creates the IWXAPI handle. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new LocalWXAPI(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LocalWXAPI(context);
	}
}
