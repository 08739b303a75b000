/*
 * Backs the shopping-cart list: each Shopping_bean in contentList becomes one row with a checkbox,
 * quantity buttons, an edit toggle, a delete button and a tap-to-open area. Row clicks only flip
 * per-position flags in the static maps and call notifyDataSetChanged; the next getView pass for
 * that position reads the flag, clears it and does the work. That work is opening the detail
 * screen, or posting a quantity update or a delete to the server. Selection changes, price deltas
 * and deletions go to the static jkhd listener, which must be set through setOnShoppingActivity
 * first. Rapid repeat clicks are dropped by processFlag and processFlag2, which background threads
 * reset after a delay.
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.activity.Gwc_spxq;
import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.bean.Loading;
import com.cn.dalbevo.bean.Shopping_bean;
import com.cn.dalbevo.bean.Spcs_bean;
import com.cn.dalbevo.bean.Splb_bean;
import com.cn.dalbevo.fragment.Shopping;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gwc_adapter extends BaseAdapter {
	/**
	 * Shared with the caller; quantity and subtotal updates and deletions change this list in
	 * place.
	 */
	private ArrayList<Shopping_bean> contentList;
	private LayoutInflater inflater;
	/**
	 * Per-position state maps keyed by row index, all static, so building a second adapter
	 * replaces them for every instance; init rebuilds them after a delete because indexes shift.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private static HashMap<Integer, Boolean> isChecked;
	private static HashMap<Integer, Boolean> isChecked2;
	private static HashMap<Integer, Boolean> isDel;
	private static HashMap<Integer, Boolean> isAdd;
	/**
	 * Click gates, volatile because TimeThread and TimeThread2 set them back to true off the UI
	 * thread while clicks read them on it.
	 */
	private volatile boolean processFlag = true;
	private volatile boolean processFlag2 = true;
	private Spcs_bean bean2;
	private Context context;
	private Loading loading;
	private ArrayList<String> bean;
	private ArrayList<Spcs_bean> bean3;
	private SharedPreferences sp;
	/**
	 * Quantity shared between getView and HttpGetSL; HttpGetSL takes a snapshot of it so later
	 * clicks do not change a request already sent.
	 */
	private int num;
	/**
	 * Formats the new subtotal with exactly two decimals, e.g. 3 × 4.5 becomes "13.50".
	 */
	private DecimalFormat df=new DecimalFormat("0.00");
	/**
	 * Receives selection totals, per-unit price changes and delete notices; it has to be set
	 * before any of those events happen.
	 */
	static Shopping.OnShoppingActivity jkhd;
	/**
	 * Rows currently ticked, in the order they were ticked; it is handed to jkhd on every checkbox
	 * click.
	 */
	private static ArrayList<Shopping_bean> fsList = new ArrayList<Shopping_bean>();

	public static void setOnShoppingActivity(Shopping.OnShoppingActivity listener) { // 设置回调
		jkhd = listener;
	}

	/**
	 * Replaces the selected-rows list, for example so the caller can reset it; the adapter then
	 * adds and removes on the new list.
	 */
	public static void setfsList(ArrayList<Shopping_bean> flist) {
		fsList=flist;
	}

	public Gwc_adapter(Context context, ArrayList<Shopping_bean> list) {
		this.context = context;
		contentList = list;
		inflater = LayoutInflater.from(context);
		init();
	}

	/**
	 * Gives every row index from 0 to size-1 a false entry in all five maps, so a later Boolean
	 * lookup for a valid row is never null; this also clears every selection.
	 */
	private void init() {
		isSelected = new HashMap<Integer, Boolean>();
		isChecked = new HashMap<Integer, Boolean>();
		isChecked2 = new HashMap<Integer, Boolean>();
		isDel = new HashMap<Integer, Boolean>();
		isAdd = new HashMap<Integer, Boolean>();
		for (int i = 0; i < contentList.size(); i++) {
			isChecked.put(i, false);
			isChecked2.put(i, false);
			isSelected.put(i, false);
			isDel.put(i, false);
			isAdd.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
  
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Holder caching keeps findViewById off recycled rows; every field is still rebound below
		// because a recycled view shows an older row.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gwc_item, null);
			holder = new ViewHolder();
			holder.bt = (TextView) convertView.findViewById(R.id.gwc_bt);
			holder.nr = (TextView) convertView.findViewById(R.id.gwc_nr);
			holder.sjsj = (TextView) convertView.findViewById(R.id.gwc_sjsj);
			holder.scj = (TextView) convertView.findViewById(R.id.gwc_scj);
			holder.sj = (TextView) convertView.findViewById(R.id.gwc_sj);
			holder.tp = (ImageView) convertView.findViewById(R.id.gwc_tp);
			holder.bj = (TextView) convertView.findViewById(R.id.gwc_bj);
			holder.sc = (TextView) convertView.findViewById(R.id.gwc_sc);
			holder.sl = (TextView) convertView.findViewById(R.id.gwc_item_sl);
			holder.gwc_del = (TextView) convertView.findViewById(R.id.gwc_del);
			holder.gwc_num = (TextView) convertView.findViewById(R.id.gwc_num);
			holder.gwc_add = (TextView) convertView.findViewById(R.id.gwc_add);
			holder.lin_bj = (LinearLayout) convertView.findViewById(R.id.gwc_lin_bj);
			holder.lin_wc = (LinearLayout) convertView.findViewById(R.id.gwc_lin_wc);
			holder.gwc_item_lin = (LinearLayout) convertView.findViewById(R.id.gwc_item_lin);
			holder.gwc_ckbox = (CheckBox) convertView.findViewById(R.id.gwc_ckbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.gwc_num.setText(contentList.get(position).getGoods_number());
		holder.bt.setText(contentList.get(position).getGoods_name());
		holder.nr.setText(contentList.get(position).getGoods_name());
		holder.sjsj.setText("上架时间： 2015-08-07");
		holder.scj.setText("市场价："+contentList.get(position).getMarket_price());
		holder.sj.setText("  售     价： ￥" + contentList.get(position).getGoods_price());
		holder.sl.setText("X" + contentList.get(position).getGoods_number());
		// Builds a new BitmapUtils for each bind and loads the image URL into the row's image
		// view.
		xUtilsImageLoader(holder.tp, contentList.get(position).getImg());
		
		// Each bind attaches new listeners that capture this position, so a recycled view acts on
		// the row it currently shows.
		holder.bj.setOnClickListener(new btClick(position));
		holder.gwc_del.setOnClickListener(new btClick(position));
		holder.gwc_add.setOnClickListener(new btClick(position));
		holder.gwc_item_lin.setOnClickListener(new btClick(position));
		// Selection is stored in isSelected rather than in the view, so recycled checkboxes are
		// set again here; because an OnClickListener is used, this setChecked call does not
		// trigger the handler.
		holder.gwc_ckbox.setChecked(getIsSelected().get(position));
		/* 勾选/取消勾选事件 */
		holder.gwc_ckbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// gwc_sj starts at zero, so the listener gets only the change for this click:
				// +subtotal when ticking, -subtotal when unticking, e.g. a subtotal of "12.50"
				// sends 12.5 or -12.5.
				int gwc_bz = 0;
				double gwc_sj = 0;
				if (isSelected.get(position) == false) {
					gwc_sj+=Double.parseDouble(contentList.get(position).getSubtotal().trim());
					isSelected.put(position, true);
					fsList.add(contentList.get(position));
				}else if(isSelected.get(position) == true){
					gwc_sj-=Double.parseDouble(contentList.get(position).getSubtotal().trim());
					isSelected.put(position, false);
					fsList.remove(contentList.get(position));
				}
				
				// gwc_bz counts every ticked row again from scratch, so the listener always gets
				// the full count and never a delta.
				for (int i = 0; i < contentList.size(); i++) {
					if (isSelected.get(i)){
						gwc_bz++;				
					}
				}
				jkhd.onSetZj(gwc_sj,gwc_bz,fsList);
			}
		});

		holder.gwc_ckbox.setChecked(getIsSelected().get(position));
		
		/* 编辑反编辑事件 */
		if (isChecked.get(position) == false) {
			// isChecked picks which of the two button strips is visible; the edit button's label
			// changes with it.
			holder.bj.setText("编辑");
			holder.lin_bj.setVisibility(View.VISIBLE);
			holder.lin_wc.setVisibility(View.GONE);

		} else {
			holder.bj.setText("完成");
			holder.lin_wc.setVisibility(View.VISIBLE);
			holder.lin_bj.setVisibility(View.GONE);
		}

		// Set by a tap on the row area. It is cleared before the request goes out, so a second
		// bind of this row does not open the detail screen twice.
		if (isChecked2.get(position)) {
			isChecked2.put(position, false);
			Splb_bean intlist = new Splb_bean();
			intlist.setGoods_id(contentList.get(position).getGoods_id());
			intlist.setMarket_price(contentList.get(position).getMarket_price());
			intlist.setName(contentList.get(position).getGoods_name());
			intlist.setShop_price(contentList.get(position).getGoods_price());
			Intent intent = new Intent(context, Gwc_spxq.class);
			intent.putExtra("list", intlist);
			intent.putExtra("jszxImg", contentList.get(position).getImg());
			HttpGetList(intent,intlist.getGoods_id());
		}

		// Minus only sends an update when the current quantity is above 1, so the quantity stays
		// at least 1; at 1 the flag is cleared and nothing is sent.
		if (isDel.get(position)) {
			isDel.put(position, false);
			num = Integer.valueOf(contentList.get(position).getGoods_number());
			if (num > 1) {
				num--;
				HttpGetSL(position,0);
			}
		}

		// Plus has no upper bound here; any limit has to come from the server's reply.
		if (isAdd.get(position)) {
			isAdd.put(position, false);
			num = Integer.valueOf(contentList.get(position).getGoods_number());
			num++;
				HttpGetSL(position,1);
		}

		/* 删除响应 */
		holder.sc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion runs only after the server confirms it; the row stays in the list until
				// then.
				HttpGetXD(position);
			}

		});
		return convertView;
	}
	
	 /**
	  * Fetches a product's picture URLs and name/value properties, adds them to the intent and
	  * then starts the detail screen. A modal, non-cancelable loading dialog blocks input until
	  * the reply or a failure.
	  */
	 private void HttpGetList(final Intent intent,String id) {
		loading = new Loading(context, "加载中，请稍后...");
		loading.setCancelable(false);
		loading.show();
		String url = "http://shop.example/ecmobile/?url=/goods";
		RequestParams params = new RequestParams();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("goods_id", id));
		params.addBodyParameter(parameters);
		// 5000 ms timeout; matching responses may be served from cache for 10000 ms.
		HttpUtils http = new HttpUtils(5000);
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("gzf", msg);
				loading.cancel();
				Toast.makeText(context, "网络状态不佳。", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jso = responseInfo.result;
				// If parsing fails partway, whatever was collected so far is still attached and
				// the screen still opens.
				bean = new ArrayList<String>();
				bean3 = new ArrayList<Spcs_bean>();
				try {
					JSONObject ob = new JSONObject(jso);
					JSONObject obj = ob.getJSONObject("data");
					JSONArray array = obj.getJSONArray("pictures");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj2 = array.getJSONObject(i);
						bean.add(obj2.getString("url"));
					}
					JSONArray array2 = obj
							.getJSONArray("properties");
					for (int i = 0; i < array2.length(); i++) {
						bean2 = new Spcs_bean();
						JSONObject obj3 = array2.getJSONObject(i);
						bean2.setName(obj3.get("name").toString());
						bean2.setValue(obj3.get("value").toString());
						bean3.add(bean2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loading.cancel();
				intent.putExtra("img", bean);
				intent.putParcelableArrayListExtra("spcs", bean3);
				context.startActivity(intent);
			}

		});
	}
	 
	/**
	 * Posts the new quantity for one cart row, using uid and sid read from the "FILE" preferences
	 * as the session. op is 0 for minus and 1 for plus, which sets the sign of the price change
	 * reported on success.
	 */
	private void HttpGetSL(final int position, final int op){
		final int num = this.num;// 本次请求的数量，不受之后的点击影响
		String url = "http://shop.example/ecmobile/?url=/cart/update";
		sp = context.getSharedPreferences("FILE", Context.MODE_PRIVATE);
		final Map<String, ?> map = sp.getAll();
		JSONObject object = new JSONObject();
		JSONObject object2 = new JSONObject();
		try {
			object.put("uid", map.get("UID"));
			object.put("sid", map.get("SID"));
			object2.put("session", object);
			object2.put("rec_id", contentList.get(position).getRec_id());
			object2.put("new_number", num + "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("json", object2.toString()));
		params.addBodyParameter(parameters);
		HttpUtils http = new HttpUtils(5000);
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("gzf", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jso = responseInfo.result;
						try {
							JSONObject ob = new JSONObject(jso);
							JSONObject obj = ob.getJSONObject("status");
							if (obj.getString("succeed").equals("1")) {												
								// Subtotal is recomputed locally as quantity × unit price instead
								// of being read from the reply.
								double price = Double.parseDouble(contentList.get(position).getGoods_price().trim());				
								String subTotal = df.format(num*price);
								contentList.get(position).setSubtotal(subTotal);
								contentList.get(position).setGoods_number(num + "");
								// Only ticked rows affect the running total, and they change it by
								// one unit price, e.g. price 4.5 sends -4.5 for minus and +4.5 for
								// plus.
								if(isSelected.get(position)){
									if(op==0){
										jkhd.onSetHj(-price);
									}else{
										jkhd.onSetHj(price);
									}
								}
								notifyDataSetChanged();
							} else {
								// On a server refusal the row keeps its old quantity and subtotal,
								// and the error text from the reply is shown.
								Toast.makeText(context, obj.getString("error_desc"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
	
	/**
	 * Exposes the live static map, not a copy, so callers read and write the same selection state
	 * the rows use.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	
	public void xUtilsImageLoader(ImageView img, String img_url) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// 加載圖片
		bitmapUtils.display(img, img_url);
	}

	/**
	 * Caches one row's child views in the view tag.
	 */
	static final class ViewHolder {
		TextView bt, nr, sjsj, scj, sj,bj,sc,sl;
		TextView gwc_del,gwc_num,gwc_add;
		LinearLayout lin_bj,lin_wc;
		LinearLayout gwc_item_lin;
		ImageView tp;
		CheckBox gwc_ckbox;
	}

	/**
	 * Handles edit, minus, plus and row-area taps. It only toggles the matching flag for its
	 * captured position; the action itself runs in the following getView pass.
	 */
	class btClick implements OnClickListener {
		private int position;
		public btClick(int pos) {
			position = pos;
		}
		@Override
		public void onClick(final View v) {
			// processFlag drops every click for 600 ms after the last one was accepted, across all
			// rows and buttons.
			if (processFlag) {
				setProcessFlag();
				switch (v.getId()) {
				case R.id.gwc_bj:
					if (isChecked.get(position) == false) {
						isChecked.put(position, true);
					}else if(isChecked.get(position) == true){
						isChecked.put(position, false);
					}
					break;
				case R.id.gwc_del:
					if (isDel.get(position) == false) {
						isDel.put(position, true);
					}else if(isDel.get(position) == true){
						isDel.put(position, false);
					}
					break;
				case R.id.gwc_add:
					if (isAdd.get(position) == false) {
						isAdd.put(position, true);
					}else if(isAdd.get(position) == true){
						isAdd.put(position, false);
					}
					break;
				case R.id.gwc_item_lin:
				    // Row-area taps also need processFlag2, which stays closed for 1500 ms, so the
				    // detail screen cannot be opened again within that time.
				    if(processFlag2){
				    	setProcessFlag2();
				    	if (isChecked2.get(position) == false) {
							isChecked2.put(position, true);
						} else if (isChecked2.get(position) == true) {
							isChecked2.put(position, false);
						}
				    	new TimeThread2().start();
				    }
					break;
				}
				// Rebinding the visible rows is what makes getView act on the flag just set.
				notifyDataSetChanged();
				new TimeThread().start();	
			}
		}
	}
	
	/**
	 * Asks the server to remove one cart row with the same session fields as the quantity update,
	 * and shows a loading dialog until the reply comes back.
	 */
	private void HttpGetXD(final int position) {
	    	loading = new Loading(context, "加载中，请稍后...");
			loading.show();
			String url = "http://shop.example/ecmobile/?url=/cart/delete";
			sp = context.getSharedPreferences("FILE", Context.MODE_PRIVATE);
			final Map<String, ?> map = sp.getAll();
			JSONObject object = new JSONObject();
			JSONObject object2 = new JSONObject();
			try {
				object.put("uid", map.get("UID"));
				object.put("sid", map.get("SID"));
				object2.put("session", object);
				object2.put("rec_id", contentList.get(position).getRec_id());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			RequestParams params = new RequestParams();
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("json", object2.toString()));
			params.addBodyParameter(parameters);
			HttpUtils http = new HttpUtils(5000);
			http.configCurrentHttpCacheExpiry(10000);
			http.send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.d("gzf", msg);
							loading.cancel();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String jso = responseInfo.result;
							try {
								JSONObject ob = new JSONObject(jso);
								JSONObject obj = ob
										.getJSONObject("status");
								if (obj.getString("succeed").equals("1")) {
									// The listener is told first, then the row is removed. init
									// then rebuilds all maps for the shorter list, so every row
									// becomes unticked again.
									jkhd.onSetSC();
									contentList.remove(position);
									init();
									Toast.makeText(context, "删除成功",
											Toast.LENGTH_SHORT).show();
									loading.cancel();
								} else {
									Toast.makeText(context, "删除失败",
											Toast.LENGTH_SHORT).show();
									loading.cancel();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loading.cancel();
							}
						}

					});
	    }
	
	/**
	 * Closes the gate; only TimeThread can open it again.
	 */
	private synchronized void setProcessFlag() {
		processFlag = false;
	}
	
	private synchronized void setProcessFlag2() {
		processFlag2 = false;
	}

	/**
	 * Opens processFlag again after 600 ms.
	 */
	private class TimeThread extends Thread {
		public void run() {
			try {
				sleep(600);
				processFlag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens processFlag2 again after 1500 ms.
	 */
	private class TimeThread2 extends Thread {
		public void run() {
			try {
				sleep(1500);
				processFlag2 = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
