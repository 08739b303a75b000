/*
 * Shows one product's detail screen, built from a Splb_bean passed in the launching intent: its
 * name, shop price, struck-through market price and the saving between the two. The user sets a
 * quantity and can add the product to favorites, add it to the cart, or buy it now. Each of these
 * posts a form field "json" that holds the session sid/uid from the "FILE" preferences plus the
 * goods_id. The cart and buy buttons share processFlag: it is cleared before the request, and
 * TimeThread sets it again later, so repeated taps in that window are ignored. Buy now, on
 * success, opens Gwc_jszx with a Shopping_bean holding the image and goods id.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.bean.Loading;
import com.cn.dalbevo.bean.Shopping_bean;
import com.cn.dalbevo.bean.Spcs_bean;
import com.cn.dalbevo.bean.Splb_bean;
import com.cn.dalbevo.fragment.Spxq_lb;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Gwc_spxq extends Activity implements View.OnClickListener {
	/**
	 * Product passed under "list"; when it is null, the price and id fields stay null.
	 */
	private Splb_bean intlist;
	private TextView spxq_num;
	/**
	 * Chosen quantity, starting at 1; it is sent as "number" in the cart request.
	 */
	private int NUM = 1;
	private String getShop_price, getMarket_price, getName, goods_id, Img;
	private SharedPreferences sp;
	private Loading loading;
	private ArrayList<String> img;
	private ArrayList<Spcs_bean> spcs_bean;
	/**
	 * Gate for the cart and buy buttons: true means a new request may start.
	 */
	private boolean processFlag = true;
	/**
	 * Passed to Gwc_jszx after a successful buy-now; filled in initview.
	 */
	private Shopping_bean spxq_jszxImg = new Shopping_bean();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Img = getIntent().getStringExtra("jszxImg");
		intlist = getIntent().getParcelableExtra("list");
		img = getIntent().getStringArrayListExtra("img");
		// Hands the image list from the intent to Spxq_lb through the callback interface declared
		// below.
		Spxq_lb.setonSpxq_lbActivity(new onSpxq_lbActivity() {
			@Override
			public ArrayList<String> onSetImg() {
				return img;
			}
		});
		setContentView(R.layout.spxq);
		initview();
		// Read after initview, which is fine because spcs_bean is only used later when the
		// parameters row is tapped.
		spcs_bean = getIntent().getParcelableArrayListExtra("spcs");
	}

	private void initview() {
		TextView bt = (TextView) findViewById(R.id.spxq_bt);
		TextView sj = (TextView) findViewById(R.id.spxq_sj);
		TextView scj = (TextView) findViewById(R.id.spxq_scj);
		TextView jsj = (TextView) findViewById(R.id.spxq_jsj);
		TextView ljgm = (TextView) findViewById(R.id.spxq_ljgm);
		ImageView sqxq_fx = (ImageView) findViewById(R.id.sqxq_fx);
		ImageView fanhui = (ImageView) findViewById(R.id.spxq_fanhui);
		ImageView sqxq_sc = (ImageView) findViewById(R.id.sqxq_sc);
		TextView spxq_jrgwc = (TextView) findViewById(R.id.spxq_jrgwc);
		TextView spxq_del = (TextView) findViewById(R.id.spxq_del);
		spxq_num = (TextView) findViewById(R.id.spxq_num);
		TextView spxq_add = (TextView) findViewById(R.id.spxq_add);
		LinearLayout spxq_cpcs = (LinearLayout) findViewById(R.id.spxq_cpcs);
		LinearLayout spxq_twxq = (LinearLayout) findViewById(R.id.spxq_twxq);
		LinearLayout spxq_ckpj = (LinearLayout) findViewById(R.id.spxq_ckpj);
		spxq_ckpj.setOnClickListener(this);
		spxq_cpcs.setOnClickListener(this);
		spxq_twxq.setOnClickListener(this);
		sqxq_sc.setOnClickListener(this);
		ljgm.setOnClickListener(this);
		spxq_del.setOnClickListener(this);
		spxq_add.setOnClickListener(this);
		if (intlist != null) {
			getName = intlist.getName();
			getShop_price = intlist.getShop_price();
			// The ¥ sign is added here for the market price but only at display time for the shop
			// price, so the strikethrough below covers the sign as well.
			getMarket_price = "¥" + intlist.getMarket_price();
			goods_id = intlist.getGoods_id();
			// Saving is market minus shop price, formatted to two decimals, e.g. "128.00" and
			// "99.50" give 28.5, shown as ¥28.50; parseDouble throws NumberFormatException on a
			// non-numeric price.
			double d1 = Double
					.parseDouble(intlist.getMarket_price().trim());
			double d2 = Double.parseDouble(intlist.getShop_price().trim());
			DecimalFormat df = new DecimalFormat("0.00");
			String s = df.format(d1 - d2);
			jsj.setText("¥" + s);
			spxq_jszxImg.setImg(Img);
			spxq_jszxImg.setGoods_id(intlist.getGoods_id());
		}
		bt.setText(getName);
		sj.setText("¥" + getShop_price);
		SpannableString sp = new SpannableString(getMarket_price);
		sp.setSpan(new StrikethroughSpan(), 0, getMarket_price.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		scj.setText(sp);
		spxq_num.setText(NUM + "");
		fanhui.setOnClickListener(this);
		sqxq_fx.setOnClickListener(this);
		spxq_jrgwc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spxq_fanhui:
			finish();
			break;
		case R.id.sqxq_sc:
			HttpGetSC();
			break;
		case R.id.sqxq_fx:
			startActivity(new Intent(this, Share.class));
			break;
		case R.id.spxq_cpcs:
			Intent intent = new Intent(this, Gwc_spxq_cpcs.class);
			intent.putParcelableArrayListExtra("spcs_bean", spcs_bean);
			startActivity(intent);
			break;
		case R.id.spxq_twxq:
			Intent intent2 = new Intent(this, Gwc_spxq_twxq.class);
			intent2.putExtra("goods_id", goods_id);
			startActivity(intent2);
			break;
		case R.id.spxq_ckpj:
			Intent intent3 = new Intent(this, Gwc_ckpj.class);
			intent3.putExtra("fslist", goods_id);
			startActivity(intent3);
			break;
		case R.id.spxq_del:
			// Quantity never drops below 1; taps on minus at 1 do nothing.
			if (NUM > 1) {
				NUM--;
				spxq_num.setText(NUM + "");
			}
			break;
		case R.id.spxq_add:
			NUM++;
			spxq_num.setText(NUM + "");
			break;
		case R.id.spxq_jrgwc:
			// Type 0 means add to cart and only shows a toast on success; the flag is cleared
			// before the request and the timer restores it whatever the request outcome.
			if(processFlag){
				setProcessFlag();
				HttpGetList(0);
				new TimeThread().start();
			}
			break;
		case R.id.spxq_ljgm:
			if(processFlag){
				setProcessFlag();
				// Type 1 is buy now: the same cart request, but success opens the checkout screen
				// instead of a toast.
				HttpGetList(1);
				new TimeThread().start();
			}
			break;
		}
	}
	// Re-enables the cart buttons three seconds after a request
	private class TimeThread extends Thread {
		/**
		 * Runs off the UI thread; the sleep is in milliseconds, and an interrupt skips resetting
		 * the flag.
		 */
		public void run() {
			try {
				sleep(3000);
				processFlag = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	public interface onSpxq_lbActivity {
		// 接口
		public ArrayList<String> onSetImg();
	}

	/**
	 * Adds the product to the user's favorites and reports the server's status with a toast.
	 */
	private void HttpGetSC() {
		loading = new Loading(this, "加载中，请稍后...");
		// The non-cancelable dialog blocks the screen until a callback cancels it.
		loading.setCancelable(false);
		loading.show();
		String url = "http://shop.example/ecmobile/?url=user/collect/create";
		JSONObject json = new JSONObject();
		JSONObject json1 = new JSONObject();
		sp = getSharedPreferences("FILE", MODE_PRIVATE);
		// Missing SID or UID keys yield null values in the session object.
		Map<String, ?> map = sp.getAll();
		try {
			json.put("sid", map.get("SID"));
			json.put("uid", map.get("UID"));
			// Body shape: {"session":{"sid":…,"uid":…},"goods_id":…}, sent as the single form
			// field "json".
			json1.put("session", json);
			json1.put("goods_id", goods_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		List<NameValuePair> parameter = new ArrayList<NameValuePair>();
		parameter.add(new BasicNameValuePair("json", json1.toString()));
		params.addBodyParameter(parameter);
		// 5000 ms connection timeout; cached responses expire after 10 seconds.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String str = arg0.result;
						Log.d("gzf", str);
						try {
							JSONObject object = new JSONObject(str)
									.getJSONObject("status");
							// The server marks success with status.succeed equal to "1"; otherwise
							// its error_desc is shown as the message.
							if (object.getString("succeed").equals("1")) {
								Toast.makeText(Gwc_spxq.this, "收藏成功。",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(Gwc_spxq.this,
										object.getString("error_desc"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Placed after the try/catch so the dialog closes even when the response
						// is not valid JSON.
						loading.cancel();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("gzf", arg1);
						loading.cancel();
						Toast.makeText(Gwc_spxq.this, "网络状态不佳。",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Posts the product and quantity to the cart endpoint; type selects what happens on success (0
	 * toast, 1 open checkout).
	 */
	private void HttpGetList(final int type) {
		loading = new Loading(this, "加载中，请稍后...");
		loading.setCancelable(false);
		loading.show();
		String url = "http://shop.example/ecmobile/?url=/cart/create";
		JSONObject json = new JSONObject();
		JSONObject json1 = new JSONObject();
		sp = getSharedPreferences("FILE", MODE_PRIVATE);
		Map<String, ?> map = sp.getAll();
		try {
			json.put("sid", map.get("SID"));
			json.put("uid", map.get("UID"));
			json1.put("session", json);
			json1.put("goods_id", goods_id);
			// Quantity is sent as a string, e.g. NUM 3 becomes "3".
			json1.put("number", NUM + "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		List<NameValuePair> parameter = new ArrayList<NameValuePair>();
		parameter.add(new BasicNameValuePair("json", json1.toString()));
		params.addBodyParameter(parameter);
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String str = arg0.result;
						Log.d("gzf", str);
						try {
							JSONObject object = new JSONObject(str)
									.getJSONObject("status");
							if (object.getString("succeed").equals("1")) {
								if (type == 0) {
									Toast.makeText(Gwc_spxq.this, "商品添加成功。",
											Toast.LENGTH_SHORT).show();
								}else{
									Intent intent=new Intent(Gwc_spxq.this,Gwc_jszx.class);
									intent.putExtra("spxq_jszxImg", spxq_jszxImg);
									startActivity(intent);
								}
							} else {
								// Error code "100" gets a fixed login prompt; any other code shows
								// the server's error_desc.
								if (object.getString("error_code").equals("100")) {
									Toast.makeText(Gwc_spxq.this, "未登录,请先登录。",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(Gwc_spxq.this,
											object.getString("error_desc"),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Closes the dialog for success, server error and unparseable responses
						// alike.
						loading.cancel();
						
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loading.cancel();
						Toast.makeText(Gwc_spxq.this, "网络状态不佳。",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Only clears the flag; setting it back to true is left to TimeThread.
	 */
	private synchronized void setProcessFlag() {
		processFlag = false;
	}
}
