/*
 * Fills a grid or list with one tile per Category_bean, showing its name and a remotely loaded
 * image, plus two fixed tiles at the end that use bundled text and drawables.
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
import com.cn.dalbevo.bean.Category_bean;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class Home_adapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList<Category_bean> list;
	private Context context;

	public Home_adapter(Context context,ArrayList<Category_bean> list) {
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Two more items than categories, e.g. 6 categories give 8 items: positions 0–5 are
		// categories, 6 and 7 are the fixed tiles.
		return list.size()+2;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a bean, since the last two items have no bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder_home holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_item, null);
			holder = new Holder_home();
			holder.text = (TextView) convertView.findViewById(R.id.home_text);
			holder.image = (ImageView) convertView.findViewById(R.id.home_im);
			convertView.setTag(holder);
		} else {
			holder = (Holder_home) convertView.getTag();
		}
		// These three branches cover every index: below size reads the list, size is the first
		// fixed tile, and anything above it is the second.
		if(position < list.size()){
			holder.text.setText(list.get(position).gethName());
			xUtilsImageLoader(holder.image, list.get(position).getImg());
		}else if(position == list.size()){
			holder.text.setText("农博回顾");
			holder.image.setImageResource(R.drawable.ybh_zsnb);
		}else if(position>list.size()){
			holder.text.setText("综合分类");
			holder.image.setImageResource(R.drawable.ybh_zhfl);
		}
		return convertView;
	}
	
	/**
	 * Creates a new BitmapUtils on each call, decodes with RGB_565 and displays the URL in the
	 * given view.
	 */
	public void xUtilsImageLoader(ImageView img, String img_url){
		BitmapUtils bitmapUtils=new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		//加載圖片
		bitmapUtils.display(img, img_url);
	}
	
	static class Holder_home {
		TextView text;
		ImageView image;
	}

}
