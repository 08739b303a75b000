/*
 * Shows the user's saved goods as list rows, each with an image, the name in two text views and
 * the shop price, and handles two buttons per row. One button posts a delete request for the row's
 * rec_id and removes the row when the server reports success. The other posts an add-to-cart
 * request for the row's goods_id with quantity one. A click flips a per-position flag in static
 * maps, then refresh() runs the request for each set flag and clears it. A shared processFlag
 * drops further clicks for 1.5 seconds. Both requests send the uid and sid session values read
 * from the "FILE" SharedPreferences.
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.activity.Gwc_spxq;
import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.bean.Grzx_spsc_bean;
import com.cn.dalbevo.bean.Loading;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Grzx_spsc_adapter extends BaseAdapter{

	private Context context;
	private ArrayList<Grzx_spsc_bean> list;
	private LayoutInflater inflater;
	/**
	 * These maps are static, so every instance of the adapter shares them. Each constructor call
	 * replaces them through init(), which resets the flags for older instances as well.
	 */
	private static Map<Integer, Boolean> isChecked;
	private static Map<Integer, Boolean> isChecked2;
	private static Map<Integer, Boolean> isChecked3;
	private SharedPreferences sp;
	private Loading loading;
	/**
	 * Shared by all row listeners of this adapter: setProcessFlag() clears it on an accepted
	 * click, and TimeThread sets it back after 1500 ms.
	 */
	private boolean processFlag = true;
	
	public Grzx_spsc_adapter(Context context,ArrayList<Grzx_spsc_bean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		init();
	}
	
	/**
	 * Keys run from 0 to list.size() - 1 at the time of the call. Any position that is clicked
	 * needs an entry here, so if the list grows, init() must run again.
	 */
	public void init(){
		isChecked = new HashMap<Integer, Boolean>();  
		isChecked2 = new HashMap<Integer, Boolean>();  
		isChecked3 = new HashMap<Integer, Boolean>();  
        for (int i = 0; i < list.size(); i++) {  
            isChecked.put(i, false);  
            isChecked2.put(i, false);  
            isChecked3.put(i, false);  //初始化数据  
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
		// The id is just the row index, so it changes for later rows once an item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder_spsc holder;
		// Rows are recycled: the view lookups run only for a newly inflated row, and a reused row
		// gets its holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grzx_spsc_item, null);
			holder = new Holder_spsc();
			holder.spsc_img = (ImageView)convertView.findViewById(R.id.spsc_img);
			holder.spsc_bt = (TextView)convertView.findViewById(R.id.spsc_bt);
			holder.spsc_fbt = (TextView)convertView.findViewById(R.id.spsc_fbt);
			holder.spsc_sj = (TextView)convertView.findViewById(R.id.spsc_sj);
			holder.spsc_qxsc = (TextView)convertView.findViewById(R.id.spsc_qxsc);
			holder.spsc_jrgwc = (TextView)convertView.findViewById(R.id.spsc_jrgwc);
			convertView.setTag(holder);
		} else {
			holder = (Holder_spsc) convertView.getTag();
		}
		
		// A new BitmapUtils is built on every bind, and images are decoded as RGB_565.
		xUtilsImageLoader(holder.spsc_img,list.get(position).getImg());
		holder.spsc_bt.setText(list.get(position).getName());
		holder.spsc_fbt.setText(list.get(position).getName());
		holder.spsc_sj.setText("售    价："+"\u00a5："+list.get(position).getShop_price());
		// A fresh listener is set on every bind and holds this position, so a recycled row acts on
		// the item it currently shows.
		holder.spsc_qxsc.setOnClickListener(new spsc_btClick(position));
		holder.spsc_jrgwc.setOnClickListener(new spsc_btClick(position));
		
		return convertView;
	}
	
	//加载图片
	public void xUtilsImageLoader(ImageView imageView,String url){
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(imageView, url);
	}
	
	//防止多次点击  1.5秒后才可再次点击
	private class TimeThread extends Thread{
		@Override
		public void run() {
			try {
				sleep(1500);
				processFlag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//取消收藏与加入购物车按钮的点击处理
	class spsc_btClick implements View.OnClickListener{
		private int position;
		public spsc_btClick(int p) {
			position = p;
		};
		@Override
		public void onClick(View v) {
			// A click on any row within 1.5 s of the last accepted click is ignored, because all
			// listeners read the same processFlag.
			if (processFlag) {
				setProcessFlag();
				switch (v.getId()) {
				case R.id.spsc_qxsc:
					// This flips the flag. For example, clicking the cancel button on position 2
					// turns isChecked2[2] from false to true, and refresh() then sees true, resets
					// it and calls HttpGetList(2).
					if(!isChecked2.get(position)){
						isChecked2.put(position, true);
					}else if(isChecked2.get(position)){
						isChecked2.put(position, false);
					}
					break;
				case R.id.spsc_jrgwc:
					if(!isChecked3.get(position)){
						isChecked3.put(position, true);
					}else if(isChecked3.get(position)) {
						isChecked3.put(position, false);
					}
					break;
				}
				// The flag must be toggled before refresh() reads it. Because refresh() clears
				// each flag it acts on, every flag is false again before the next click.
				refresh();
				new TimeThread().start();//开启计时线程
			}
		}
		//根据选中标志执行对应操作
		public void refresh(){
			if(isChecked.get(position)){
				isChecked.put(position, false);
				Intent intent = new Intent(context, Gwc_spxq.class);
				intent.putExtra("spsc_list", list.get(position));
				context.startActivity(intent);
			}
			if(isChecked2.get(position)){
				isChecked2.put(position, false);
				HttpGetList(position);
			}
			if(isChecked3.get(position)){
				isChecked3.put(position, false);
				HttpGetJrgwc(position);
			}
		}
		
		//取消收藏
		private void HttpGetList(final int position) {
			// The dialog cannot be dismissed by the user. Both callbacks cancel it, and onSuccess
			// does so after the try block, so it also closes when parsing fails.
			loading = new Loading(context, "加载中，请稍后...");
			loading.setCancelable(false);
			loading.show();
			String url = "http://shop.example/ecmobile/?url=/user/collect/delete";

			// A missing UID or SID comes back as null, and org.json put with a null value leaves
			// that key out of the session object.
			sp = context.getSharedPreferences("FILE", Context.MODE_PRIVATE);
			Map<String, ?> spList = sp.getAll();
			JSONObject json1 = new JSONObject();
			JSONObject json2 = new JSONObject();
			try {
				json1.put("uid", spList.get("UID"));
				json1.put("sid", spList.get("SID"));
				json2.put("session",json1);
				json2.put("rec_id", list.get(position).getRec_id());

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			RequestParams params = new RequestParams(); // 参数
			List<NameValuePair> listP = new ArrayList<NameValuePair>();
			listP.add(new BasicNameValuePair("json", json2.toString())); // 添加参数json
			params.addBodyParameter(listP); // 设置参数json
			// The connection timeout is 5000 ms and responses are cached for 10000 ms.
			HttpUtils utils = new HttpUtils(5000);
			utils.configCurrentHttpCacheExpiry(10000);
			utils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.d("spsc", arg1);
							loading.cancel();
							Toast.makeText(context, "网络状态不佳。",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							String msg = info.result; // 返回下来的数据
							Log.d("spsc", msg);
							try {
								JSONObject json = new JSONObject(msg);
								JSONObject json2 = json
										.getJSONObject("status");

								String succeed = json2.getString("succeed");
								// Only a "succeed" value of exactly "1" under "status" counts as
								// success. A missing field throws JSONException and only prints
								// the stack trace.
								if (succeed.equals("1")) {
									Toast.makeText(context, "取消收藏成功。", Toast.LENGTH_SHORT)
											.show();
									// Removal uses the position captured at click time.
									// notifyDataSetChanged() then rebinds the rows, so the later
									// rows get listeners with their shifted positions.
									list.remove(position);
									notifyDataSetChanged();
								} else {
									Toast.makeText(context, "取消收藏失败。", Toast.LENGTH_SHORT)
											.show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							loading.cancel();
						}
					});
		}
		
		//加入购物车
		private void HttpGetJrgwc(int position) {
			// The body carries the session, the row's goods_id and a quantity of "1" as a string,
			// under the same "json" form field as the delete request.
			String url = "http://shop.example/ecmobile/?url=/cart/create";
			
			JSONObject json1 = new JSONObject();
			JSONObject json2 = new JSONObject();
			
			sp = context.getSharedPreferences("FILE", Context.MODE_PRIVATE);
			Map<String, ?> spList = sp.getAll();
			try {
				json1.put("sid",spList.get("SID"));
				json1.put("uid", spList.get("UID"));
				json2.put("session",json1);
				json2.put("goods_id", list.get(position).getGoods_id());
				json2.put("number", "1");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			RequestParams params = new RequestParams(); // 参数
			List<NameValuePair> listP = new ArrayList<NameValuePair>();
			listP.add(new BasicNameValuePair("json", json2.toString())); // 添加参数json
			params.addBodyParameter(listP); // 设置参数json
			HttpUtils utils = new HttpUtils(5000);
			utils.configCurrentHttpCacheExpiry(10000);
			utils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String msg = info.result; // 返回下来的数据

					try {
						JSONObject json = new JSONObject(msg);
						JSONObject json2 = json
								.getJSONObject("status");

						String succeed = json2.getString("succeed");
						// A reply other than "1" shows no message. Only a transport failure in
						// onFailure tells the user that the add failed.
						if (succeed.equals("1")) {
							Toast.makeText(context, "商品添加成功。",Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(context, "商品添加失败。",Toast.LENGTH_SHORT).show();
				}
			});
		}
		//修改标志
		private synchronized void setProcessFlag() {
			processFlag = false;
		}
	}
	
	//绑定视图
	static class Holder_spsc{
		ImageView spsc_img;
		TextView spsc_bt;
		TextView spsc_fbt;
		TextView spsc_sj;
		TextView spsc_qxsc;
		TextView spsc_jrgwc;
	}
}
