/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk): common base type of the requests
 * that IWXAPI.sendReq takes (PayReq, SendMessageToWX.Req). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	protected BaseReq() {
	}
}
