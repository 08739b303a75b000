/*
 * Backs a home-screen list in which each row is a category title with up to three goods: the first
 * good fills a large image and the second and third fill two smaller panels. Taps on those views
 * set per-row flags in three static maps. The click handler then reads those flags back, clears
 * them and uses them to pick which good to open. Opening a good posts its goods_id to the shop API
 * behind a loading dialog, parses picture URLs and property name/value pairs from the reply,
 * attaches them to an intent for Gwc_spxq and starts it. A shared processFlag is cleared on each
 * accepted tap and set again by a background thread after 666 ms, so repeat taps in that window
 * are dropped.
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
import com.cn.dalbevo.bean.Home_list_bean;
import com.cn.dalbevo.bean.Loading;
import com.cn.dalbevo.bean.Spcs_bean;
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

public class Home_listview_adapter extends BaseAdapter {

	/**
	 * True while a tap may be handled; every row listener of this adapter shares it, onClick sets
	 * it false and TimeThread restores it about 666 ms later.
	 */
	private boolean processFlag=true;//防止多次点击
	private Context context;
	private ArrayList<Home_list_bean> arrayList;
	private LayoutInflater inflater;
	/**
	 * Dialog for the current detail request, created in HttpGetList and cancelled in its success
	 * or failure callback.
	 */
	private Loading loading;
	/**
	 * Results of the latest detail reply: bean holds picture URLs, bean3 the parsed properties,
	 * and bean2 the property being filled; onSuccess rebuilds them on each reply.
	 */
	private Spcs_bean bean2;
	private ArrayList<String> bean;
	private ArrayList<Spcs_bean> bean3;
	/**
	 * Tap flags for the large image, left panel and right panel, keyed by row position; they are
	 * static, so building another adapter instance replaces them for every instance.
	 */
	private static Map<Integer, Boolean> isChecked;
	private static Map<Integer, Boolean> isChecked2;
	private static Map<Integer, Boolean> isChecked3;

	public Home_listview_adapter(Context context,
								 ArrayList<Home_list_bean> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
		init();
	}

	/**
	 * Puts false for each position in the list at this moment; onClick unboxes these values, so a
	 * position with no entry would fail there, and positions added to the list later get no entry
	 * until init runs again.
	 */
	public void init(){
		isChecked = new HashMap<Integer, Boolean>();
		isChecked2 = new HashMap<Integer, Boolean>();
		isChecked3 = new HashMap<Integer, Boolean>();

		for (int i = 0; i < arrayList.size(); i++) {
			isChecked.put(i, false);
			isChecked2.put(i, false);
			isChecked3.put(i, false);
		}
	}

	@Override
	public int getCount() {// 返回数据的条数
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder_home_list holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_list, null);
			holder = new Holder_home_list();
			holder.home_list_lin = (LinearLayout) convertView.findViewById(R.id.home_list_lin);
			holder.name1 = (TextView) convertView.findViewById(R.id.hl_name1);
			holder.name2 = (TextView) convertView.findViewById(R.id.hl_name2);
			holder.sj1 = (TextView) convertView.findViewById(R.id.hl_sj1);
			holder.sj2 = (TextView) convertView.findViewById(R.id.hl_sj2);
			holder.bt = (TextView) convertView.findViewById(R.id.hl_bt);
			holder.Dimage = (ImageView) convertView.findViewById(R.id.hl_dimg);
			holder.image1 = (ImageView) convertView.findViewById(R.id.hl_img1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.hl_img2);
			holder.home_lin3 = (ImageView) convertView.findViewById(R.id.home_lin3);
			holder.lin1 = (LinearLayout) convertView.findViewById(R.id.home_lin1);
			holder.lin2 = (LinearLayout) convertView.findViewById(R.id.home_lin2);
			
			convertView.setTag(holder);
			
		} else {
			holder = (Holder_home_list) convertView.getTag();
		}

		// 复用的布局可能被隐藏过，先恢复显示
		holder.home_list_lin.setVisibility(View.VISIBLE);
		holder.lin1.setVisibility(View.VISIBLE);
		holder.lin2.setVisibility(View.VISIBLE);
		holder.home_lin3.setVisibility(View.VISIBLE);

		// Layout is chosen by goods count: three or more put good 0 in the large image and goods 1
		// and 2 in the panels, ignoring any later ones; one shows only the large image; two show
		// the large image and the left panel; none hides the whole row. For example, a row with 2
		// goods shows good 0 large and good 1 on the left, and hides lin2 and home_lin3.
		if (arrayList.get(position).getBean2().size() >= 3) {
			holder.bt.setText(arrayList.get(position).getName());
			holder.name1.setText(arrayList.get(position).getBean2().get(1).getName());
			holder.name2.setText(arrayList.get(position).getBean2().get(2).getName());
			holder.sj1.setText("¥： "+ arrayList.get(position).getBean2().get(1).getShop_price());
			holder.sj2.setText("¥： "+ arrayList.get(position).getBean2().get(2).getShop_price());
			
			xUtilsImageLoader(holder.Dimage,arrayList.get(position).getBean2().get(0).getImg());
			xUtilsImageLoader(holder.image1,arrayList.get(position).getBean2().get(1).getImg());
			xUtilsImageLoader(holder.image2,arrayList.get(position).getBean2().get(2).getImg());
			
			// Each view gets a new listener bound to this position; the id of the tapped view
			// decides which good opens.
			holder.Dimage.setOnClickListener(new splb_two_btClick(position));
			holder.lin1.setOnClickListener(new splb_two_btClick(position));
			holder.lin2.setOnClickListener(new splb_two_btClick(position));
			
		} else if (arrayList.get(position).getBean2().size() == 1) {
			holder.bt.setText(arrayList.get(position).getName());
			xUtilsImageLoader(holder.Dimage,arrayList.get(position).getBean2().get(0).getImg());
			holder.Dimage.setOnClickListener(new splb_two_btClick(position));
			holder.lin1.setVisibility(View.GONE);
			holder.lin2.setVisibility(View.GONE);
			holder.home_lin3.setVisibility(View.GONE);

		} else if (arrayList.get(position).getBean2().size() == 2) {
			holder.bt.setText(arrayList.get(position).getName());
			holder.name1.setText(arrayList.get(position).getBean2().get(1).getName());
			holder.sj1.setText("¥： "+ arrayList.get(position).getBean2().get(1).getShop_price());
			xUtilsImageLoader(holder.Dimage,arrayList.get(position).getBean2().get(0).getImg());
			xUtilsImageLoader(holder.image1,arrayList.get(position).getBean2().get(1).getImg());
			
			holder.Dimage.setOnClickListener(new splb_two_btClick(position));
			holder.lin1.setOnClickListener(new splb_two_btClick(position));
			holder.lin2.setVisibility(View.GONE);
			holder.home_lin3.setVisibility(View.GONE);
		}else if (arrayList.get(position).getBean2().size() == 0){//无商品，隐藏布局
			
			holder.home_list_lin.setVisibility(View.GONE);

		}
		return convertView;
	}
	
	/**
	 * Holds the row's child views in the recycled view's tag, so reuse skips findViewById.
	 */
	static class Holder_home_list{
		LinearLayout home_list_lin,lin1,lin2;
		TextView 	 name1, name2, sj1, sj2, bt;
		ImageView 	 Dimage,image1,image2,home_lin3;
	}
	
	//使用xUtils图片加载
	public void xUtilsImageLoader(ImageView img,String uri){
		// Makes a new BitmapUtils on each call; RGB_565 stores 2 bytes per pixel with no alpha,
		// and display loads the uri into the view asynchronously.
		BitmapUtils bitmapUtils=new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    	bitmapUtils.display(img,uri);
	}



	/**
	 * Tap handler for one row position: it flips the flag for the tapped view, and refresh then
	 * consumes that flag to open the matching good.
	 */
	class splb_two_btClick implements View.OnClickListener {
	
		private int position;
	
		public splb_two_btClick(int pos){
			position = pos;
		}
	
		@Override
		public void onClick(View v) {
			// While processFlag is false, taps are ignored until TimeThread sets it back.
			if(processFlag){
				setProcessFlag();
				switch (v.getId()) {// 点击不同的控件，切换对应的选中状态
				case R.id.hl_dimg: {// 点击栏目里面的大图
					if (!isChecked.get(position)) {
						isChecked.put(position, true);
					} else {
						if (isChecked.get(position))
							isChecked.put(position, false);
					}
				}
					break;
				case R.id.home_lin1: {// 点击栏目里面的左边商品
	
					if (!isChecked2.get(position)) {
						isChecked2.put(position, true);
	
					} else {
						if (isChecked2.get(position))
							isChecked2.put(position, false);
	
					}
				}
					break;
				case R.id.home_lin2: {// 点击栏目里面的右边商品
	
					if (!isChecked3.get(position)) {
						isChecked3.put(position, true);
	
					} else {
						if (isChecked3.get(position)){
							isChecked3.put(position, false);
						}
					}
				}
					break;
	
				default:
					break;
				}
				refresh();// 打开选中商品的详情
				new TimeThread().start();
			}
			
		}
		/**
		 * Each set flag is cleared before its request, so a flag stays true only between the
		 * toggle in onClick and this call. For example, tapping home_lin1 on row 4 sets
		 * isChecked2(4) true, this method sets it back to false, and good 1 of row 4 is requested.
		 */
		public void refresh() {

			if (isChecked.get(position)) {
				isChecked.put(position, false);

				Intent intent = new Intent(context,Gwc_spxq.class);
				// The good itself goes in as "list" and its image as "jszxImg"; the picture and
				// property extras are added only after the request succeeds.
				intent.putExtra("list", arrayList.get(position).getBean2().get(0));
				intent.putExtra("jszxImg",arrayList.get(position).getBean2().get(0).getImg());
				HttpGetList(intent,arrayList.get(position).getBean2().get(0).getGoods_id());
				
			}
			if (isChecked2.get(position)) {
				isChecked2.put(position, false);
				
				Intent intent = new Intent(context,Gwc_spxq.class);
				intent.putExtra("list", arrayList.get(position).getBean2().get(1));
				intent.putExtra("jszxImg",arrayList.get(position).getBean2().get(1).getImg());
				HttpGetList(intent,arrayList.get(position).getBean2().get(1).getGoods_id());
			}
			if (isChecked3.get(position)) {
				isChecked3.put(position, false);
	
				Intent intent = new Intent(context, Gwc_spxq.class);
				intent.putExtra("list", arrayList.get(position).getBean2().get(2));
				intent.putExtra("jszxImg", arrayList.get(position).getBean2().get(2).getImg());
				HttpGetList(intent, arrayList.get(position).getBean2().get(2).getGoods_id());
			}
			
		}

		/**
		 * Posts goods_id as a form body field; the intent is started only from onSuccess, so a
		 * failed request ends with just the dialog closed and a toast.
		 */
		private void HttpGetList(final Intent intent,final String id){
			loading=new Loading(context,"加载中，请稍后...");
			loading.setCancelable(false);// 不能用“返回键”取消
			loading.show();
			String url = "http://shop.example/ecmobile/?url=/goods";
			RequestParams params = new RequestParams();
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("goods_id", id));
			params.addBodyParameter(list);
			// Sets a 5000 ms connection timeout.
			HttpUtils http = new HttpUtils(5000);
			http.configCurrentHttpCacheExpiry(1000 * 10);
			http.send(HttpRequest.HttpMethod.POST,
					url,
					params,
					new RequestCallBack<String>() {
						
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.d("gzf", arg1);
							loading.cancel();
							Toast.makeText(context, "网络状态不佳。", Toast.LENGTH_SHORT).show();
							
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String json =  arg0.result;
							bean = new ArrayList<String>();
							bean3 =  new ArrayList<Spcs_bean>();
							try {
								// Expects data.pictures as objects with a url and data.properties
								// as objects with name and value. If parsing throws, whatever was
								// collected before the error is still passed on and the detail
								// screen still opens.
								JSONObject jsonobj = new JSONObject(json);
								JSONObject obj = jsonobj.getJSONObject("data");
								JSONArray array2 = obj.getJSONArray("pictures");
					
								for(int j=0;j<array2.length();j++){
									JSONObject friend = array2.getJSONObject(j);
									bean.add(friend.getString("url"));
									
								}
								JSONArray array3 = obj.getJSONArray("properties");
								for(int i=0;i<array3.length();i++){
									bean2 = new Spcs_bean();
									JSONObject friend2 = array3.getJSONObject(i);
									bean2.setName(friend2.get("name").toString());
									bean2.setValue(friend2.get("value").toString());
									bean3.add(bean2);
				
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								
							}	
							
							
							loading.cancel();
							intent.putExtra("img",bean);
							intent.putExtra("spcs", bean3);	
							context.startActivity(intent);

				
						}
					});	
		}
		/**
		 * Runs once per accepted tap: it sleeps 666 ms off the UI thread and then reopens the tap
		 * window.
		 */
		private class TimeThread extends Thread {
	        @Override
	        public void run() {
	            try {
	                sleep(666);
	                processFlag = true;
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
		
	    /**
	     * Closes the tap window; processFlag is written here on the UI thread and by TimeThread in
	     * the background.
	     */
	    private synchronized void setProcessFlag(){
	        processFlag=false;
	    }
		
	
	}
}
