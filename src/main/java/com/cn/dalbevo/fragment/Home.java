/*
 * Builds the shop home screen and its network-driven content. Creating the view starts three GET
 * requests: top-level categories, home card sections and a headline list. The category and card
 * bodies are posted as raw strings to the shared handler under what codes 0 and 1, which parse
 * them into list and list3 and attach the grid and list adapters. The headline body is parsed with
 * Gson into home_rd, which starts a six-second timer posting what code 3 to rotate the headline. A
 * scanned QR code with a short goods id triggers a POST that opens the goods detail screen; the
 * class also drives a draggable floating button and the search box's placeholder text.
 */
package com.cn.dalbevo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cn.dalbevo.activity.EWMlnq;
import com.cn.dalbevo.activity.Gwc_spxq;
import com.cn.dalbevo.activity.Gwc_spxq.onSpxq_lbActivity;
import com.cn.dalbevo.activity.Home_ssjm;
import com.cn.dalbevo.activity.Home_yiy;
import com.cn.dalbevo.activity.Home_zhfl;
import com.cn.dalbevo.activity.R;
import com.cn.dalbevo.activity.SMewm;
import com.cn.dalbevo.activity.Share;
import com.cn.dalbevo.activity.Splb;
import com.cn.dalbevo.activity.Zsnb_one;
import com.cn.dalbevo.adapter.Home_adapter;
import com.cn.dalbevo.adapter.Home_listview_adapter;
import com.cn.dalbevo.bean.Category2_bean;
import com.cn.dalbevo.bean.Category_bean;
import com.cn.dalbevo.bean.Home_RD;
import com.cn.dalbevo.bean.Home_list_bean;
import com.cn.dalbevo.bean.Loading;
import com.cn.dalbevo.bean.Spcs_bean;
import com.cn.dalbevo.bean.Splb_bean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.update.PgyUpdateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements OnClickListener, OnTouchListener,
		OnFocusChangeListener {
	private View mView;
	private TextView home_Trd;
	private EditText sy_ss;
	/**
	 * Top-level categories, appended by handler case 0. The grid click listener reads entries by
	 * position and passes the whole list to the combined-category screen.
	 */
	private ArrayList<Category_bean> list;
	private GridView gridView;
	private SharedPreferences sp;
	/**
	 * Snapshot of every entry in the "FILE" preferences, re-read on each tap of the floating
	 * button to check for the "INFO" login key.
	 */
	private Map<String, ?> map;
	private static final int SCANNING_REQUEST_CODE = 1;
	/**
	 * The fields from here to FSbean2 are working objects for the scanned-goods POST response;
	 * each success builds them anew before they are put into the detail-screen intent.
	 */
	private ArrayList<String> FSbean;
	private ArrayList<Spcs_bean> FSbean3;
	private Splb_bean FSlist;
	private Spcs_bean FSbean2;
	private Loading loading;
	private RelativeLayout.LayoutParams params;
	/**
	 * Raw screen coordinates of the finger, updated on every event the floating button receives.
	 */
	private int x = 0;
	private int y = 0;
	// 运行时触摸位置与控件边界的距离
	private int[] temp = { 0, 0 };
	/**
	 * Candidate bounds of the floating button, computed on each ACTION_MOVE and clamped to the
	 * drag limits before layout is called.
	 */
	private int left, top, right, bottom;
	private int downLeft = 0;// 最后一次按下时控件左边缘距离屏幕左边缘的X坐标距离
	private int downTop = 0;// 最后一次按下时控件上边缘距离屏幕上边缘的Y坐标距离
	private int lastLeft = 0;// 最后一次控件左边缘距离屏幕左边缘的X坐标距离
	private int lastTop = 0;// 最后一次控件上边缘距离屏幕上边缘的Y坐标距离
	/**
	 * Drag limits, set in onCreateView after initView; the touch listener only reads them when a
	 * touch happens, so they are filled by then.
	 */
	private int screenHeight, screenWidth;
	private ScrollView fl_scro;
	private ListView listView;
	/**
	 * Card sections appended by handler case 1 and shown through Home_listview_adapter.
	 */
	private ArrayList<Home_list_bean> list3;
	/**
	 * Image URL list read from the host activity's intent under "img"; returned by the onSetImg
	 * callback registered in onCreateView, and null when the intent has no such extra.
	 */
	private ArrayList<String> img;
	/**
	 * Headline response, replaced by Gson in HttpGetRD and read on every what-3 message.
	 */
	private Home_RD home_rd;
	/**
	 * Index of the next headline to show; wraps to 0 after the last item.
	 */
	private int RD = 0;
	private Timer rdTimer;// 头条轮播定时器

	/**
	 * Registers the image callback, inflates the layout, creates the empty lists, wires the views,
	 * starts the card and headline requests, then reads the screen size for the drag limits.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		img = getActivity().getIntent().getStringArrayListExtra("img");

		// The callback returns whatever img holds at the moment it is called, not a value captured
		// here.
		SlideShowView
				.setonSpxq_lbActivity(new onSpxq_lbActivity() {

					@Override
					public ArrayList<String> onSetImg() {
						return Home.this.img;
					}
				});

		mView = inflater.inflate(R.layout.mall, container, false);
		// The lists must exist before initView, because initView starts the category request whose
		// handler case appends to list.
		list = new ArrayList<Category_bean>();
		list3 = new ArrayList<Home_list_bean>();
		home_rd = new Home_RD();
		initView();
		HttpGetList();
		HttpGetRD();
		// Example: a display 1920 pixels high gives screenHeight 1764, the lowest bottom edge the
		// floating button may reach.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;// 屏幕宽
		screenHeight = dm.heightPixels - 156;// 屏幕高
		// Pgyer crash reporting and update checks are registered against the host activity each
		// time the view is created.
		PgyCrashManager.register(getActivity());
		PgyUpdateManager.register(getActivity());
		return mView;
	}

	/**
	 * Fetches top-level categories with a 5-second timeout and 10-second cache expiry. A
	 * successful body goes to handler case 0 for parsing; a failure only shows a toast and logs.
	 */
	private void HttpGetAN() {
		String path = "http://shop.example/ecmobile/?url=/category";
		HttpUtils utils = new HttpUtils(5000);
		utils.configCurrentHttpCacheExpiry(10000);
		utils.send(HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getActivity(), "网络状态不佳。",
						Toast.LENGTH_SHORT).show();
				Log.d("gzf", arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Message msg = handler.obtainMessage();
				msg.obj = arg0.result;
				msg.what = 0;
				handler.sendMessage(msg);
			}

		});
	}

	/**
	 * Shows a non-cancellable loading dialog, then after 120 ms sends the card-list request from a
	 * Timer thread. The body goes to handler case 1, which closes the dialog; a failure closes it
	 * here.
	 */
	private void HttpGetList() {
		loading = new Loading(getActivity(),"加载中，请稍后...");
		loading.setCancelable(false);
		loading.show();
		Timer timer=new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				String url = "http://shop.example/ecmobile/?url=/home/category";
				HttpUtils utils = new HttpUtils(5000);
				utils.configCurrentHttpCacheExpiry(10000);
				utils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("gzf", arg1);
						loading.cancel();
						Toast.makeText(getActivity(), "网络状态不佳。",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Message msg = handler.obtainMessage();
						msg.obj = arg0.result;
						msg.what = 1;
						handler.sendMessage(msg);
					}
				});
			}
		}, 120);
	}

	/**
	 * Unlike the other requests, this one parses its body directly in the callback rather than
	 * through the handler, then starts the rotation timer.
	 */
	private void HttpGetRD() {
		String path = "http://shop.example/ecmobile/?url=/article/list";
		HttpUtils utils = new HttpUtils(5000);
		utils.configCurrentHttpCacheExpiry(10000);
		utils.send(HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getActivity(), "网络状态不佳。",
						Toast.LENGTH_SHORT).show();
				Log.d("gzf", arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String rdbean = arg0.result;
				// 解析json
				Gson gson = new Gson();
				// Gson throws on malformed JSON, in which case startCount is not reached and no
				// headline rotation starts.
				home_rd = gson.fromJson(rdbean, Home_RD.class);
				startCount();

			}
		});
	}

	/**
	 * Looks up the views, starts the category request and attaches the grid, search, drag, focus
	 * and click listeners.
	 */
	@SuppressWarnings({ "static-access", "deprecation" })
	private void initView() {
		ImageView zy_fx = (ImageView) mView.findViewById(R.id.zy_fx);
		ImageView mall_Drag = (ImageView) mView.findViewById(R.id.mall_Drag);
		ImageView mall_sys = (ImageView) mView.findViewById(R.id.mall_sys);
		home_Trd = (TextView) mView.findViewById(R.id.home_Trd);
		sy_ss = (EditText) mView.findViewById(R.id.sy_ss);
		fl_scro = (ScrollView) mView.findViewById(R.id.fl_scro);
		gridView = (GridView) mView.findViewById(R.id.fl_lin);
		listView = (ListView) mView.findViewById(R.id.home_list);
		// 一级分类
		HttpGetAN();
		// A transparent selector removes the grid's pressed highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 5 open the product list for list.get(position) only when that
				// many categories exist; 6 and 7 fall back to fixed screens when the list is
				// shorter; 8 and 9 always open fixed screens. Example: with 7 categories, tapping
				// position 7 finds 7 < 8 and opens Home_zhfl with the whole list.
				switch (position) {
				case 0:
					// The test is the same as position < list.size(), so list.get cannot go out of
					// range.
					if (list.size() >= position + 1) {
						Intent intent = new Intent(getActivity(), Splb.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("category_bean", list.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case 1:
					if (list.size() >= position + 1) {
						Intent intent = new Intent(getActivity(), Splb.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("category_bean", list.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case 2:
					if (list.size() >= position + 1) {
						Intent intent = new Intent(getActivity(), Splb.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("category_bean", list.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case 3:
					if (list.size() >= position + 1) {
						Intent intent = new Intent(getActivity(), Splb.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("category_bean", list.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case 4:
					if (list.size() >= position + 1) {
						Intent intent = new Intent(getActivity(), Splb.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("category_bean", list.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case 5:
					if (list.size() >= position + 1) {
						Intent intent = new Intent(getActivity(), Splb.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("category_bean", list.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case 6:
					if (list.size() >= position + 1) {
						Intent intent = new Intent(getActivity(), Splb.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("category_bean", list.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								Zsnb_one.class);
						startActivity(intent);
					}
					break;
				case 7:
					if (list.size() >= position + 1) {
						Intent intent = new Intent(getActivity(), Splb.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("category_bean", list.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								Home_zhfl.class);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("category_bean",  list);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case 8:
					Intent intent = new Intent(getActivity(), Zsnb_one.class);
					startActivity(intent);
					break;
				case 9:
					Intent intent2 = new Intent(getActivity(),
							Home_zhfl.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("category_bean",  list);
					intent2.putExtras(bundle);
					startActivity(intent2);
					break;
				}
			}
		});
		// 搜索
		sy_ss.setText("请输入感兴趣的商品");
		sy_ss.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean b = false;
				if (!sy_ss.getText().toString().trim().equals("")) {
					// The method returns true only when a search screen is started. Blank input
					// shows a toast and returns false.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						// The keyboard is hidden before the search screen starts; the token comes
						// from whichever view currently has focus.
						InputMethodManager imm = (InputMethodManager) sy_ss
								.getContext().getSystemService(
										getActivity().INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						Intent intent = new Intent();
						// The search term is passed trimmed under the "edit" extra.
						intent.putExtra("edit", sy_ss.getText().toString()
								.trim());
						intent.setClass(getActivity(), Home_ssjm.class);
						startActivity(intent);
						b = true;
					}
				} else {
					Toast.makeText(getActivity(), "请输入搜索内容。",
							Toast.LENGTH_SHORT).show();
				}
				return b;
			}
		});
		// 悬浮框触摸事件
		mall_Drag.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();
				x = (int) event.getRawX();
				y = (int) event.getRawY();
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN: // 按下事件，记录按下时手指在控件中的坐标
					// temp holds the finger's offset from the button's top-left corner. Example: a
					// press at raw (300, 500), local x 20, with the button's top at 480 gives temp
					// {20, 20}, downLeft 280, downTop 480.
					temp[0] = (int) event.getX();
					temp[1] = y - v.getTop(); // 注意，这里不能使用temp[0]=x-v.getLeft
												// 这种方法，否则当触摸点移出控件时，temp[0]的值就会变成负值

					downLeft = x - temp[0];
					downTop = y - temp[1];

					// Setting last to the same values as down means a press with no move compares
					// equal on ACTION_UP and counts as a tap.
					lastLeft = x - temp[0];
					lastTop = y - temp[1];
					break;
				case MotionEvent.ACTION_MOVE: // 移动事件
					// The new bounds keep the same finger offset, so the button moves with the
					// finger.
					left = x - temp[0];
					top = y - temp[1];
					right = x + v.getWidth() - temp[0];
					bottom = y - temp[1] + v.getHeight();

					// Each edge is clamped and the opposite edge is shifted to keep the size.
					// Example: screenWidth 1080, width 100 and a computed right of 1120 give right
					// 1080, left 980.
					if (left < 10) {
						left = 10;
						right = left + v.getWidth();
					}
					if (right > screenWidth) {
						right = screenWidth;
						left = right - v.getWidth();
					}
					if (top < 110) { // 留出恰当的控件空间
						top = 110;
						bottom = top + v.getHeight();
					}
					if (bottom > screenHeight) {
						bottom = screenHeight;
						top = bottom - v.getHeight();
					}

					// These use the unclamped position, so a drag held against an edge still
					// counts as movement and is not treated as a tap.
					lastLeft = x - temp[0];
					lastTop = y - temp[1];

					// layout moves the view directly for this frame without changing its layout
					// params.
					v.layout(left, top, right, bottom); // 确定最新位置

					break;
				case MotionEvent.ACTION_UP: // 放开操作，未移动时视为点击

					// A tap opens Home_yiy only when the "INFO" preference entry exists; otherwise
					// a login toast is shown.
					if (lastLeft == downLeft && lastTop == downTop) {
						sp = getActivity().getSharedPreferences("FILE",
								Context.MODE_PRIVATE);
						map = sp.getAll();
						if (map.get("INFO") != null) {
							startActivity(new Intent(getActivity(),
									Home_yiy.class));
						} else {
							Toast.makeText(getActivity(), "请先登录。",
									Toast.LENGTH_SHORT).show();
						}
					}
					// The release position is written as margins into the view's existing params
					// object; the right and bottom margins are derived from the scroll view's
					// size, not the button's.
					params = (RelativeLayout.LayoutParams) v.getLayoutParams();
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					temp[0] = (int) event.getX();
					temp[1] = y - v.getTop();
					params.setMargins(x - temp[0], y - temp[1], x
							+ fl_scro.getWidth() - temp[0], y - temp[1]
							+ fl_scro.getHeight());
					break;
				}
				// Returning true consumes every event, so the button never receives a standard
				// click; taps are detected by the equality check on ACTION_UP.
				return true;
			}
		});
		// 焦点
		fl_scro.setOnTouchListener(this);
		sy_ss.setOnTouchListener(this);
		sy_ss.setOnFocusChangeListener(this);
		zy_fx.setOnClickListener(this);
		mall_sys.setOnClickListener(this);
	}

	/**
	 * The scan button opens SMewm for a result; the share button opens Share.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_sys:
			Intent intent = new Intent();
			intent.setClass(getActivity(), SMewm.class);
			// The scan result comes back to onActivityResult under SCANNING_REQUEST_CODE.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNING_REQUEST_CODE);
			break;
		case R.id.zy_fx:
			startActivity(new Intent(getActivity(), Share.class));
			break;
		}
	}

	/**
	 * Only scan results with RESULT_OK are handled; other request codes and cancelled scans do
	 * nothing beyond the superclass call.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 扫描结果
				String temp = bundle.getString("result");
				// The id is everything after "php?id=", and 7 is that marker's length. For
				// example, "…goods.php?id=123" gives "123". Without the marker there is no id.
				String goods_id = temp.contains("php?id=") ? temp.substring(
						temp.indexOf("php?id=") + 7, temp.length()) : "";
				// Ids of 3 or 4 characters are fetched as goods; anything else, including the
				// empty id from text without the marker, opens the raw scan text in EWMlnq under
				// "JSurl". Example: "123" has length 3 and is fetched; "" goes to EWMlnq.
				if (goods_id.length() < 5 && goods_id.length() > 2) {
					HttpGetList(goods_id);
				} else {
					Intent intent = new Intent(getActivity(), EWMlnq.class);
					intent.putExtra("JSurl", temp);
					getActivity().startActivity(intent);
				}
			}
			break;
		}
	};

	/**
	 * POSTs the goods id as a body parameter. When status.succeed is "1", it gathers picture URLs,
	 * name-value properties and price fields and opens Gwc_spxq; otherwise it shows the server's
	 * error_desc. JSON errors are only printed.
	 */
	private void HttpGetList(String goods_id) {
		String url = "http://shop.example/ecmobile/?url=/goods";
		RequestParams params = new RequestParams();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("goods_id", goods_id));
		params.addBodyParameter(list);
		HttpUtils utils = new HttpUtils(5000);
		utils.configCurrentHttpCacheExpiry(10000);
		utils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d("gzf", arg1);
				Toast.makeText(getActivity(), "网络状态不佳。", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject json = null;
				String result = arg0.result;
				JSONObject status = null;
				JSONObject data = null;
				JSONArray pictures = null;
				JSONObject goods_url = null;
				JSONArray properties = null;
				JSONObject spcs = null;
				JSONObject image = null;
				FSbean = new ArrayList<String>();
				FSbean3 = new ArrayList<Spcs_bean>();
				FSlist = new Splb_bean();
				try {
					json = new JSONObject(result);
					status = json.getJSONObject("status");
					// succeed is read as a string and compared with "1".
					if (status.getString("succeed").equals("1")) {
						data = json.getJSONObject("data");
						pictures = data.getJSONArray("pictures");
						for (int i = 0; i < pictures.length(); i++) {
							goods_url = pictures.getJSONObject(i);
							FSbean.add(goods_url.getString("url"));
						}
						properties = data.getJSONArray("properties");
						for (int j = 0; j < properties.length(); j++) {
							FSbean2 = new Spcs_bean();
							spcs = properties.getJSONObject(j);
							// get followed by toString accepts non-string JSON values such as
							// numbers for name and value.
							FSbean2.setName(spcs.get("name").toString());
							FSbean2.setValue(spcs.get("value").toString());
							FSbean3.add(FSbean2);
						}
						FSlist.setGoods_id(data.getString("id"));
						FSlist.setMarket_price(data.getString("market_price"));
						FSlist.setShop_price(data.getString("shop_price"));
						FSlist.setPromote_price(data
								.getString("promote_price"));
						FSlist.setName(data.getString("goods_name"));
						image = data.getJSONObject("img");
						FSlist.setImg(image.getString("small"));
						Intent intent = new Intent(getActivity(), Gwc_spxq.class);
						// The detail screen receives the goods bean, its small image, the large
						// picture URLs and the property list as separate extras.
						intent.putExtra("list", FSlist);
						intent.putExtra("jszxImg", FSlist.getImg());
						// 大图
						intent.putExtra("img", FSbean);
						intent.putParcelableArrayListExtra("spcs", FSbean3);
						getActivity().startActivity(intent);

					} else {
						Toast.makeText(getActivity(),
								status.getString("error_desc"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Makes the touched search box or scroll view focusable and focused. Returning false lets the
	 * view still handle the touch itself, so typing and scrolling keep working.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.sy_ss:
			sy_ss.setFocusable(true);
			sy_ss.setFocusableInTouchMode(true);
			sy_ss.requestFocus();
			break;
		case R.id.fl_scro:
			fl_scro.setFocusable(true);
			fl_scro.setFocusableInTouchMode(true);
			fl_scro.requestFocus();
			break;
		}
		return false;
	}

	/**
	 * The placeholder is real text, not a hint: gaining focus always clears the box, even if the
	 * user had typed something earlier. Losing focus with an empty box restores the centred
	 * placeholder; non-empty text stays left-aligned. In the shown code only the search box
	 * registers this listener.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			sy_ss.setGravity(Gravity.CENTER_VERTICAL);
			sy_ss.setText("");
			sy_ss.setSelection(sy_ss.getText().length());
		} else {
			if (sy_ss.getText().toString().equals("")) {
				sy_ss.setGravity(Gravity.CENTER);
				sy_ss.setText("请输入感兴趣的商品");
				sy_ss.setSelection(sy_ss.getText().length());
			} else {
				sy_ss.setGravity(Gravity.CENTER_VERTICAL);
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment, and messages posted from Timer threads are handled there. Code 0 comes
	 * from HttpGetAN, 1 from the Timer thread in HttpGetList, and 3 from the rotation timer.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（例如旋转屏幕后）时不再显示
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Each entry in data becomes a Category_bean whose children become Category2_bean
			// items. Entries are appended to list without clearing it, so a second response would
			// add duplicates.
			case 0: // 一级二级分类
				String str = (String) msg.obj;
				JSONObject json2 = null;
				JSONArray array = null;
				JSONObject cat = null;
				ArrayList<Category2_bean> list2 = null;
				Category_bean bean = null;
				JSONArray array2 = null;
				JSONObject cat2 = null;
				Category2_bean bean2 = null;
				// A missing key throws JSONException, which stops parsing; categories appended
				// before it stay in list, but no adapter is set.
				try {
					json2 = new JSONObject(str);
					array = json2.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						list2 = new ArrayList<Category2_bean>();
						cat = (JSONObject) array.opt(i);
						bean = new Category_bean();
						bean.sethId(cat.getString("id"));
						bean.sethName(cat.getString("name"));
						bean.setImg(cat.getString("cat_ico"));

						array2 = cat.getJSONArray("children");
						for (int j = 0; j < array2.length(); j++) {
							cat2 = array2.getJSONObject(j);
							bean2 = new Category2_bean();
							bean2.setChildrenId(cat2.getString("id"));
							bean2.setChildrenName(cat2.getString("name"));
							bean2.setImg(cat2.getString("cat_ico"));
							list2.add(bean2);
						}
						bean.setList(list2);
						list.add(bean);
					}
					Home_adapter adapter = new Home_adapter(getActivity(), list);
					gridView.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Each section in data becomes a Home_list_bean holding Splb_bean items built from its
			// goods array.
			case 1: // 字符串转JSON加载card列表
				String string = (String) msg.obj;
				JSONObject json = null;
				JSONArray data = null;
				JSONObject one_json = null;
				JSONArray goods = null;
				JSONObject two_json = null;
				JSONObject img = null;
				ArrayList<Splb_bean> goodsBeans;
				Splb_bean newbean = null;
				Home_list_bean newbean2 = null;
				try {
					json = new JSONObject(string);
					// 分类
					data = json.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						one_json = (JSONObject) data.opt(i);
						goodsBeans = new ArrayList<Splb_bean>();
						newbean2 = new Home_list_bean();
						newbean2.setId(one_json.getString("id"));
						newbean2.setName(one_json.getString("name"));
						// 分类下的商品
						goods = one_json.getJSONArray("goods");
						for (int j = 0; j < goods.length(); j++) {
							two_json = goods.getJSONObject(j);
							newbean = new Splb_bean();
							newbean.setGoods_id(two_json.getString("id"));
							newbean.setName(two_json.getString("name"));
							newbean.setMarket_price(two_json
									.getString("market_price"));
							newbean.setShop_price(two_json
									.getString("shop_price"));
							img = two_json.getJSONObject("img");
							newbean.setImg(img.getString("small"));
							goodsBeans.add(newbean);
						}
						newbean2.setBean2(goodsBeans);
						list3.add(newbean2);
					}
					Home_listview_adapter adapter3 = new Home_listview_adapter(
							getActivity(), list3);
					listView.setAdapter(adapter3);
					// The list view sits inside a scroll view, so its height is set to the full
					// content height after the adapter is attached.
					setListViewHeight(listView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try/catch, so the loading dialog closes even when parsing
				// fails.
				loading.cancel();
				break;
			// Shows the short title at RD, then advances it. Example: with three headlines,
			// successive ticks show items 0, 1, 2, 0 and so on.
			case 3:
				if (home_rd.getStatus().getSucceed() == 1 && home_rd.getData().size() > 0) {
					home_Trd.setText(home_rd.getData().get(RD)
							.getShort_title());
					if (RD < home_rd.getData().size() - 1) {
						RD++;
					} else {
						RD = 0;
					}
				} else {
					// The headline is cleared when the status is not 1 or the list is empty.
					home_Trd.setText("");
				}
				break;
			}
		};
	};
	/**
	 * The first tick runs at once (delay 0) and then every 6000 ms; each tick only posts a what-3
	 * message, so the text update runs on the handler's thread.
	 */
	public void startCount() {
		rdTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		};
		rdTimer.schedule(timerTask, 0, 6000);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 页面销毁时停止头条轮播
		if (rdTimer != null) {
			rdTimer.cancel();
		}
	}
	/**
	 * Adds the measured height of every item, each made fresh with getView and a null convertView,
	 * plus one divider between each pair. Example: three items of 200 px with a 2 px divider give
	 * 604 px. measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural size.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter la = listView.getAdapter();

		if (la == null) {
			return;
		}

		int totalHeight = 0;
		int len = la.getCount();

		for (int i = 0; i < len; i++) {
			View listItem = la.getView(i, null, listView);

			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (la.getCount() - 1));

		listView.setLayoutParams(params);
	}
}
