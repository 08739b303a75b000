/*
 * Shows a splash screen that loads home-page ad data and then opens MallActivity with the list of
 * ad image URLs. After a successful response it waits 800 ms on a Timer before switching screens,
 * whatever the status or parse result. On a network failure it switches at once with whatever img
 * holds. Independently, if the "FILE" preferences contain INFO, it signs in again with the stored
 * NAME and PASSWORD. A successful sign-in rewrites those keys together with SID and UID, and this
 * request is not coordinated with the screen switch.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cn.dalbevo.bean.Home_data_bean;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面 （网络进入）
 * 
 */
public class Welcome extends Activity {

	private Home_data_bean bean;
	public ArrayList<Home_data_bean> list;
	/**
	 * Collects the ad_img values in response order and is passed to MallActivity as the "img"
	 * extra.
	 */
	private ArrayList<String> img;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		sp = getSharedPreferences("FILE", MODE_PRIVATE);
		img = new ArrayList<String>();
		HttpGetIMG();
		Map<String, ?> map = sp.getAll();
		// In the code shown, INFO is written only by a successful getHttpDL, alongside NAME and
		// PASSWORD, so its presence means those two keys exist.
		if (map.get("INFO") != null) {
			getHttpDL(map.get("NAME").toString(), map.get("PASSWORD")
					.toString());
		}
	}

	private void HttpGetIMG() {
		String url = "http://shop.example/ecmobile/?url=/home/data";
		HttpUtils utils = new HttpUtils(5000);
		utils.configCurrentHttpCacheExpiry(10000);
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("gzf", msg);
				Toast.makeText(Welcome.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
				// 没有广告图也进入商城
				startActivity(new Intent(Welcome.this, MallActivity.class).putExtra("img", img));
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				// The parsed beans are kept in the public list field, but only img is handed to
				// the next screen.
				list = new ArrayList<Home_data_bean>();
				try {
					JSONObject root = new JSONObject(json);
					JSONArray array = root.getJSONArray("data");
					JSONObject status = root.getJSONObject("status");
					if (status.getString("succeed").equals("1")) {
						for (int i = 0; i < array.length(); i++) {
							bean = new Home_data_bean();
							JSONObject jsonObject = array.getJSONObject(i);
							bean.setAd_link(jsonObject.getString("ad_link"));
							bean.setAd_img(jsonObject.getString("ad_img"));
							bean.setAd_name(jsonObject.getString("ad_name"));
							img.add(jsonObject.getString("ad_img"));
							list.add(bean);
						}
					} else {
						Log.d("gzf", status.getString("error_desc"));
						Toast.makeText(Welcome.this,
								status.getString("error_desc"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Scheduled after the try block, so a status error or a JSON exception still leads
				// into MallActivity. If parsing failed partway, img holds the URLs read before the
				// failure.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						Intent intent = new Intent(Welcome.this,
								MallActivity.class);
						intent.putExtra("img", img);
						startActivity(intent);
						finish();
						timer.cancel();
					}
				}, 800);

			}
		});
	}

	/**
	 * Posts name, password and a fixed release value of "1.1" as form fields. On success it stores
	 * the credentials and the session's sid and uid, and network failures are only logged.
	 */
	public void getHttpDL(final String name, final String password) {
		String url = "http://shop.example/ecmobile/?url=/user/signin";
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("name", name));
		parameters.add(new BasicNameValuePair("password", password));
		parameters.add(new BasicNameValuePair("release", "1.1"));
		RequestParams params = new RequestParams();
		params.addBodyParameter(parameters);
		HttpUtils utils = new HttpUtils(5000);
		utils.configCurrentHttpCacheExpiry(10000);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("gzf", msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String string = responseInfo.result;
				try {
					JSONObject root = new JSONObject(string);
					JSONObject status = (JSONObject) root.get("status");
					if (status.get("succeed").toString().equals("1")) {
						JSONObject data = (JSONObject) root.get("data");
						JSONObject session = (JSONObject) data.get("session");
						// Reopens the same preferences file that onCreate read. Writing INFO here
						// is what makes the next launch sign in automatically.
						sp = getSharedPreferences("FILE", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("INFO", "0");
						editor.putString("NAME", name);
						editor.putString("PASSWORD", password);
						Log.d("gzf", "uid:      " + session.getString("uid"));
						editor.putString("SID", session.getString("sid"));
						editor.putString("UID", session.getString("uid"));
						// commit() writes synchronously; its boolean result is not checked.
						editor.commit();
					} else {
						Toast.makeText(Welcome.this, "账号或密码错误。",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
