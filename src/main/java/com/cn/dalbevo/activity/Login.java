/*
 * Login screen that posts the typed user name and password to the shop's sign-in endpoint. On
 * success it stores the credentials and the returned session sid and uid in the private "FILE"
 * preferences. onClick routes the back, register, forgot-password and log-in buttons, and the
 * log-in button calls getHttpDL with flag 0. With flag 0, a successful login calls the listener
 * held in the static field sedj and closes the screen. onTouch and onFocusChange together move
 * focus on tap and hide each field's hint while it is focused, restoring it when the field is left
 * empty.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.bean.Login_bean;
import com.cn.dalbevo.fragment.Personal_Center;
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

/**
 * 登录界面
 *
 */
public class Login extends Activity implements View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener {

	private EditText login_user;
	private EditText login_password;
	private LinearLayout login_lin;
	/**
	 * Static so a caller can register it before this activity exists; it is shared by all
	 * instances and stays set until replaced.
	 */
	static Personal_Center.OnPersonal_Center sedj;
	private SharedPreferences sp;
	/**
	 * Must be called before a login with flag 0 succeeds, because onSuccess then calls
	 * sedj.setDJ().
	 */
	public static void setOnPersonal_Center(Personal_Center.OnPersonal_Center pOnPersonal_Center) {
		sedj = pOnPersonal_Center;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ybh_login);
		//初始化界面
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		LinearLayout login_fanhui=(LinearLayout) findViewById(R.id.login_fanhui);
		login_user=(EditText) findViewById(R.id.login_user);
		login_password=(EditText) findViewById(R.id.login_password);
		login_lin=(LinearLayout) findViewById(R.id.login_lin);
		TextView login_denglu=(TextView) findViewById(R.id.login_denglu);
		TextView login_zhuce=(TextView) findViewById(R.id.login_zhuce);
		TextView login_zhmm=(TextView) findViewById(R.id.login_zhmm);
		
		login_user.setOnTouchListener(this);
		login_password.setOnTouchListener(this);
		login_lin.setOnTouchListener(this);
		
		login_user.setOnFocusChangeListener(this);
		login_password.setOnFocusChangeListener(this);
		login_lin.setOnFocusChangeListener(this);
		
		login_fanhui.setOnClickListener(this);
		login_zhuce.setOnClickListener(this);
		login_denglu.setOnClickListener(this);
		login_zhmm.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_fanhui:
			//返回 
			finish();
			break;
		case R.id.login_zhuce:
			//注册
			Intent intent=new Intent(this,Registered.class);
			startActivity(intent);
			break;
		// Both fields are trimmed, so leading or trailing spaces are neither sent nor stored.
		case R.id.login_denglu:
			//登陆
			getHttpDL(login_user.getText().toString().trim(), login_password.getText().toString().trim(), 0);
			break;
		case R.id.login_zhmm:
			//忘记用户名密码
			Intent intent1=new Intent(this,Grzx_xgmm.class);
			startActivity(intent1);
			break;
		}
	}
	
	/**
	 * 网络请求用户登录
	 * @param name 用户名
	 * @param password 密码  
	 * @param flag  为0时登录成功后通知个人中心并关闭界面
	 */
	public void getHttpDL(final String name,final String password, final int flag){
		String url="http://shop.example/ecmobile/?url=/user/signin";
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("name", name));
		paramsList.add(new BasicNameValuePair("password", password));
		// The fields go out as form body parameters together with a fixed "release" value.
		paramsList.add(new BasicNameValuePair("release", "1.1"));
		RequestParams params=new RequestParams();
		params.addBodyParameter(paramsList);
		
		// 5000 ms is passed to HttpUtils as its timeout; 10000 ms is set as this instance's cache
		// expiry.
		HttpUtils utils=new HttpUtils(5000);
		utils.configCurrentHttpCacheExpiry(10000);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException pArg0, String pArg1) {
				Log.d("gzf", pArg1);
				Toast.makeText(Login.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> pArg0) {
				String string = pArg0.result;
				try {
					JSONObject jsonObject=new JSONObject(string);
					JSONObject status = (JSONObject) jsonObject.get("status");
					// Comparing the string form accepts the flag whether the server sends the
					// number 1 or the string "1"; any other value, such as 0, counts as a failed
					// login.
					boolean succeed=status.get("succeed").toString().equals("1")? true :false;
					if(succeed){
						//登录成功保存用户信息到本地
						JSONObject data = (JSONObject) jsonObject.get("data");
						JSONObject sessionJsonObject = (JSONObject) data.get("session");
						// Credentials and session are written under the fixed keys NAME, PASSWORD,
						// SID and UID, with INFO set to "0".
						sp=getSharedPreferences("FILE", MODE_PRIVATE);
						SharedPreferences.Editor edit2 = sp.edit();
						edit2.putString("INFO", "0");
						edit2.putString("NAME", name);
						edit2.putString("PASSWORD", password);
						Login_bean bean=new Login_bean();
						bean.setSid(sessionJsonObject.getString("sid"));
						edit2.putString("SID", sessionJsonObject.getString("sid"));
						bean.setUid(sessionJsonObject.getString("uid"));
						edit2.putString("UID", sessionJsonObject.getString("uid"));
						// commit writes synchronously, so the values are stored before the
						// listener runs and the screen closes.
						edit2.commit();
						// For any other flag value the data is still saved, but the screen stays
						// open and no listener is notified.
						if(flag==0){
						sedj.setDJ();
						finish();}
					}else{
						Toast.makeText(Login.this, "账号或密码错误。", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed body or a missing key ends here, and the user sees no message.
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Making a view focusable in touch mode before requesting focus lets a tap move focus to
		// it, which in turn triggers onFocusChange.
		switch(v.getId()){
		case R.id.login_user:
			login_user.setFocusable(true);
			login_user.setFocusableInTouchMode(true);
			login_user.requestFocus();
			break;
		case R.id.login_password:
			login_password.setFocusable(true);
			login_password.setFocusableInTouchMode(true);
			login_password.requestFocus();
			break;
		case R.id.login_lin:
			login_lin.setFocusable(true);
			login_lin.setFocusableInTouchMode(true);
			login_lin.requestFocus();
			break;
		}
		// Returning false leaves the touch unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		//焦点改变监听器
		switch(v.getId()){
		case  R.id.login_user:
			if(hasFocus){
				// While the field is focused, the hint is kept in the view's tag and cleared, so a
				// focused empty field shows no placeholder.
				String hint = login_user.getHint().toString();
				login_user.setSelection(login_user.getText().length());
				login_user.setTag(hint);
				login_user.setHint("");
			}else{
				// The hint comes back only if the field was left empty; the tag was set when the
				// field gained focus, which always comes before a focus loss.
				if(login_user.getText().toString().equals("")){
					String hint = login_user.getTag().toString();
					login_user.setHint(hint);
					login_user.setSelection(login_user.getText().length());
				}
			}
			break;
		case R.id.login_password:
			//密码
			if(hasFocus){
				// Same hint handling as for the user name field.
				String hint = 	login_password.getHint().toString();
				login_password.setSelection(login_password.getText().length());
				login_password.setTag(hint);
				login_password.setHint("");
			}else{
				if(login_password.getText().toString().equals("")){
					String hint = login_password.getTag().toString();
					login_password.setHint(hint);
					login_password.setSelection(login_password.getText().length());
				}
			}
			break;
		}
	}
}
