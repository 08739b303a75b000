/*
 * Shows a list of Gwc_ckpj_bean entries, one row each, with the author, the content and the
 * creation value cut off before its first "+".
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.bean.Gwc_ckpj_bean;

import java.util.ArrayList;

public class Gwc_ckpj_adapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList<Gwc_ckpj_bean> list;
	
	public Gwc_ckpj_adapter(Context context,ArrayList<Gwc_ckpj_bean> list){
		inflater = LayoutInflater.from(context);
		this.list=list;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder_ckpj holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gwc_ckpj_item, null);
			holder = new Holder_ckpj();
			holder.fsr = (TextView) convertView.findViewById(R.id.ckpj_fsr);
			holder.nr = (TextView) convertView.findViewById(R.id.ckpj_nr);
			holder.sj = (TextView) convertView.findViewById(R.id.ckpj_sj);
			convertView.setTag(holder);
		} else {
			holder = (Holder_ckpj) convertView.getTag();
		}
		holder.fsr.setText(list.get(position).getAuthor());
		holder.nr.setText(list.get(position).getContent());
		String str=list.get(position).getCreate();
		// The creation value must contain "+": for "X+Y" the row shows "X", but without one
		// indexOf returns -1 and substring(0, -1) throws.
		String sub=str.substring(0, str.indexOf("+"));
		holder.sj.setText(sub);
		return convertView;
	}
	
	static class Holder_ckpj {
		TextView fsr,nr,sj;
	}

}
