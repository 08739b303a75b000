/*
 * Shows the signed-in user's delivery addresses, fetched from the shop's address list endpoint,
 * and links to the screen for adding one. onCreate reads the shdzPD extra and builds the views,
 * which triggers the first load. It then registers two static callbacks: the add/edit screen's
 * refresh rebuilds the list, while the adapter's refresh reloads into the existing adapter and its
 * fini closes this screen. HttpGetList posts the session uid and sid from the FILE preferences and
 * turns the returned data array into GrzxAddress rows. A reload in mode 1 depends on an adapter
 * already created by a mode 0 load.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.adapter.Grzx_shdz_adapter;
import com.cn.dalbevo.bean.GrzxAddress;
import com.cn.dalbevo.bean.Loading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Grzx_shdz extends Activity implements View.OnClickListener {
	private ListView grzx_shdz_list;
	private GrzxAddress bean;
	private ArrayList<GrzxAddress> addrlist = new ArrayList<GrzxAddress>();
	private Loading loading;
	private Grzx_shdz_adapter adapter;
	/**
	 * Handed to the adapter each time a mode 0 load builds a new one.
	 */
	private String shdzPD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_shdz);
		Intent intent = getIntent();
		shdzPD = intent.getStringExtra("shdzPD");

		initview();
		
		
		/*
		 * 添加完收货地址后刷新接口
		 */
		Grzx_shdz_xjdz.setOnGrzx_redList(new OnGrzx_redList() {
			@Override
			public void refresh() {
				HttpGetList(0);
			}
			@Override
			public void fini() {
				
			}
		});
		
		/*
		 * 成功选择收货地址后的回调接口
		 */
		Grzx_shdz_adapter.setOnGrzx_redList(new OnGrzx_redList() {
			@Override
			public void refresh() {
				// Mode 1 swaps the list into the existing adapter, so it relies on the mode 0 load
				// started from initview having completed.
				HttpGetList(1);
			}
			@Override
			public void fini() {
				finish();
			}
		});
	}
	
	/*
	 * 初始化控件
	 */
	private void initview(){
		TextView shdz_tjxdz = (TextView) findViewById(R.id.shdz_tjxdz);
		ImageView grzs_shdz_fh = (ImageView) findViewById(R.id.grzs_shdz_fh);
		grzx_shdz_list = (ListView) findViewById(R.id.grzx_shdz_list);
		grzs_shdz_fh.setOnClickListener(this);
		shdz_tjxdz.setOnClickListener(this);
		HttpGetList(0);
	}
	
	/*
	 * 请求收货地址列表接口
	 */
	private void HttpGetList(final int i) {
		loading = new Loading(Grzx_shdz.this, "加载中，请稍后...");
		// The user cannot dismiss this dialog; the failure and success callbacks both cancel it.
		loading.setCancelable(false);
		loading.show();
		String url = "http://shop.example/ecmobile/?url=/address/list";
		
		
		//-----------------------------从sharedPreferences中获取SID
		SharedPreferences sp = getSharedPreferences("FILE", MODE_PRIVATE);
		Map<String, ?> map = sp.getAll();
		
		
		//-----------------------------json参数拼接
		JSONObject jsonobject = new JSONObject();
		JSONObject json = new JSONObject();
		
		try {
			// A key missing from the preferences gives null here, and org.json's put with a null
			// value removes the entry, so the session object then lacks that field.
			jsonobject.put("uid", map.get("UID"));
			jsonobject.put("sid", map.get("SID"));
			json.put("session", jsonobject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		//-----------------------------httputils请求
		RequestParams params = new RequestParams();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		list.add(new BasicNameValuePair("json", json.toString()));
		params.addBodyParameter(list);
		// The request uses a 5000 ms timeout, and cached responses expire after 10 s.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String error) {
				Log.d("gzf", error);
				loading.cancel();
				Toast.makeText(Grzx_shdz.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.d("gzf", result);
				try {
					JSONObject json = new JSONObject(result);
					JSONArray json1 = json.getJSONArray("data");
					// A new list replaces the old one, so rows from an earlier load are not kept.
					addrlist = new ArrayList<GrzxAddress>();
					for (int i = 0; i < json1.length(); i++) {
						bean = new GrzxAddress();
						JSONObject json2 = json1.getJSONObject(i);
						// getString throws if any field is absent, which skips the rest of the
						// loop and the adapter update, but the loading dialog is still cancelled
						// after the catch.
						bean.setId(json2.getString("id"));
						bean.setConsignee(json2.getString("consignee"));
						bean.setAddress(json2.getString("address"));
						bean.setTel(json2.getString("tel"));
						bean.setCountry(json2.getString("country"));
						bean.setProvince(json2.getString("province"));
						bean.setCity(json2.getString("city"));
						bean.setDistrict(json2.getString("district"));
						bean.setCountry_name(json2.getString("country_name"));
						bean.setProvince_name(json2.getString("province_name"));
						bean.setCity_name(json2.getString("city_name"));
						bean.setDistrict_name(json2.getString("district_name"));
						bean.setDefault_address(json2.getString("default_address"));
						addrlist.add(bean);
					}
					// The loop's i is out of scope here, so this tests the method's mode argument.
					if (i == 0) {
						adapter = new Grzx_shdz_adapter(Grzx_shdz.this, addrlist, shdzPD);
						grzx_shdz_list.setAdapter(adapter);
					}else{
						Grzx_shdz_adapter.setList(addrlist);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loading.cancel();
			}
		});
	}
	
	/*
	 * 控件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grzs_shdz_fh:
			finish();
			break;
		case R.id.shdz_tjxdz:
			// No GrzxAddress extra is attached, so the next screen opens in new-address mode.
			Intent intent = new Intent(Grzx_shdz.this,Grzx_shdz_xjdz.class);
			startActivity(intent);
			break;
		}
	}
	
	/*
	 * 回调接口
	 */
    public interface OnGrzx_redList{
    	void refresh();
		void fini();
    }
	
}
