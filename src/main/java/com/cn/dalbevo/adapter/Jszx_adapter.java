/*
 * Shows the goods on a checkout list: each row gives a Shopping_bean's name, unit price, quantity,
 * subtotal and image, and rows are reused through a holder kept in the view tag.
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.bean.Shopping_bean;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class Jszx_adapter extends BaseAdapter {

	
	private Context context;
	private ArrayList<Shopping_bean> list;
	private LayoutInflater inflater;
	
	public Jszx_adapter(Context context, ArrayList<Shopping_bean> list) {
		
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder_jszx_list holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gwc_jszx_item, null);
			holder = new Holder_jszx_list();
			holder.jszx_list_bt = (TextView) convertView.findViewById(R.id.jszx_list_bt);
			holder.jszx_list_nr = (TextView) convertView.findViewById(R.id.jszx_list_nr);
			holder.jszx_list_sj = (TextView) convertView.findViewById(R.id.jszx_list_sj);
			holder.jszx_list_sl = (TextView) convertView.findViewById(R.id.jszx_list_sl);
			holder.jszx_list_xj = (TextView) convertView.findViewById(R.id.jszx_list_xj);
			holder.jszx_list_img = (ImageView) convertView.findViewById(R.id.jszx_list_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder_jszx_list) convertView.getTag();
		}

		// The goods name fills both the title field and the content field.
		holder.jszx_list_bt.setText(list.get(position).getGoods_name());
		holder.jszx_list_nr.setText(list.get(position).getGoods_name());
		holder.jszx_list_sj.setText("\u00A5"+ list.get(position).getGoods_price());
		holder.jszx_list_sl.setText("X"+list.get(position).getGoods_number());
		holder.jszx_list_xj.setText("\u00A5"+list.get(position).getSubtotal());

		// The image is requested on every bind, so a recycled row is given its current item's
		// picture.
		xUtilsImageLoader(holder.jszx_list_img, list.get(position).getImg());
		
		return convertView;
	}

	/**
	 * Holds the row's five text views and its image in the view tag, so reuse skips findViewById.
	 */
	static class Holder_jszx_list {
		TextView jszx_list_bt, jszx_list_nr, jszx_list_sj, jszx_list_sl,jszx_list_xj;
		ImageView jszx_list_img;
	}
	
	//使用xUtils图片加载
	public void xUtilsImageLoader(ImageView img,String uri){
		// Makes a new BitmapUtils on each call; RGB_565 stores 2 bytes per pixel with no alpha,
		// and display loads the uri into the view asynchronously.
		BitmapUtils bitmapUtils=new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    	bitmapUtils.display(img,uri);
	}
}
