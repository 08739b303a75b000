/*
 * Starts the app from saved credentials and checks that it signs in again, loads the home screen
 * and prints the tiles, sections, headline and ads it holds. It then switches the four tabs and
 * checks that Back asks before closing. Further tests cover starting offline, which yields an
 * empty ad list, and a recreated mall, which keeps one home page in the fragment container.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.dalbevo.fragment.SlideShowView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start (also the README's start command: it prints what the home screen holds). */
public class StartTest extends AppTest {

	@Test
	public void welcomeOpensTheMallWithItsHomeScreen() {
		// The saved session id is stale on purpose; the assertion below proves the app signed in
		// again instead of reusing it.
		prefs().edit().putString("INFO", "0").putString("NAME", DEMO).putString("PASSWORD", DEMO_PASSWORD)
				.putString("SID", "stale").putString("UID", "0").commit();
		MallActivity mall = startApp();
		// Welcome hands the ad picture URLs to the mall in the "img" extra.
		assertFalse(mall.getIntent().getStringArrayListExtra("img").isEmpty());
		// signed in again with the saved credentials
		assertNotEquals("stale", prefs().getString("SID", null));

		GridView grid = mall.findViewById(R.id.fl_lin);
		ListView sections = mall.findViewById(R.id.home_list);
		TextView headline = mall.findViewById(R.id.home_Trd);
		ImageView banner = mall.findViewById(R.id.slide_show);
		// Each part fills in when its own request returns, so the test waits for all four before
		// printing.
		waitFor(() -> grid.getAdapter() != null && sections.getAdapter() != null
				&& headline.getText().length() > 0 && banner.getDrawable() != null);
		assertEquals(10, grid.getAdapter().getCount());
		System.out.println("Home screen:");
		// Views are built from the adapters, so every item prints, laid out or not.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("  tile: " + text(grid.getAdapter().getView(i, null, grid), R.id.home_text));
		}
		for (int i = 0; i < sections.getAdapter().getCount(); i++) {
			System.out.println("  section: " + text(sections.getAdapter().getView(i, null, sections), R.id.hl_bt));
		}
		System.out.println("  headline: " + headline.getText());
		System.out.println("  ads: " + mall.getIntent().getStringArrayListExtra("img"));
		assertTrue(banner instanceof SlideShowView);

		// the four tabs
		tab(mall, R.id.mall2_gwc);
		assertNotNull(mall.findViewById(R.id.gwc_list));
		tab(mall, R.id.mall2_zhsq);
		assertTrue(mall.findViewById(R.id.yj_lin).isShown());
		tab(mall, R.id.mall2_grzx);
		assertEquals(DEMO, text(mall.findViewById(R.id.mall_fragment), R.id.grzx_name));
		tab(mall, R.id.mall2_sy);
		assertTrue(grid.isShown());

		// Back: 取消 stays, 确定 closes
		mall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", text(exit.getWindow().getDecorView(), R.id.mall_dialog_nr));
		sleep(450);
		// 取消 closes the dialog and leaves the mall open.
		exit.getWindow().findViewById(R.id.mall_dialog_qx).performClick();
		assertFalse(exit.isShowing());
		assertFalse(mall.isFinishing());
		mall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sleep(450);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.mall_dialog_qd).performClick();
		assertTrue(mall.isFinishing());
	}

	/** Without the network the mall still opens, with no ad pictures. */
	@Test
	public void withoutTheNetworkTheMallStillOpens() {
		ActivityController<Welcome> start = Robolectric.buildActivity(Welcome.class);
		// Setup runs offline, so Welcome's requests fail, and it still finishes and opens the
		// mall.
		offline(start::setup);
		Welcome welcome = start.get();
		waitFor(welcome::isFinishing);
		assertTrue(next(welcome, MallActivity.class).getIntent().getStringArrayListExtra("img").isEmpty());
	}

	/** Recreated (a rotation), the mall shows one home page, not a new one over the old. */
	@Test
	public void recreatedMallShowsOneHomePage() {
		// An empty "img" list is all the mall needs to start without going through Welcome.
		Intent intent = new Intent().putStringArrayListExtra("img", new ArrayList<String>());
		ActivityController<MallActivity> mall = Robolectric.buildActivity(MallActivity.class, intent).setup();
		mall.recreate();
		// One child in the container after recreate means the home page was not added a second
		// time.
		assertEquals(1, ((ViewGroup) mall.get().findViewById(R.id.mall_fragment)).getChildCount());
	}
}
