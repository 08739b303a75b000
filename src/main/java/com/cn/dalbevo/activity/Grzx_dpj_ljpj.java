/*
 * Lets the user write one review and submits it for every goods id in the "fslist" extra, with the
 * image URL "fsimg" and the title "fsbt" shown above the text box. Pressing the publish view
 * checks that the text is not empty, then HttpGetList sends one POST per id to the comments/add
 * endpoint. Each request shows its own blocking dialog. A reply with succeed "1" shows a toast and
 * finishes the activity, while a failed or rejected reply only shows a message.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.dalbevo.bean.Loading;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Grzx_dpj_ljpj extends Activity implements View.OnClickListener
{
	private EditText fbpj_edit;
	/**
	 * Goods ids that the same text is posted for. The list must be non-null when publish is
	 * pressed, because onClick reads its size.
	 */
	private ArrayList<String> goodids;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_dpj_fbpj);
		goodids = this.getIntent().getStringArrayListExtra("fslist");
		String img = this.getIntent().getStringExtra("fsimg");
		String bt = this.getIntent().getStringExtra("fsbt");
		ImageView fbpj_fh = (ImageView) findViewById(R.id.fbpj_fh);
		ImageView fbpj_img = (ImageView) findViewById(R.id.fbpj_img);
		TextView fbpj_fb = (TextView) findViewById(R.id.fbpj_fb);
		TextView fbpj_bt = (TextView) findViewById(R.id.fbpj_bt);
		fbpj_edit = (EditText) findViewById(R.id.fbpj_edit);
		fbpj_bt.setText(bt);
		fbpj_fb.setOnClickListener(this);
		fbpj_fh.setOnClickListener(this);
		xUtilsImageLoader(fbpj_img, img);

	}

	/** 提交评价 **/
	private void HttpGetList(final String good_id)
	{
		// 每个请求关闭自己的对话框
		final Loading loading = new Loading(Grzx_dpj_ljpj.this, "加载中，请稍后...");
		loading.setCancelable(false);
		loading.show();
		String url = "https://shop.mall.example/ecmobile/?url=/comments/add";
		SharedPreferences sp = getSharedPreferences("FILE", MODE_PRIVATE);
		Map<String, ?> map = sp.getAll();
		// The body is {uid, goods_id, content} wrapped in the form field "json". uid comes from
		// the "FILE" preferences, and content is read from the text box when the request is sent.
		JSONObject objson = new JSONObject();
		try
		{
			objson.put("uid", map.get("UID"));
			objson.put("goods_id", good_id);			
			objson.put("content", fbpj_edit.getText().toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("json", objson.toString()));
		params.addBodyParameter(parameters);
		HttpUtils http = new HttpUtils(5000);
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Log.d("gzf", arg1);
				loading.cancel();
				Toast.makeText(Grzx_dpj_ljpj.this, "网络状态不佳。", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				String result = arg0.result;
				Log.d("gzf", result);
				JSONObject objson;
				try
				{
					objson = new JSONObject(result);
					JSONObject status = objson.getJSONObject("status");
					if (status.getString("succeed").equals("1"))
					{
						Toast.makeText(Grzx_dpj_ljpj.this, "评价成功。", Toast.LENGTH_SHORT).show();
						// finish() runs on the first successful reply. Replies for other ids still
						// reach their own callbacks and close their own dialogs.
						finish();
					}
					else
					{
						Toast.makeText(Grzx_dpj_ljpj.this, status.getString("error_desc"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				loading.cancel();
			}
		});

	}

	/**
	 * Creates a new BitmapUtils on each call and loads the URL into the view asynchronously.
	 * RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
	 */
	public void xUtilsImageLoader(ImageView imageView, String url)
	{
		BitmapUtils utils = new BitmapUtils(this);
		utils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		utils.display(imageView, url);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.fbpj_fh:
			finish();
			break;
		case R.id.fbpj_fb:
			// Only an exactly empty string is rejected, so text made only of spaces is still sent.
			if(fbpj_edit.getText().toString().equals("")){
				Toast.makeText(this, "请填写评价内容。", Toast.LENGTH_SHORT).show();
				return;
			}
			// Example: three ids start three requests, each with its own dialog, all carrying the
			// same text.
			for (int i = 0; i < goodids.size(); i++)
			{
				HttpGetList(goodids.get(i));
				Log.d("gzf", goodids.get(i));
			}
			break;
		}
	}

}
