/*
 * Adapter that shows each payment option's pay_name as one text row; it keeps the list it is
 * given, so later changes to that list show after a refresh.
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.bean.Jszx_payment_list_bean;

import java.util.ArrayList;

/** 结算中心的支付方式列表 */
public class Jszx_dialog_adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Jszx_payment_list_bean> list;

	public Jszx_dialog_adapter(Context context, ArrayList<Jszx_payment_list_bean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// 订单信息获取失败时没有支付方式
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int p) {
		// Indexes the list directly, so it assumes a non-null list and p below getCount.
		return list.get(p);
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int p, View v, ViewGroup arg2) {
		if (v == null) {
			// A recycled row is reused as is; only a missing one is inflated, with no parent
			// passed.
			v = inflater.inflate(R.layout.jszx_dialog_item, null);
		}
		TextView text = (TextView) v.findViewById(R.id.jszx_dialog_item_text);
		text.setText(list.get(p).getPay_name());
		return v;
	}
}
