/*
 * Shows a list of GrzxAddress rows, each with consignee and phone, the joined province, city,
 * district and street address, and a checkbox image that reflects default_address. Taps on the
 * edit, delete and checkbox images, and on the whole row when shdzPD is "1" or "6", flip a
 * per-position flag in one of four static maps. The listener's refresh then acts on whichever flag
 * is set: it opens the edit screen, or it POSTs a set-default or delete request whose callback
 * updates the list, toasts, or passes the chosen address to the registered callbacks. The list,
 * the maps and both callbacks are static and so shared by all instances. A volatile processFlag
 * together with TimeThread ignores clicks for 1.8 seconds after each accepted one.
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.activity.Grzx_shdz;
import com.cn.dalbevo.activity.Grzx_shdz_xjdz;
import com.cn.dalbevo.activity.Gwc_jszx;
import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.bean.GrzxAddress;
import com.cn.dalbevo.bean.Loading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Grzx_shdz_adapter extends BaseAdapter {
	private Context context;
	/**
	 * Static and shared by every instance; the constructor and setList both replace it, and a
	 * successful delete removes from it directly.
	 */
	private static ArrayList<GrzxAddress> list;
	/**
	 * Mode passed in by the caller; "1" and "6" make the whole row selectable and, after a
	 * successful set-default, send the chosen address to jszxCallback.
	 */
	private String shdzPD = "";
	private static Map<Integer, Boolean> isChecked;// 用于点击状态的保存---默认地址
	private static Map<Integer, Boolean> isEditChecked;// 用于点击状态的保存---编辑地址
	private static Map<Integer, Boolean> isDeleteChecked;// 用于点击状态的保存---删除地址
	private static Map<Integer, Boolean> isSelectChecked;// 用于点击状态的保存---选中地址
	/**
	 * Registered by the activities through the static setters; onSuccess calls these directly, so
	 * they must be set before a set-default request succeeds.
	 */
	static Grzx_shdz.OnGrzx_redList redListCallback;
	static Gwc_jszx.OnJszx_XgdzActivity jszxCallback;
	private LayoutInflater inflater;
	private Loading loading;
	/**
	 * volatile so that the write made on TimeThread's background thread is seen by the click
	 * handler on the UI thread.
	 */
	private volatile boolean processFlag = true;// 防点击过快
	private boolean isMR = false;
	private String nameAndPhone = "";
	private String fullAddress = "";
	/**
	 * Set to "1" once a row is selected and never set back in this class, so after the first
	 * selection every successful set-default in mode "1" or "6" takes the callback branch.
	 */
	private String selected = "0";

	public Grzx_shdz_adapter(Context context, ArrayList<GrzxAddress> list, String shdzPD) {
		super();
		this.context = context;
		Grzx_shdz_adapter.list = list;
		this.shdzPD = shdzPD;
		inflater = LayoutInflater.from(context);
		init();
	}

	/** 接口回调-刷新地址列表 */
	public static void setOnGrzx_redList(Grzx_shdz.OnGrzx_redList callback) {
		redListCallback = callback;
	}

	/** 接口回调-设置收货地址 */
	public static void setOnJszx_XgdzActivity(Gwc_jszx.OnJszx_XgdzActivity callback) {
		jszxCallback = callback;
	}

	public static void setList(ArrayList<GrzxAddress> list) {
		Grzx_shdz_adapter.list = list;
	}

	// 初始化点击状态
	private void init() {
		// All four maps are rebuilt with one false entry per address; this also runs after a
		// delete, so the keys match the shortened list.
		isChecked = new HashMap<Integer, Boolean>();
		isEditChecked = new HashMap<Integer, Boolean>();
		isDeleteChecked = new HashMap<Integer, Boolean>();
		isSelectChecked = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {// 点击状态初始化
			isChecked.put(i, false);
			isEditChecked.put(i, false);
			isDeleteChecked.put(i, false);
			isSelectChecked.put(i, false);
		}

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder_shdz holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grzx_shdz_item, null);
			holder = new Holder_shdz();
			holder.shdz_bj = (ImageView) convertView.findViewById(R.id.shdz_bj);
			holder.shdz_sc = (ImageView) convertView.findViewById(R.id.shdz_sc);
			holder.shdz_ckbox = (ImageView) convertView.findViewById(R.id.shdz_ckbox);
			holder.shdz_name_tel = (TextView) convertView.findViewById(R.id.shdz_name_tel);
			holder.shdz_address = (TextView) convertView.findViewById(R.id.shdz_address);
			holder.shdz_line = (LinearLayout) convertView.findViewById(R.id.shdz_line);
			convertView.setTag(holder);
		} else {
			holder = (Holder_shdz) convertView.getTag();
		}
		holder.shdz_name_tel.setText(list.get(position).getConsignee() + "      " + list.get(position).getTel());
		holder.shdz_address.setText(list.get(position).getProvince_name() + list.get(position).getCity_name()
				+ list.get(position).getDistrict_name() + list.get(position).getAddress());
		// Fresh listeners on every bind, so a recycled view acts on its current position.
		holder.shdz_bj.setOnClickListener(new shdz_btClick(position));
		holder.shdz_sc.setOnClickListener(new shdz_btClick(position));
		holder.shdz_ckbox.setOnClickListener(new shdz_btClick(position));
		// shdzPD为1或6时整行可点击选择地址
		if (shdzPD.equals("1")||shdzPD.equals("6")) {
			holder.shdz_line.setOnClickListener(new shdz_btClick(position));
		}
		// "1" shows the checked drawable and any other value the unchecked one; the value must not
		// be null.
		if (list.get(position).getDefault_address().equals("1")) {
			holder.shdz_ckbox.setBackgroundResource(R.drawable.gwc_gx);
		} else {
			holder.shdz_ckbox.setBackgroundResource(R.drawable.gwc_mgx);
		}
		return convertView;
	}

	static class Holder_shdz {
		TextView shdz_name_tel, shdz_address;
		ImageView shdz_bj, shdz_sc, shdz_ckbox;
		LinearLayout shdz_line;// 整行点击选择地址
	}

	class shdz_btClick implements View.OnClickListener {
		private int position;

		public shdz_btClick(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// The first click clears processFlag and runs; any click that arrives before
			// TimeThread sets it back about 1.8 s later is dropped.
			if (processFlag) {
				setProcessFlag();
				// Each case flips only the flag of the view that was tapped; refresh then acts on
				// whichever flag is true.
				switch (v.getId()) {
				case R.id.shdz_line:
					if (!isSelectChecked.get(position)) {
						isSelectChecked.put(position, true);
					} else if (isSelectChecked.get(position)) {
						isSelectChecked.put(position, false);
					}
					
					break;
				case R.id.shdz_ckbox:
					if (!isChecked.get(position)) {
						isChecked.put(position, true);
					} else if (isChecked.get(position)) {
						isChecked.put(position, false);
					}
					break;
				case R.id.shdz_bj:
					if (!isEditChecked.get(position)) {
						isEditChecked.put(position, true);
					} else if (isEditChecked.get(position)) {
						isEditChecked.put(position, false);
					}
					break;
				case R.id.shdz_sc:
					if (!isDeleteChecked.get(position)) {
						isDeleteChecked.put(position, true);
					} else if (isDeleteChecked.get(position)) {
						isDeleteChecked.put(position, false);
					}
					break;

				default:
					break;
				}
				this.refresh();
				new Grzx_shdz_adapter.TimeThread().start();// 防点击过快
			}

		}

		public void refresh() {
			// Each branch resets its flag before acting, so a flag triggers only one action per
			// click.
			if (isChecked.get(position)) {// 设为默认地址
				isChecked.put(position, false);
				HttpGetList(0);
			}
			if (isEditChecked.get(position)) {// 编辑地址
				isEditChecked.put(position, false);
				Intent intent = new Intent(context, Grzx_shdz_xjdz.class);
				// The address object itself is passed as an extra, which Intent only accepts for
				// Serializable or Parcelable values.
				intent.putExtra("GrzxAddress", list.get(position));
				context.startActivity(intent);
			}
			if (isDeleteChecked.get(position)) {// 删除地址
				isDeleteChecked.put(position, false);
				HttpGetList(1);
			}
			if(isSelectChecked.get(position)){// 选择地址
				isSelectChecked.put(position, false);
				//保存选择的收货地址
				selected = "1";
				// Stored in the same formats getView displays, so the callback receives the text
				// the user saw.
				nameAndPhone = list.get(position).getConsignee() + "      " + list.get(position).getTel();
				fullAddress = list.get(position).getProvince_name() + list.get(position).getCity_name()
						+ list.get(position).getDistrict_name() + list.get(position).getAddress();
				// Selecting a row also makes it the server default; the stored address is handed
				// over only when that request succeeds.
				HttpGetList(0);//回调写在该方法的成功处
			}

		}

		/**
		 * A value of 0 posts to the set-default endpoint and any other value to the delete
		 * endpoint; both send the same body.
		 */
		private void HttpGetList(int to) {
			// The dialog cannot be dismissed by the user and is closed in onFailure and at the end
			// of onSuccess, even after a JSON parse error.
			loading = new Loading(context, "加载中，请稍后...");

			loading.setCancelable(false);
			loading.show();

			String url_moren = "http://shop.example/ecmobile/?url=/address/setDefault";
			String url_shan = "http://shop.example/ecmobile/?url=/address/delete";

			SharedPreferences sp = context.getSharedPreferences("FILE", Context.MODE_PRIVATE);// 数据存储
			Map<String, ?> map = sp.getAll();// 数据查询
			JSONObject json1 = new JSONObject();
			JSONObject json2 = new JSONObject();
			try {
				json1.put("uid", map.get("UID"));
				json1.put("sid", map.get("SID"));
				json2.put("session", json1);
				// Resulting body: {"session":{"uid":…,"sid":…},"address_id":…}, sent as one form
				// field named "json"; uid and sid come from the "FILE" preferences.
				json2.put("address_id", list.get(position).getId());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			RequestParams params = new RequestParams();
			List<NameValuePair> names = new ArrayList<NameValuePair>();
			names.add(new BasicNameValuePair("json", json2.toString()));

			params.addBodyParameter(names);
			// 5000 ms connection timeout; responses for this request are cached for 10000 ms.
			HttpUtils http = new HttpUtils(5000);
			http.configCurrentHttpCacheExpiry(10000);

			if (to == 0) {
				http.send(HttpRequest.HttpMethod.POST, url_moren, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String message) {
						Log.d("gzf", message);
						loading.cancel();
						Toast.makeText(context, "网络状态不佳。", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.d("gzf", result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							// Only the string "1" in status.succeed counts as success; a missing
							// field throws JSONException, which is printed and shows no toast.
							String succeed = jsonObject.getJSONObject("status").getString("succeed");

							if (succeed.equals("1")) {
								Toast.makeText(context, "设置默认地址成功。", Toast.LENGTH_SHORT).show();
								// 选择地址时回调
								if(!isMR&&shdzPD.equals("1")&&selected.equals("1")){
									jszxCallback.onSetSC(nameAndPhone , fullAddress);
									redListCallback.fini();
								}else if(!isMR&&shdzPD.equals("6")&&selected.equals("1")){
									jszxCallback.onSetSC(nameAndPhone , fullAddress);
									redListCallback.fini();
								}else {
									redListCallback.refresh();
								}
							} else {
								Toast.makeText(context, "设置默认地址失败。", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loading.cancel();
					}
				});
			} else {
				http.send(HttpRequest.HttpMethod.POST, url_shan, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String message) {
						Log.d("gzf", message);
						loading.cancel();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);

							String succeed = jsonObject.getJSONObject("status").getString("succeed");

							if (succeed.equals("1")) {
								Toast.makeText(context, "删除地址成功。", Toast.LENGTH_SHORT).show();

								// The captured row is removed locally without refetching, then
								// init rebuilds the flag maps before the redraw; deleting position
								// 1 of 3 leaves 2 rows keyed 0 and 1.
								list.remove(position);
								init();
								notifyDataSetChanged();
							} else {
								Toast.makeText(context, "删除地址失败。", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loading.cancel();
					}
				});
			}
		}
	}

	/** 限制点击过快的线程 */
	private class TimeThread extends Thread {
		/**
		 * Runs off the UI thread, so the 1800 ms wait never blocks the interface; one thread is
		 * started per accepted click.
		 */
		public void run() {
			try {
				sleep(1800);// 延时1.8秒
				processFlag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 限制点击过快的线程--设置标记不可操作 */
	private synchronized void setProcessFlag() {
		// Called only from onClick, before the action runs; TimeThread sets the flag back to true.
		processFlag = false;
	}
}
