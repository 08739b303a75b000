/*
 * Shows a paged, pull-to-refresh list of comments for the goods id passed in the "fslist" intent
 * extra. HttpGetList posts goods_id with pagination (page, count 16) and parses the replies into a
 * list shared with the adapter. Page 1 rebuilds the list and the adapter, and later pages append
 * to the same list. Pulling down only waits briefly and redraws the current data. Pulling up
 * waits, advances page and loads the next page, and a failed request rolls page back. The first
 * comment id of page 1 is compared with the first id of each later page to catch a repeated page.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.dalbevo.adapter.Gwc_ckpj_adapter;
import com.cn.dalbevo.bean.Gwc_ckpj_bean;
import com.cn.dalbevo.bean.Loading;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gwc_ckpj extends Activity implements View.OnClickListener {

	private PullToRefreshListView ckpj_list;
	private Gwc_ckpj_adapter adapter;
	private Gwc_ckpj_bean bean;
	private ArrayList<Gwc_ckpj_bean> list;
	private String goods_id;
	private int page = 1;
	private Loading loading;
	/**
	 * Cleared when a page returns fewer than 16 entries.
	 */
	private boolean hasMore = true;
	/**
	 * First comment id of page 1, compared with latestTopId, the first id of the most recent later
	 * page.
	 */
	private String firstPageTopId = "";
	private String latestTopId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gwc_ckpj);
		goods_id = getIntent().getStringExtra("fslist");
		ImageView gwc_ckpj_fh = (ImageView) findViewById(R.id.gwc_ckpj_fh);
		ckpj_list = (PullToRefreshListView) findViewById(R.id.ckpj_list);
		// BOTH turns on pull-down (GetDataTask) and pull-up (GetDataTask2).
		ckpj_list.setMode(PullToRefreshBase.Mode.BOTH);
		ckpj_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask2().execute();
					}
				});
		gwc_ckpj_fh.setOnClickListener(this);
		HttpGetList();
	}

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
			// The adapter exists only after page 1 has loaded, so a pull-down before then just
			// ends the refresh.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Call onRefreshComplete when the list has been refreshed.
			ckpj_list.onRefreshComplete();
		}
	}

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
			// Page advances before the request; onFailure undoes it.
			page++;
			HttpGetList();
		}
	}

	private void HttpGetList() {
		loading = new Loading(Gwc_ckpj.this, "加载中，请稍后...");
		loading.setCancelable(false);
		loading.show();
		String url = "http://shop.example/ecmobile/?url=/comments/list";
		JSONObject json1 = new JSONObject();
		JSONObject json2 = new JSONObject();
		try {
			json1.put("goods_id", goods_id);
			json2.put("page", page);
			// Sixteen per page, matching the array.length() < 16 check in onSuccess.
			json2.put("count", "16");
			json1.put("pagination", json2);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("json", json1.toString()));
		RequestParams params = new RequestParams();
		params.addBodyParameter(pairs);

		HttpUtils mutils = new HttpUtils(5000);
		mutils.configCurrentHttpCacheExpiry(10000);
		mutils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("gzf", arg1);
						// 加载下一页失败时退回原页码
						if (page > 1) {
							page--;
						}
						ckpj_list.onRefreshComplete();
						loading.cancel();
						Toast.makeText(Gwc_ckpj.this, "网络状态不佳。",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						Log.d("gzf", result);
						// Only page 1 starts a new list; later pages add to the list object the
						// adapter already holds.
						if (page == 1) {
							list = new ArrayList<Gwc_ckpj_bean>();
						}

						try {
							JSONObject jo = new JSONObject(result);
							JSONObject jo2 = jo.getJSONObject("status");
							// Integer equality: this passes only when succeed is the number 1, so
							// a string "1" goes to the error branch.
							if (jo2.get("succeed").equals(1)) {
								JSONArray array = jo.getJSONArray("data");
								if (array.length() < 16) {
									hasMore = false;
								}
								// An empty page leaves both ids unchanged.
								if (array.length() != 0) {
									if (page == 1) {
										JSONObject obj = array
												.getJSONObject(0);
										firstPageTopId = obj.getString("id");
									} else {
										JSONObject obj = array
												.getJSONObject(0);
										latestTopId = obj.getString("id");
									}
								}
								for (int i = 0; i < array.length(); i++) {
									bean = new Gwc_ckpj_bean();
									JSONObject jo3 = array.getJSONObject(i);
									bean.setId(jo3.getString("id"));
									bean.setAuthor(jo3.getString("author"));
									bean.setContent(jo3.getString("content"));
									bean.setCreate(jo3.getString("create"));
									list.add(bean);
								}
								// Later pages reuse this adapter and only notify it.
								if (page == 1) {
									adapter = new Gwc_ckpj_adapter(
											Gwc_ckpj.this, list);
									ckpj_list.setAdapter(adapter);
								}
								if (page != 1) {
									if (array.length() > 0) {
										// Equal first ids mean the server sent the first page
										// again, so the list is not redrawn and the user is told
										// there are no more comments.
										if (!firstPageTopId
												.equals(latestTopId)) {
											adapter.notifyDataSetChanged();
										} else {
											Toast.makeText(Gwc_ckpj.this,
													"没有更多评价。",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(Gwc_ckpj.this, "没有更多评价。",
												Toast.LENGTH_SHORT).show();
									}
								}

							} else {
								Toast.makeText(Gwc_ckpj.this,
										jo2.getString("error_desc"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after success, after a failed status, and after a caught parse
						// error, so the spinner and the dialog are always closed here.
						ckpj_list.onRefreshComplete();
						loading.cancel();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gwc_ckpj_fh:
			finish();
			break;
		}
	}

}
