/*
 * Registers a new account from a phone number, an SMS code and a password typed twice. Tapping the
 * code button checks the number and posts it to the getsms endpoint. On success, a one-second
 * Timer counts down from 60 on the button label through a Handler, and that label also blocks new
 * requests until it shows its default text again. Tapping register validates the fields in order,
 * then posts number, code and password to the signup endpoint; on success it records a flag in
 * SharedPreferences and closes. Touch and focus listeners move focus between the fields and the
 * background layout, which toggles the keyboard and swaps hints.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/** 注册 */

public class Registered extends Activity implements View.OnClickListener
                                                   ,View.OnTouchListener
                                                   ,View.OnFocusChangeListener{
	
	private TextView hqyzm;//获取验证码控件
	private Timer timer;//定时器
	/**
	 * Seconds left on the code button; reset to 60 before each countdown and decremented once per
	 * timer tick.
	 */
	private int count = 60;//倒计时秒数
	private LinearLayout zc_lin;//注册界面布局.用来弹出或者收回键盘
	private EditText zc_sjh;//手机号
	private EditText zc_yzm;//验证码
	private EditText zc_mm;//密码
	private EditText zc_mmqr;//确认密码
	/**
	 * Modal progress dialog kept up for the whole of each request and cancelled in both callbacks.
	 */
	private Loading loading;//加载中对话框,禁止交互
	/**
	 * Register gate: cleared when a signup is attempted and set again by TimeThread after 3000 ms,
	 * so taps in between are ignored.
	 */
	private boolean processFlag = true;//防止重复点击
	/**
	 * Assigned only in the register branch of onClick, before the signup request, because
	 * onSuccess for signup writes through it.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ybh_zhuce);
		initView();
	}
	/**实例化view*/
	private void initView() {
		ImageView zhuce_fanhui = (ImageView) findViewById(R.id.zhuce_fanhui);
		TextView zhuce_zhuce = (TextView) findViewById(R.id.zhuce_zhuce);
		zc_sjh = (EditText) findViewById(R.id.zc_sjh);
		zc_yzm = (EditText) findViewById(R.id.zc_yzm);
		zc_mm = (EditText) findViewById(R.id.zc_mm);
		zc_mmqr = (EditText) findViewById(R.id.zc_mmqr);
		hqyzm = (TextView) findViewById(R.id.hqyzm);
		zc_lin = (LinearLayout) findViewById(R.id.zc_lin);
		zhuce_fanhui.setOnClickListener(this);
		hqyzm.setOnClickListener(this);
		zhuce_zhuce.setOnClickListener(this);
		zc_lin.setOnFocusChangeListener(this);
		zc_mm.setOnFocusChangeListener(this);
		zc_yzm.setOnFocusChangeListener(this);
		zc_sjh.setOnFocusChangeListener(this);
		zc_mmqr.setOnFocusChangeListener(this);
		zc_lin.setOnTouchListener(this);
		zc_yzm.setOnTouchListener(this);
		zc_sjh.setOnTouchListener(this);
		zc_mmqr.setOnTouchListener(this);
		zc_mm.setOnTouchListener(this);
	}
	
	@Override
	public void onClick(View v) {
		/** 匹配手机号 */
		String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		switch (v.getId()) {
		case R.id.zhuce_fanhui:
			finish();
			break;
		case R.id.hqyzm:
			if (zc_sjh.getText().toString().trim().matches(telRegex)) {
				// While the countdown runs, the label shows a number, so this check blocks a
				// second code request until handler case 1 restores the text.
				if (hqyzm.getText().toString().trim().equals("获取验证码")) {
					HttpGetList("user/getsms", 0);
				}
			} else {
				Toast.makeText(this, "请输入正确的手机号。", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.zhuce_zhuce:
			if (processFlag) {
				if (zc_sjh.getText().toString().trim().matches(telRegex)) {
					// Checks run in a fixed order: phone format, matching passwords, no empty
					// field, then password format. The first failure shows its own toast and
					// stops.
					if (zc_mmqr.getText().toString().trim().equals(zc_mm.getText().toString().trim())) {
						if (!zc_mmqr.getText().toString().trim().equals("")
								&& !zc_mm.getText().toString().trim().equals("")
								&& !zc_yzm.getText().toString().trim().equals("")
								&& !zc_sjh.getText().toString().trim().equals("")) {
							/**匹配字母数字下划线和@符号(6到16位)*/
							String passwordRegex = "(@?+\\w){6,16}+";
							// Each repetition is one word character, optionally preceded by @,
							// repeated 6 to 16 times. "abc123" and "a@bcdef" pass, "abc12" is too
							// short, and "a@@bcdef" fails on the doubled @.
							if (zc_mm.getText().toString().trim().matches(passwordRegex)) {
								/**调网络层，注册方法*/
								setProcessFlag();
								sp = getSharedPreferences("FILE", MODE_PRIVATE);
								/**已在此设备上注册过且验证码为8888时不再注册 */
								if (sp.getAll().get("ISZC")!=null&&zc_yzm.getText().toString().trim().equals("8888")){
									Toast.makeText(this, "该设备已经注册过别的用户了。", Toast.LENGTH_SHORT).show();
								}else{
									HttpGetList("/user/signup", 1);
								}
								new TimeThread().start();
							} else {
								Toast.makeText(this, "请输入正确的密码格式。", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(this, "请填写完整信息。", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "两次输入密码不匹配。", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请输入正确的手机号。", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	
	/** Handler操作UI界面 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// count is read when the message is handled, so the timer thread may already have
				// decremented it.
				hqyzm.setText("" + count);
				break;
			case 1:
				hqyzm.setText("获取验证码");
				// Restoring the default label re-enables the code button, and cancelling stops
				// further ticks.
				timer.cancel();
				break;
			}
		}
	};
	
	/**
	 * 获取验证码的定时器
	 */
	public void startCount() {
		timer = new Timer();
		// Each tick runs on the Timer's own thread, so it only posts messages and leaves the label
		// to the handler on the UI thread.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				// Starting from 60, the first tick fires at once. The ticks with count 60 down to
				// 1 post message 0, and the tick that finds 0, about 60 s in, posts message 1.
				if (count > 0) {
					handler.sendMessage(msg);
				} else {
					// 结束
					Message msg1 = handler.obtainMessage();
					msg1.what = 1;
					handler.sendMessage(msg1);
				}
				// On that last tick count drops to -1; onSuccess resets it before the next
				// countdown.
				count--;
			}
		};
		timer.schedule(task, 0, 1000);
	}
	/**HttpPost请求*/
	private void HttpGetList(String path,final int control) {
		loading = new Loading(this, "加载中，请稍后...");
		// Because it cannot be cancelled, the user cannot act again until a callback closes it.
		loading.setCancelable(false);// 不可以用"返回键"取消
		loading.show();
		String curl = "https://shop.mall.example/ecmobile/?url=/"+path;
		RequestParams htp = new RequestParams();
		List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		// 传递参数
		if (control==0) {
			urlParams.add(new BasicNameValuePair("mobile",zc_sjh.getText().toString().trim()));
		} else {
			urlParams.add(new BasicNameValuePair("mobile",zc_sjh.getText().toString().trim()));
			urlParams.add(new BasicNameValuePair("sms_code",zc_yzm.getText().toString().trim()));
			urlParams.add(new BasicNameValuePair("password",zc_mmqr.getText().toString().trim()));
		}
		htp.addBodyParameter(urlParams);
		// 5000 ms connection timeout for this HttpUtils instance.
		HttpUtils http = new HttpUtils(5000);
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.POST, curl, htp,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d("gzf", arg1);
				loading.cancel();
				Toast.makeText(Registered.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Log.d("gzf", result);
				try {
					// Expects a JSON object holding a status object whose succeed string is "1". A
					// malformed body or missing key throws JSONException, which is only printed,
					// and no toast appears.
					JSONObject feedback = new JSONObject(result).getJSONObject("status");
					if(feedback.getString("succeed").equals("1")) { //JSON请求成功
						if(control==0){//成功获取到验证码
							// The countdown starts only after the server reports success, so a
							// failed request leaves the button usable at once.
							count = 60;
							startCount();
							Toast.makeText(Registered.this, "发送成功。", Toast.LENGTH_SHORT).show();
						}else{//成功注册
							/**在sp里面保存当前设备已注册过的状态*/
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("ISZC", "1");
							edit.commit();
							Toast.makeText(Registered.this, "注册成功。", Toast.LENGTH_SHORT).show();
							finish();
						}
					} else {
						Toast.makeText(Registered.this, feedback.getString("error_desc"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try block whatever the outcome, so the dialog closes even when
				// parsing fails.
				loading.cancel();
			}
			
		});
	}

	private class TimeThread extends Thread {
		@Override
		public void run() {
			try {
				// 3000 ms window during which register taps are ignored.
				sleep(3000);
				processFlag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void setProcessFlag() {
		processFlag = false;

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.zc_lin:
			if (hasFocus) {
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				// Focus reaches the background layout when it is tapped outside the fields; the
				// soft keyboard is then toggled, which hides it if it is showing.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.zc_sjh:
			if (hasFocus) {
				// On focus the hint is saved in the view's tag and cleared; on focus loss with
				// empty text it is put back from the tag. The same pattern repeats for the other
				// three fields.
				String string = zc_sjh.getHint().toString();
				zc_sjh.setSelection(zc_sjh.getText().length());// 光标置后面
				zc_sjh.setTag(string);// 利用setTag将hint暂时保存
				zc_sjh.setHint("");// 焦点放在edittext中时，将hint清空
			} else {
				// 当失去焦点且内容为空时恢复原来的hint
				if (zc_sjh.getText().toString().equals("")) {
					// The tag is set only by the focus-gained branch, which runs before any focus
					// loss of the same field.
					String string = zc_sjh.getTag().toString();
					zc_sjh.setHint(string);
					zc_sjh.setSelection(zc_sjh.getText().length());// 光标置后面
				}
			}
			break;
		case R.id.zc_yzm:
			if (hasFocus) {
				String string = zc_yzm.getHint().toString();
				zc_yzm.setSelection(zc_yzm.getText().length());// 光标置后面
				zc_yzm.setTag(string);
				zc_yzm.setHint("");
			} else {
				if (zc_yzm.getText().toString().equals("")) {
					String string = zc_yzm.getTag().toString();
					zc_yzm.setHint(string);
					zc_yzm.setSelection(zc_yzm.getText().length());// 光标置后面
				}
			}
			break;
		case R.id.zc_mm:
			if (hasFocus) {
				String string = zc_mm.getHint().toString();
				zc_mm.setSelection(zc_mm.getText().length());// 光标置后面
				zc_mm.setTag(string);
				zc_mm.setHint("");
			} else {
				if (zc_mm.getText().toString().equals("")) {
					String string = zc_mm.getTag().toString();
					zc_mm.setHint(string);
					zc_mm.setSelection(zc_mm.getText().length());// 光标置后面
				}
			}
			break;
		case R.id.zc_mmqr:
			if (hasFocus) {
				String string = zc_mmqr.getHint().toString();
				zc_mmqr.setSelection(zc_mmqr.getText().length());// 光标置后面
				zc_mmqr.setTag(string);
				zc_mmqr.setHint("");
			} else {
				if (zc_mmqr.getText().toString().equals("")) {
					String string = zc_mmqr.getTag().toString();
					zc_mmqr.setHint(string);
					zc_mmqr.setSelection(zc_mmqr.getText().length());// 光标置后面
				}
			}
			break;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.zc_lin:
			// 让该布局获得焦点
			zc_lin.setFocusable(true);
			zc_lin.setFocusableInTouchMode(true);
			zc_lin.requestFocus();
			break;
		case R.id.zc_sjh:
			zc_sjh.setFocusable(true);
			zc_sjh.setFocusableInTouchMode(true);
			zc_sjh.requestFocus();
			break;
		case R.id.zc_yzm:
			zc_yzm.setFocusable(true);
			zc_yzm.setFocusableInTouchMode(true);
			zc_yzm.requestFocus();
			break;
		case R.id.zc_mm:
			zc_mm.setFocusable(true);
			zc_mm.setFocusableInTouchMode(true);
			zc_mm.requestFocus();
			break;
		case R.id.zc_mmqr:
			zc_mmqr.setFocusable(true);
			zc_mmqr.setFocusableInTouchMode(true);
			zc_mmqr.requestFocus();
			break;
		}
		// Returning false lets the touch continue to normal handling, such as placing the cursor
		// in the field.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭界面时停止倒计时
		if (timer != null) {
			timer.cancel();
		}
	}
}
