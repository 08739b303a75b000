/*
 * Runs a prize-draw screen. The ShakeListener callback plays a wobble animation on yiy_hd and,
 * after a delay, POSTs the saved session to the server. The parsed reply is stored in bean, and a
 * Handler message then swaps yiy_hd for the result views. The isyiy flag ties these steps
 * together: it blocks further shakes while a draw is in flight or a result is on screen. It is
 * cleared by a failure, by an unsuccessful reply, or by one of the reset buttons in onClick.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.bean.Home_yiy_bean;
import com.cn.dalbevo.gj.ShakeListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_yiy extends Activity implements View.OnClickListener {

	/**
	 * Written by onSuccess before the handler message is sent; handleMessage reads it, so the
	 * assignment must come before sendMessage.
	 */
	private Home_yiy_bean bean;
	private ImageView yiy_hd, yiy_xhb1, yiy_xhb2, yiy_xhb3, yiy_xhb4, yiy_hbjy;
	private TextView yiy_jdjiang, yiy_zjxx1, yiy_zjxx2, yiy_ljck, yiy_wzdl,
			yiy_zss, yiy_zjy, yiy_spy, yiy_byl;
	/**
	 * Draw-in-progress guard. When true, onShake ignores further shakes. Each path that ends a
	 * draw without showing a result, or dismisses a shown result, sets it back to false.
	 */
	private boolean isyiy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_yiy);
		ShakeListener mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				if (!isyiy) {
					isyiy = true;
					// The X offset goes 0 to 36 and the Y offset -90 to 0. With 150 ms per pass
					// and 10 reversing repeats, there are 11 passes, about 1650 ms in total.
					TranslateAnimation anim = new TranslateAnimation(0, +36f,
							-90f, 0);
					anim.setInterpolator(new OvershootInterpolator());
					anim.setDuration(150);
					anim.setRepeatCount(10);
					anim.setRepeatMode(Animation.REVERSE);
					yiy_hd.startAnimation(anim);

					// The task fires at 1400 ms, while the animation is still playing. The request
					// is only sent from the timer's thread, not on the UI thread.
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						public void run() {
							HttpGetAN();
						}
					};
					timer.schedule(task, 1400);// 多少毫秒后执行
				}
			}
		});
		initView();
	}

	private void initView() {
		ImageView home_yiy_fh = (ImageView) findViewById(R.id.home_yiy_fh);
		yiy_hd = (ImageView) findViewById(R.id.yiy_hd);
		yiy_xhb1 = (ImageView) findViewById(R.id.yiy_xhb1);
		yiy_xhb2 = (ImageView) findViewById(R.id.yiy_xhb2);
		yiy_xhb3 = (ImageView) findViewById(R.id.yiy_xhb3);
		yiy_xhb4 = (ImageView) findViewById(R.id.yiy_xhb4);
		yiy_hbjy = (ImageView) findViewById(R.id.yiy_hbjy);
		yiy_jdjiang = (TextView) findViewById(R.id.yiy_jdjiang);
		yiy_zjxx1 = (TextView) findViewById(R.id.yiy_zjxx1);
		yiy_zjxx2 = (TextView) findViewById(R.id.yiy_zjxx2);
		yiy_ljck = (TextView) findViewById(R.id.yiy_ljck);
		yiy_wzdl = (TextView) findViewById(R.id.yiy_wzdl);
		yiy_zss = (TextView) findViewById(R.id.yiy_zss);
		yiy_zjy = (TextView) findViewById(R.id.yiy_zjy);
		yiy_spy = (TextView) findViewById(R.id.yiy_spy);
		yiy_byl = (TextView) findViewById(R.id.yiy_byl);

		TextView yiy_zjjl = (TextView) findViewById(R.id.yiy_zjjl);
		yiy_zjjl.setOnClickListener(this);
		yiy_zjy.setOnClickListener(this);
		yiy_spy.setOnClickListener(this);
		yiy_byl.setOnClickListener(this);
		yiy_zss.setOnClickListener(this);
		home_yiy_fh.setOnClickListener(this);
		yiy_ljck.setOnClickListener(this);
		yiy_wzdl.setOnClickListener(this);
	}

	/**
	 * The yiy_zjjl, yiy_ljck, yiy_zjy and yiy_spy buttons all open Home_yiy_zjjl and leave isyiy
	 * set. The yiy_wzdl, yiy_zss and yiy_byl buttons run the same reset instead.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_yiy_fh:
			finish();
			break;
		case R.id.yiy_zjjl:
			startActivity(new Intent(Home_yiy.this, Home_yiy_zjjl.class));
			break;
		case R.id.yiy_ljck:
			startActivity(new Intent(Home_yiy.this, Home_yiy_zjjl.class));
			break;
		case R.id.yiy_wzdl:
			// This reset restores the pre-draw layout: only yiy_hd is visible and yiy_jdjiang is
			// empty. Clearing isyiy is what lets the next shake start a new draw.
			yiy_hd.setVisibility(View.VISIBLE);
			yiy_xhb1.setVisibility(View.GONE);
			yiy_xhb2.setVisibility(View.GONE);
			yiy_xhb3.setVisibility(View.GONE);
			yiy_xhb4.setVisibility(View.GONE);
			yiy_hbjy.setVisibility(View.GONE);
			yiy_zjxx1.setVisibility(View.GONE);
			yiy_zjxx2.setVisibility(View.GONE);
			yiy_ljck.setVisibility(View.GONE);
			yiy_wzdl.setVisibility(View.GONE);
			yiy_zss.setVisibility(View.GONE);

			yiy_zjy.setVisibility(View.GONE);
			yiy_spy.setVisibility(View.GONE);
			yiy_byl.setVisibility(View.GONE);

			yiy_jdjiang.setText("");
			isyiy = false;
			break;
		case R.id.yiy_zss:
			// The same reset as for yiy_wzdl. It is reached from the no-prize result layout.
			yiy_hd.setVisibility(View.VISIBLE);
			yiy_xhb1.setVisibility(View.GONE);
			yiy_xhb2.setVisibility(View.GONE);
			yiy_xhb3.setVisibility(View.GONE);
			yiy_xhb4.setVisibility(View.GONE);
			yiy_hbjy.setVisibility(View.GONE);
			yiy_zjxx1.setVisibility(View.GONE);
			yiy_zjxx2.setVisibility(View.GONE);
			yiy_ljck.setVisibility(View.GONE);
			yiy_wzdl.setVisibility(View.GONE);
			yiy_zss.setVisibility(View.GONE);

			yiy_zjy.setVisibility(View.GONE);
			yiy_spy.setVisibility(View.GONE);
			yiy_byl.setVisibility(View.GONE);

			yiy_jdjiang.setText("");
			isyiy = false;
			break;
		case R.id.yiy_zjy:
			startActivity(new Intent(Home_yiy.this, Home_yiy_zjjl.class));
			break;
		case R.id.yiy_byl:
			// The same reset again, offered alongside yiy_zjy and yiy_spy in the top-level result
			// layout.
			yiy_hd.setVisibility(View.VISIBLE);
			yiy_xhb1.setVisibility(View.GONE);
			yiy_xhb2.setVisibility(View.GONE);
			yiy_xhb3.setVisibility(View.GONE);
			yiy_xhb4.setVisibility(View.GONE);
			yiy_hbjy.setVisibility(View.GONE);
			yiy_zjxx1.setVisibility(View.GONE);
			yiy_zjxx2.setVisibility(View.GONE);
			yiy_ljck.setVisibility(View.GONE);
			yiy_wzdl.setVisibility(View.GONE);
			yiy_zss.setVisibility(View.GONE);

			yiy_zjy.setVisibility(View.GONE);
			yiy_spy.setVisibility(View.GONE);
			yiy_byl.setVisibility(View.GONE);

			yiy_jdjiang.setText("");
			isyiy = false;
			break;
		case R.id.yiy_spy:
			startActivity(new Intent(Home_yiy.this, Home_yiy_zjjl.class));
			break;
		default:
			break;
		}
	}

	// 摇一摇
	private void HttpGetAN() {
		// 获取服务器地址
		String url = "http://mall.example/ecmobile/?url=/activity/yaoyiyao";
		// The uid and sid come from the "FILE" preferences under the keys UID and SID. A missing
		// key gives null, and put with null removes the key, so the session object is then sent
		// without it.
		SharedPreferences settings = getSharedPreferences("FILE", MODE_PRIVATE);
		Map<String, ?> sessionmap = settings.getAll();
		// 原生json
		JSONObject sessionjson = new JSONObject();
		JSONObject allhttpjson = new JSONObject();
		try {
			sessionjson.put("uid", sessionmap.get("UID"));
			sessionjson.put("sid", sessionmap.get("SID"));
			allhttpjson.put("session", sessionjson);
			// The body is a single form field named "json", whose value is
			// {"session":{"uid":...,"sid":...},"pid":"1"}.
			allhttpjson.put("pid", "1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("json", allhttpjson
				.toString()));
		params.addBodyParameter(requestParams);

		// The client uses a 5000 ms timeout and a 10000 ms cache expiry.
		HttpUtils http = new HttpUtils(5000);
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// 上传失败后调用
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("gzf", arg1);
						// The failure toast is shown and isyiy is cleared so the user can shake
						// again. No result views are shown.
						isyiy = false;
						Toast.makeText(Home_yiy.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
					}

					// 上传成功后调用
					public void onSuccess(ResponseInfo<String> arg0) {
						String responseInfo = arg0.result;
						Log.d("gzf", responseInfo);
						JSONObject allhttpjson;
						try {
							allhttpjson = new JSONObject(responseInfo);
							JSONObject status = allhttpjson
									.getJSONObject("status");
							// Only succeed equal to "1" leads to the handler. Otherwise the
							// server's error_desc is shown and the flag is cleared.
							if (status.getString("succeed").equals("1")) {
								bean = new Home_yiy_bean();
								JSONObject data = allhttpjson
										.getJSONObject("data");
								// Three data.status values are recognised. For "1" the bean also
								// gets level_name and prize_name; for "-3" and "-2" it gets only
								// status and msg.
								if (data.getString("status").equals("-3")) {
									bean.setStatus(data.getString("status"));
									bean.setMsg(data.getString("msg"));
								}
								if (data.getString("status").equals("1")) {
									bean.setStatus(data.getString("status"));
									bean.setLevel_name(data
											.getString("level_name"));
									bean.setPrize_name(data
											.getString("prize_name"));
									bean.setMsg(data.getString("msg"));
								}
								if (data.getString("status")
										.equals("-2")) {
									bean.setStatus(data.getString("status"));
									bean.setMsg(data.getString("msg"));
								}
								// what = 0 is the only code that handleMessage handles. The view
								// changes are done there, not in this callback.
								Message msg = handler.obtainMessage();
								msg.what = 0;
								handler.sendMessage(msg);
							} else {
								isyiy = false;
								Toast.makeText(Home_yiy.this,
										status.getString("error_desc"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply or a missing key ends up here, and clearing the
							// flag re-enables shaking.
							isyiy = false;
						}
					}
				});
	}

	/**
	 * Created as a field initializer, so it binds to the looper of the thread that constructs the
	 * Activity. handleMessage therefore runs there and can touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Replaces the animated yiy_hd with the envelope layout. yiy_ljck, yiy_wzdl,
				// yiy_zjy, yiy_spy, yiy_byl and yiy_zss stay hidden until a status branch below
				// shows the right ones.
				yiy_hd.setVisibility(View.GONE);
				yiy_xhb1.setVisibility(View.VISIBLE);
				yiy_xhb2.setVisibility(View.VISIBLE);
				yiy_xhb3.setVisibility(View.VISIBLE);
				yiy_xhb4.setVisibility(View.VISIBLE);
				yiy_hbjy.setVisibility(View.VISIBLE);
				yiy_zjxx1.setVisibility(View.VISIBLE);
				yiy_zjxx2.setVisibility(View.VISIBLE);

				// level_name is compared against four fixed labels. Each label picks a drawable, a
				// fixed caption for yiy_zjxx2 and a set of buttons. A label that matches none
				// leaves the envelope showing with no buttons.
				if (bean.getStatus().equals("1")) {
					if (bean.getLevel_name().equals("三等奖")) {
						yiy_hbjy.setImageResource(R.drawable.yiy_hb5y);
						yiy_zjxx1
								.setText("恭喜您摇到我们" + bean.getLevel_name());
						yiy_zjxx2.setText("5元电子现金卷");
						yiy_jdjiang.setText(bean.getLevel_name());
						yiy_ljck.setVisibility(View.VISIBLE);
						yiy_wzdl.setVisibility(View.VISIBLE);
					}
					if (bean.getLevel_name().equals("二等奖")) {
						yiy_hbjy.setImageResource(R.drawable.yiy_hb20y);
						yiy_zjxx1
								.setText("恭喜您摇到我们" + bean.getLevel_name());
						yiy_zjxx2.setText("20元电子现金卷");
						yiy_jdjiang.setText(bean.getLevel_name());
						yiy_ljck.setVisibility(View.VISIBLE);
						yiy_wzdl.setVisibility(View.VISIBLE);
					}
					if (bean.getLevel_name().equals("一等奖")) {
						yiy_hbjy.setImageResource(R.drawable.yiy_hb600y);
						yiy_zjxx1
								.setText("恭喜您摇到我们" + bean.getLevel_name());
						yiy_zjxx2.setText("600元电子现金卷");
						yiy_jdjiang.setText(bean.getLevel_name());
						yiy_ljck.setVisibility(View.VISIBLE);
						yiy_wzdl.setVisibility(View.VISIBLE);
					}
					// The highest label shows yiy_zjy, yiy_spy and yiy_byl instead of the yiy_ljck
					// and yiy_wzdl pair that the other three labels use.
					if (bean.getLevel_name().equals("特等奖")) {
						yiy_hbjy.setImageResource(R.drawable.yiy_hbtv);
						yiy_zjxx1
								.setText("恭喜您摇到我们" + bean.getLevel_name());
						yiy_zjxx2.setText("夏普50寸液晶电视一台");
						yiy_jdjiang.setText(bean.getLevel_name());
						yiy_zjy.setVisibility(View.VISIBLE);
						yiy_spy.setVisibility(View.VISIBLE);
						yiy_byl.setVisibility(View.VISIBLE);
					}
				}
				// Statuses "-3" and "-2" get the same layout. The empty-envelope drawable is
				// shown, the server msg goes in yiy_zjxx1, and only yiy_zss is offered, which
				// resets the screen.
				if (bean.getStatus().equals("-3")) {
					yiy_hbjy.setImageResource(R.drawable.yiy_hb0y);
					yiy_zjxx2.setVisibility(View.GONE);
					yiy_zjxx1.setText(bean.getMsg());
					yiy_jdjiang.setText("");
					yiy_zss.setVisibility(View.VISIBLE);
				}
				if (bean.getStatus().equals("-2")) {
					yiy_hbjy.setImageResource(R.drawable.yiy_hb0y);
					yiy_zjxx2.setVisibility(View.GONE);
					yiy_zjxx1.setText(bean.getMsg());
					yiy_jdjiang.setText("");
					yiy_zss.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

}
