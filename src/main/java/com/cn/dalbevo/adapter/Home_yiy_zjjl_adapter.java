/*
 * Shows prize records in reverse of their stored order; each row gives the record's date, prize
 * name and a rank label taken from its prize id, and rows are reused through a holder kept in the
 * view tag.
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.bean.Home_yiy_zjjl_bean;

import java.util.ArrayList;

public class Home_yiy_zjjl_adapter extends BaseAdapter {

	private ArrayList<Home_yiy_zjjl_bean> list;
	private LayoutInflater inflater;
	
	public Home_yiy_zjjl_adapter(Context context,ArrayList<Home_yiy_zjjl_bean> list) {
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
		Holder_zjjl holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_yiy_zjjl_item, null);
			holder = new Holder_zjjl();
			holder.zjjl_sj = (TextView) convertView.findViewById(R.id.zjjl_sj);
			holder.zjjl_msg = (TextView) convertView.findViewById(R.id.zjjl_msg);
			holder.zjjl_jdj = (TextView) convertView.findViewById(R.id.zjjl_jdj);
			convertView.setTag(holder);
		} else {
			holder = (Holder_zjjl) convertView.getTag();
		}

		// Reverse index size - position - 1: with 5 records, position 0 reads index 4 and position
		// 4 reads index 0.
		holder.zjjl_sj.setText(list.get(list.size() - position -1).getFormat_date());
		holder.zjjl_msg.setText(list.get(list.size() - position -1).getPrize_name());
		// Prize ids "1" to "4" map to labels. Any other id shows no label.
		holder.zjjl_jdj.setText("");
		// The checks are independent, but because the ids are distinct strings at most one can
		// match, so their order does not change the result.
		if(list.get(list.size() - position -1).getPrize_id().equals("4")){
			holder.zjjl_jdj.setText("三等奖");
		}
		if(list.get(list.size() - position -1).getPrize_id().equals("3")){
			holder.zjjl_jdj.setText("二等奖");
		}
		if(list.get(list.size() - position -1).getPrize_id().equals("2")){
			holder.zjjl_jdj.setText("一等奖");
		}
		if(list.get(list.size() - position -1).getPrize_id().equals("1")){
			holder.zjjl_jdj.setText("特等奖");
		}
		
		return convertView;
	}

	/**
	 * Holds the three text views in the recycled row's tag, so lookups happen only on first
	 * inflation.
	 */
	private static class Holder_zjjl {
		TextView zjjl_sj, zjjl_jdj, zjjl_msg;
	}

}
