/*
 * Binds a list of Spcs_bean items to rows of two text views, one for each item's name and one for
 * its value, with recycled rows reusing a holder cached in the view's tag.
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.bean.Spcs_bean;

import java.util.ArrayList;

public class Spxq_cpcs_adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Spcs_bean> spcs_bean;

	public Spxq_cpcs_adapter(Context context ,ArrayList<Spcs_bean> spcs_bean){
		// Only the reference is kept, so changes the caller makes to this list show once the
		// adapter is told to redraw.
		this.spcs_bean = spcs_bean;
		inflater = LayoutInflater.from(context);		
	}
	
	@Override
	public int getCount() {
		return spcs_bean.size();
	}

	@Override
	public Object getItem(int position) {
		return spcs_bean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder_cpcs holder;
		// A row is inflated and its text views looked up only when no recycled view is passed in.
		if (view == null) {
			view = inflater.inflate(R.layout.spxq_cpcs_item, null);
			holder = new Holder_cpcs();
			holder.cpcs_name = (TextView) view.findViewById(R.id.cpcs_name);
			holder.cpcs_value = (TextView) view.findViewById(R.id.cpcs_value);
			view.setTag(holder);
		} else {
			holder = (Holder_cpcs) view.getTag();
		}
		if(spcs_bean.size()!=0){
			// The name gets ": " appended, so a name of Weight shows as "Weight: " beside its
			// value.
			holder.cpcs_name.setText(spcs_bean.get(position).getName()+": ");
			holder.cpcs_value.setText(spcs_bean.get(position).getValue());		
		}
		return view;
	}

	static class Holder_cpcs {
		TextView cpcs_name,cpcs_value;
	}

}
