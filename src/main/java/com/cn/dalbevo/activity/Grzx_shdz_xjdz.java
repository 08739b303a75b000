/*
 * Form for creating or editing a delivery address: consignee, phone, region and street detail. An
 * incoming GrzxAddress extra switches it to edit mode and pre-fills the fields and region ids. The
 * region picker walks province, city and district by posting each chosen id as parent_id to the
 * region endpoint and showing the children in a full-screen dialog. Saving validates the form and
 * posts to the add or update endpoint. On success it calls the static callback registered by
 * Grzx_shdz so that screen's list reloads, then finishes. A flag cleared on each click and
 * restored two seconds later by a background thread blocks repeated clicks.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.bean.CityAddress;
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

public class Grzx_shdz_xjdz extends Activity implements View.OnClickListener {
	
	private TextView xjshr_szdq,xjshr_bt;
	private EditText xjshr_shr,xjshr_xxdz,xjshr_lxfs;
	private Dialog dialog;
	private CityAddress bean;
	private ArrayList<CityAddress> arrayList;
	/**
	 * Stage of the region picker that the next dialog choice fills; the picker is started at 1,
	 * and after a district is chosen it is 4.
	 */
	private int num = 1;//step0 国家-》》step1 省-》》step2 市-》》step3 区
	private Loading loading;
	private int type = 0;//type=0 是新建收货地址；type=1 是编辑收货地址。
	/**
	 * Region ids sent on save; guo starts at "1", and an empty sheng, shi or qu blocks the save.
	 */
	private String guo = "1",sheng = "",shi = "",qu = "";
	/**
	 * Names chosen so far in the picker, each followed by a space, shown in xjshr_szdq.
	 */
	private String add = "";
	private GrzxAddress address;
	/**
	 * Set by Grzx_shdz.onCreate through setOnGrzx_redList and called after a successful save.
	 */
	static Grzx_shdz.OnGrzx_redList sedj;
	/**
	 * True while clicks are accepted; cleared by setProcessFlag and restored by TimeThread.
	 */
	private boolean processFlag = true;
	
	public static void setOnGrzx_redList(Grzx_shdz.OnGrzx_redList sender){
		sedj = sender;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_shdz_xjshr);
		initview();
		receiveIntentData();// 接收传递数据
	}
	
	/*
	 * 接收传递的数据
	 */
	private void receiveIntentData() {
		// Only the edit path passes an address; without it type stays 0 and the form starts empty.
		if (getIntent().getSerializableExtra("GrzxAddress") != null) {
			address = (GrzxAddress) getIntent().getSerializableExtra("GrzxAddress");
			type = 1;
			xjshr_bt.setText("编辑收货人");
			xjshr_shr.setText(address.getConsignee());
			xjshr_lxfs.setText(address.getTel());
			// Copying the stored ids lets an unchanged address be saved without reopening the
			// region picker.
			guo = address.getCountry();
			sheng = address.getProvince();
			shi = address.getCity();
			qu = address.getDistrict();
			xjshr_szdq.setText(address.getProvince_name() + " " + address.getCity_name() + " " + address.getDistrict_name() +" ");
			xjshr_xxdz.setText(address.getAddress());
		}
	}

	/*
	 * 初始化控件
	 */
	private void initview(){
		ImageView grzs_xjshr_fh = (ImageView) findViewById(R.id.grzs_xjshr_fh);
		TextView shdz_xjshr = (TextView) findViewById(R.id.shdz_xjshr);
		xjshr_szdq = (TextView) findViewById(R.id.xjshr_szdq);
		xjshr_shr = (EditText) findViewById(R.id.xjshr_shr);
		xjshr_lxfs = (EditText) findViewById(R.id.xjshr_lxfs);
		xjshr_bt = (TextView) findViewById(R.id.xjshr_bt);
		xjshr_xxdz = (EditText) findViewById(R.id.xjshr_xxdz);
		xjshr_szdq.setOnClickListener(this);
		grzs_xjshr_fh.setOnClickListener(this);
		shdz_xjshr.setOnClickListener(this);
	}
	
	/*
	 * 控件监听
	 */
	@Override
	public void onClick(View v) {
		// Any click handled here, valid or not, disables further clicks for about two seconds.
		if (processFlag) {
			setProcessFlag();
			switch (v.getId()) {
			case R.id.grzs_xjshr_fh://点击返回
				finish();
				break;
			case R.id.xjshr_szdq://点击省市区，弹出dialog
				// Each opening restarts at the province stage with parent id "1" and clears the
				// shown names, while the old ids stay until a province is picked.
				num = 1;
				add = "";
				getbuyend("1");
				break;
			case R.id.shdz_xjshr://点击保存提交
				// Quotes are stripped only for this emptiness check, so a phone or name made only
				// of quotes counts as empty; the values sent keep their quotes.
				if("".equals(guo) || "".equals(sheng) || "".equals(shi) || "".equals(qu) || "".equals(xjshr_lxfs.getText().toString().replace("'", "").replace("\"", "")) || "".equals(xjshr_shr.getText().toString().replace("'", "").replace("\"", ""))){
					Toast.makeText(Grzx_shdz_xjdz.this, "请填写完整信息。", Toast.LENGTH_SHORT).show();
				}else{
					// The whole trimmed text must be 11 digits, starting with 1 and then 3, 5 or
					// 8: 13812345678 passes, while 12812345678 fails on its second digit.
					String m = "[1][358]\\d{9}";  
					if (!xjshr_lxfs.getText().toString().trim().matches(m)) {// 设置手机号码正则表达式 
						Toast.makeText(Grzx_shdz_xjdz.this, "请填写正确的手机号码。", Toast.LENGTH_SHORT).show();
					}else{
						if (type == 0) {
							Addbuyend(0);
						}else{
							Addbuyend(1);
						}
					}
				}
				break;
			}
			new TimeThread().start();
		}
	}
	
	/*
	 * 提交收货人信息列表接口
	 */
	private void Addbuyend(final int i) {
		loading = new Loading(Grzx_shdz_xjdz.this, "加载中···");
		loading.setCancelable(false);
		loading.show();
		String url = "http://shop.example/ecmobile/?url=/address/add";
		RequestParams params = new RequestParams();
		List<NameValuePair> nvplist = new ArrayList<NameValuePair>();
		
		//-----------------------------从sharedPreferences中获取SID
		SharedPreferences sp = getSharedPreferences("FILE", MODE_PRIVATE);
		Map<String, ?> map = sp.getAll();
		
		
		//-----------------------------json参数拼接
		JSONObject jsonobject = new JSONObject();
		JSONObject json1 = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			jsonobject.put("uid", map.get("UID"));
			jsonobject.put("sid", map.get("SID"));
			
			json1.put("consignee", xjshr_shr.getText().toString());
			json1.put("country", guo);
			json1.put("province", sheng);
			json1.put("city", shi);
			json1.put("district", qu);
			json1.put("address", xjshr_xxdz.getText().toString());
			json1.put("tel", xjshr_lxfs.getText().toString().trim());
			// Each save from this form sends 0 for the default flag.
			json1.put("default_address", "0");
			
			json.put("session", jsonobject);
		
			// Update mode adds address_id beside session and switches the endpoint, so the body
			// becomes session, address_id and address.
			if (i == 1) {
				json.put("address_id", address.getId());
				url = "http://shop.example/ecmobile/?url=/address/update";
			}
			json.put("address", json1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		//-----------------------------httputils请求
		HttpUtils httpUtils = new HttpUtils(5000);
        httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
		nvplist.add(new BasicNameValuePair("json", json.toString()));
		params.addBodyParameter(nvplist);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String error) {
				Log.d("gzf", error);
				loading.cancel();
				Toast.makeText(Grzx_shdz_xjdz.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					JSONObject json1 = json.getJSONObject("status");
					// Only a succeed value of "1" counts; otherwise the server's error_desc is
					// shown and the form stays open.
					if (json1.getString("succeed").equals("1")) {
						if (i == 0) {
							Toast.makeText(Grzx_shdz_xjdz.this, "新建地址成功。", Toast.LENGTH_SHORT).show();
							// Makes Grzx_shdz reload its list before this screen closes.
							sedj.refresh();
							finish();
						}else{
							Toast.makeText(Grzx_shdz_xjdz.this, "编辑地址成功。", Toast.LENGTH_SHORT).show();
							sedj.refresh();
							finish();
						}
					}else{
						Toast.makeText(Grzx_shdz_xjdz.this, json1.getString("error_desc"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after both success and parse errors, so the loading dialog does not stay
				// up.
				loading.cancel();
			}
		});
	}
	
	/*
	 * 加载城市列表
	 */
	public void getbuyend(String parent_id) {
		loading = new Loading(Grzx_shdz_xjdz.this, "加载中···");
		String url = "http://shop.example/ecmobile/?url=/region";
		RequestParams params = new RequestParams();
		List<NameValuePair> nvplist = new ArrayList<NameValuePair>();
		
		nvplist.add(new BasicNameValuePair("parent_id", parent_id));
		params.addBodyParameter(nvplist);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("gzf", msg);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Replaced before parsing, so a parse error leaves only the regions read
						// so far, and the dialog below still opens, possibly with no rows.
						arrayList = new ArrayList<CityAddress>();
						try {
							JSONObject json = new JSONObject(result);
							JSONObject json1 = json.getJSONObject("data");
							JSONArray json2 = json1.getJSONArray("regions");
							for (int i = 0; i < json2.length(); i++) {
								bean = new CityAddress();
								JSONObject json3 = json2.getJSONObject(i);
								bean.setName(json3.get("name").toString());
								bean.setId(json3.get("id").toString());
								arrayList.add(bean);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loading.cancel();
						showJcxqcsDialog();
					}
				});
	}
	
	/*
	 * 点击控件收货人省市区dialog
	 */
	private void showJcxqcsDialog() {
		loading = new Loading(Grzx_shdz_xjdz.this, "加载中···");
		loading.show();
		dialog = new Dialog(Grzx_shdz_xjdz.this, R.style.loadingdialog);// dialog样式
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.zhxq_kmgm_yqfk_jcxqcs_dialog, null);
		TextView tx_title = (TextView) layout.findViewById(R.id.tx_title);
		// The title follows num: 0 country, 1 province, 2 city, 3 district.
		if (num == 0) {
			tx_title.setText("国家");
		}else if (num == 1) {
			tx_title.setText("省份");
		}else if (num == 2) {
			tx_title.setText("城市");
		}else if (num == 3) {
			tx_title.setText("地区");
		}
		layout.setMinimumWidth(10000);
		
		LinearLayout lin_add = (LinearLayout) layout.findViewById(R.id.lin_add);
		
		for (int i = 0; i < arrayList.size(); i++) {
			// Copied to a final local so each row's listener reads its own index.
			final int x = i;
			View v = inflater.inflate(R.layout.zhxq_kmgm_yqfk_jcxqcs_dialog_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tx_1);
			tv.setText(arrayList.get(i).getName());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is closed before the next level is fetched, so each level gets
					// its own new dialog.
					dialog.dismiss();
					if (num == 0 ) {//选择国家
						num += 1;
						guo = arrayList.get(x).getId();
						add +=arrayList.get(x).getName() + " ";
						xjshr_szdq.setText(""+add);
						getbuyend(arrayList.get(x).getId());
					}else if (num == 1 ) {//选择省份
						num += 1;
						sheng = arrayList.get(x).getId();
						shi = "";// 换了省份，市和区要重新选
						qu = "";
						add +=arrayList.get(x).getName() + " ";
						xjshr_szdq.setText(""+add);
						getbuyend(arrayList.get(x).getId());
					}else if (num == 2) {//选择市
						num += 1;
						shi = arrayList.get(x).getId();
						// Picking a new city drops the previous district id for the same reason.
						qu = "";
						add +=arrayList.get(x).getName() + " ";
						xjshr_szdq.setText(""+add);
						getbuyend(arrayList.get(x).getId());
					}else if (num == 3) {//选择区
						// Final stage: num becomes 4 and no further region request is made. For
						// example, province, city and district picks move num through 1, 2, 3 and
						// 4 and leave add holding three names, each followed by a space.
						num += 1;
						qu = arrayList.get(x).getId();
						add +=arrayList.get(x).getName() + " ";
						xjshr_szdq.setText(""+add);
					}
				}
			});
			lin_add.addView(v);
		}
		
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;// 设置屏幕位置
		dialog.onWindowAttributesChanged(lp);
		// Closing the dialog by touching outside ends the walk; after a province pick shi and qu
		// are empty, so saving is refused until the walk is completed.
		dialog.setCanceledOnTouchOutside(true);// 点击屏幕dialog消失
		dialog.setContentView(layout);
		dialog.show();// 显示
		
		loading.cancel();
	}
	
	/*
	 * 两秒后恢复按钮可点击
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			try {
				sleep(2000);
				processFlag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 设置标记，防止按钮多次点击重复提交
	 */
	private synchronized void setProcessFlag(){
        processFlag = false;
	}
}
