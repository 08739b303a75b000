/*
 * Shows a product's rich-text description: posts the goods_id as a form field, takes the "data"
 * string from the JSON reply and renders it as HTML in a WebView. A loading dialog covers the
 * request and is closed by both callbacks. The back icon just finishes the activity.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cn.dalbevo.bean.Loading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Gwc_spxq_twxq extends Activity {
	private String goods_id;
	private WebView twxq_web;
	private Loading loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gwc_spxq_twxq);
		// Id from the detail screen; it is the only request parameter.
		goods_id = getIntent().getStringExtra("goods_id");
		initview();
	}

	private void initview() {
		twxq_web = (WebView) findViewById(R.id.twxq_web);
		ImageView twxq_fanhui = (ImageView) findViewById(R.id.twxq_fanhui);
		// The request starts as soon as the views are found, so the WebView field must be assigned
		// before this call.
		HttpGetList();
		twxq_fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Unlike the cart requests, goods_id is sent as a plain form field rather than inside a "json"
	 * object.
	 */
	private void HttpGetList() {
		loading = new Loading(this, "加载中，请稍后...");
		loading.show();
		String url="http://shop.example/ecmobile/?url=/goods/desc";
		RequestParams params = new RequestParams();
		List<NameValuePair> parameter = new ArrayList<NameValuePair>();
		parameter.add(new BasicNameValuePair("goods_id", goods_id));
		params.addBodyParameter(parameter);
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						try {
							JSONObject json = new JSONObject(result);
							// The description HTML is expected as a string in the top-level "data"
							// key.
							String data = (String) json.get("data");
							twxq_web
									.loadData(data, "text/html; charset=UTF-8",
											null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the catch, so the dialog closes even if parsing fails.
						loading.cancel();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("gzf", arg1);
						// On a network failure the WebView is left blank and only a log entry is
						// written.
						loading.cancel();
					}
				});
	}
}
