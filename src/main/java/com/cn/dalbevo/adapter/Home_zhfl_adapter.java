/*
 * Backs a grid of child categories; each cell shows a category's children name and its image,
 * loaded through xUtils BitmapUtils, and cells are reused through a holder kept in the view tag.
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
import com.cn.dalbevo.bean.Category2_bean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class Home_zhfl_adapter extends BaseAdapter {

	
	private Context context;
	private List<Category2_bean> list;
	private LayoutInflater inflater;
	
	public Home_zhfl_adapter(Context context, List<Category2_bean> list) {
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
		Holder_zhfl holder;
		// 判断是都已产生
		if (convertView == null) {
			// 加载需要的布局文件
			convertView = inflater.inflate(R.layout.home_zhfl_item, null);
			// 创建一个Holder对象并创建控件对象
			holder = new Holder_zhfl();
			holder.text = (TextView) convertView.findViewById(R.id.zhfl_grid_text);
			holder.image = (ImageView) convertView.findViewById(R.id.zhfl_grid_img);
			// 为view设置标签
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (Holder_zhfl) convertView.getTag();
		}

		holder.text.setText(list.get(position).getChildrenName());
		// Runs on every bind, recycled cells included, so each cell is given the image of its
		// current item rather than keeping the one it showed before.
		xUtilsImageLoader(holder.image, list.get(position).getImg());
		
		return convertView;
	}

	/**
	 * Holds the cell's text and image views so a reused cell skips findViewById.
	 */
	static class Holder_zhfl {
		TextView text;
		ImageView image;
	}
	
	//使用xUtils图片加载
	public void xUtilsImageLoader(ImageView img,String uri){
		// Makes a new BitmapUtils on each call; RGB_565 uses 2 bytes per pixel with no alpha, and
		// display fills the view asynchronously.
		BitmapUtils bitmapUtils=new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    	bitmapUtils.display(img,uri);
	}
}
