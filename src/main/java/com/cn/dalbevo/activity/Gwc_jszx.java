/*
 * Runs a checkout screen. It reads either a list of cart items or a single product from the
 * starting Intent, joins their goods ids into one string, and posts that string with the stored
 * session uid and sid to the shop's order-check endpoint. The response fills the goods, consignee,
 * shipping and payment lists, and setiniview then shows the address, the first shipping option and
 * the total. Submitting opens a confirmation dialog: the first confirmation creates the order in
 * HttpGetXD, and its success dispatches on pay_code to Alipay, weixinzhifu or balance. Static
 * callbacks registered in onCreate let other screens refresh the address or close this one, and
 * processFlag with TimeThread blocks repeat taps for 1.5 seconds.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.adapter.Grzx_shdz_adapter;
import com.cn.dalbevo.adapter.Jszx_adapter;
import com.cn.dalbevo.adapter.Jszx_dialog_adapter;
import com.cn.dalbevo.alipay.Alipay;
import com.cn.dalbevo.bean.Jszx_consignee_bean;
import com.cn.dalbevo.bean.Jszx_goods_list_bean;
import com.cn.dalbevo.bean.Jszx_payment_list_bean;
import com.cn.dalbevo.bean.Jszx_shipping_list_bean;
import com.cn.dalbevo.bean.Loading;
import com.cn.dalbevo.bean.Shopping_bean;
import com.cn.dalbevo.fragment.Shopping;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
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

public class Gwc_jszx extends Activity implements View.OnClickListener {

    /**
     * jszxImg is the cart list from the "jszxImg" extra and stays null when the screen is opened
     * for one product. jszxImg2 holds that single product once an order-check response has matched
     * it in goods_list.
     */
    private ArrayList<Shopping_bean> jszxImg, jszxImg2;
    /**
     * Single product from the "spxq_jszxImg" extra. When it is non-null, onCreate uses only its id
     * as goodids, and each response copies server details onto it.
     */
    private Shopping_bean spxq_jszxImg;
    private ListView jszx_list;
    private Loading loading;
    private TextView jszx_name_tel, jszx_address, jszx_yh, jszx_hj, jszx_psfs, jszx_zffs_text;
    /**
     * Running total of the item subtotals plus the first shipping fee. Each order-check response
     * resets it to 0 before setiniview adds to it.
     */
    private double heji = 0;
    private SharedPreferences sp;
    private ArrayList<Jszx_goods_list_bean> Goods_list;
    private ArrayList<Jszx_payment_list_bean> Payment_list;
    private ArrayList<Jszx_shipping_list_bean> Shipping_list;
    private Jszx_goods_list_bean goods_list;
    private Jszx_consignee_bean consignee;
    private Jszx_shipping_list_bean shipping_list;
    private Jszx_payment_list_bean payment_list;
    private AlertDialog dialog, isExit;
    /**
     * pay_id, pay_code and pay_name default to the first payment entry after each order-check
     * response, and a pick in the payment dialog replaces them. subtotal is the two-decimal total
     * string from setiniview, and oid is the order_sn returned by order creation, which both
     * payment paths send.
     */
    private String pay_id, pay_code, pay_name, subtotal, oid;
    /**
     * onClick clears it and TimeThread sets it back to true 1500 ms later. While it is false,
     * onClick skips its first switch.
     */
    private boolean processFlag = true;// 存储点击的状态
    /**
     * Static listener set through setOnShoppingActivity. HttpGetXD calls it only for cart
     * checkouts, where jszxImg is non-null, on both success and failure.
     */
    static Shopping.OnShoppingActivity GWCsx;
    /**
     * Comma-terminated list of cart ids, e.g. ids 12 and 15 give "12,15,". For a single product it
     * is replaced by the bare id with no trailing comma.
     */
    private String goodids = "";
    /**
     * Set to "1" after the address loads or on a server error, and to "6" when no shipping option
     * comes back. It is sent to the address screen as the extra "shdzPD".
     */
    private String isSHDZ = "";// 传给地址页面的状态标记
    /**
     * HttpGetXD's success sets this to false, so later confirmations go straight to payment for
     * the existing oid instead of creating another order.
     */
    private boolean isSFXD = true;// 是否还需要先生成订单
    /**
     * Set to false when the shipping list comes back empty or the server answers error code 10001.
     * The address-change callback then fetches the order data again.
     */
    private boolean isMR = true;// 判断是否是默认地址

    /**
     * Created and registered in initview. onClick uses it to check that the app is installed, and
     * weixinzhifu uses it to send the PayReq.
     */
    private IWXAPI api;

    /**
     * The field is static, so the most recently registered listener is the one HttpGetXD calls,
     * whichever instance registered it.
     */
    public static void setOnShoppingActivity(Shopping.OnShoppingActivity listener) {
        GWCsx = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gwc_jszx);
        // 获得结算中心的集合
        jszxImg = this.getIntent().getParcelableArrayListExtra("jszxImg");
        spxq_jszxImg = this.getIntent().getParcelableExtra("spxq_jszxImg");
        // Cart checkout: every id gets a trailing comma, e.g. one item with id 7 gives "7,".
        if (jszxImg != null) {
            for (int i = 0; i < jszxImg.size(); i++) {
                String goodsId = jszxImg.get(i).getGoods_id();
                goodids += goodsId + ",";
            }
        }
        // A single product replaces anything built above, so when both extras are present only the
        // product id is sent.
        if (spxq_jszxImg != null) {
            goodids = spxq_jszxImg.getGoods_id();
        }
        // Starts empty. Each order-check response replaces it and adds the single product only
        // when that product's goods_id appears in goods_list.
        jszxImg2 = new ArrayList<>();

        // The views and the WeChat API must exist before HttpGetList runs, because its callbacks
        // write into the TextViews and hold the pay fields.
        initview();
        HttpGetList();

        // Registers a static callback that lets the pending-payment screen close this checkout.
        Grzx_dfk.setOnJszxActivity(new OnJszxActivity() {

            @Override
            public void onSetSC() {
                finish();
            }
        });

        // After an address is picked elsewhere, the header shows it immediately. The order data,
        // which sets shipping and the total, is fetched again only when the last load marked the
        // address as unusable (isMR false).
        Grzx_shdz_adapter.setOnJszx_XgdzActivity(new OnJszx_XgdzActivity() {
            @Override
            public void onSetSC(String nameAndPhone, String fullAddress) {
                // nameAndPhone is shown as given, with the same prefix setiniview uses.
                jszx_name_tel.setText("收货人： " + nameAndPhone);
                jszx_address.setText(fullAddress);
                if (!isMR) {
                    HttpGetList();
                }
            }
        });
    }

    /**
     * Looks up the views that the load callbacks fill and sets up the WeChat API handle.
     */
    private void initview() {
        ImageView fanhui = (ImageView) findViewById(R.id.grzs_jszx_fh);
        jszx_name_tel = (TextView) findViewById(R.id.jszx_name_tel);
        jszx_address = (TextView) findViewById(R.id.jszx_address);
        jszx_yh = (TextView) findViewById(R.id.jszx_yh);
        jszx_hj = (TextView) findViewById(R.id.jszx_hj);
        TextView jszx_xd = (TextView) findViewById(R.id.jszx_xd);
        jszx_psfs = (TextView) findViewById(R.id.jszx_psfs);
        jszx_zffs_text = (TextView) findViewById(R.id.jszx_zffs_text);
        jszx_list = (ListView) findViewById(R.id.jszx_list);
        LinearLayout jszx_xgdz = (LinearLayout) findViewById(R.id.jszx_xgdz);
        LinearLayout jszx_zffs = (LinearLayout) findViewById(R.id.jszx_zffs);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        // All four clickable views route to onClick, which dispatches on the view id.
        jszx_xd.setOnClickListener(this);
        fanhui.setOnClickListener(this);
        jszx_xgdz.setOnClickListener(this);
        jszx_zffs.setOnClickListener(this);
    }

    /**
     * Fills the address, shipping, total and goods list from the data parsed by HttpGetList's
     * success path. consignee must be set and Shipping_list must be non-empty, because this method
     * reads index 0 without a check.
     */
    private void setiniview() {
        // Same value as the server-error path; only an empty shipping list sets "6".
        isSHDZ = "1";
        // 获得默认的地址
        jszx_name_tel.setText("收货人： " + consignee.getConsignee() + "      " + consignee.getTel());
        // The address is the province, city and district names and the street, joined with no
        // separators.
        jszx_address.setText(consignee.getProvince_name() + consignee.getCity_name()
                + consignee.getDistrict_name() + consignee.getAddress());

        if (jszxImg != null) {
            // 获得合计
            for (int i = 0; i < jszxImg.size(); i++) {
                double price = Double.parseDouble(jszxImg.get(i).getSubtotal().trim());
                heji += price;
            }
            // 获得运费
            double yunhui = Double.parseDouble(Shipping_list.get(0).getFormat_shipping_fee());
            heji += yunhui;
            // The "0.00" pattern keeps two decimals and a leading zero, so 34.9 becomes "34.90"
            // and 0.5 becomes "0.50". subtotal is the string later sent for payment.
            DecimalFormat df = new DecimalFormat("0.00");
            subtotal = df.format(heji);

            // 设置显示内容
            jszx_yh.setText(Shipping_list.get(0).getFormat_shipping_fee());
            jszx_hj.setText("¥" + subtotal);
            jszx_psfs.setText(Shipping_list.get(0).getShipping_name());
            // 设置listview
            Jszx_adapter adapter = new Jszx_adapter(this, jszxImg);
            jszx_list.setAdapter(adapter);
        } else {
            // 获得合计
            double price = 0;
            if (jszxImg2.size() != 0) {
                price = Double.parseDouble(jszxImg2.get(0).getSubtotal().trim());
            }
            double yunhui = Double.parseDouble(Shipping_list.get(0).getFormat_shipping_fee());
            heji += price + yunhui;
            DecimalFormat df = new DecimalFormat("0.00");
            subtotal = df.format(heji);

            // 设置显示内容
            jszx_yh.setText(Shipping_list.get(0).getFormat_shipping_fee());
            jszx_hj.setText("¥" + subtotal);
            jszx_psfs.setText(Shipping_list.get(0).getShipping_name());
            // 设置listview
            Jszx_adapter adapter = new Jszx_adapter(this, jszxImg2);
            jszx_list.setAdapter(adapter);
        }

        // Runs after the adapter is set, because setListViewHeight measures the rows the adapter
        // produces.
        setListViewHeight(jszx_list);
        // Closes the loading dialog that HttpGetList opened.
        loading.cancel();
    }

    /**
     * 获得数据
     */
    private void HttpGetList() {
        // Each call creates a fresh Loading dialog that the Back key cannot dismiss and stores it
        // in the shared field. The response branches below cancel it.
        loading = new Loading(this, "加载中，请稍后...");
        loading.setCancelable(false);// 按返回键不能退出
        loading.show();
        String url = "http://shop.example/ecmobile/?url=/flow/checkOrder";
        // The session uid and sid are read from the "FILE" preferences under the keys UID and SID.
        sp = getSharedPreferences("FILE", MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();

        JSONObject session = new JSONObject();
        JSONObject requestBody = new JSONObject();
        try {
            session.put("uid", map.get("UID"));
            session.put("sid", map.get("SID"));
            requestBody.put("session", session);
            // goods_ids is the string onCreate built.
            requestBody.put("goods_ids", goodids);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestParams params = new RequestParams();
        List<NameValuePair> parameters = new ArrayList<>();
        // The whole request travels as one form field named json that holds the serialized object.
        parameters.add(new BasicNameValuePair("json", requestBody.toString()));

        params.addBodyParameter(parameters);
        // The constructor argument sets a 5000 ms connection timeout, and the cache expiry is set
        // to 10 seconds for this HttpUtils instance.
        HttpUtils utils = new HttpUtils(5000);
        utils.configCurrentHttpCacheExpiry(1000 * 10);

        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("gzf", msg);
                loading.cancel();
                Toast.makeText(Gwc_jszx.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.d("gzf", json);

                // The lists and the total are rebuilt from scratch, so repeat loads after an
                // address change do not duplicate items or add to the old sum.
                Goods_list = new ArrayList<>();
                // 每次重新计算合计和商品
                heji = 0;
                jszxImg2 = new ArrayList<>();
                JSONObject datajson;
                try {
                    datajson = new JSONObject(json);
                    JSONObject jsonobject = datajson.getJSONObject("status");
                    String succeed = jsonobject.getString("succeed");
                    // status.succeed must equal "1". Any other value goes to the else branch,
                    // which shows status.error_desc.
                    if (succeed.equals("1")) {
                        JSONObject jsonobject2 = datajson.getJSONObject("data");
                        // 获得商品数据
                        JSONArray Jsonarray = jsonobject2.getJSONArray("goods_list");
                        for (int j = 0; j < Jsonarray.length(); j++) {
                            goods_list = new Jszx_goods_list_bean();
                            JSONObject json2 = Jsonarray.getJSONObject(j);

                            // For a single-product checkout, the matching server row copies its
                            // name, quantity, subtotal, shipping flag and price onto that object.
                            // The object is then added to jszxImg2, once for each matching row.
                            if (spxq_jszxImg != null
                                    && spxq_jszxImg.getGoods_id().equals(json2.getString("goods_id"))) {
                                spxq_jszxImg.setGoods_name(json2.getString("goods_name"));
                                spxq_jszxImg.setGoods_number(json2.getString("goods_number"));
                                spxq_jszxImg.setSubtotal(json2.getString("subtotal"));
                                spxq_jszxImg.setIs_shipping(json2.getString("is_shipping"));
                                spxq_jszxImg.setGoods_price(json2.getString("goods_price"));

                                jszxImg2.add(spxq_jszxImg);
                            }

                            // Every row also becomes a Jszx_goods_list_bean in Goods_list. The
                            // payment calls read the goods name from its first entry.
                            goods_list.setRec_id(json2.getString("rec_id"));
                            goods_list.setUser_id(json2.getString("user_id"));
                            goods_list.setGoods_id(json2.getString("goods_id"));
                            goods_list.setGoods_name(json2.getString("goods_name"));
                            goods_list.setGoods_sn(json2.getString("goods_sn"));
                            goods_list.setGoods_number(json2.getString("goods_number"));
                            goods_list.setMarket_price(json2.getString("market_price"));
                            goods_list.setGoods_price(json2.getString("goods_price"));
                            goods_list.setIs_real(json2.getString("is_real"));
                            goods_list.setIs_shipping(json2.getString("is_shipping"));
                            goods_list.setSubtotal(json2.getString("subtotal"));

                            goods_list.setFormated_market_price(json2.getString("formated_market_price"));
                            goods_list.setFormated_goods_price(json2.getString("formated_goods_price"));
                            goods_list.setFormated_subtotal(json2.getString("formated_subtotal"));
                            goods_list.setParent_id(json2.getString("parent_id"));
                            goods_list.setIs_gift(json2.getString("is_gift"));
                            Goods_list.add(goods_list);
                        }

                        // 获得地址数据
                        consignee = new Jszx_consignee_bean();
                        // getJSONObject throws when consignee is missing. The catch below then
                        // only cancels loading, and setiniview never runs.
                        JSONObject json3 = jsonobject2.getJSONObject("consignee");
                        consignee.setConsignee(json3.getString("consignee"));
                        consignee.setEmail(json3.getString("email"));
                        consignee.setCountry(json3.getString("country"));
                        consignee.setProvince(json3.getString("province"));
                        consignee.setCity(json3.getString("city"));
                        consignee.setDistrict(json3.getString("district"));
                        consignee.setAddress(json3.getString("address"));
                        consignee.setTel(json3.getString("tel"));
                        consignee.setId(json3.getString("id"));
                        consignee.setCountry_name(json3.getString("country_name"));
                        consignee.setProvince_name(json3.getString("province_name"));
                        consignee.setCity_name(json3.getString("city_name"));
                        consignee.setDistrict_name(json3.getString("district_name"));


                        // 获得配送方式
                        JSONArray jsonarray = jsonobject2.getJSONArray("shipping_list");
                        Shipping_list = new ArrayList<>();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject json4 = jsonarray.getJSONObject(i);
                            shipping_list = new Jszx_shipping_list_bean();
                            shipping_list.setShipping_id(json4.getString("shipping_id"));
                            shipping_list.setShipping_code(json4.getString("shipping_code"));
                            shipping_list.setShipping_name(json4.getString("shipping_name"));
                            shipping_list.setInsure(json4.getString("insure"));
                            shipping_list.setSupport_cod(json4.getString("support_cod"));
                            shipping_list.setFormat_shipping_fee(json4.getString("format_shipping_fee"));
                            shipping_list.setShipping_fee(json4.getString("shipping_fee"));
                            shipping_list.setFree_money(json4.getString("free_money"));
                            shipping_list.setInsure_formated(json4.getString("insure_formated"));
                            Shipping_list.add(shipping_list);
                        }

                        // 获得付款方式
                        JSONArray jsonarray2 = jsonobject2.getJSONArray("payment_list");
                        // Rebuilt on each successful load. The default-payment step below and the
                        // payment dialog both read it.
                        Payment_list = new ArrayList<>();
                        for (int i = 0; i < jsonarray2.length(); i++) {
                            JSONObject jsonobject3 = jsonarray2.getJSONObject(i);
                            payment_list = new Jszx_payment_list_bean();
                            payment_list.setPay_id(jsonobject3.getString("pay_id"));
                            payment_list.setPay_code(jsonobject3.getString("pay_code"));
                            payment_list.setPay_name(jsonobject3.getString("pay_name"));
                            Log.d("gzf",jsonobject3.getString("pay_name"));
                            payment_list.setPay_fee(jsonobject3.getString("pay_fee"));
                            payment_list.setIs_cod(jsonobject3.getString("is_cod"));
                            payment_list.setFormat_pay_fee(jsonobject3.getString("format_pay_fee"));
                            Payment_list.add(payment_list);
                        }

                        // An empty shipping list means the default address cannot be served. No
                        // total is shown, and the flags are set so that picking another address
                        // reloads.
                        if (Shipping_list.size() == 0) {
                            Toast.makeText(Gwc_jszx.this, "你的默认地址所属地区不提供配送服务，万分抱歉。", Toast.LENGTH_SHORT).show();
                            isSHDZ = "6";
                            isMR = false;// 选了别的地址后重新获取订单信息
                            loading.cancel();
                        } else {
                            setiniview();
                        }

                    } else {
                        String error_code = jsonobject.getString("error_code");
                        // Error code 10001 also clears isMR, so a later address pick refetches the
                        // data.
                        if (error_code.equals("10001")) {
                            isMR = false;
                        }
                        isSHDZ = "1";
                        loading.cancel();
                        Toast.makeText(Gwc_jszx.this, jsonobject.getString("error_desc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.cancel();
                }

                // 设置默认付款方式
                if (Payment_list != null && Payment_list.size() > 0) {
                    pay_id = Payment_list.get(0).getPay_id();
                    pay_code = Payment_list.get(0).getPay_code();
                    pay_name = Payment_list.get(0).getPay_name();
                    jszx_zffs_text.setText(pay_name);
                }
            }
        });
    }

    /**
     * 设置ListView 高度
     *
     * @param listView
     */
    public void setListViewHeight(ListView listView) {

        // Without an adapter the height is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {

                // Each row is built and measured with unspecified constraints (measure(0, 0)), and
                // the heights are summed.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds one divider between each pair of rows, then a fixed 130 px. E.g. three 200 px
            // rows with 2 px dividers give 600 + 4 + 130 = 734. With no rows the divider term is
            // negative: 130 minus one divider height.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            params.height = params.height + 130;
            listView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // Debounced branch: an accepted tap clears processFlag and starts TimeThread, which
        // restores it after 1500 ms. Taps in between skip this switch but still reach the second
        // one.
        if (true == processFlag) {
            setProcessFlag();
            switch (v.getId()) {
                case R.id.grzs_jszx_fh:
                    finish();
                    break;
                case R.id.jszx_xgdz:
                    // Passes the current isSHDZ value to the address screen.
                    Intent intent = new Intent(Gwc_jszx.this, Grzx_shdz.class);
                    intent.putExtra("shdzPD", isSHDZ);
                    startActivity(intent);
                    break;

                case R.id.jszx_xd:
                    // 提交按钮
                    if (Shipping_list == null || Shipping_list.size() == 0 || pay_code == null) {
                        // 没有配送方式或支付方式时不能下单
                        Toast.makeText(Gwc_jszx.this, "请选择收货地址和支付方式。", Toast.LENGTH_SHORT).show();
                        // Leaves the switch, but TimeThread still starts below, so the debounce
                        // flag is restored.
                        break;
                    }
                    // Confirmation dialog with a custom layout. Its two buttons use this activity
                    // as their listener, so their clicks come back here and the second switch
                    // handles them whatever processFlag is.
                    isExit = new AlertDialog.Builder(Gwc_jszx.this).create();
                    isExit.show();
                    Window window = isExit.getWindow();
                    window.setContentView(R.layout.mall_dialog);

                    TextView mall_dialog_qd = (TextView) window.findViewById(R.id.mall_dialog_qd);
                    TextView mall_dialog_qx = (TextView) window.findViewById(R.id.mall_dialog_qx);
                    TextView mall_dialog_bt = (TextView) window.findViewById(R.id.mall_dialog_bt);
                    TextView mall_dialog_nr = (TextView) window.findViewById(R.id.mall_dialog_nr);

                    mall_dialog_bt.setText(pay_name);
                    // The message joins the payment name and the total string, e.g. subtotal
                    // "34.90".
                    mall_dialog_nr.setText("正在使用" + pay_name + subtotal + "元");
                    mall_dialog_qd.setText("确认支付");
                    mall_dialog_qx.setText("取消支付");

                    mall_dialog_qd.setOnClickListener(this);
                    mall_dialog_qx.setOnClickListener(this);

                    break;
                default:
                    break;
            }
            // A new thread is started for every tap that passes the flag check.
            TimeThread timethread = new TimeThread();
            timethread.start();
        }
        // 不受防重复点击限制的点击事件
        switch (v.getId()) {
            case R.id.jszx_zffs:
                // 支付方式弹出框
                dialog = new AlertDialog.Builder(Gwc_jszx.this).create();
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.jszx_dialog);

                ListView jszx_dialog_list = (ListView) window.findViewById(R.id.jszx_dialog_list);

                // 设置listview
                Jszx_dialog_adapter adapter2 = new Jszx_dialog_adapter(this, Payment_list);
                jszx_dialog_list.setAdapter(adapter2);
                jszx_dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.cancel();
                        pay_id = Payment_list.get(position).getPay_id();
                        pay_code = Payment_list.get(position).getPay_code();
                        pay_name = Payment_list.get(position).getPay_name();
                        jszx_zffs_text.setText(pay_name);
                    }
                });
                Log.d("gzf", "" + pay_id);
                break;
            case R.id.mall_dialog_qd:

                // 提交订单
                if (isSFXD) {
                    // 生成订单
                    HttpGetXD();
                } else {
                    // Retries after the order exists reuse oid. For "balance" the order request is
                    // sent again rather than a separate payment call.
                    if (pay_code.equals("apppay")) {
                        // 支付宝支付
                        Alipay.alipay(Goods_list.get(0).getGoods_name(), Goods_list.get(0).getGoods_name(),
                                subtotal, this, 1, 0, oid);
                    } else if (pay_code.equals("balance")) {
                        HttpGetXD();
                    } else if (pay_code.equals("wechat")) {
                        if (!api.isWXAppInstalled()) {
                            Toast.makeText(this, "未安装微信。", Toast.LENGTH_SHORT).show();
                        }
                        // 微信支付，
                        weixinzhifu();
                    }
                }
                // Closed right after the request starts; the results arrive through the callbacks.
                isExit.dismiss();
                break;
            case R.id.mall_dialog_qx:
                // 隐藏
                isExit.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 提交订单
     */
    private void HttpGetXD() {
        // Creates the order. It posts the session, the chosen pay_id, the first shipping option's
        // id and the goods ids, then starts payment according to pay_code.
        loading = new Loading(this, "加载中，请稍后...");
        loading.setCancelable(false);// 按返回键不能退出
        loading.show();
        String goods_ids = "";
        // Rebuilds the ids here instead of reusing goodids, so a single product also gets a
        // trailing comma, e.g. "15,".
        if (jszxImg != null) {
            for (int i = 0; i < jszxImg.size(); i++) {
                String goodsId = jszxImg.get(i).getGoods_id();
                goods_ids += goodsId + ",";
            }
        } else {
            // Relies on jszxImg2 holding the product, which is only the case when the order-check
            // response listed it.
            goods_ids = jszxImg2.get(0).getGoods_id() + ",";
        }

        String url = "http://shop.example/ecmobile/?url=/flow/done";
        sp = getSharedPreferences("FILE", MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();

        JSONObject session = new JSONObject();
        JSONObject requestBody = new JSONObject();
        try {
            session.put("uid", map.get("UID"));
            session.put("sid", map.get("SID"));
            requestBody.put("session", session);
            requestBody.put("pay_id", pay_id);
            // Always the first shipping option, matching what setiniview displayed.
            requestBody.put("shipping_id", Shipping_list.get(0).getShipping_id());
            requestBody.put("goods_ids", goods_ids);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestParams params = new RequestParams();
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("json", requestBody.toString()));

        params.addBodyParameter(parameters);
        HttpUtils utils = new HttpUtils(5000);
        utils.configCurrentHttpCacheExpiry(1000 * 10);

        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("gzf", msg);
                loading.cancel();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.d("gzf", json);
                JSONObject datajson;
                try {
                    datajson = new JSONObject(json);
                    JSONObject jsonobject = datajson.getJSONObject("status");
                    String succeed = jsonobject.getString("succeed");
                    if (succeed.equals("1")) {
                        JSONObject jsonobject2 = datajson.getJSONObject("data");
                        // Cart checkouts notify the shopping listener on both success and failure;
                        // single-product checkouts do not.
                        if (jszxImg != null) {
                            GWCsx.onSetSC();
                        }
                        // order_sn becomes oid, the order number that every payment path sends.
                        oid = jsonobject2.getString("order_sn");

                        Toast.makeText(Gwc_jszx.this, "下单成功。", Toast.LENGTH_SHORT).show();
                        // Makes the next confirmation skip order creation.
                        isSFXD = false;
                        // "apppay" sends the first item's name as both title and description,
                        // along with the total and oid. "wechat" fetches its parameters in
                        // weixinzhifu. "balance" opens Grzx_dfk with fspd "1" and closes this
                        // screen.
                        if (pay_code.equals("apppay")) {
                            // 支付宝支付
                            Alipay.alipay(Goods_list.get(0).getGoods_name(), Goods_list.get(0).getGoods_name(),
                                    subtotal, Gwc_jszx.this, 1, 0, oid);
                            loading.cancel();
                        } else if (pay_code.equals("wechat")) {
                            // Cancelled before weixinzhifu, which replaces the loading field with
                            // a new dialog; cancelling afterwards would close the new one instead.
                            loading.cancel();
                            weixinzhifu();
                        } else if (pay_code.equals("balance")) {
                            loading.cancel();
                            Intent intent = new Intent(Gwc_jszx.this, Grzx_dfk.class);
                            intent.putExtra("fspd", "1");
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        loading.cancel();
                        if (jszxImg != null) {
                            GWCsx.onSetSC();
                        }
                        Toast.makeText(Gwc_jszx.this, jsonobject.getString("error_desc"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.cancel();
                }

            }
        });
    }

    /**
     * 微信支付
     */
    public void weixinzhifu() {
        // Fetches WeChat pay parameters for oid from the shop server, then passes them to the SDK.
        // It reads Goods_list, oid and subtotal, so it runs after an order exists.
        loading = new Loading(Gwc_jszx.this, "加载中，请稍后...");
        loading.setCancelable(false);// 按返回键不能退出
        loading.show();
        String str = null;
        try {
            // The first item's name is URL-encoded as UTF-8 so that it can go into the query
            // string.
            str = URLEncoder.encode(Goods_list.get(0).getGoods_name(), "utf-8");
            Log.d("gzf", str);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        // The query carries the order number, the encoded name and the total string; the POST has
        // no body.
        String url = "http://shop.example/wechat/index.php?plat=android&order_no=" + oid + "&product_name="
                + str + "&order_price=" + subtotal;
        HttpUtils utils = new HttpUtils(5000);
        utils.configCurrentHttpCacheExpiry(1000 * 10);
        utils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.d("gzf", responseInfo.result);
                    JSONObject json = new JSONObject(responseInfo.result);

                    // A response without a retcode key counts as valid pay parameters. With
                    // retcode present, retmsg is shown instead.
                    if (null != json && !json.has("retcode")) {
                        PayReq req = new PayReq();
                        // 微信支付appId
                        req.appId = json.getString("appid");
                        // 商户号
                        req.partnerId = json.getString("partnerid");
                        // 预支付交易会话Id
                        req.prepayId = json.getString("prepayid");
                        // 随机字符串
                        req.nonceStr = json.getString("noncestr");
                        // 时间戳
                        req.timeStamp = json.getString("timestamp");
                        // 扩展字段
                        req.packageValue = json.getString("package");
                        // 签名
                        req.sign = json.getString("sign");
                        // extData is a fixed string that is sent along with the request.
                        req.extData = "app data"; // optional

                        Toast.makeText(Gwc_jszx.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                        // Hands the request to the WeChat app; the payment result is not read in
                        // this class.
                        api.sendReq(req);
                        // Closes the checkout 12000 ms after the request is sent. timer.cancel
                        // then ends the Timer's thread after that single run.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                finish();
                                timer.cancel();
                            }
                        }, 12000);
                    } else {
                        Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                        Toast.makeText(Gwc_jszx.this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both branches and after a JSONException, so the dialog created above
                // is always closed on a response.
                loading.cancel();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("PAY_GET", "服务器请求错误");
                Toast.makeText(Gwc_jszx.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
                loading.cancel();
            }
        });
    }

    /**
     * 关闭结算页面的回调
     */
    public interface OnJszxActivity {
        /**
         * onCreate implements it with finish() and registers it through
         * Grzx_dfk.setOnJszxActivity.
         */
        void onSetSC();
    }

    /**
     * 选择地址后的回调
     */
    public interface OnJszx_XgdzActivity {
        /**
         * 选择地址后，回调返回收货人和地址
         */
        void onSetSC(String nameAndPhone, String fullAddress);
    }

    /**
     * 点击后设置状态
     */
    private synchronized void setProcessFlag() {
        // Only onClick calls this, and only when the flag was true.
        processFlag = false;
    }

    /**
     * 在线程中恢复点击的状态
     */
    private class TimeThread extends Thread {
        @Override
        public void run() {
            try {
                // Sleeps 1500 ms off the UI thread and then allows taps again. If the sleep is
                // interrupted, the catch runs instead and the flag stays false.
                sleep(1500);
                processFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
