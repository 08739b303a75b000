/*
 * Shows the grzx_grzl layout as a fixed page whose only action is its back image, grzs_grzl_fh,
 * which closes the activity.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

// 个人资料
public class Grzx_grzl extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_grzl);
		ImageView fanhui = (ImageView) this.findViewById(R.id.grzs_grzl_fh);
		fanhui.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Grzx_grzl.this.finish();
			}
		});
	}
}
