/*
 * Lists the products of one category, fetched page by page and sortable by price or by popularity.
 * HttpGetList posts a JSON filter (category id, sort key) and pagination (page, 10 items) to a
 * search endpoint. Each response is split by position: even-index items go into list2 and
 * odd-index items into list3, and both lists go to Splb_adapter. A pull-up waits briefly,
 * increments page and fetches again, appending to the same lists. The sort buttons reset page to 1
 * and hasMore to true before refetching, and page, hasMore, firstGoodsId and sortMode are shared
 * by all these paths.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.adapter.Splb_adapter;
import com.cn.dalbevo.adapter.Syy_adapter_one;
import com.cn.dalbevo.bean.Category2_bean;
import com.cn.dalbevo.bean.Category_bean;
import com.cn.dalbevo.bean.Loading;
import com.cn.dalbevo.bean.Splb_bean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

/**
 * 商品列表
 * 
 */
public class Splb extends Activity implements View.OnClickListener {

	private ListView syy_list;
	private TextView syy_pp, syy_jg, sqlb_jg, sqlb_rx;
	/**
	 * Keys 0 and 1 track whether the syy_pp and syy_jg toggles are active. Because the map is
	 * static, it is shared by every instance, and init() resets both keys to false.
	 */
	private static Map<Integer, Boolean> isChecked; // 记录每一项的状态
	private Syy_adapter_one one;
	private Category_bean category;
	private Splb_bean bean, bean2;
	private ArrayList<Splb_bean> list2, list3;
	private PullToRefreshListView syy_list2;
	private Splb_adapter adapter;
	private int sortMode = 0;// 0.按价格排序升序 1.按价格排序降序 2.按热销度排序
	/**
	 * Holds the price direction that was active before switching to sort mode 2, so the next price
	 * tap can restore it.
	 */
	private int previousSortMode = 0;
	/**
	 * A value of 1 means the response replaces list2 and list3; a value above 1 means it is
	 * appended to them.
	 */
	private int page = 1;
	/**
	 * Set to false once a page returns fewer than the 10 items requested; only a sort change sets
	 * it back to true.
	 */
	private boolean hasMore = true;
	/**
	 * firstGoodsId is the goods_id of the first item of the last accepted page. A later page whose
	 * first item has the same id is treated as a repeat and is not appended.
	 */
	private String firstGoodsId, latestFirstGoodsId;
	private Loading loading;
	private Category2_bean childCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sqlb);
		// category must be present, because its id is the fallback filter and its name titles the
		// screen. childCategory may be null; when it is set, its id takes precedence in the
		// request.
		category = getIntent().getParcelableExtra("category_bean");
		list2 = new ArrayList<Splb_bean>();
		list3 = new ArrayList<Splb_bean>();
		childCategory = getIntent().getParcelableExtra("zhfl");
		init();
		initView();
	}

	private void init() {
		isChecked = new HashMap<Integer, Boolean>();
		for (int i = 0; i < 2; i++) {
			isChecked.put(i, false);
		}
	}

	/**
	 * Shows a non-cancelable loading dialog and posts the form field "json" with a body such as
	 * {"filter":{"category_id":…,"sort_by":"price_desc"},"pagination":{"page":2,"count":10}} for
	 * page 2 and sortMode 1. The callbacks close the dialog and end the pull-to-refresh animation.
	 */
	private void HttpGetList() {
		loading = new Loading(this, "加载中，请稍后...");
		loading.setCancelable(false);
		loading.show();

		String url = "http://shop.example/ecmobile/?url=/search";
		JSONObject filter = new JSONObject();
		JSONObject pagination = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			if (childCategory != null) {
				filter.put("category_id", childCategory.getChildrenId());
			} else {
				filter.put("category_id", category.gethId());
			}
			// Only modes 0, 1 and 2 set sort_by; any other value sends the filter without a sort
			// key.
			if (sortMode == 0) {
				filter.put("sort_by", "price_asc");
			}
			if (sortMode == 1) {
				filter.put("sort_by", "price_desc");
			}
			if (sortMode == 2) {
				filter.put("sort_by", "is_hot");
			}
			root.put("filter", filter);

			pagination.put("page", page);
			pagination.put("count", 10);
			root.put("pagination", pagination);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("json", root.toString()));
		RequestParams params = new RequestParams();
		params.addBodyParameter(parameters);
		// Uses a 5000 ms connection timeout, and cached responses expire after 10000 ms.
		HttpUtils utils = new HttpUtils(5000);
		utils.configCurrentHttpCacheExpiry(10000);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("gzf", msg);
				// Rebinds an adapter even on failure, so the list has one and the adapter field is
				// non-null for the refresh and append paths, which call it directly.
				adapter = new Splb_adapter(Splb.this, list2, list3);
				syy_list2.setAdapter(adapter);
				loading.cancel();
				// 加载下一页失败时退回原页码
				if (page > 1) {
					page = page - 1;
				}
				syy_list2.onRefreshComplete();
				Toast.makeText(Splb.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// For the first page, fresh list objects are created, so earlier results from
				// another sort order are dropped.
				if (page == 1) {
					list2 = new ArrayList<Splb_bean>();
					list3 = new ArrayList<Splb_bean>();
					try {
						String json = responseInfo.result;
						JSONObject root = new JSONObject(json);
						JSONArray array = root.getJSONArray("data");
						JSONObject status = root.getJSONObject("status");
						if (status.getString("succeed").equals("1")) {
							// A short page means the server has nothing beyond it. For example, 7
							// items sets hasMore to false, and later pull-ups show "no more".
							if (array.length() < 10) {
								hasMore = false;
							}

							if (array.length() != 0) {
								JSONObject jsonObject = (JSONObject) array
										.opt(0);
								firstGoodsId = jsonObject.getString("goods_id");
							}

							// Alternates items between the two lists. With 5 items, list2 receives
							// indices 0, 2 and 4, and list3 receives indices 1 and 3.
							for (int i = 0; i < array.length(); i = i + 2) {
								JSONObject jsonObject = (JSONObject) array
										.opt(i);
								bean = new Splb_bean();
								bean.setGoods_id(jsonObject
										.getString("goods_id"));
								bean.setName(jsonObject.getString("name"));
								bean.setMarket_price(jsonObject
										.getString("market_price"));
								bean.setShop_price(jsonObject
										.getString("shop_price"));

								JSONObject img = jsonObject.getJSONObject("img");
								bean.setImg(img.getString("small"));
								list2.add(bean);
							}
							for (int i = 1; i < array.length(); i = i + 2) {
								JSONObject jsonObject = (JSONObject) array
										.opt(i);
								bean2 = new Splb_bean();
								bean2.setGoods_id(jsonObject
										.getString("goods_id"));
								bean2.setName(jsonObject.getString("name"));
								bean2.setMarket_price(jsonObject
										.getString("market_price"));
								bean2.setShop_price(jsonObject
										.getString("shop_price"));
								JSONObject img = jsonObject.getJSONObject("img");
								bean2.setImg(img.getString("small"));
								list3.add(bean2);
							}
							// A new adapter is built on every first-page load, because list2 and
							// list3 were just replaced with new objects.
							adapter = new Splb_adapter(Splb.this, list2, list3);
							syy_list2.setAdapter(adapter);
						} else {
							// On a server error status, the adapter is bound to the empty lists
							// just created, so the old results disappear and the error text is
							// shown.
							adapter = new Splb_adapter(Splb.this, list2, list3);
							syy_list2.setAdapter(adapter);
							Toast.makeText(Splb.this,
									status.getString("error_desc"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (final JSONException e) {
						e.printStackTrace();
						// If a JSON field is missing, the lists keep whatever items were added
						// before the exception.
						adapter = new Splb_adapter(Splb.this, list2, list3);
						syy_list2.setAdapter(adapter);
					}
				} else {
					try {
						String json = responseInfo.result;
						JSONObject root = new JSONObject(json);
						JSONArray array = root.getJSONArray("data");

						JSONObject status = root.getJSONObject("status");
						if (status.getString("succeed").equals("1")) {

							// Appending happens only when the page is non-empty and an earlier
							// page did not already mark the end.
							if (array.length() > 0 && hasMore) {
								if (array.length() < 10) {
									hasMore = false;
								}

								if (array.length() != 0) {
									JSONObject jsonObject = (JSONObject) array
											.opt(0);
									latestFirstGoodsId = jsonObject
											.getString("goods_id");
									// the first page may have failed, leaving firstGoodsId unset
									if (!latestFirstGoodsId
											.equals(firstGoodsId)) {
										// A changed first id means a new page. For example, if the
										// last accepted page started with id 41 and this one
										// starts with 57, its items are appended and 57 becomes
										// the reference.
										firstGoodsId = latestFirstGoodsId;
										for (int i = 0; i < array.length(); i = i + 2) {
											JSONObject jsonObject2 = (JSONObject) array
													.opt(i);
											bean = new Splb_bean();
											bean.setGoods_id(jsonObject2
													.getString("goods_id"));
											bean.setName(jsonObject2
													.getString("name"));
											bean.setMarket_price(jsonObject2
													.getString("market_price"));
											bean.setShop_price(jsonObject2
													.getString("shop_price"));
											JSONObject img = jsonObject2
													.getJSONObject("img");
											bean.setImg(img.getString("small"));
											list2.add(bean);
										}
										for (int i = 1; i < array.length(); i = i + 2) {
											JSONObject jsonObject2 = (JSONObject) array
													.opt(i);
											bean2 = new Splb_bean();
											bean2.setGoods_id(jsonObject2
													.getString("goods_id"));
											bean2.setName(jsonObject2
													.getString("name"));
											bean2.setMarket_price(jsonObject2
													.getString("market_price"));
											bean2.setShop_price(jsonObject2
													.getString("shop_price"));
											JSONObject img = jsonObject2
													.getJSONObject("img");
											bean2.setImg(img.getString("small"));
											list3.add(bean2);
										}
										// This branch appends to the same list objects the adapter
										// was constructed with, so notifyDataSetChanged shows the
										// new rows without creating a new adapter.
										adapter.init();
										adapter.notifyDataSetChanged();
									} else {
										loading.cancel();
										Toast.makeText(Splb.this, "没有更多商品。",
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								loading.cancel();
								Toast.makeText(Splb.this, "没有更多商品。",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(Splb.this,
									status.getString("error_desc"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (final JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs after every success path, including status errors and JSON exceptions, so
				// the dialog and the refresh indicator always close.
				loading.cancel();
				syy_list2.onRefreshComplete();
			}

		});
	}

	private void initView() {
		syy_list = (ListView) findViewById(R.id.syy_list);
		syy_list2 = (PullToRefreshListView) findViewById(R.id.syy_list2);
		syy_pp = (TextView) findViewById(R.id.syy_pp);
		syy_jg = (TextView) findViewById(R.id.syy_jg);
		sqlb_jg = (TextView) findViewById(R.id.sqlb_jg);
		sqlb_rx = (TextView) findViewById(R.id.sqlb_rx);
		TextView sqlb_qbtext = (TextView) findViewById(R.id.sqlb_qbtext);
		ImageView syy_fanhui = (ImageView) findViewById(R.id.syy_fanhui);
		TextView bt = (TextView) findViewById(R.id.splb_bt);
		// Enables both pull-down and pull-up gestures, and each is routed to its own task below.
		syy_list2.setMode(PullToRefreshBase.Mode.BOTH);
		syy_list2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down does not refetch; GetDataTask only waits, re-notifies the adapter
				// and ends the refresh.
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTask2().execute();
			}
		});
		bt.setText(category.gethName());
		// The initial fetch uses page 1 and sortMode 0, which sends price_asc.
		HttpGetList();
		if (childCategory != null) {
			sqlb_qbtext.setText(childCategory.getChildrenName());
		}
		// Feeds the syy_list dropdown that the two toggle buttons fill and show.
		one = new Syy_adapter_one(this);
		syy_fanhui.setOnClickListener(this);
		syy_pp.setOnClickListener(this);
		syy_jg.setOnClickListener(this);
		sqlb_jg.setOnClickListener(this);
		sqlb_rx.setOnClickListener(this);
		syy_list.setAdapter(one);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.syy_fanhui:
			// Clears the static toggle state before leaving, so the next instance starts with both
			// toggles off.
			init();
			finish();
			break;
		// Each price tap flips the direction and restarts from page 1. For example, 0 becomes 1
		// (label ↓), and 1 becomes 0 (label ↑).
		case R.id.sqlb_jg:
			sqlb_jg.setTextColor(getResources().getColor(R.color.zy_lv));
			sqlb_rx.setTextColor(getResources().getColor(R.color.wz_gaohei));
			page = 1;
			hasMore = true;

			// When coming from sort mode 2, this pre-flips to the opposite of previousSortMode, so
			// the flip below lands back on it. For example, with previousSortMode 0, the mode
			// becomes 1 here and then 0 below.
			if (sortMode == 2) {
				if (previousSortMode == 0) {
					sortMode = 1;
				} else {
					sortMode = 0;
				}
			}

			if (sortMode == 0) {
				sortMode = 1;
				sqlb_jg.setText("价格↓");
				HttpGetList();
			} else {
				sortMode = 0;
				sqlb_jg.setText("价格↑");
				HttpGetList();
			}
			break;
		case R.id.sqlb_rx:
			sqlb_jg.setTextColor(getResources().getColor(R.color.wz_gaohei));
			sqlb_rx.setTextColor(getResources().getColor(R.color.zy_lv));
			page = 1;
			hasMore = true;
			// Stores the current price direction before switching to popularity sorting.
			previousSortMode = sortMode;
			sortMode = 2;
			HttpGetList();
			break;
		case R.id.syy_pp:
			// syy_pp and syy_jg act as exclusive toggles. Activating one clears the other's flag
			// and fills the dropdown with two fixed strings, and tapping it again hides the
			// dropdown.
			if (!isChecked.get(0)) {
				isChecked.put(0, true);
				isChecked.put(1, false);
				syy_pp.setBackgroundResource(R.drawable.syy_ppjg_ax);
				syy_jg.setBackgroundResource(R.drawable.syy_ppjg_wa);
				syy_pp.setTextColor(getResources().getColor(R.color.white));
				syy_jg.setTextColor(getResources().getColor(R.color.zy_lv));
				one.setText("金浩", "金龙鱼");
				syy_list.setVisibility(View.VISIBLE);
			} else {
				isChecked.put(0, false);
				syy_pp.setBackgroundResource(R.drawable.syy_ppjg_wa);
				syy_jg.setBackgroundResource(R.drawable.syy_ppjg_wa);
				syy_pp.setTextColor(getResources().getColor(R.color.zy_lv));
				syy_jg.setTextColor(getResources().getColor(R.color.zy_lv));
				syy_list.setVisibility(View.GONE);
			}
			break;
		case R.id.syy_jg:
			// Behaves the same as the syy_pp case, with the roles of keys 0 and 1 swapped.
			if (!isChecked.get(1)) {
				isChecked.put(1, true);
				isChecked.put(0, false);
				syy_pp.setBackgroundResource(R.drawable.syy_ppjg_wa);
				syy_jg.setBackgroundResource(R.drawable.syy_ppjg_ax);
				syy_pp.setTextColor(getResources().getColor(R.color.zy_lv));
				syy_jg.setTextColor(getResources().getColor(R.color.white));
				one.setText("100", "200");
				syy_list.setVisibility(View.VISIBLE);
			} else {
				isChecked.put(1, false);
				syy_pp.setBackgroundResource(R.drawable.syy_ppjg_wa);
				syy_jg.setBackgroundResource(R.drawable.syy_ppjg_wa);
				syy_pp.setTextColor(getResources().getColor(R.color.zy_lv));
				syy_jg.setTextColor(getResources().getColor(R.color.zy_lv));
				syy_list.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Waits 366 ms off the UI thread, then notifies the adapter on the UI thread and stops the
	 * pull-down animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(366);
			} catch (InterruptedException e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			adapter.notifyDataSetChanged();
			syy_list2.onRefreshComplete();
			Toast.makeText(Splb.this, "刷新成功。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Delays the pull-up by 366 ms, then requests the next page. If that request fails, onFailure
	 * steps page back, so a retry asks for the same page.
	 */
	private class GetDataTask2 extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(366);
			} catch (InterruptedException e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			page = page + 1;
			HttpGetList();
		}
	}
}
