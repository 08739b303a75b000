/*
 * Fills a list with two-column rows: row n shows item n of list on the left and item n of list2 on
 * the right, so the row count follows list alone. Tapping a filled cell flips its entry in
 * isChecked or isChecked2, and refresh() reads that entry back, clears it, and posts the cell's
 * goods_id to the goods endpoint. The reply's picture URLs and properties are added to an Intent
 * for Gwc_spxq, which is then started. processFlag, shared by all click listeners, blocks further
 * taps until a TimeThread restores it 666 ms later.
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.activity.Gwc_spxq;
import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.bean.Loading;
import com.cn.dalbevo.bean.Spcs_bean;
import com.cn.dalbevo.bean.Splb_bean;
import com.lidroid.xutils.BitmapUtils;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splb_adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * list drives getCount and the left column; list2 is read only at positions below list.size(),
	 * so list2 items past that are never shown.
	 */
	private ArrayList<Splb_bean> list,list2;
	/**
	 * Each instance keeps its own maps, which init() replaces.
	 */
	private Map<Integer, Boolean> isChecked;
	/**
	 * Keyed by positions of list, not list2, since init() sizes both maps from list alone.
	 */
	private Map<Integer, Boolean> isChecked2;
	private boolean processFlag = true;
	private Loading loading;
	/**
	 * pictureUrls, spcsBeans and spcsBean are rebuilt by each successful request and handed to the
	 * Intent; a newer request replaces them.
	 */
	private ArrayList<String> pictureUrls;
	private ArrayList<Spcs_bean> spcsBeans;
	private Spcs_bean spcsBean;

	public Splb_adapter(Context context, ArrayList<Splb_bean> list,
			ArrayList<Splb_bean> list2) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.list2 = list2;
		init();
	}

	/**
	 * Fills each map with one false entry for every index 0 to list.size()-1; onClick and
	 * refresh() read these entries by position, so call it again after list changes size.
	 */
	public void init() {
		isChecked = new HashMap<Integer, Boolean>();
		isChecked2 = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isChecked.put(i, false);
			isChecked2.put(i, false);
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
	public View getView(int position, View view, ViewGroup parent) {
		Holder_splb_two holder;
		// A view is inflated and its children cached in a holder only when none is passed in; a
		// recycled view reuses the holder from its tag, so each field set below must be
		// overwritten for every position.
		if (view == null) {
			view = inflater.inflate(R.layout.splb_item_two, null);
			holder = new Holder_splb_two();
			holder.lin1 = (LinearLayout) view.findViewById(R.id.splb_lin1);
			holder.lin2 = (LinearLayout) view.findViewById(R.id.splb_lin2);
			holder.img1 = (ImageView) view.findViewById(R.id.splb_img1);
			holder.img2 = (ImageView) view.findViewById(R.id.splb_img2);
			holder.text1 = (TextView) view.findViewById(R.id.splb_text1);
			holder.text2 = (TextView) view.findViewById(R.id.splb_text2);
			holder.sj1 = (TextView) view.findViewById(R.id.splb_sj1);
			holder.sj2 = (TextView) view.findViewById(R.id.splb_sj2);
			view.setTag(holder);
		} else {
			holder = (Holder_splb_two) view.getTag();
		}

		if (list.size() != 0) {
			holder.text1.setText(list.get(position).getName());
			holder.sj1.setText("售价：￥" + list.get(position).getShop_price());
			xUtilsImageLoader(holder.img1, list.get(position).getImg());
			holder.lin1.setOnClickListener(new splb_two_btClick(position));
		}

		// The right cell fills only if list2 reaches this position; e.g. with 5 items in list and
		// 4 in list2, row 4 fails 4 >= 5 and is blanked, resetting text, image and listener so a
		// recycled row shows nothing of its earlier item.
		if (list2.size() >= position + 1) {
			holder.text2.setText(list2.get(position).getName());
			holder.sj2.setText("售价：￥" + list2.get(position).getShop_price());
			xUtilsImageLoader(holder.img2, list2.get(position).getImg());
			holder.lin2.setOnClickListener(new splb_two_btClick(position));
		} else {
			holder.text2.setText("");
			holder.sj2.setText("");
			holder.img2.setImageResource(R.color.white);
			// -1 makes onClick skip the toggle and the request; the tap still starts the 666 ms
			// lockout.
			holder.lin2.setOnClickListener(new splb_two_btClick(-1));
		}

		return view;
	}

	/**
	 * Creates a new BitmapUtils per call with RGB_565, which uses 2 bytes per pixel instead of 4
	 * for ARGB_8888, then loads url into imageView.
	 */
	public void xUtilsImageLoader(ImageView imageView, String url) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(imageView, url);
	}

	static class Holder_splb_two {
		LinearLayout lin1, lin2;
		ImageView img1, img2;
		TextView text1, sj1, text2, sj2;
	}

	/**
	 * One listener per cell, carrying the row position; the clicked view's id decides which map
	 * and which list it acts on.
	 */
	class splb_two_btClick implements View.OnClickListener {
		private int position;

		public splb_two_btClick(int i) {
			this.position = i;
		}

		@Override
		public void onClick(View v) {
			// The flag is cleared before any work, so taps arriving before TimeThread resets it
			// are dropped instead of starting more requests.
			if (processFlag == true) {
				setProcessFlag();

				if (position != -1) {
					// An entry that is false becomes true and one that is true becomes false;
					// since refresh() resets each true entry it sees, an entry stays true only
					// until refresh() runs.
					switch (v.getId()) {
					case R.id.splb_lin1:
						if (isChecked.get(position) == false) {
							isChecked.put(position, true);
						} else {
							if (isChecked.get(position) == true) {
								isChecked.put(position, false);
							}
						}
						break;
					case R.id.splb_lin2:
						if (isChecked2.get(position) == false) {
							isChecked2.put(position, true);
						} else {
							if (isChecked2.get(position) == true) {
								isChecked2.put(position, false);
							}
						}
						break;
					}
					refresh();
				}

				// Started for each accepted click, blank cell included.
				new TimeThread().start();
			}
		}

		/**
		 * The entry set by the toggle is cleared, and its list item and image go into an Intent
		 * for Gwc_spxq before the details are fetched.
		 */
		public void refresh() {
			if (isChecked.get(position) == true) {
				isChecked.put(position, false);
				Intent intent = new Intent(context, Gwc_spxq.class);
				intent.putExtra("list", list.get(position));
				intent.putExtra("jszxImg", list.get(position).getImg());
				HttpGetList(intent,list.get(position).getGoods_id());
			}

			if (isChecked2.get(position) == true) {
				isChecked2.put(position, false);
				Intent intent = new Intent(context, Gwc_spxq.class);
				intent.putExtra("list", list2.get(position));
				intent.putExtra("jszxImg", list2.get(position).getImg());
				HttpGetList(intent,list2.get(position).getGoods_id());
			}

		}
		
		/**
		 * The dialog cannot be dismissed by the user and is cancelled in both callbacks; the
		 * activity starts only from onSuccess. The local list shadows the adapter's list field.
		 */
		private void HttpGetList(final Intent intent,String id) {
			loading =new Loading(context, "加载中，请稍后...");
			loading.setCancelable(false);
			loading.show();
			String URL ="http://shop.example/ecmobile/?url=/goods";
			RequestParams requestParams = new RequestParams();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("goods_id",id));
			requestParams.addBodyParameter(list);
			// 5000 is the timeout in ms; identical requests within 1000 * 10 = 10 000 ms may be
			// answered from the xUtils cache.
			HttpUtils httpUtils = new HttpUtils(5000);
			httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
			httpUtils.send(HttpRequest.HttpMethod.POST, URL, requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error,
								String msg) {
							Log.d("gzf", msg);
							loading.cancel();
							Toast.makeText(context, "网络状态不佳。", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							Log.d("gzf", result);
							pictureUrls = new ArrayList<String>();
							spcsBeans = new ArrayList<Spcs_bean>();
							// Expects data.pictures as objects with url and data.properties as
							// objects with name and value; if parsing throws, whatever was
							// collected so far is still sent and the activity starts anyway.
							try {
								JSONObject jsonObject = new JSONObject(result);
								JSONObject jsonObject2=  jsonObject.getJSONObject("data");
								JSONArray jsonArray = jsonObject2.getJSONArray("pictures");
								for(int i = 0; i < jsonArray.length(); i++){
									JSONObject jsonObject3 = jsonArray.getJSONObject(i);									
									pictureUrls.add(jsonObject3.getString("url"));
								}
								JSONArray jsonArray2 = jsonObject2.getJSONArray("properties");
								for(int i = 0; i < jsonArray2.length(); i++){
									spcsBean = new Spcs_bean();
									JSONObject jsonObject3 = jsonArray2.getJSONObject(i);
									spcsBean.setName(jsonObject3.get("name").toString());
									spcsBean.setValue(jsonObject3.get("value").toString());
									spcsBeans.add(spcsBean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							loading.cancel();
							intent.putExtra("img", pictureUrls);	
							// This extra requires Spcs_bean to be Parcelable.
							intent.putParcelableArrayListExtra("spcs", spcsBeans);
							context.startActivity(intent);
						}
					});
		}
		
		private synchronized void setProcessFlag() {
			processFlag = false;
		}

		// Re-enables clicks after a short delay to ignore repeated taps
		private class TimeThread extends Thread {
			@Override
			public void run() {
				try {
					// The sleep runs on this background thread, so the UI thread stays free while
					// clicks are locked out.
					sleep(666);
					processFlag = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
