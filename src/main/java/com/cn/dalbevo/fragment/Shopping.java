/*
 * Shows the shopping cart. It fetches the items from the server, lists them through Gwc_adapter,
 * keeps a running total and the selected items, and opens Gwc_jszx with that selection. The total
 * ZJ changes by signed amounts from adapter callbacks and is rebuilt from subtotals when
 * select-all is ticked; zj is its two-decimal text and also decides whether checkout may open. The
 * selection jszxImg is shared with Gwc_adapter through its static setfsList, so each reset must
 * hand the new list over again. Removal callbacks from the adapter or the checkout screen clear
 * the list, selection and total and reload the cart.
 */
package com.cn.dalbevo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.activity.Gwc_jszx;
import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.adapter.Gwc_adapter;
import com.cn.dalbevo.bean.Shopping_bean;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shopping extends Fragment implements View.OnClickListener {
	private View mView ;
	private ArrayList<Shopping_bean> list ;//数据源
	private ListView listView ;//列表源
	private Gwc_adapter adapter ;
	private CheckBox gwc_qx ;//全选
	private TextView gwc_zj ;//总计
	private String zj;
	/**
	 * Replaced, not cleared, on each reset; each replacement is passed to Gwc_adapter.setfsList so
	 * both sides point at the same list.
	 */
	private ArrayList<Shopping_bean> jszxImg =new ArrayList<Shopping_bean>();//结算中心商品
	private Shopping_bean bean2 ;
	/**
	 * Always two decimals: 12.5 becomes "12.50" and 3.456 becomes "3.46".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private double ZJ=0 ;//总价
	/**
	 * Set when select-all has ticked every row; cleared before the code unchecks the box itself,
	 * so the listener can tell that from the user unticking it.
	 */
	boolean  jl = false;//点击勾
	public interface OnShoppingActivity{
		/**
		 * Takes a signed amount to add to the total, a count compared with the list size, and the
		 * adapter's current selection list.
		 */
		public void onSetZj(double gwc_js ,int gwc_bz ,ArrayList<Shopping_bean> fsList);
		public void onSetSC();
		public void onSetHj(double hj);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.ybh_gwc, container, false);
		list =new ArrayList<Shopping_bean>() ;
		// The adapter gets the empty selection before any callback can run.
		Gwc_adapter.setfsList(jszxImg);
		zj = "0.00" ;
		initView();
		// The request is asynchronous, so rows appear only when onSuccess fills the list and
		// rebuilds the adapter.
		HttpGetList() ;
		Gwc_adapter.setOnShoppingActivity(new OnShoppingActivity() {//计算总价
			
			@Override
			public void onSetZj(double gwc_js , int gwc_bz,ArrayList<Shopping_bean> fsList) {
				jszxImg = fsList ;//获得传过来的fsList集合
				ZJ+= gwc_js ;
				zj=df.format(ZJ);
				gwc_zj.setText("￥"+zj);
				// A negative amount means a row was unticked, so jl is cleared before the box is
				// unchecked and the listener leaves the other rows alone. Example: total 30.00, a
				// 10.00 row is unticked, the amount is -10, ZJ becomes 20 and the label shows
				// "￥20.00".
				if(gwc_js<0){
					jl = false;
					gwc_qx.setChecked(false);
				}
				
				// Ticking select-all here fires the checkbox listener, which rebuilds ZJ from
				// every subtotal and replaces the sum built up so far.
				if(gwc_js>0&&gwc_bz==list.size()){
					gwc_qx.setChecked(true);
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onSetSC() {//商品被删除
				list = new ArrayList<Shopping_bean>();
				jszxImg = new ArrayList<Shopping_bean>();
				Gwc_adapter.setfsList(jszxImg);
				HttpGetList();
				ZJ =0.00 ;
				zj = "0.00" ;
				gwc_zj.setText("￥"+zj);
				gwc_qx.setChecked(false);
			}

			@Override
			public void onSetHj(double hj) {//合计
				ZJ+= hj ;
				zj=df.format(ZJ);
				gwc_zj.setText("￥"+zj);
			}
		
		});
		
		// Only onSetSC does work here: removing items on the checkout screen resets this cart and
		// reloads it, just as a removal in the adapter does.
		Gwc_jszx.setOnShoppingActivity(new OnShoppingActivity() {
			@Override
			public void onSetZj(double gwc_js, int gwc_bz,
					ArrayList<Shopping_bean> fsList) {
			}
			
			@Override
			public void onSetSC() {////移除商品后重新调用商品列表
				list = new ArrayList<Shopping_bean>();
				jszxImg = new ArrayList<Shopping_bean>();
				Gwc_adapter.setfsList(jszxImg);
				HttpGetList();
				ZJ =0.00 ;
				zj = "0.00" ;
				gwc_zj.setText("￥"+zj);
				gwc_qx.setChecked(false);
				
			}

			@Override
			public void onSetHj(double hj) {
			}
		
		});
		
		return mView;
	}
	/**  
	 * 初始化View
	**/
	private void initView() {
		listView = (ListView) mView.findViewById(R.id.gwc_list);//内容
		TextView gwc_js = (TextView) mView.findViewById(R.id.gwc_js);//结算
		gwc_zj = (TextView) mView.findViewById(R.id.gwc_zj);//总价
		gwc_qx = (CheckBox) mView.findViewById(R.id.gwc_qx);//全选
		gwc_qx.setChecked(false);//初始默认不选中
		gwc_js.setOnClickListener(this);
		
		// Starts over the empty list; each successful fetch replaces this adapter.
		adapter = new Gwc_adapter(getActivity(),list);
		listView.setAdapter(adapter);
		gwc_qx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Marks every position in the adapter's static selection map, sums each trimmed
				// subtotal and copies every item into a new selection. Subtotals "10.00" and "
				// 5.50" give 15.5, shown as "￥15.50". A subtotal that is not a number makes
				// parseDouble throw.
				if(isChecked){
					ZJ=0.00 ;
					jszxImg = new ArrayList<Shopping_bean>();
					for (int i = 0; i < list.size(); i ++ ) { 
					    	Gwc_adapter.getIsSelected().put(i, true);  
					    	ZJ+=Double.parseDouble(list.get(i).getSubtotal().trim()) ;
					    	jszxImg.add(list.get(i));
				    }
					Gwc_adapter.setfsList(jszxImg);
					adapter.notifyDataSetChanged();
					zj=df.format(ZJ);
					gwc_zj.setText("￥"+zj);
					jl = true;
				}
				// Runs only when select-all was ticked before (jl true) and is now off: it unticks
				// every row and sets the total to zero.
				if(jl&&!gwc_qx.isChecked()){
					ZJ=0.00 ;
					jszxImg = new ArrayList<Shopping_bean>();
					for (int i = 0; i < list.size(); i ++ ) { 
						Gwc_adapter.getIsSelected().put(i, false);}  
					Gwc_adapter.setfsList(jszxImg);
					adapter.notifyDataSetChanged();
					zj=df.format(ZJ);
					gwc_zj.setText("￥"+zj);
				}
			}
		});
	};
	
	/**
	 * Posts one form field named "json" holding {"session":{"sid":…,"uid":…}} taken from the SID
	 * and UID preferences. HttpUtils is built with 5000 and a cache expiry of 10000 ms.
	 */
	private void HttpGetList() {
		String url = "http://shop.example/ecmobile/?url=/cart/list" ;
		JSONObject json = new JSONObject() ;
		JSONObject json2 = new JSONObject() ;
		SharedPreferences sp = getActivity().getSharedPreferences("FILE", Context.MODE_PRIVATE);
		Map<String, ?> map = sp.getAll() ;
		try {
			// org.json's put with a null value removes the key, so with no stored session the
			// request sends an empty session object.
			json.put("sid", map.get("SID"));
			json.put("uid", map.get("UID"));
			json2.put("session", json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 
		RequestParams params = new RequestParams();
		List<NameValuePair> list2 = new ArrayList<NameValuePair>();
		list2.add(new BasicNameValuePair("json", json2.toString()));
		params.addBodyParameter(list2);
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.d("gzf", arg1);
					Toast.makeText(getActivity(), "网络状态不佳。", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> resultData) {
				String data=resultData.result;
				Log.d("gzf", data);
				try {
					JSONObject json = new JSONObject(data) ;
				   JSONObject status = json.getJSONObject("status");
				   // Any other succeed value leaves the list and adapter as they were, with no
				   // message.
				   if(status.getString("succeed").equals("1")){
					   JSONObject data1 = json.getJSONObject("data");
					   JSONArray goods_list = data1.getJSONArray("goods_list") ;
					   // A missing key in any item throws JSONException; the catch below then
					   // skips the adapter rebuild.
					   for (int i = 0; i < goods_list.length(); i++) {
							JSONObject obj = (JSONObject) goods_list.get(i) ;
							bean2 = new Shopping_bean();
							bean2.setRec_id(obj.getString("rec_id"));
							bean2.setGoods_name(obj.getString("goods_name"));
							bean2.setMarket_price(obj.getString("market_price"));
							bean2.setGoods_price(obj.getString("goods_price"));
							bean2.setGoods_number(obj.getString("goods_number"));
							bean2.setGoods_id(obj.getString("goods_id"));
							bean2.setSubtotal(obj.getString("subtotal"));
							bean2.setIs_shipping(obj.getString("is_shipping"));
							JSONObject img = obj.getJSONObject("img") ;
							bean2.setImg(img.getString("small"));
							list.add(bean2);
						}
					   // Each success makes a new adapter, and the callbacks above use the adapter
					   // field, so they refer to the latest one.
					   adapter = new Gwc_adapter(getActivity(),list);
					   listView.setAdapter(adapter);
				   }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			});
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.gwc_js:
				// A total that formats to "0.00" counts as an empty selection; for example, 0.004
				// gives "0.00" and checkout is refused.
				if(!zj.equals("0.00")){
					Intent intent = new Intent(getActivity(), Gwc_jszx.class);
					// Each Shopping_bean goes into the Intent as a parcelable.
					intent.putParcelableArrayListExtra("jszxImg", jszxImg);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
				}
				break;
				
			default:
				break;
		}
	
	}
	
}
