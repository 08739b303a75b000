/*
 * Lists the user's orders of one status, chosen by the "fspd" extra ("0" to "3"), and fetches them
 * from the shop's order/list endpoint ten at a time. onCreate reads the extras, builds the views
 * and requests page 1. Pulling up raises the page field and calls HttpGetList again, while pulling
 * down only redraws the rows already held. HttpGetList's callback parses each order and its goods
 * into beans, builds the adapter on page 1 and adds later pages to the same list. The refresh
 * handlers and the network callback share page, Dfk_bean, adapter and the two order-id markers as
 * fields.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.adapter.Grzx_dfk_adapter;
import com.cn.dalbevo.bean.Grzx_dfk_bean;
import com.cn.dalbevo.bean.Grzx_goods_list;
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
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Grzx_dfk extends Activity implements View.OnClickListener
{
	private ImageView grzs_dfk_fh;
	private ArrayList<Grzx_dfk_bean> Dfk_bean;
	private Grzx_dfk_bean dfk_bean;
	private ArrayList<Grzx_goods_list> Goods_list;
	private Grzx_goods_list goods_list;
	/**
	 * Set through setOnJszxActivity and kept across instances because it is static. onCreate calls
	 * it whenever the "fspd2" extra is present, so it must be registered first or that call fails
	 * on null.
	 */
	static Gwc_jszx.OnJszxActivity GWCsx;
	private PullToRefreshListView dfk_list;
	private Grzx_dfk_adapter adapter;
	/**
	 * fspd picks the order status ("0" to "3") for both the title and the request type, and must
	 * be non-null because initView and HttpGetList call equals on it. fspd2 matters only by being
	 * present.
	 */
	private String fspd, fspd2;
	private Loading loading;
	/**
	 * One-based page sent in the pagination object. It is raised before each pull-up request and
	 * lowered again if that request fails.
	 */
	private int page = 1;
	private boolean hasMore = true;
	/**
	 * firstOrderId holds the first order of page 1, and latestOrderId the first order of the
	 * latest later page. Equal ids mean the server returned the same orders again.
	 */
	private String firstOrderId = "", latestOrderId = "";

	public static void setOnJszxActivity(Gwc_jszx.OnJszxActivity activity)
	{
		GWCsx = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_dfk);
		fspd = this.getIntent().getStringExtra("fspd");
		fspd2 = this.getIntent().getStringExtra("fspd2");
		if (fspd2 != null)
		{
			GWCsx.onSetSC();
		}
		initView();
		// Loads page 1, which also creates the adapter that the pull-down handler redraws.
		HttpGetList(fspd);
	}

	private void initView()
	{
		TextView qbdd_bt = (TextView) findViewById(R.id.qbdd_bt);
		grzs_dfk_fh = (ImageView) findViewById(R.id.grzs_dfk_fh);
		dfk_list = (PullToRefreshListView) findViewById(R.id.dfk_list);
		// BOTH turns on the pull-down gesture (GetDataTask) and the pull-up gesture
		// (GetDataTask2).
		dfk_list.setMode(PullToRefreshBase.Mode.BOTH);
		dfk_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				new GetDataTask2().execute();
			}
		});

		grzs_dfk_fh.setOnClickListener(this);
		// Any value other than "0" to "3" leaves the title as the layout defines it.
		if (fspd.equals("0"))
		{
			qbdd_bt.setText("待付款");
		}
		else if (fspd.equals("1"))
		{
			qbdd_bt.setText("待发货");
		}
		else if (fspd.equals("2"))
		{
			qbdd_bt.setText("待收货");
		}
		else if (fspd.equals("3"))
		{
			qbdd_bt.setText("待评价");
		}

	}

	/**
	 * Waits 366 ms off the main thread, then only redraws and ends the refresh. No request is
	 * sent, so the data does not change.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(366);
			}
			catch (InterruptedException e)
			{
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The adapter is missing when the first load failed
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			dfk_list.onRefreshComplete();

			Toast.makeText(Grzx_dfk.this, "刷新成功o(≧v≦)o~~", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Same 366 ms wait, then loads the next page on the main thread through HttpGetList.
	 */
	private class GetDataTask2 extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(366);
			}
			catch (InterruptedException e)
			{
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Load the next page
			page += 1;
			HttpGetList(fspd);
		}

	}

	/**
	 * Posts a form field "json" holding {session:{uid,sid}, pagination:{page,count:"10"}, type} to
	 * the order list endpoint. uid and sid come from the "FILE" preferences, and type follows
	 * fspd, e.g. "2" gives "shipped". The parameter shadows the field of the same name.
	 */
	private void HttpGetList(final String fspd)
	{
		// Each call replaces the dialog held in the field, and the callbacks cancel whichever
		// dialog the field holds at that moment.
		loading = new Loading(Grzx_dfk.this, "加载中，请稍后...");
		loading.setCancelable(false);
		loading.show();
		SharedPreferences sp = getSharedPreferences("FILE", MODE_PRIVATE);
		Map<String, ?> map = sp.getAll();
		String url = "https://shop.mall.example/ecmobile/?url=/order/list";
		JSONObject obj = new JSONObject();
		JSONObject objson = new JSONObject();
		JSONObject pageJson = new JSONObject();
		try
		{
			obj.put("uid", map.get("UID"));
			obj.put("sid", map.get("SID"));
			pageJson.put("page", page);
			pageJson.put("count", "10");
			objson.put("session", obj);
			objson.put("pagination", pageJson);
			if (fspd.equals("0"))
			{
				objson.put("type", "await_pay");
			}
			if (fspd.equals("1"))
			{
				objson.put("type", "await_ship");
			}
			if (fspd.equals("2"))
			{
				objson.put("type", "shipped");
			}
			if (fspd.equals("3"))
			{
				objson.put("type", "finished");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("json", objson.toString()));
		RequestParams params = new RequestParams();
		params.addBodyParameter(parameters);
		// Sets a 5000 ms timeout and a 10 s (1000 * 10 ms) cache expiry for this client.
		HttpUtils http = new HttpUtils(5000);
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Log.d("gzf", arg1);
				loading.cancel();
				// 加载下一页失败时退回原页码
				if (page > 1)
				{
					page -= 1;
				}
				dfk_list.onRefreshComplete();
				Toast.makeText(Grzx_dfk.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				String result = arg0.result;
				Log.d("gzf", result);
				// Page 1 starts the list the adapter keeps; later pages are added to it.
				if (page == 1)
				{
					Dfk_bean = new ArrayList<Grzx_dfk_bean>();
				}
				JSONObject objson;
				try
				{
					objson = new JSONObject(result);
					// A missing "data" array or "status" object throws here, which skips all
					// parsing and ends the refresh in the catch block.
					JSONArray data = objson.getJSONArray("data");
					JSONObject status = objson.getJSONObject("status");
					if (status.getString("succeed").equals("1"))
					{
						if (data.length() < 10)
						{
							hasMore = false;
						}
						if (data.length() != 0)
						{
							// Records the first order id of page 1, or of the current later page,
							// for the repeat check below.
							if (page == 1)
							{
								JSONObject firstJson = data.getJSONObject(0);
								firstOrderId = firstJson.getString("order_id");
							}
							else
							{
								JSONObject latestJson = data.getJSONObject(0);
								latestOrderId = latestJson.getString("order_id");
							}
						}

						// Each order becomes a Grzx_dfk_bean with its own goods list, one
						// Grzx_goods_list per entry holding the small image URL. Any missing key
						// throws JSONException and stops the loop, and the orders parsed so far
						// stay in the list.
						for (int i = 0; i < data.length(); i++)
						{
							dfk_bean = new Grzx_dfk_bean();
							Goods_list = new ArrayList<Grzx_goods_list>();
							JSONObject dfk = data.getJSONObject(i);
							dfk_bean.setOrder_id(dfk.getString("order_id"));
							dfk_bean.setOrder_sn(dfk.getString("order_sn"));
							dfk_bean.setOrder_time(dfk.getString("order_time"));
							dfk_bean.setOrder_status_id(dfk.getString("order_status_id"));
							dfk_bean.setTotal_fee(dfk.getString("total_fee"));
							dfk_bean.setFormated_shipping_fee(dfk.getString("formated_shipping_fee"));

							JSONArray goodsArray = dfk.getJSONArray("goods_list");
							for (int j = 0; j < goodsArray.length(); j++)
							{
								goods_list = new Grzx_goods_list();
								JSONObject good_list = goodsArray.getJSONObject(j);
								goods_list.setGoods_id(good_list.getString("goods_id"));
								goods_list.setName(good_list.getString("name"));
								goods_list.setGoods_number(good_list.getString("goods_number"));
								goods_list.setSubtotal(good_list.getString("subtotal"));
								goods_list.setFormated_shop_price(good_list.getString("formated_shop_price"));
								JSONObject img = good_list.getJSONObject("img");
								goods_list.setImg(img.getString("small"));
								Goods_list.add(goods_list);
							}
							JSONObject order_info = dfk.getJSONObject("order_info");
							dfk_bean.setSubject(order_info.getString("subject"));
							dfk_bean.setGoods_list(Goods_list);
							Dfk_bean.add(dfk_bean);
						}
						// Page 1 builds a new adapter over the fresh list. Later pages rely on the
						// adapter built here.
						if (page == 1)
						{
							adapter = new Grzx_dfk_adapter(Grzx_dfk.this, fspd, Dfk_bean);
							dfk_list.setAdapter(adapter);
						}
						if (page != 1)
						{
							if (data.length() > 0)
							{
								// Example: page 1 starts with order 120 and page 2 starts with
								// order 110, so the ids differ and the adapter is re-initialised
								// and redrawn. If page 2 also started with 120, the toast would
								// report no more orders.
								if (!firstOrderId.equals(latestOrderId))
								{
									adapter.init();
									adapter.notifyDataSetChanged();
									dfk_list.onRefreshComplete();
								}
								else
								{
									dfk_list.onRefreshComplete();
									Toast.makeText(Grzx_dfk.this, "没有更多订单。", Toast.LENGTH_SHORT).show();
								}

							}
							else
							{
								dfk_list.onRefreshComplete();
								Toast.makeText(Grzx_dfk.this, "没有更多订单。", Toast.LENGTH_SHORT).show();
							}
						}
					}
					else
					{
						// When succeed is not "1", the adapter is rebuilt over Dfk_bean as it
						// stands (empty on page 1) and the server's error_desc is shown.
						adapter = new Grzx_dfk_adapter(Grzx_dfk.this, fspd, Dfk_bean);
						dfk_list.setAdapter(adapter);
						Toast.makeText(Grzx_dfk.this, status.getString("error_desc"), Toast.LENGTH_SHORT).show();
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					dfk_list.onRefreshComplete();
				}
				// Runs after both a successful parse and a parse error, so the dialog closes
				// either way.
				loading.cancel();
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		// Only the back image is registered with this listener.
		switch (v.getId())
		{
		case R.id.grzs_dfk_fh:
			this.finish();
			break;
		}
	}
}
