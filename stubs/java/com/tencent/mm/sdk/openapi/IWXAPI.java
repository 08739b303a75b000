/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the handle to the WeChat app,
 * obtained from WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
