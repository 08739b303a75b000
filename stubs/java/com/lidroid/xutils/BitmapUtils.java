/* Stand-in for the xUtils 2 library (com.lidroid.xutils): loads an image from a URL into an
 * ImageView. Download and decoding run on a background thread; the bitmap is set on the main
 * looper. On any failure the view is left as it is. If display is called again for the same
 * view before the first image arrives (recycled list rows), only the latest URL is shown. */
package com.lidroid.xutils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BitmapUtils {

	private static final int TIMEOUT = 15000;

	/** View -> URL most recently requested for it. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private volatile Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		if (config != null) {
			this.bitmapConfig = config;
		}
	}

	public void display(final ImageView view, final String url) {
		if (view == null) {
			return;
		}
		synchronized (PENDING) {
			PENDING.put(view, url);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		final Bitmap.Config config = bitmapConfig;
		Background.run(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, config);
				if (bitmap == null) {
					return;
				}
				Background.onMain(new Runnable() {
					@Override
					public void run() {
						synchronized (PENDING) {
							if (!url.equals(PENDING.get(view))) {
								return;
							}
							PENDING.remove(view);
						}
						view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap load(String url, Bitmap.Config config) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = config;
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
