/*
 * Shows the user's collected goods as a paged, pull-to-refresh list loaded from the shop server.
 * HttpGetList posts the session (SID and UID read from the FILE preferences) and the current page,
 * then parses the reply into beans appended to one shared list. The first load builds the adapter
 * over that list, and later pages only notify it. Pulling up waits briefly, advances the page
 * field and calls HttpGetList again. Pulling down only re-notifies the adapter, and a failed
 * request rolls the page back.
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

import com.cn.dalbevo.adapter.Grzx_spsc_adapter;
import com.cn.dalbevo.bean.Grzx_spsc_bean;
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

public class Grzx_spsc extends Activity implements View.OnClickListener {

    private PullToRefreshListView grzx_wdsc_list;
    /**
     * Accumulates items across all pages; every adapter built here wraps this same list, so
     * appended beans appear once the adapter is notified.
     */
    private ArrayList<Grzx_spsc_bean> list;
    private Grzx_spsc_bean bean;
    private Grzx_spsc_adapter adapter;
    /**
     * 1-based page index sent in the request; pull-up raises it before fetching and onFailure
     * lowers it again.
     */
    private int page = 1;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grzx_spsc);
        // Created before initview because the first request's callbacks append to it and build the
        // adapter over it.
        list = new ArrayList<Grzx_spsc_bean>();
        initview();
    }

    private void initview() {
        ImageView grzs_wdsc_fh = (ImageView) findViewById(R.id.grzs_wdsc_fh);
        grzx_wdsc_list = (PullToRefreshListView) findViewById(R.id.grzx_wdsc_list);
        // BOTH enables pull-down and pull-up, which are routed to the two tasks below.
        grzx_wdsc_list.setMode(PullToRefreshBase.Mode.BOTH);
        grzx_wdsc_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down makes no network call; it only re-notifies the adapter after a short
                // delay.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTask2().execute();
            }
        });
        grzs_wdsc_fh.setOnClickListener(this);
        // Initial load; page is still 1 here, which selects the adapter-building branch in
        // onSuccess.
        HttpGetList();
    }

    private void HttpGetList() {
        loading = new Loading(this, "加载中，请稍后...");
        // The dialog blocks input until a callback cancels it; both success branches and onFailure
        // call cancel.
        loading.setCancelable(false);
        loading.show();
        String url = "https://shop.mall.example/ecmobile/?url=/user/collect/list";
        SharedPreferences spUser = getSharedPreferences("FILE", MODE_PRIVATE);
        Map<String, ?> mapObj = spUser.getAll();
        JSONObject obj_session = new JSONObject();
        JSONObject obj_Pagination = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            // Both SID and UID must be present in FILE, or toString on the missing value throws;
            // Grzx_sz removes these keys on logout.
            obj_session.put("sid", mapObj.get("SID").toString());
            obj_session.put("uid", mapObj.get("UID").toString());
            obj_Pagination.put("page", page + "");
            // Page goes as a string and count as the number 5, so each page asks for five items.
            obj_Pagination.put("count", 5);
            obj.put("session", obj_session);
            obj.put("pagination", obj_Pagination);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        List<NameValuePair> pair = new ArrayList<NameValuePair>();
        // The whole request is one form field named json, e.g.
        // {"session":{"sid":…,"uid":…},"pagination":{"page":"2","count":5}}.
        pair.add(new BasicNameValuePair("json", obj.toString()));
        params.addBodyParameter(pair);
        // 5000 ms connection timeout; the next line caches this request's responses for 10 seconds
        // (1000 × 10 ms).
        HttpUtils hu = new HttpUtils(5000);
        hu.configCurrentHttpCacheExpiry(1000 * 10);
        hu.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        //网络状态不佳
                        Log.d("gzf", s);
                        loading.cancel();
                        // 加载下一页失败时退回原页码；首页失败时也要有适配器，刷新才不会出错
                        if (page > 1) {
                            // Example: pull-up moved page from 2 to 3 and the request failed, so
                            // page returns to 2 and the next pull-up asks for 3 again.
                            page--;
                        }
                        adapter = new Grzx_spsc_adapter(Grzx_spsc.this, list);
                        grzx_wdsc_list.setAdapter(adapter);
                        grzx_wdsc_list.onRefreshComplete();
                        Toast.makeText(Grzx_spsc.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Page is 1 only for the load started from initview, since pull-up always
                        // increments before calling HttpGetList.
                        if (page == 1) {
                            String json = responseInfo.result;
                            try {
                                JSONObject obj = new JSONObject(json);
                                // Every element needs goods_id, name, market_price, shop_price,
                                // rec_id and img.small; a missing key throws JSONException, which
                                // ends the loop but keeps beans already added.
                                JSONArray array = obj.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    bean = new Grzx_spsc_bean();
                                    JSONObject obj1 = array.getJSONObject(i);
                                    bean.setGoods_id(obj1.getString("goods_id"));
                                    bean.setName(obj1.getString("name"));
                                    bean.setMarket_price(obj1.getString("market_price"));
                                    bean.setShop_price(obj1.getString("shop_price"));
                                    bean.setRec_id(obj1.getString("rec_id"));
                                    JSONObject objImg = obj1.getJSONObject("img");
                                    bean.setImg(objImg.getString("small"));
                                    list.add(bean);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Built after the try so the list still gets an adapter when parsing
                            // fails.
                            adapter = new Grzx_spsc_adapter(Grzx_spsc.this, list);
                            grzx_wdsc_list.setAdapter(adapter);
                            loading.cancel();
                        } else {
                            String json = responseInfo.result;
                            try {
                                JSONObject obj = new JSONObject(json);
                                JSONArray array = obj.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++){
                                    bean = new Grzx_spsc_bean();
                                    JSONObject obj1 = array.getJSONObject(i);
                                    bean.setGoods_id(obj1.getString("goods_id"));
                                    bean.setName(obj1.getString("name"));
                                    bean.setMarket_price(obj1.getString("market_price"));
                                    bean.setShop_price(obj1.getString("shop_price"));
                                    bean.setRec_id(obj1.getString("rec_id"));
                                    JSONObject objImg = obj1.getJSONObject("img");
                                    bean.setImg(objImg.getString("small"));
                                    list.add(bean);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The existing adapter already wraps list, so notifying it is enough
                            // to show the appended page.
                            adapter.init();
                            adapter.notifyDataSetChanged();
                            // Ends the pull-up spinner; the page-1 branch omits this because no
                            // refresh gesture started that load.
                            grzx_wdsc_list.onRefreshComplete();
                            loading.cancel();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back icon closes the screen.
            case R.id.grzs_wdsc_fh:
                finish();
                break;
        }
    }

    /**
     * Pull-up task: sleeps 366 ms off the UI thread, then onPostExecute runs on the UI thread and
     * loads the next page.
     */
    private class GetDataTask2 extends AsyncTask<Void, Void, String> {

        // 后台处理部分
        @Override
        protected String doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(366);
            } catch (InterruptedException e) {
            }
            return "";
        }

        // 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
        @Override
        protected void onPostExecute(String result) {
            // Must come before HttpGetList so the request carries the next page number.
            page++;
            HttpGetList();
        }
    }

    /**
     * Pull-down task: the same 366 ms pause, followed only by a redraw with the data already in
     * list.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {

        // 后台处理部分
        @Override
        protected String doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(366);
            } catch (InterruptedException e) {
            }
            return "";
        }

        // 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
        @Override
        protected void onPostExecute(String result) {
            // Relies on adapter having been set by the first load's success or failure callback.
            adapter.notifyDataSetChanged();
            grzx_wdsc_list.onRefreshComplete();
        }
    }
}
