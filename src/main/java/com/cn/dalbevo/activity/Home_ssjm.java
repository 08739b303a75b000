/*
 * Shows product search results for a keyword passed in the "edit" intent extra, fetching them page
 * by page from a search endpoint and laying them out in two columns. onCreate fills the search box
 * and calls HttpGetList, which posts the keyword and page number as JSON and, on success, appends
 * items to list2 and list3, which the adapter shares. Pressing search on the keyboard resets
 * paging and the lists before fetching again. Pulling up advances page and fetches the next page,
 * while pulling down only redraws the current data after a short delay. The page, hasMore and id
 * fields carry state between these calls.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.adapter.Splb_adapter;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_ssjm extends Activity implements View.OnClickListener{
	private EditText ssjm_ssk;
	private PullToRefreshListView ssjm_list;
	private Splb_adapter adapter;
	private Loading loading;
	private Splb_bean bean,bean2;
	/**
	 * Page to request next; it is incremented before a pull-up fetch and decremented back by
	 * onFailure when a later page fails.
	 */
	private int page=1;
	/**
	 * Set false once a page returns fewer than 10 items, after which onSuccess appends nothing and
	 * only shows the no-more message.
	 */
	private boolean hasMore=true;
	/**
	 * Left and right column items: even positions of each page go to list2, odd ones to list3.
	 */
	private ArrayList<Splb_bean> list2,list3;
	/**
	 * goods_id of the first item of page 1, compared with pageFirstGoodsId to detect a later page
	 * repeating page 1.
	 */
	private String firstGoodsId="";
	private String pageFirstGoodsId="";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_ssjm);
		String edit=getIntent().getStringExtra("edit");
		list2=new ArrayList<Splb_bean>();
		list3=new ArrayList<Splb_bean>();
		initView();
		ssjm_ssk.setText(edit);
		// Puts the cursor after the prefilled keyword.
		ssjm_ssk.setSelection(ssjm_ssk.getText().toString().length());
		HttpGetList();
	}
	private void initView() {
		ImageView ssjm_fh=(ImageView)findViewById(R.id.ssjm_fh);
		ssjm_ssk=(EditText)findViewById(R.id.ssjm_ssk);
		ssjm_list=(PullToRefreshListView)findViewById(R.id.ssjm_list);
		// BOTH enables both pull directions, so both callbacks below can fire.
		ssjm_list.setMode(PullToRefreshBase.Mode.BOTH);
		ssjm_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask2().execute();
			}
		});
		ssjm_ssk.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;  
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	InputMethodManager imm = (InputMethodManager) ssjm_ssk.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
                	page=1;
                	hasMore=true;
                	pageFirstGoodsId="";
                	// Fresh lists are needed because the old adapter still holds the old ones; a
                	// new adapter is built over these when page 1 succeeds.
                	list2 = new ArrayList<Splb_bean>();
                	list3 = new ArrayList<Splb_bean>();
                	HttpGetList();
                	flag = true;  
                }  
                return flag;
			}
		});
		ssjm_fh.setOnClickListener(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ssjm_fh:
			finish();
			break;
		default:
			break;
		}
	}
	private void HttpGetList() {
		// The dialog cannot be cancelled, so it blocks input until one of the callbacks cancels
		// it.
		loading=new Loading(this, "加载中，请稍后...");
		loading.setCancelable(false);
		loading.show();
		String url="http://shop.example/ecmobile/?url=/search";
		JSONObject filter = new JSONObject();
		JSONObject pagination=new JSONObject();
		JSONObject js = new JSONObject();
		try {
			filter.put("keywords", ssjm_ssk.getText().toString().trim());
			// Page and count go as strings; count 10 must match the 10 that onSuccess uses to
			// detect the last page.
			pagination.put("page", ""+page);
			pagination.put("count", "10");
			js.put("filter", filter);
			js.put("pagination", pagination);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// The whole request is one form field named json, e.g.
		// {"filter":{"keywords":"shoes"},"pagination":{"page":"2","count":"10"}}.
		postData.add(new BasicNameValuePair("json", js.toString()));
		RequestParams params = new RequestParams();
		params.addBodyParameter(postData);
		// 5000 ms connection timeout, with the cache expiry set to 10000 ms.
		HttpUtils httpUtils= new HttpUtils(5000);
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d("gzf", arg1);
				loading.cancel();
				// 加载下一页失败时退回原页码
				if(page>1){
					page-=1;
				}
				// Ends the pull animation that started this request, if any.
				ssjm_list.onRefreshComplete();
				Toast.makeText(Home_ssjm.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String ss=arg0.result;
					JSONObject js=new JSONObject(ss);
					JSONArray jsonArray=js.getJSONArray("data");
					JSONObject jsonObject=js.getJSONObject("status");
					// succeed must be the string "1"; any other value shows the server's
					// error_desc over an adapter rebuilt from the current lists.
					if(jsonObject.getString("succeed").equals("1")){
						if(jsonArray.length()>0&&hasMore){
							// Example: a page of 7 items is still appended but sets hasMore false,
							// so the next pull-up only shows the no-more message.
							if(jsonArray.length()<10){
								hasMore=false;
							}
							/**
							 * 判断是第几页，如果是第一页的第一条的id保存起来，在page+1获取到的list，第一条和第一页的第一条id进行比对，如果是相同的就不再添加数据。
							 * */
							if(page==1){
								if(jsonArray.length()!=0){
									JSONObject jb = (JSONObject) jsonArray.opt(0);
									firstGoodsId=jb.getString("goods_id");
								}
							}else{
								if(jsonArray.length()!=0){
									JSONObject jb = (JSONObject) jsonArray.opt(0);
									pageFirstGoodsId=jb.getString("goods_id");
								}
							}
							// On a later page, an id equal to page 1's first id means the same
							// results came back, so nothing is appended.
							if(!firstGoodsId.equals(pageFirstGoodsId)){
								// Splits one page into columns: with 10 items, indices 0,2,4,6,8
								// go to list2 and 1,3,5,7,9 to list3; a page of 7 gives 4 and 3.
								for(int i = 0;i<jsonArray.length();i=i+2){
									JSONObject ja = (JSONObject) jsonArray.opt(i);
									bean = new Splb_bean();
									bean.setGoods_id(ja.getString("goods_id"));
									bean.setName(ja.getString("name"));
									bean.setMarket_price(ja.getString("market_price"));
									bean.setShop_price(ja.getString("shop_price"));
									// Only the small image URL is kept from the img object.
									JSONObject image = ja.getJSONObject("img");
									bean.setImg(image.getString("small"));
									list2.add(bean);
								}
								for(int i = 1;i<jsonArray.length();i=i+2){
									JSONObject ja = (JSONObject) jsonArray.opt(i);
									bean2 = new Splb_bean();
									bean2.setGoods_id(ja.getString("goods_id"));
									bean2.setName(ja.getString("name"));
									bean2.setMarket_price(ja.getString("market_price"));
									bean2.setShop_price(ja.getString("shop_price"));
									JSONObject image = ja.getJSONObject("img");
									bean2.setImg(image.getString("small"));
									list3.add(bean2);
								}
								// Page 1 gets a new adapter over the lists; later pages reuse it,
								// calling init and then notifying it of the appended items.
								if(page==1){
									adapter=new Splb_adapter(Home_ssjm.this, list2,list3);
									ssjm_list.setAdapter(adapter);
								}else{
									adapter.init();
									adapter.notifyDataSetChanged();
								}
							}else{
								Toast.makeText(Home_ssjm.this, "没有更多商品。", Toast.LENGTH_SHORT).show();
							}
						}else{
							// Reached when the page is empty or hasMore is already false; the
							// adapter is rebuilt over the existing lists, so earlier items stay
							// shown.
							adapter=new Splb_adapter(Home_ssjm.this, list2,list3);
							ssjm_list.setAdapter(adapter);
							Toast.makeText(Home_ssjm.this, "没有更多商品。", Toast.LENGTH_SHORT).show();
						}
					}else{
						adapter=new Splb_adapter(Home_ssjm.this, list2,list3);
						ssjm_list.setAdapter(adapter);
						Toast.makeText(Home_ssjm.this, jsonObject.getString("error_desc"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loading.cancel();
				ssjm_list.onRefreshComplete();
			}
		});
	}
	/**
	 * Pull-up handler: waits 366 ms off the main thread, then on the main thread advances page and
	 * fetches it.
	 */
	private class GetDataTask2 extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(366);
			} catch (InterruptedException e) {
			}
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			page+=1;
			HttpGetList();
		}
	}
	/**
	 * Pull-down handler: same delay, but it makes no request; it only redraws the current data and
	 * ends the refresh animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(366);
			} catch (InterruptedException e) {
			}
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			// 首次加载失败时还没有适配器
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			ssjm_list.onRefreshComplete();
			Toast.makeText(Home_ssjm.this, "刷新成功。", Toast.LENGTH_SHORT).show();
		}
	}
}
