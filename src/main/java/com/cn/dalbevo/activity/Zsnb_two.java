/*
 * Decodes a drawable resource into a memory-reduced bitmap and displays it in a ZoomImageView; the
 * back icon finishes the activity.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.dalbevo.fragment.ZoomImageView;

import java.io.IOException;
import java.io.InputStream;

public class Zsnb_two extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ybh_zsnb_two);
		ZoomImageView zsnb_im = (ZoomImageView) findViewById(R.id.zsnb_im);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the bitmap's
		// memory and drops alpha. The purgeable flags are ignored on newer Android versions.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream in = this.getResources().openRawResource(R.drawable.ybh_zl_ditu);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
		// The stream is closed once decoding finishes, and a failure to close is only logged.
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		zsnb_im.setImage(bitmap);

		ImageView fanhui = (ImageView) findViewById(R.id.nbh_two_fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
