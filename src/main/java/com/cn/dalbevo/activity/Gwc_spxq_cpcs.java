/*
 * Lists the product parameters passed in as a Spcs_bean list under "spcs_bean", through
 * Spxq_cpcs_adapter, with a back icon that closes the screen.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.dalbevo.adapter.Spxq_cpcs_adapter;
import com.cn.dalbevo.bean.Spcs_bean;

import java.util.ArrayList;

public class Gwc_spxq_cpcs extends Activity {
	private ArrayList<Spcs_bean> spcs_bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gwc_spxq_cpcs);	
		// Read before initview because the adapter is built from this list there.
		spcs_bean = getIntent().getParcelableArrayListExtra("spcs_bean");
		initview();
	}

	private void initview() {
		ListView cpcs_list=(ListView) findViewById(R.id.cpcs_list);
		ImageView cpcs_fanhui=(ImageView) findViewById(R.id.cpcs_fanhui);
		Spxq_cpcs_adapter adapter=new Spxq_cpcs_adapter(this,spcs_bean);
		cpcs_list.setAdapter(adapter);
		cpcs_fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
