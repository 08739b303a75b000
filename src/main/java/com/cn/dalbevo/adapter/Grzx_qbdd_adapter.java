/*
 * Binds the goods list of a Grzx_dfk_bean to list rows, inflating grzx_qbdd_item once per view and
 * caching its widgets in a Holder_qbdd_list. getView fills each row with the item's name (shown in
 * both text fields), quantity and formatted price, and loads the image through xUtils BitmapUtils.
 * A LinearLayout in the row is shown only when orderType is "2". Tapping the qrsh view toggles
 * that row's entry in the shared isChecked map, and the listener's refresh then immediately clears
 * it and shows a toast, so init must have filled the map before any tap.
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.bean.Grzx_dfk_bean;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

public class Grzx_qbdd_adapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance shares one map, and each new adapter's init replaces it;
	 * keys are row positions.
	 */
	private static Map<Integer, Boolean> isChecked;// 用于点击状态的保存
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Order data whose goods list gives both the row count and every row's contents.
	 */
	private Grzx_dfk_bean list;
	/**
	 * Compared with "2" on every bind, so it must not be null.
	 */
	private String orderType;

	public Grzx_qbdd_adapter(Context context, Grzx_dfk_bean list, String orderType) {
		super();
		this.context = context;
		this.list = list;
		this.orderType = orderType;
		inflater = LayoutInflater.from(context);
		init();
	}

	// 初始化isChecked
	public void init() {
		// Fills a fresh map with one false entry per goods row; for a 3-item list the keys are 0,
		// 1 and 2, matching the positions the click listeners capture.
		isChecked = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.getGoods_list().size(); i++)// 点击状态初始化
			isChecked.put(i, false);

	}

	@Override
	public int getCount() {
		return list.getGoods_list().size();
	}

	@Override
	public Object getItem(int position) {
		return list.getGoods_list().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder_qbdd_list holder = null;
		// Recycled rows reuse the holder stored as the view tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grzx_qbdd_item, null);
			holder = new Holder_qbdd_list();
			holder.bt = (TextView) convertView.findViewById(R.id.qbdd_bt);
			holder.nr = (TextView) convertView.findViewById(R.id.qbdd_nr);
			holder.sj = (TextView) convertView.findViewById(R.id.qbdd_sj);
			holder.sl = (TextView) convertView.findViewById(R.id.qbdd_sl);
			holder.qrsh = (TextView) convertView.findViewById(R.id.qbdd_qrsh);
			holder.img = (ImageView) convertView.findViewById(R.id.qbdd_img);
			holder.lin = (LinearLayout) convertView.findViewById(R.id.qbdd_lin);
			convertView.setTag(holder);
		} else {
			holder = (Holder_qbdd_list) convertView.getTag();
		}
		// Visibility is set on every bind, not only on inflation, because a recycled view still
		// carries the last row's state.
		if (orderType.equals("2")) {
			holder.lin.setVisibility(View.VISIBLE);
		} else {
			holder.lin.setVisibility(View.GONE);
		}
		holder.bt.setText(list.getGoods_list().get(position).getName());
		holder.nr.setText(list.getGoods_list().get(position).getName());
		// Quantity is shown with an "X" prefix, e.g. 2 becomes "X2".
		holder.sl.setText("X" + list.getGoods_list().get(position).getGoods_number());
		holder.sj.setText("售     价： ￥" + list.getGoods_list().get(position).getFormated_shop_price());

		// A new listener bound to this position replaces the one left by the row this view showed
		// before.
		holder.qrsh.setOnClickListener(new spsc_btClick(position));
		xUtilsImageLoader(holder.img, list.getGoods_list().get(position).getImg());
		return convertView;
	}

	public void xUtilsImageLoader(ImageView img, String uri) {
		// A new BitmapUtils is built per call; RGB_565 stores 2 bytes per pixel instead of the 4
		// of ARGB_8888.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		// 加载网络图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(img, uri);
	}

	static class Holder_qbdd_list {
		TextView bt, nr, sj, sl, qrsh;
		ImageView img;
		LinearLayout lin;
	}

	class spsc_btClick implements View.OnClickListener {
		/**
		 * Row index captured at bind time and used as the key into isChecked.
		 */
		private int position;

		public spsc_btClick(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.qbdd_qrsh:
				// Flips the flag: false becomes true and true becomes false.
				if (!isChecked.get(position)) {
					isChecked.put(position, true);
				} else if (isChecked.get(position)) {
					isChecked.put(position, false);
				}
				break;

			default:
				break;
			}
			this.refresh();
		}

		public void refresh() {
			// Since refresh runs right after the toggle and resets a true flag to false, a click
			// on a row whose flag starts false ends false again with one toast.
			if (isChecked.get(position)) {
				isChecked.put(position, false);
				Toast.makeText(context, "提醒成功。", Toast.LENGTH_SHORT).show();
			}
			
		}

	}
}
