/*
 * Adapter with two text rows that are replaced together through setText. The list starts empty, so
 * no rows show until setText is called.
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.dalbevo.activity.R;

import java.util.ArrayList;

/** 商品列表的品牌/价格下拉（两行） */
public class Syy_adapter_one extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> list = new ArrayList<String>();

	public Syy_adapter_one(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Clearing before adding keeps exactly two rows across repeated calls; the notify makes the
	 * bound view redraw them.
	 */
	public void setText(String a, String b) {
		list.clear();
		list.add(a);
		list.add(b);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int p) {
		return list.get(p);
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int p, View v, ViewGroup arg2) {
		if (v == null) {
			// A recycled row is reused; only a missing one is inflated.
			v = inflater.inflate(R.layout.syy_item, null);
		}
		TextView text = (TextView) v.findViewById(R.id.syy_item_text);
		text.setText(list.get(p));
		return v;
	}
}
