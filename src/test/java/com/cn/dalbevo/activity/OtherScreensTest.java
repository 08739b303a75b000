/*
 * Runs through the smaller screens in turn: the refund hotline call, the Community tab's closed
 * feature, the expo map's pinch and pan, the profile's back button, and settings with its
 * change-password and log-out paths. touch() builds multi-finger MotionEvents from coordinate
 * pairs so that the zoom view's matrix can be checked after a pinch and a drag.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.GridView;

import com.cn.dalbevo.fragment.ZoomImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The expo map, refunds, the Community tab, settings and profile. */
public class OtherScreensTest extends AppTest {

	@Test
	public void otherScreensOpenAndWork() {
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		click(mall, R.id.grzx_tk);
		Grzx_tk tk = next(mall, Grzx_tk.class);
		click(tk, R.id.grzx_tk_bh);
		// Confirming the dialog starts an ACTION_CALL intent for the hotline number.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.mall_dialog_qd).performClick();
		Intent call = shadowOf(tk).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		tab(mall, R.id.mall2_zhsq);
		click(mall, R.id.yj_lin);
		assertEquals("功能未开放，敬请期待。", ShadowToast.getTextOfLatestToast());

		tab(mall, R.id.mall2_sy);
		GridView grid = mall.findViewById(R.id.fl_lin);
		waitFor(() -> grid.getAdapter() != null);
		grid.performItemClick(null, 8, 8);
		Zsnb_one one = next(mall, Zsnb_one.class);
		click(one, R.id.zsnb_text);
		Zsnb_two two = next(one, Zsnb_two.class);
		ZoomImageView map = two.findViewById(R.id.zsnb_im);
		assertNotNull(((BitmapDrawable) map.getDrawable()).getBitmap());
		float[] m = new float[9];
		touch(map, MotionEvent.ACTION_DOWN, 100, 100);
		// Two fingers at x 100 and 200 are 100 apart; the move puts them at 50 and 250, 200 apart,
		// so the scale becomes 2.
		touch(map, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
		touch(map, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		map.getImageMatrix().getValues(m);
		assertEquals(2, m[Matrix.MSCALE_X], 0.01);
		touch(map, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 100, 250, 100);
		// After the second finger lifts, finger 0 moves from (50, 100) to (80, 140), which pans by
		// +30 and +40.
		touch(map, MotionEvent.ACTION_MOVE, 80, 140);
		// The translation from the pinch is kept before m is overwritten, so the pan can be
		// measured against it.
		float x = m[Matrix.MTRANS_X], y = m[Matrix.MTRANS_Y];
		map.getImageMatrix().getValues(m);
		assertEquals(x + 30, m[Matrix.MTRANS_X], 0.01);
		assertEquals(y + 40, m[Matrix.MTRANS_Y], 0.01);

		Grzx_grzl grzl = open(Grzx_grzl.class, new Intent());
		click(grzl, R.id.grzs_grzl_fh);
		assertTrue(grzl.isFinishing());

		Grzx_sz sz = open(Grzx_sz.class, new Intent());
		click(sz, R.id.sz_xgmm);
		next(sz, Grzx_xgmm.class);
		sz = open(Grzx_sz.class, new Intent());
		// Logging out finishes settings, opens Login and clears the saved INFO and UID; Me then
		// shows its sign-in prompt, and the wallet asks to log in.
		click(sz, R.id.sz_zhuxiao);
		next(sz, Login.class);
		assertTrue(sz.isFinishing());
		assertNull(prefs().getString("INFO", null));
		assertNull(prefs().getString("UID", null));
		tab(mall, R.id.mall2_grzx);
		assertTrue(mall.findViewById(R.id.grzx_Tdjdl).isShown());
		click(mall, R.id.grzx_wdqb);
		assertEquals("请先登录。", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * xy holds x,y pairs, one per finger, so n = xy.length / 2, and pointer i gets id i; (50, 100,
	 * 250, 100) gives two fingers.
	 */
	private static void touch(ZoomImageView v, int action, float... xy) {
		int n = xy.length / 2;
		PointerProperties[] p = new PointerProperties[n];
		PointerCoords[] c = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new PointerProperties();
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		// The assertion needs the view to consume every event, or the later pinch and pan values
		// would mean nothing.
		assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0)));
	}
}
