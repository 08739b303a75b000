/*
 * Shows a user's orders in one of four row layouts chosen by the string k ("0" to "3"), filling
 * each recycled row from the order and its first goods item and giving its buttons one shared
 * click handler. A click sets a per-row flag in one of three static maps, and refresh() then reads
 * and clears that flag to choose the action: an order POST that drops the row on success, an
 * Alipay call, a toast, or starting another activity with order data. processFlag and TimeThread
 * ignore clicks that come within 1.2 s of an accepted one. Rows are also removed by index when
 * onSetSC is called on the callback passed to Alipay.setOnDFKActivity in the constructor.
 */
package com.cn.dalbevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.cn.dalbevo.activity.Grzx_dfk_qbdd;
import com.cn.dalbevo.activity.Grzx_dpj_ljpj;
import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.alipay.Alipay;
import com.cn.dalbevo.bean.Grzx_dfk_bean;
import com.cn.dalbevo.bean.Grzx_goods_list;
import com.cn.dalbevo.bean.Loading;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Grzx_dfk_adapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared across getView calls; it holds whichever row was bound last, so each call reassigns
	 * it before use.
	 */
	private Holder_dfk_list holder;
	private ArrayList<Grzx_dfk_bean> list;
	/**
	 * Compared against "0" to "3" in getView, refresh and HttpGetList to choose the layout, the
	 * texts, the button wiring and the request URL.
	 */
	private String k;
	/**
	 * Static, so every adapter instance shares these maps, and each constructor call replaces them
	 * through init(). They are keyed by row position.
	 */
	private static Map<Integer, Boolean> isChecked;
	private static Map<Integer, Boolean> isChecked2;
	private static Map<Integer, Boolean> isChecked3;
	/**
	 * True while clicks are accepted. An accepted click sets it false, and TimeThread sets it true
	 * again after 1200 ms.
	 */
	private boolean processFlag = true;
	private Loading loading;

	public Grzx_dfk_adapter(Context con, String k,
			ArrayList<Grzx_dfk_bean> list) {
		this.context = con;
		this.list = list;
		this.k = k;
		inflater = LayoutInflater.from(con);
		init();
		// onSetSC(i) removes the row at index i and redraws, so i must be the row's current
		// position in list.
		Alipay.setOnDFKActivity(new OnDFKActivity() {
			@Override
			public void onSetSC(int i) {
				list.remove(i);
				notifyDataSetChanged();
			}
		});
	}

	public interface OnDFKActivity {
		// 支付宝支付结束监听
		public void onSetSC(int position);
	}

	/**
	 * Puts false for each index 0..size-1. refresh() unboxes map.get(position), so every clicked
	 * position needs an entry here.
	 */
	public void init() {
		isChecked = new HashMap<Integer, Boolean>();
		isChecked2 = new HashMap<Integer, Boolean>();
		isChecked3 = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isChecked.put(i, false);
			isChecked2.put(i, false);
			isChecked3.put(i, false);
		}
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
		// The row position doubles as the id.
		return p;
	}

	@Override
	public View getView(final int p, View v, ViewGroup arg2) {
		// A new row is inflated only when no recycled view is passed in, and its holder is cached
		// with setTag. Each branch looks up only the views its layout has, and the binding code
		// below uses only the views set for the same k.
		if (v == null) {
			if (k.equals("0")) {
				v = inflater.inflate(R.layout.grzx_dfk_item, null);
				holder = new Holder_dfk_list();
				holder.bt = (TextView) v.findViewById(R.id.dfk_bt);
				holder.nr = (TextView) v.findViewById(R.id.dfk_nr);
				holder.isfk = (TextView) v.findViewById(R.id.dfk_isfk);
				holder.scj = (TextView) v.findViewById(R.id.dfk_scj);
				holder.sj = (TextView) v.findViewById(R.id.dfk_sj);
				holder.sl = (TextView) v.findViewById(R.id.dfk_sl);
				holder.spsl = (TextView) v.findViewById(R.id.dfk_spsl);
				holder.xjjg = (TextView) v.findViewById(R.id.dfk_xjjg);
				holder.yf = (TextView) v.findViewById(R.id.dfk_yf);

				holder.qxdd = (TextView) v.findViewById(R.id.dfk_qxdd);
				holder.qrsh = (TextView) v.findViewById(R.id.dfk_qrsh);

				holder.img = (ImageView) v.findViewById(R.id.dfk_img);
				holder.lin = (LinearLayout) v.findViewById(R.id.dfk_lin);
				holder.zlin = (LinearLayout) v.findViewById(R.id.dfk_zlin);
				holder.Qlin = (LinearLayout) v.findViewById(R.id.dfk_Lin);
				v.setTag(holder);
			}
			if (k.equals("1")) {
				v = inflater.inflate(R.layout.grzx_dfh_item, null);
				holder = new Holder_dfk_list();
				holder.bt = (TextView) v.findViewById(R.id.dfh_bt);
				holder.nr = (TextView) v.findViewById(R.id.dfh_nr);
				holder.yh = (TextView) v.findViewById(R.id.dfh_yh);
				holder.isfk = (TextView) v.findViewById(R.id.dfh_isfk);
				holder.sj = (TextView) v.findViewById(R.id.dfh_sj);
				holder.sl = (TextView) v.findViewById(R.id.dfh_sl);
				holder.spsl = (TextView) v.findViewById(R.id.dfh_fk);
				holder.xjjg = (TextView) v.findViewById(R.id.dfh_txfh);
				holder.img = (ImageView) v.findViewById(R.id.dfh_img);
				holder.zlin = (LinearLayout) v.findViewById(R.id.dfh_zlin);
				holder.Qlin = (LinearLayout) v.findViewById(R.id.dfh_Lin);
				v.setTag(holder);
			}
			if (k.equals("2")) {
				v = inflater.inflate(R.layout.grzx_dsh_item, null);
				holder = new Holder_dfk_list();
				holder.bt = (TextView) v.findViewById(R.id.dsh_bt);
				holder.nr = (TextView) v.findViewById(R.id.dsh_nr);
				holder.isfk = (TextView) v.findViewById(R.id.dsh_sjfk);
				holder.img = (ImageView) v.findViewById(R.id.dsh_img);

				holder.qxdd = (TextView) v.findViewById(R.id.dsh_qxdd);
				holder.qrsh = (TextView) v.findViewById(R.id.dsh_qrsh);

				holder.zlin = (LinearLayout) v.findViewById(R.id.dsh_zlin);
				holder.Qlin = (LinearLayout) v.findViewById(R.id.dsh_Lin);
				v.setTag(holder);
			}
			if (k.equals("3")) {
				v = inflater.inflate(R.layout.grzx_dpj_item, null);
				holder = new Holder_dfk_list();
				holder.bt = (TextView) v.findViewById(R.id.dpj_bt);
				holder.nr = (TextView) v.findViewById(R.id.dpj_nr);
				holder.isfk = (TextView) v.findViewById(R.id.dpj_sfk);
				holder.img = (ImageView) v.findViewById(R.id.dpj_img);

				holder.qxdd = (TextView) v.findViewById(R.id.dpj_ckwl);
				holder.qrsh = (TextView) v.findViewById(R.id.dpj_ljpj);

				holder.zlin = (LinearLayout) v.findViewById(R.id.dpj_zlin);
				holder.Qlin = (LinearLayout) v.findViewById(R.id.dpj_Lin);
				v.setTag(holder);
			}

		} else {
			holder = (Holder_dfk_list) v.getTag();
		}
		// Orders with an empty goods list hide zlin and skip binding. Otherwise the first goods
		// item supplies the prices, quantity and image.
		if (list.get(p).getGoods_list().size() != 0) {
			holder.zlin.setVisibility(View.VISIBLE);
			Grzx_goods_list bean = list.get(p)
					.getGoods_list().get(0);
			holder.bt.setText(list.get(p).getSubject());
			holder.nr.setText(list.get(p).getSubject());

			if (k.equals("0")) {
				holder.isfk.setText("等待付款");
				holder.qrsh.setText("去付款");
				holder.scj.setText("市场价：￥" + bean.getFormated_shop_price());
				holder.sj.setText("  售     价： ￥" + bean.getFormated_shop_price());
				holder.xjjg.setText(bean.getFormated_shop_price());
				// With three goods items this reads "共3件商品,合计：".
				holder.spsl.setText("共" + list.get(p).getGoods_list().size()
						+ "件商品,合计：");
				holder.xjjg.setText("¥" + list.get(p).getTotal_fee());
				holder.sl.setText("X" + bean.getGoods_number());
				holder.yf.setText("(含运费¥"
						+ list.get(p).getFormated_shipping_fee() + ")");

				// Listeners are rebuilt on every bind, so a recycled row's buttons carry the
				// current position p and not the one it first showed.
				holder.qxdd.setOnClickListener(new dfk_btClick(p));
				holder.qrsh.setOnClickListener(new dfk_btClick(p));
				holder.Qlin.setOnClickListener(new dfk_btClick(p));

				xUtilsImageLoader(holder.img, bean.getImg());
			}
			if (k.equals("1")) {
				holder.isfk.setText("买家已付款");
				holder.yh.setText("运     费： ￥"
						+ list.get(p).getFormated_shipping_fee());
				holder.sj.setText("  售     价： ￥" + bean.getFormated_shop_price());
				holder.sl.setText("X" + bean.getGoods_number());
				holder.spsl.setText("实付款：¥" + list.get(p).getTotal_fee());
				holder.xjjg.setText("提醒发货");

				// For k "1" the clickable button is xjjg (dfh_txfh), and onClick routes that id to
				// isChecked.
				holder.xjjg.setOnClickListener(new dfk_btClick(p));
				holder.Qlin.setOnClickListener(new dfk_btClick(p));

				xUtilsImageLoader(holder.img, bean.getImg());
			}
			if (k.equals("2")) {
				holder.isfk.setText("实付款：¥" + list.get(p).getTotal_fee());

				holder.qxdd.setOnClickListener(new dfk_btClick(p));
				holder.qrsh.setOnClickListener(new dfk_btClick(p));
				holder.Qlin.setOnClickListener(new dfk_btClick(p));

				xUtilsImageLoader(holder.img, bean.getImg());
			}
			if (k.equals("3")) {
				holder.isfk.setText("实付款：¥" + list.get(p).getTotal_fee());

				holder.qxdd.setOnClickListener(new dfk_btClick(p));
				holder.qrsh.setOnClickListener(new dfk_btClick(p));
				holder.Qlin.setOnClickListener(new dfk_btClick(p));

				xUtilsImageLoader(holder.img, bean.getImg());
			}
		} else {
			holder.zlin.setVisibility(View.GONE);
		}
		return v;
	}

	static class Holder_dfk_list {
		TextView bt;
		TextView nr;
		TextView yh;
		TextView isfk;
		TextView scj;
		TextView sj;
		TextView sl;
		TextView spsl;
		TextView xjjg;
		TextView yf;
		TextView qxdd;
		TextView qrsh;
		ImageView img;
		LinearLayout lin;
		LinearLayout zlin;
		LinearLayout Qlin;
	}

	/**
	 * Builds a new BitmapUtils on each call. RGB_565 stores two bytes per pixel and has no alpha.
	 */
	public void xUtilsImageLoader(ImageView img, String imgpath) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(img, imgpath);
	}

	/**
	 * Synchronized so concurrent callers change processFlag under the adapter's lock.
	 */
	private synchronized void setProcessFlag() {
		processFlag = false;
	}

	/**
	 * Keeps the row position captured at bind time. Every row button of every layout shares this
	 * handler.
	 */
	class dfk_btClick implements View.OnClickListener {
		private int position;

		public dfk_btClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Clicks that arrive while processFlag is false are dropped, which blocks repeat taps
			// during the 1.2 s window.
			if (processFlag) {
				setProcessFlag();
				// The qxdd-style ids and dfh_txfh map to isChecked, the qrsh/ljpj ids map to
				// isChecked2, and the *_Lin ids map to isChecked3. refresh() clears any flag it
				// finds true, so a flag is false before each click and the toggle always sets it
				// true. For example, tapping dfk_qrsh on row 2 sets isChecked2[2] to true, and
				// refresh() then pays for order 2 and resets it.
				switch (v.getId()) {
				case R.id.dfk_qxdd:
					if (!isChecked.get(position)) {
						isChecked.put(position, true);
					} else {
						if (isChecked.get(position)) {
							isChecked.put(position, false);
						}
					}
					break;
				case R.id.dfk_qrsh:
					if (!isChecked2.get(position)) {
						isChecked2.put(position, true);
					} else {
						if (isChecked2.get(position)) {
							isChecked2.put(position, false);
						}
					}
					break;
				case R.id.dfk_Lin:
					if (!isChecked3.get(position)) {
						isChecked3.put(position, true);
					} else {
						if (isChecked3.get(position)) {
							isChecked3.put(position, false);
						}
					}
					break;
				case R.id.dfh_txfh:
					if (!isChecked.get(position)) {
						isChecked.put(position, true);
					} else {
						if (isChecked.get(position)) {
							isChecked.put(position, false);
						}
					}
					break;
				case R.id.dfh_Lin:
					if (!isChecked3.get(position)) {
						isChecked3.put(position, true);
					} else {
						if (isChecked3.get(position)) {
							isChecked3.put(position, false);
						}
					}
					break;
				case R.id.dsh_qxdd:
					if (!isChecked.get(position)) {
						isChecked.put(position, true);
					} else {
						if (isChecked.get(position)) {
							isChecked.put(position, false);
						}
					}
					break;
				case R.id.dsh_qrsh:
					if (!isChecked2.get(position)) {
						isChecked2.put(position, true);
					} else {
						if (isChecked2.get(position)) {
							isChecked2.put(position, false);
						}
					}
					break;
				case R.id.dsh_Lin:
					if (!isChecked3.get(position)) {
						isChecked3.put(position, true);
					} else {
						if (isChecked3.get(position)) {
							isChecked3.put(position, false);
						}
					}
					break;
				case R.id.dpj_ckwl:
					if (!isChecked.get(position)) {
						isChecked.put(position, true);
					} else {
						if (isChecked.get(position)) {
							isChecked.put(position, false);
						}
					}
					break;
				case R.id.dpj_ljpj:
					if (!isChecked2.get(position)) {
						isChecked2.put(position, true);
					} else {
						if (isChecked2.get(position)) {
							isChecked2.put(position, false);
						}
					}
					break;
				case R.id.dpj_Lin:
					if (!isChecked3.get(position)) {
						isChecked3.put(position, true);
					} else {
						if (isChecked3.get(position)) {
							isChecked3.put(position, false);
						}
					}
					break;
				}
				// refresh() must run after the toggle so it sees the flag just set. The timer then
				// reopens the gate.
				refresh();
				new TimeThread().start();
			}

		}

		/**
		 * Checks the three maps in turn, clearing each flag before acting. Because one click sets
		 * one flag, one action runs per click.
		 */
		public void refresh() {
			if (isChecked.get(position)) {
				isChecked.put(position, false);
				// isChecked leads to cancelling the order for k "0", and to a toast for k "1", "2"
				// and "3".
				if (k.equals("0")) {
					HttpGetList(position);
				}
				if (k.equals("1")) {// 待发货
					Toast.makeText(context, "提醒成功。", Toast.LENGTH_SHORT).show();
				}
				if (k.equals("2")) {// 待收货
					Toast.makeText(context, "该功能尚未开放。", Toast.LENGTH_SHORT).show();
				}
				if (k.equals("3")) {
					Toast.makeText(context, "该功能尚未开放。", Toast.LENGTH_SHORT).show();
				}
			}
			if (isChecked2.get(position)) {
				isChecked2.put(position, false);
				if (k.equals("0")) {
					// Passes the subject twice, the total fee, the context, 0, the row position
					// and the order number. The position is what comes back through onSetSC to
					// remove the row.
					Alipay.alipay(list.get(position).getSubject(), list.get(
							position).getSubject(), list.get(position)
							.getTotal_fee(), context, 0, position,list.get(position).getOrder_sn());
				}
				// For k "2", isChecked2 confirms receipt through the same POST helper used for
				// cancelling.
				if (k.equals("2")) {// 待收货
					HttpGetList(position);
				}
				if (k.equals("3")) {
					// Collects every goods id in list order for the review screen, and takes only
					// the first item's image.
					ArrayList<String> list_goods_id = new ArrayList<String>();
					for (int j = 0; j < list.get(position).getGoods_list()
							.size(); j++) {
						list_goods_id.add(j, list.get(position).getGoods_list()
								.get(j).getGoods_id());
					}

					Intent intent1 = new Intent(context,
							Grzx_dpj_ljpj.class);
					intent1.putExtra("fslist", list_goods_id);
					intent1.putExtra("fsbt", list.get(position).getSubject());
					intent1.putExtra("fsimg", list.get(position).getGoods_list().get(0)
							.getImg());
					context.startActivity(intent1);
				}
			}
			if (isChecked3.get(position)) {
				isChecked3.put(position, false);
				// Any row's *_Lin tap opens the detail activity with the whole order bean and k.
				// That putExtra overload needs the bean to be Serializable or Parcelable.
				Intent intent2 = new Intent(context,
						Grzx_dfk_qbdd.class);
				intent2.putExtra("fslist", list.get(position));
				intent2.putExtra("k", k);
				context.startActivity(intent2);
			}
		}
	}

	/**
	 * Shows a non-cancelable Loading dialog, then posts the order id and session to the cancel or
	 * confirm-receipt endpoint. post is the row index, which is captured when the request starts.
	 */
	private void HttpGetList(final int post) {
		loading = new Loading(context, "加载中，请稍后...");
		loading.setCancelable(false);
		loading.show();

		// The URL stays empty unless k is "0" or "2", and those are the only values that call this
		// method.
		String URL = "";
		SharedPreferences myPreferences = context.getSharedPreferences("FILE",
				Context.MODE_PRIVATE);
		Map<String, ?> map = myPreferences.getAll();
		JSONObject jsonSession = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try {
			if (k.equals("0")) {// 待付款
				URL = "http://shop.example/ecmobile/?url=/order/cancel";
			}
			if (k.equals("2")) {// 待收货
				URL = "http://shop.example/ecmobile/?url=/order/affirmReceived";
			}

			// uid and sid come from the "UID" and "SID" entries of the private "FILE" preferences.
			// A missing key yields null.
			jsonSession.put("uid", map.get("UID"));
			jsonSession.put("sid", map.get("SID"));
			jsonParam.put("session", jsonSession);
			jsonParam.put("order_id", list.get(post).getOrder_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The whole JSON payload is sent as a single form field named "json".
		nvps.add(new BasicNameValuePair("json", jsonParam.toString()));
		params.addBodyParameter(nvps);
		// The 5000 is passed to HttpUtils' constructor, and responses are cached for 10000 ms.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configCurrentHttpCacheExpiry(10000L);
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("dfk_adapter", arg1);
						loading.cancel();
						Toast.makeText(context, "网络状态不佳。", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String str = response.result;
						Log.d("dfk_adapter", str);
						try {
							JSONObject json = new JSONObject(str);
							JSONObject json_status = json
									.getJSONObject("status");
							// Only status.succeed equal to "1" counts as success. Any other value
							// shows the server's error_desc.
							if (json_status.getString("succeed").equals("1")) {

								if (k.equals("0")) {
									Toast.makeText(context, "取消订单成功。", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(context, "确认收货成功。", Toast.LENGTH_SHORT)
											.show();
								}
								// Removes the row by the index captured when the request was sent,
								// then redraws.
								list.remove(post);
								notifyDataSetChanged();
							} else {
								Toast.makeText(context,
										json_status.getString("error_desc"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sits outside the try, so the dialog closes even when the response fails
						// to parse. onFailure closes it on its own path.
						loading.cancel();
					}
				});
	}

	private class TimeThread extends Thread {
		@Override
		public void run() {
			try {
				// After 1200 ms of sleep, clicks are accepted again.
				sleep(1200);
				processFlag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
