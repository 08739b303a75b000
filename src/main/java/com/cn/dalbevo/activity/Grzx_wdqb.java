/*
 * Runs a wallet top-up screen. It shows the user's balance, lets the user pick a preset amount and
 * pay through Alipay or WeChat, or redeem a recharge card number. HttpGetList is the one POST
 * helper for the three server calls, chosen by its type argument. Its callback then shows the
 * balance, starts a payment, or reports a card result and reloads the balance. State shared across
 * paths: order_sn and order_amount (filled by the recharge response, read by weixinzhifu), the
 * loading dialog field, and processFlag, which blocks repeat taps until a TimeThread clears it 1.5
 * s later.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.alipay.Alipay;
import com.cn.dalbevo.bean.Loading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable view registered in initview, switching on the view id.
 */
public class Grzx_wdqb extends Activity implements View.OnClickListener{
	private TextView wdqb_1,wdqb_2,wdqb_3,wdqb_4,wdqb_5,wdqb_6;
	private LinearLayout wdqb_lin,wdqb_lin2;
	/**
	 * wdqb_xs holds the amount text sent as "amount" when a recharge order is created; wdqb_yhye
	 * shows the balance returned by the info call.
	 */
	private TextView wdqb_zxcz,wdqb_czkcz,wdqb_xs,wdqb_yhye;
	private EditText wdqb_srczk;
	
