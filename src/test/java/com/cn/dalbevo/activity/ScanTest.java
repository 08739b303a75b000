/*
 * Drives the scan screen with a synthetic camera frame that holds a QR code. The result goes back
 * to the home screen, which opens the goods detail for a goods link and a web page for any other
 * text. scan() fires the fake surface's callbacks so that the scan screen opens its camera, then
 * sets a preview size and feeds one NV21 frame whose luma plane is drawn from the encoded code.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Scan. */
public class ScanTest extends AppTest {

	/** Scan button → SMewm, whose camera frame holds a QR code of the text; the result goes back to Home. */
	static void scan(MallActivity mall, String text) throws Exception {
		click(mall, R.id.mall_sys);
		// The result-request intent is kept so that the result can be delivered back to the mall.
		Intent asked = shadowOf(mall).peekNextStartedActivityForResult().intent;
		SMewm smewm = next(mall, SMewm.class);
		SurfaceView view = smewm.findViewById(R.id.smewm_sv);
		// Robolectric's fake surface calls no callbacks by itself, so surfaceCreated is called
		// here for the screen to open its camera.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(view.getHolder());
		}
		// The camera is a private field of SMewm, reached by reflection.
		Camera camera = ReflectionHelpers.getField(smewm, "camera");
		Camera.Parameters p = camera.getParameters();
		int w = 240, h = 240;
		p.setPreviewSize(w, h);
		camera.setParameters(p);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		// NV21 holds w·h luma bytes and then w·h/2 chroma bytes; for 240×240 that is 57600 + 28800
		// = 86400. Chroma at 128 is neutral.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int i = 0; i < w * h; i++) {
			// Byte i is pixel (i % w, i / w). A dark module gets luma 0 and a light one 255.
			nv21[i] = (byte) (code.get(i % w, i / w) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		assertEquals(Activity.RESULT_OK, shadowOf(smewm).getResultCode());
		// The scan screen's result is handed to the mall by hand, as the framework would do.
		shadowOf(mall).receiveResult(asked, Activity.RESULT_OK, shadowOf(smewm).getResultIntent());
	}

	static String page(MallActivity mall) {
		WebView web = next(mall, EWMlnq.class).findViewById(R.id.lnq_web);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void scanOpensTheGoodsOfAGoodsCodeAndAnyOtherTextAsAPage() throws Exception {
		MallActivity mall = startApp();
		// The link carries goods id 123, so the detail screen opens instead of a page.
		scan(mall, "http://shop.example/goods.php?id=123");
		waitFor(() -> shadowOf(mall).peekNextStartedActivity() != null);
		assertEquals("鲜活基围虾 1斤", text(next(mall, Gwc_spxq.class), R.id.spxq_bt));
		scan(mall, "http://shop.example/about.html");
		assertEquals("http://shop.example/about.html", page(mall));
	}

	@Test
	public void shortTextWithoutGoodsIdIsShownAsAPage() throws Exception {
		MallActivity mall = startApp();
		// under 6 characters, and 9 characters (whose tail past index 6 looks like an id)
		scan(mall, "hello");
		assertEquals("hello", page(mall));
		scan(mall, "hello-123");
		assertEquals("hello-123", page(mall));
	}
}
