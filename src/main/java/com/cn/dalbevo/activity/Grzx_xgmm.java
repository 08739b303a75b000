/*
 * Lets the user reset a password by phone: one button requests an SMS code for a valid mobile
 * number, and another posts the number, the code and the new password. Both requests go through
 * HttpGetList, which shows a non-cancelable loading dialog, sends a JSON body and checks
 * status.succeed in the reply. After a code is sent, a Timer counts down once per second through
 * the main-thread Handler, showing the remaining seconds on the code button until its prompt text
 * is restored. processFlag blocks repeated submits for three seconds after each one.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.bean.Loading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Grzx_xgmm extends Activity implements View.OnClickListener {

	private EditText xgmm_sjh, xgmm_mm, xgmm_yzm;
	private TextView xgmm_hqyzm;
	private Timer timer;
	private Loading loading;
	/**
	 * Cleared when a change-password request is sent and set back by TimeThread after three
	 * seconds, not by the server reply.
	 */
	private boolean processFlag = true; // 标记是否响应按钮
	/**
	 * Seconds left in the code countdown; the timer thread decrements it and the handler displays
	 * it.
	 */
	private int count = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_xgmm);
		initview();
	}

	private void initview() {
		xgmm_sjh = (EditText) findViewById(R.id.xgmm_sjh);
		xgmm_mm = (EditText) findViewById(R.id.xgmm_mm);
		xgmm_yzm = (EditText) findViewById(R.id.xgmm_yzm);

		xgmm_hqyzm = (TextView) findViewById(R.id.xgmm_hqyzm);
		TextView xgmm_qd = (TextView) findViewById(R.id.xgmm_qd);
		ImageView grzs_wdqb_fh = (ImageView) findViewById(R.id.grzs_wdqb_fh);

		xgmm_hqyzm.setOnClickListener(this);
		xgmm_qd.setOnClickListener(this);
		grzs_wdqb_fh.setOnClickListener(this);
	}

	/**
	 * matches() needs the whole string to fit: 11 digits, a 1 and then 3, 5 or 8, so "13812345678"
	 * passes and "12812345678" fails.
	 */
	String telRegex = "[1][358]\\d{9}";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grzs_wdqb_fh:
			finish();
			break;
		case R.id.xgmm_hqyzm:
			if (xgmm_sjh.getText().toString().trim().matches(telRegex)) {
				// While the countdown runs the button shows a number instead of its prompt, so
				// taps are ignored until the handler restores the text.
				if (xgmm_hqyzm.getText().toString().trim().equals("获取验证码")) {
					HttpGetList("user/getsms", 0);
				}
			} else {
				Toast.makeText(this, "请输入正确的手机号。", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.xgmm_qd:
			if (processFlag) {
				if (xgmm_sjh.getText().toString().trim().matches(telRegex)) {
					if (!xgmm_mm.getText().toString().trim().equals("")
							&& !xgmm_yzm.getText().toString().trim().equals("")
							&& !xgmm_sjh.getText().toString().trim().equals("")) {
						// Allows 6 to 16 word characters, each optionally preceded by '@':
						// "abc123" passes, while "abc" and "ab-123" fail.
						String passwordRegex = "(@?+\\w){6,16}+";
						if (xgmm_mm.getText().toString().trim()
								.matches(passwordRegex)) {
							// The gate closes before sending, so a second tap within three seconds
							// does nothing, whether or not the reply has arrived.
							setProcessFlag();
							HttpGetList("/user/changepassword", 1);
							new TimeThread().start(); // 开启响应定时器
						} else {
							Toast.makeText(this, "请输入正确的密码格式。",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "请填写完整信息。", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "请输入正确的手机号。", Toast.LENGTH_SHORT)
							.show();
				}

			}
			break;
		}
	}

	private void HttpGetList(String path, final int type) {
		loading = new Loading(Grzx_xgmm.this, "加载中，请稍后...");
		loading.setCancelable(false);
		loading.show();
		String url = "http://shop.example/ecmobile/?url=/" + path;
		RequestParams params = new RequestParams();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		JSONObject jo = new JSONObject();
		// Type 0 is the code request and needs only the mobile number; any other type also sends
		// the code and the new password.
		if (type == 0) {
			try {
				jo.put("mobile", xgmm_sjh.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				jo.put("mobile", xgmm_sjh.getText().toString().trim());
				jo.put("sms_code", xgmm_yzm.getText().toString().trim());
				jo.put("password", xgmm_mm.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The whole JSON object travels as one form field named "json".
		pairs.add(new BasicNameValuePair("json", jo.toString()));
		params.addBodyParameter(pairs);

		HttpUtils mutils = new HttpUtils(5000);
		mutils.configCurrentHttpCacheExpiry(10000);
		mutils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("gzf", arg1);
						loading.cancel();
						Toast.makeText(Grzx_xgmm.this, "网络状态不佳。",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						Log.d("gzf", result);
						try {
							JSONObject j = new JSONObject(result);
							JSONObject j2 = j.getJSONObject("status");
							// getString also turns a numeric 1 into "1", so either form counts as
							// success.
							if (j2.getString("succeed").equals("1")) {
								if (type == 0) {
									// Resetting before starting gives each successful send a fresh
									// 60-second countdown.
									count = 60;
									startCount();
									Toast.makeText(Grzx_xgmm.this, "发送成功。",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(Grzx_xgmm.this, "修改密码成功。",
											Toast.LENGTH_SHORT).show();
									finish();
								}
							} else {
								Toast.makeText(Grzx_xgmm.this,
										j2.getString("error_desc"),
										Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after a JSONException as well, because it is caught above.
						loading.cancel();
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				xgmm_hqyzm.setText(count + "");
				break;
			case 1:
				xgmm_hqyzm.setText("获取验证码");
				timer.cancel();
			}
		}
	};

	public void startCount() {
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {

				Message message = handler.obtainMessage();
				message.what = 0;
				// The first tick runs at once with count 60 and shows "60". Ticks continue down to
				// "1", and the tick that finds count at 0 sends message 1, which stops the timer.
				if (count > 0) {
					handler.sendMessage(message);
				} else {
					message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);
				}

				count--;
			}
		};

		// Delay 0 and period 1000 ms: the first tick is immediate, then one each second.
		timer.schedule(timerTask, 0, 1000);
	}

	private synchronized void setProcessFlag() {
		processFlag = false;
	}

	/**
	 * Reopens the submit gate three seconds after a change-password request starts.
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
				processFlag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
