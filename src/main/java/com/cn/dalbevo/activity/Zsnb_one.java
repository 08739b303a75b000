/*
 * Shows a screen whose back icon finishes the activity and whose text opens Zsnb_two on top of it.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Zsnb_one extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ybh_zsnb_one);
		ImageView fanhui = (ImageView) findViewById(R.id.nbh_fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView jinru = (TextView) findViewById(R.id.zsnb_text);
		jinru.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Zsnb_one.this, Zsnb_two.class);
				startActivity(intent);
			}
		});
	}
}
