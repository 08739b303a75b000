/*
 * Shows the prize-record list. onCreate binds the views and POSTs the saved session once, showing
 * a blocking loading dialog until the request ends. The JSON array in the reply becomes a list of
 * Home_yiy_zjjl_bean rows in an adapter set on the pull-to-refresh list. Pulling down only waits
 * briefly and redraws the current adapter; pulling up only ends the gesture and says there are no
 * more records. Neither pull sends a new request.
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
import android.widget.Toast;

import com.cn.dalbevo.adapter.Home_yiy_zjjl_adapter;
import com.cn.dalbevo.bean.Home_yiy_zjjl_bean;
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

public class Home_yiy_zjjl extends Activity implements View.OnClickListener{
	private PullToRefreshListView h_yiy_list;
	/**
	 * The loading dialog is created in HttpGetList and cancelled in both the failure and success
	 * callbacks.
	 */
	private Loading loading;
	private ArrayList<Home_yiy_zjjl_bean> list;
	private Home_yiy_zjjl_bean bean;
	/**
	 * Stays null if the first request fails, which GetDataTask checks for.
	 */
	private Home_yiy_zjjl_adapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_yiy_zjjl);
		initView();
		HttpGetList();
	}
	private void initView() {
		ImageView h_yiy_zjjl_fh = (ImageView)findViewById(R.id.h_yiy_zjjl_fh);
		h_yiy_list = (PullToRefreshListView) findViewById(R.id.h_yiy_list);
		//上拉下拉刷新
		h_yiy_list.setMode(PullToRefreshBase.Mode.BOTH);
		//监听事件
		h_yiy_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Both directions run a short AsyncTask whose onPostExecute must call
			// onRefreshComplete. Without that call, the refresh indicator keeps spinning.
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask2().execute();
			}
		});
		h_yiy_zjjl_fh.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.h_yiy_zjjl_fh:
			finish();
			break;
		}
	}
	
	//摇一摇中奖纪录
	private void HttpGetList(){
		// The dialog cannot be dismissed with the back key, so the screen stays blocked until a
		// callback cancels it.
		loading = new Loading(Home_yiy_zjjl.this, "加载中，请稍后...");
		loading.setCancelable(false);// 不能用“返回键”取消
		loading.show();
		//获取服务器地址
		String url = "http://mall.example/ecmobile/?url=/activity/yaoyiyao_prize_list";
		SharedPreferences settings = getSharedPreferences("FILE", MODE_PRIVATE);
		Map<String, ?> sessionmap = settings.getAll();
        //原生json
		JSONObject sessionjson = new JSONObject();
        JSONObject allhttpjson = new JSONObject();
		try {
			// The same session body as the draw screen, built from UID and SID in the "FILE"
			// preferences, with pid "1".
			sessionjson.put("uid", sessionmap.get("UID"));
			sessionjson.put("sid",sessionmap.get("SID"));
			allhttpjson.put("session", sessionjson);
			allhttpjson.put("pid", "1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
	    List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
	    requestParams.add(new BasicNameValuePair("json", allhttpjson.toString()));
	    params.addBodyParameter(requestParams);
	     
		HttpUtils http = new HttpUtils(5000);
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
			new RequestCallBack<String>() {
		//上传失败后调用
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d("gzf", arg1);
				loading.cancel();
				Toast.makeText(Home_yiy_zjjl.this, "网络状态不佳。",
				Toast.LENGTH_SHORT).show();
			}
		//上传成功后调用
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String responseInfo = arg0.result;
				Log.d("gzf", responseInfo);
				// A fresh list is built for each reply, so a successful reply replaces the rows
				// rather than appending to them.
				list = new ArrayList<Home_yiy_zjjl_bean>();
				JSONObject allhttpjson;
				try {
					allhttpjson = new JSONObject(responseInfo);
					JSONObject status = allhttpjson.getJSONObject("status");
					if(status.getString("succeed").equals("1")){
						JSONArray data = allhttpjson.getJSONArray("data");
						// Each element must have all nine string keys. A missing key throws
						// JSONException, and then no adapter is set for this reply.
						for (int i = 0; i < data.length(); i++) {
							bean = new Home_yiy_zjjl_bean();
							JSONObject rowdata = data.getJSONObject(i);
							bean.setId(rowdata.getString("id"));
							bean.setPid(rowdata.getString("pid"));
							bean.setUser_id(rowdata.getString("user_id"));
							bean.setUser_name(rowdata.getString("user_name"));
							bean.setPrize_id(rowdata.getString("prize_id"));
							bean.setPrize_name(rowdata.getString("prize_name"));
							bean.setRegister(rowdata.getString("register"));
							bean.setDateline(rowdata.getString("dateline"));
							bean.setFormat_date(rowdata.getString("format_date"));
		                    list.add(bean);
		                }
						adapter = new Home_yiy_zjjl_adapter(Home_yiy_zjjl.this, list);
						h_yiy_list.setAdapter(adapter);
					}else{
						// On an unsuccessful reply, an adapter over the empty list is still set,
						// so the list shows no rows and the error_desc toast explains why.
						adapter = new Home_yiy_zjjl_adapter(Home_yiy_zjjl.this, list);
						h_yiy_list.setAdapter(adapter);
						Toast.makeText(Home_yiy_zjjl.this, status.getString("error_desc"), 
						Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This is placed after the try/catch, so the dialog is also dismissed when parsing
				// fails.
				loading.cancel();
			}
		});
	}
	//刷新
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		 /**
		  * The 366 ms sleep only keeps the pull indicator visible briefly; no data is loaded here.
		  */
		 protected String doInBackground(Void... params) {
			 try{
		          Thread.sleep(366);
		     }catch (InterruptedException e) {
		     }
		     return "";
		 }
		 protected void onPostExecute(String result) {
			 // 加载失败时还没有适配器
			 if (adapter != null) {
				 adapter.notifyDataSetChanged();
			 }
			 // Called whether or not an adapter exists, so the indicator always closes.
			 h_yiy_list.onRefreshComplete();
			 Toast.makeText(Home_yiy_zjjl.this, "刷新成功o(≧v≦)o~~。", 
			 Toast.LENGTH_SHORT).show();
		 }
	}
	//下一页
	private class GetDataTask2 extends AsyncTask<Void, Void, String> {
	 protected String doInBackground(Void... params) {
	     try {
	          Thread.sleep(366);
	     } catch (InterruptedException e) {
	     }
	     return "";
	 }
	 /**
	  * Ends the pull-up gesture and always shows the no-more-records toast. The list is left
	  * unchanged.
	  */
	 protected void onPostExecute(String result) {
		 h_yiy_list.onRefreshComplete();
		 Toast.makeText(Home_yiy_zjjl.this, "没有更多中奖纪录╮(╯▽╰)╭。", 
		 Toast.LENGTH_SHORT).show();
	}
   }
}
