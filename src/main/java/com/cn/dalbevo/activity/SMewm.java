/*
 * Scans a code from the camera preview. Each preview frame is passed to a zxing MultiFormatReader,
 * and the first frame that decodes finishes the activity with RESULT_OK and the decoded text under
 * the extra "result". The camera is opened in onResume and released in onPause. The preview
 * surface arrives separately through the SurfaceHolder callbacks, so the hasSurface flag and the
 * camera field together decide whether onResume or surfaceCreated starts the preview, whichever
 * comes second.
 */
package com.cn.dalbevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/** 扫一扫：相机预览帧用 zxing 解码，结果以 "result" 返回 */
public class SMewm extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume starts the preview only
	 * once a surface exists.
	 */
	private boolean hasSurface = false;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smewm);
		SurfaceView smewm_sv = (SurfaceView) findViewById(R.id.smewm_sv);
		holder = smewm_sv.getHolder();
		holder.addCallback(this);
		ImageView fanhui = (ImageView) findViewById(R.id.smewm_fh);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera cannot be opened; the activity
			// then closes without setting a result.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机。", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The frame callback is cleared before stopping so no frame reaches a released camera.
			// The field is nulled so surfaceCreated does not start a preview between pause and
			// resume.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Reached only when both a camera and a surface exist. An IOException from setPreviewDisplay
	 * is only printed, and the callback and preview are still started.
	 */
	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames can keep arriving after finish() until onPause releases the camera; skipping them
		// stops a second result from being set.
		if (isFinishing()) {
			return;
		}
		// The whole preview frame is used as the luminance area, cropped at 0,0 to the full
		// preview width and height and not mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 本帧没有二维码，等下一帧
		} finally {
			// Runs after every attempt, decoded or not, so the reader starts each frame fresh.
			reader.reset();
		}
	}
}