	/**
	 * WeChat client built and registered in initview; weixinzhifu uses it to send the payment
	 * request.
	 */
	private IWXAPI api; 
	/**
	 * Created by the Alipay click and by weixinzhifu, then cancelled by the request callbacks;
	 * some callbacks check it for null and others do not.
	 */
	private Loading loading;
	/**
	 * Written only by a successful type 1 response, before either payment route runs, so they
	 * always describe the latest created order.
	 */
	private String order_sn,order_amount;
	/**
	 * Passed to Alipay.setOnWdqbActivity so that code can call onSetSX, which reloads the balance
	 * here.
	 */
	public static interface OnWdqbActivity{
		public void onSetSX();
	}
	/**
	 * A click reads this on the UI thread, but TimeThread writes it from a background thread.
	 */
	private boolean processFlag = true;//防止重复点击的标志位
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_wdqb);
		initview();
		// Loads the balance on open; paytype 6 has no effect here because paytype is read only
		// when type is 1.
		HttpGetList(0, 6);
		Alipay.setOnWdqbActivity(new OnWdqbActivity() {
			
			@Override
			public void onSetSX() {
				HttpGetList(0, 6);
			}
		});
	}
	private void initview(){
		// Registering the app here means it is registered before any later sendReq in weixinzhifu.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		wdqb_zxcz= (TextView) findViewById(R.id.wdqb_zxcz);
		wdqb_czkcz = (TextView) findViewById(R.id.wdqb_czkcz);
		wdqb_xs = (TextView) findViewById(R.id.wdqb_xs);
		ImageView grzs_wdqb_fh = (ImageView) findViewById(R.id.grzs_wdqb_fh);
		wdqb_1= (TextView) findViewById(R.id.wdqb_1);
		wdqb_2=(TextView) findViewById(R.id.wdqb_2);
		wdqb_3=(TextView) findViewById(R.id.wdqb_3);
		wdqb_4=(TextView) findViewById(R.id.wdqb_4);
		wdqb_5=(TextView) findViewById(R.id.wdqb_5);
		wdqb_6=(TextView) findViewById(R.id.wdqb_6);
		wdqb_yhye =(TextView) findViewById(R.id.wdqb_yhye);
		TextView wdqb_czkqr=(TextView) findViewById(R.id.wdqb_czkqr);
		wdqb_srczk=(EditText) findViewById(R.id.wdqb_srczk);
		wdqb_lin= (LinearLayout) findViewById(R.id.wdqb_lin);
		wdqb_lin2= (LinearLayout) findViewById(R.id.wdqb_lin2);
		LinearLayout  wdqb_zfb= (LinearLayout) findViewById(R.id.wdqb_zfb);
		LinearLayout  wdqb_wxzf= (LinearLayout) findViewById(R.id.wdqb_wxzf);
		// Each listener is this activity, so every tap ends up in onClick.
		wdqb_czkqr.setOnClickListener(this);
		wdqb_zfb.setOnClickListener(this);
		wdqb_wxzf.setOnClickListener(this);
		wdqb_zxcz.setOnClickListener(this);
		wdqb_czkcz.setOnClickListener(this);
		grzs_wdqb_fh.setOnClickListener(this);
		wdqb_1.setOnClickListener(this);
		wdqb_2.setOnClickListener(this);
		wdqb_3.setOnClickListener(this);
		wdqb_4.setOnClickListener(this);
		wdqb_5.setOnClickListener(this);
		wdqb_6.setOnClickListener(this);
	}
	
	/**
	 * type selects the call: 0 reads user info (balance), 1 creates a recharge order, 2 redeems a
	 * card; paytype is 0 for Alipay and 1 for WeChat and matters only for type 1. Any other type
	 * leaves url empty and params empty.
	 */
	private void HttpGetList(final int type,final int paytype){
		String url = "";

		// 实例化一个本地缓存SharedPreferences并创建文件
		SharedPreferences sp = getSharedPreferences("FILE", MODE_PRIVATE);
		// UID and SID come from the "FILE" preferences snapshot; if either was never stored, the
		// map lookup yields null.
		Map<String, ?> map = sp.getAll();
		
		JSONObject session = new JSONObject();
		JSONObject params = new JSONObject();		
		try {
			// Types 0 and 1 send uid and sid nested under "session"; type 2 sends only uid, at the
			// top level.
			if(type==1){
				session.put("uid", map.get("UID"));
				session.put("sid", map.get("SID"));
				params.put("session", session);
				if(paytype==0){
					params.put("payment_id", "4");
				}else if(paytype ==1){
					params.put("payment_id", "6");
				}
				// The amount is whatever wdqb_xs shows, e.g. "500" after tapping wdqb_3.
				params.put("amount", wdqb_xs.getText().toString().trim());
				
				url = "http://shop.example/ecmobile/?url=/user/recharge";
			}else if(type==0){
				session.put("uid", map.get("UID"));
				session.put("sid", map.get("SID"));
				params.put("session", session);
				url = "http://shop.example/ecmobile/?url=/user/info";
			}
			else if(type==2){
				params.put("uid", map.get("UID"));
				params.put("recharge_card_sn", wdqb_srczk.getText().toString().trim());
				url = "http://shop.example/ecmobile/?url=/user/recharge_card";
			}
		} catch (JSONException e1) {
			// On a JSON error the request is still sent below with whatever params were built so
			// far.
			e1.printStackTrace();
		}		

		RequestParams param = new RequestParams();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The whole params object travels as one form field named "json".
		list.add(new BasicNameValuePair("json", params.toString()));
		param.addBodyParameter(list);
		// Each call builds its own HttpUtils with a 5000 ms timeout and a 10 s cache expiry.
		HttpUtils http = new HttpUtils(5000);
		http.configCurrentHttpCacheExpiry(10*1000);

		http.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Network failure: closes any open dialog and shows a short network toast;
						// no retry.
						Log.d("gzf", arg1);
						if (loading != null) {
							loading.cancel();
						}
						Toast.makeText(Grzx_wdqb.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.d("gzf", result);
						try {
							JSONObject json = new JSONObject(result);
							JSONObject status = json.getJSONObject("status");
							// The server wraps every reply in status.succeed; only "1" means data
							// is present, otherwise status.error_desc is shown.
							if(status.getString("succeed").equals("1")){
								JSONObject data = json.getJSONObject("data");
								// The order fields must be stored before the payment branch below
								// reads them.
								if(type == 1){
									order_sn = data.getString("order_sn");
									order_amount = data.getString("order_amount");
								}
								if(type ==0){
									wdqb_yhye.setText("¥"+data.getString("user_money"));
								}else if(type ==1){
									if(paytype==0){
										// The dialog was opened by the wdqb_zfb click, so it is
										// closed once the Alipay call has been made.
										Alipay.alipay2("示例商城账号充值","示例商城账号充值", order_amount, Grzx_wdqb.this, 6,order_sn);
										loading.cancel();
									}else if(paytype ==1){
										// The WeChat click opens no dialog; weixinzhifu opens and
										// closes its own.
										weixinzhifu();
									}
									
								}else if(type ==2){
									String recharge_num = data.getString("recharge_num");
									Toast.makeText(Grzx_wdqb.this, "充值成功,充值金额为："+recharge_num, Toast.LENGTH_SHORT).show();
									// After a card is redeemed, the type 0 call runs again so the
									// shown balance matches the server.
									HttpGetList(0, 6);
								}
								
							}else{
								if (loading != null) {
									loading.cancel();
								}
								Toast.makeText(Grzx_wdqb.this, status.getString("error_desc"), Toast.LENGTH_SHORT).show();
								
							}
						} catch (JSONException e) {
							// A parse failure closes the dialog but shows the user no message.
							e.printStackTrace();
							if (loading != null) {
								loading.cancel();
							}
						}
					}
				});
	}
	
	/**
	 * Must run after a successful type 1 response, since the URL is built from order_sn and
	 * order_amount. It asks the payment server for signed prepay fields and hands them to the
	 * WeChat client.
	 */
	public  void weixinzhifu() {
		loading = new Loading(this, "加载中，请稍后...");
		loading.setCancelable(false);
		loading.show();
		String encodeName = null;
		try {
			// Only the product name is URL-encoded as UTF-8; the order number and price are
			// appended as they are.
			encodeName = URLEncoder.encode("示例商城钱包充值", "utf-8");
			Log.d("gzf", encodeName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://pay.example/wechat/index.php?plat=android&order_no="+order_sn+"&product_name="+encodeName+"&order_price="+order_amount;
		HttpUtils http = new HttpUtils(5000);
		http.configCurrentHttpCacheExpiry(10*1000);
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject json;
				try {
					
					Log.d("gzf", arg0.result);
					json = new JSONObject(arg0.result);
					// A reply without "retcode" is taken as prepay data; each listed key is
					// required, and a missing one throws into the catch below with no toast.
					if (null != json && !json.has("retcode")) {
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						req.extData = "app data";
						Toast.makeText(Grzx_wdqb.this, "正常调起支付", Toast.LENGTH_SHORT).show();
						api.sendReq(req);
					} else {
						// A reply that carries "retcode" must also carry "retmsg", or getString
						// throws into the catch.
						Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
						Toast.makeText(Grzx_wdqb.this, "返回错误" +json.getString("retmsg"), Toast.LENGTH_SHORT).show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after either branch or a parse error, so the dialog opened above always
				// closes on a response.
				loading.cancel();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d("PAY_GET", "服务器请求错误");
				Toast.makeText(Grzx_wdqb.this, "服务器请求错误" , Toast.LENGTH_SHORT).show();
				loading.cancel();
			}
		});
		
	}
	
	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.grzs_wdqb_fh:
				finish();
				break;
				
			// The two tabs swap background drawables and show one of the two panels: online
			// payment or card entry.
			case R.id.wdqb_zxcz:  //在线充值
				wdqb_zxcz.setBackgroundResource(R.drawable.biankuang_wdqb); 
				wdqb_czkcz.setBackgroundResource(R.drawable.biankuang_wdqb2);
				wdqb_lin.setVisibility(View.VISIBLE);
				wdqb_lin2.setVisibility(View.GONE);
				break;
			case R.id.wdqb_czkcz: //充值卡充值
				wdqb_zxcz.setBackgroundResource(R.drawable.biankuang_wdqb2);
				wdqb_czkcz.setBackgroundResource(R.drawable.biankuang_wdqb); 
				wdqb_lin.setVisibility(View.GONE);
				wdqb_lin2.setVisibility(View.VISIBLE);
				break;
			// Card redemption uses the same 1.5 s tap guard as the payment buttons.
			case R.id.wdqb_czkqr:  //充值卡充值 确认按钮
				if(processFlag){
					setProcessFlag();
					HttpGetList(2, 6);
					new TimeThread().start();
				}
				
				break;
			// Each preset highlights its own text, greys the other five and sets the amount: 100,
			// 300, 500, 1000, 3000 or 5000.
			case R.id.wdqb_1:
				wdqb_1.setTextColor(getResources().getColor(R.color.zy_lv)); 
				wdqb_2.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_3.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_4.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_5.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_6.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_xs.setText("100");
				break;  			
			case R.id.wdqb_2:
				wdqb_1.setTextColor(getResources().getColor(R.color.wz_gaohei)); 
				wdqb_2.setTextColor(getResources().getColor(R.color.zy_lv));
				wdqb_3.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_4.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_5.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_6.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_xs.setText("300");
				break;  
			case R.id.wdqb_3:
				wdqb_1.setTextColor(getResources().getColor(R.color.wz_gaohei)); 
				wdqb_2.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_3.setTextColor(getResources().getColor(R.color.zy_lv));
				wdqb_4.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_5.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_6.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_xs.setText("500");
				break;  
			case R.id.wdqb_4:
				wdqb_1.setTextColor(getResources().getColor(R.color.wz_gaohei)); 
				wdqb_2.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_3.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_4.setTextColor(getResources().getColor(R.color.zy_lv));
				wdqb_5.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_6.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_xs.setText("1000");
				break;
			case R.id.wdqb_5:
				wdqb_1.setTextColor(getResources().getColor(R.color.wz_gaohei)); 
				wdqb_2.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_3.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_4.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_5.setTextColor(getResources().getColor(R.color.zy_lv));
				wdqb_6.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_xs.setText("3000");
				break;
			case R.id.wdqb_6:
				wdqb_1.setTextColor(getResources().getColor(R.color.wz_gaohei)); 
				wdqb_2.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_3.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_4.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_5.setTextColor(getResources().getColor(R.color.wz_gaohei));
				wdqb_6.setTextColor(getResources().getColor(R.color.zy_lv));
				wdqb_xs.setText("5000");
				break;
			// The dialog is shown before the request so the callback can close it on success,
			// error or failure.
			case R.id.wdqb_zfb:
				if(processFlag){
					setProcessFlag();
					loading = new Loading(this,"加载中，请稍后...");
					loading.setCancelable(false);
					loading.show();
					HttpGetList(1, 0);
					new TimeThread().start();
				}
				break; 
			case R.id.wdqb_wxzf:
				if(processFlag){
					setProcessFlag();
					HttpGetList(1, 1);
					new TimeThread().start();
				}
				
				break; 
		}
	}
	
	/**
	 * Only the write to false is synchronized; TimeThread sets the field back to true directly.
	 */
	private synchronized void setProcessFlag(){
		processFlag = false;
	}
	
	/**
	 * Re-enables taps 1500 ms after a guarded click, whatever the state of the request. Example: a
	 * second tap 300 ms after the first is ignored, but one at 1600 ms sends a new request even if
	 * the first is still pending.
	 */
	private class TimeThread extends Thread{
		@Override
		public void run() {
			try {
				TimeThread.sleep(1500);
				processFlag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
