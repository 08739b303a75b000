/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the IWXAPI given out by WXAPIFactory.
 * WeChat is another app on the device: whether it is installed is asked of the PackageManager
 * (package "com.tencent.mm"). Nothing is ever sent or paid; sendReq only reports whether WeChat
 * is installed. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

final class LocalWXAPI implements IWXAPI {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	private final Context context;

	LocalWXAPI(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		if (context == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean sendReq(BaseReq req) {
		return req != null && isWXAppInstalled();
	}
}
