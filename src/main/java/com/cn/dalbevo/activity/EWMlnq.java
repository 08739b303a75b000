/*
 * Opens the web address passed in the "JSurl" extra inside a WebView with zoom and built-in zoom
 * controls turned on; the back image closes the screen.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

public class EWMlnq extends Activity
{
	private String JSurl;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ewmlnq);
		// Read before initview runs, because initview loads this address into the WebView exactly
		// as given.
		JSurl=this.getIntent().getStringExtra("JSurl");
		initview();
	}
	private void initview()
	{
		WebView lnq_web = (WebView) findViewById(R.id.lnq_web);
		ImageView lnq_fanhui = (ImageView) findViewById(R.id.lnq_fanhui);
		WebSettings ws = lnq_web.getSettings();
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		lnq_web.loadUrl(JSurl);
		lnq_fanhui.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
	}

}
