/*
 * Checks shake-for-prizes with a fake accelerometer, from the sign-in gate through a won prize and
 * its record to the three-draw limit and recovery after a failed draw. The @Before method
 * registers the sensor, shake() sends a still reading and then a jolted one with increasing
 * timestamps held in t, and the server's draw counts show whether a shake actually drew.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import mallserver.MallServer;
import mallserver.Store.PrizeRecord;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Shake for prizes. */
public class ShakeTest extends AppTest {
	/**
	 * LEVELS and PICTURES are parallel arrays: the index of a level name gives the picture shown
	 * for it.
	 */
	static final String[] LEVELS = {"三等奖", "二等奖", "一等奖", "特等奖"};
	static final int[] PICTURES = {R.drawable.yiy_hb5y, R.drawable.yiy_hb20y, R.drawable.yiy_hb600y, R.drawable.yiy_hbtv};
	ShadowSensorManager sensors;
	Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Sensor timestamps in nanoseconds, carried over between shakes so that they only increase.
	 */
	long t;

	@Before
	public void accelerometer() {
		// The manager has no accelerometer until one is added, so this must run before any shake.
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(acc);
	}

	/** A still reading, then 100 ms later one 30 m/s² apart. */
	void shake() {
		for (float x : new float[] {0, 30}) {
			// The still reading comes 1 s after the previous event and the jolt 0.1 s after that,
			// with x jumping from 0 to 30.
			t += x == 0 ? 1000000000L : 100000000L;
			sensors.sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {x, 0, 9.8f}).setTimestamp(t).build());
		}
	}

	static int picture(Home_yiy y) {
		// Compares the resource the shown drawable was made from, not its pixels.
		return shadowOf(((ImageView) y.findViewById(R.id.yiy_hbjy)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The drag view reacts to touches, so a down and an up 50 ms apart at (20, 20) stand in for a
	 * tap.
	 */
	static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	@Test
	public void shakeWinsAPrizeAndListsIt() {
		// Before sign-in, the tap only asks the user to log in.
		tap(startApp().findViewById(R.id.mall_Drag));
		waitToast("请先登录。");
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		tab(mall, R.id.mall2_sy);
		tap(mall.findViewById(R.id.mall_Drag));
		click(next(mall, Home_yiy.class), R.id.home_yiy_fh); // 返回, then open it again
		tap(mall.findViewById(R.id.mall_Drag));
		Home_yiy y = next(mall, Home_yiy.class);
		shake();
		waitFor(() -> y.findViewById(R.id.yiy_hbjy).isShown());
		sleep(300);
		assertEquals(1, (int) MallServer.store().draws.get("1/1")); // the closed screen draws nothing
		PrizeRecord p = MallServer.prizeRecords(DEMO).get(0);
		int level = Arrays.asList(LEVELS).indexOf(p.level_name);
		assertEquals(PICTURES[level], picture(y));
		assertEquals(p.level_name, text(y, R.id.yiy_jdjiang));
		assertEquals("恭喜您摇到我们" + p.level_name, text(y, R.id.yiy_zjxx1));

		click(y, R.id.yiy_zjjl);
		Home_yiy_zjjl z = next(y, Home_yiy_zjjl.class);
		ListView list = ((PullToRefreshListView) z.findViewById(R.id.h_yiy_list)).getRefreshableView();
		waitFor(() -> rows(list) == 3); // header, the prize, footer
		// Position 1 skips the header; the row is built from the adapter rather than from layout.
		assertEquals(p.prize_name, text(list.getAdapter().getView(1, null, list), R.id.zjjl_msg));
	}

	/** Three chances: the fourth shake shows the message, a fifth shows it again. */
	@Test
	public void noChancesLeftAfterThreeDraws() {
		signIn(DEMO, DEMO_PASSWORD);
		Home_yiy y = open(Home_yiy.class, new Intent(RuntimeEnvironment.getApplication(), Home_yiy.class));
		for (int i = 0; i < 5; i++) {
			shake();
			waitFor(() -> y.findViewById(R.id.yiy_hbjy).isShown());
			// Whichever result button is showing is closed, so that the next shake can draw.
			for (int id : new int[] {R.id.yiy_wzdl, R.id.yiy_zss, R.id.yiy_byl})
				if (y.findViewById(id).isShown()) click(y, id);
		}
		assertEquals("您的3次摇奖机会已经用完了，下次再来吧！", text(y, R.id.yiy_zjxx1));
		assertEquals(R.drawable.yiy_hb0y, picture(y));
		// The last two shakes got the used-up message without drawing, so the server counts three
		// draws.
		assertEquals(3, (int) MallServer.store().draws.get("1/1"));
	}

	/** A draw that fails, on the network or at the server, lets the next shake draw. */
	@Test
	public void aFailedDrawLetsTheNextShakeDraw() {
		signIn(DEMO, DEMO_PASSWORD);
		Home_yiy y = open(Home_yiy.class, new Intent(RuntimeEnvironment.getApplication(), Home_yiy.class));
		// The offline shake fails, and the next one still draws.
		offline(this::shake);
		shake();
		waitFor(() -> y.findViewById(R.id.yiy_hbjy).isShown());
		click(y, R.id.yiy_wzdl);
		MallServer.reset(); // the session has expired
		for (int i = 0; i < 2; i++) {
			// Toasts are reset so that each round has to show the login toast again; both rounds
			// show that a failed draw doesn't block the next shake.
			ShadowToast.reset();
			shake();
			waitToast("请先登录");
		}
	}
}
