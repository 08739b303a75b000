/*
 * Shares the mall's web page link to WeChat, either to a chat or to the timeline. onCreate creates
 * the WeChat API object and registers the app ID. Each share button then builds a webpage message
 * with a title, a description and a launcher-icon thumbnail, and sends it through that API.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cn.dalbevo.gj.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** 分享页面 */

public class Share extends Activity implements View.OnClickListener {

	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		// The same app ID string is used to create the API object and to register the app.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		ImageView fanhui = (ImageView) findViewById(R.id.fxewm_fanhui);
		LinearLayout share_wxfx = (LinearLayout) findViewById(R.id.share_wxfx);
		LinearLayout share_pyq = (LinearLayout) findViewById(R.id.share_pyq);
		fanhui.setOnClickListener(this);
		share_wxfx.setOnClickListener(this);
		share_pyq.setOnClickListener(this);
	}

	/** flag为1时分享到朋友圈,否则分享给好友 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.mall.example/m/";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "乐购商城APP";
		msg.description = "智慧乐购，永不落幕，名优特产，随心特惠。";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// Thumbnail bytes come from the launcher icon, converted by the Util helper.
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Appends the current millisecond count to the type, such as "webpage" followed by that
		// number. Requests made in different milliseconds get different tags, and a null type
		// gives just the number.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		// A missing WeChat app only triggers a toast; the switch below still runs, including the
		// share call.
		if (!wxApi.isWXAppInstalled()) {
			Log.d("gzf", "未安装微信。");
			Toast.makeText(Share.this, "未安装微信。", Toast.LENGTH_SHORT).show();
		}
		switch (v.getId()) {
		case R.id.fxewm_fanhui:
			finish();
			break;
		case R.id.share_wxfx:
			wechatShare(0);
			break;
		case R.id.share_pyq:
			wechatShare(1);
			break;
		}
	}
}
