/*
 * Walks the demo user's address book from the Me tab through add, edit, set default and delete.
 * Each step is checked both on screen and in MallServer's store. The helpers pause about two
 * seconds before each save or region pick. edit always opens the second row. region taps through
 * the picker dialog one level at a time. second renders the server's second address as a single
 * string for comparison.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import mallserver.MallServer;
import mallserver.Store.Address;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses. */
public class AddressTest extends AppTest {

	@Test
	public void addEditSetDefaultAndDelete() {
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		click(mall, R.id.grzx_shdz);
		Grzx_shdz shdz = next(mall, Grzx_shdz.class);
		ListView list = shdz.findViewById(R.id.grzx_shdz_list);
		// The demo user starts with one address.
		waitFor(() -> rows(list) == 1);
		click(shdz, R.id.shdz_tjxdz);
		Grzx_shdz_xjdz x = next(shdz, Grzx_shdz_xjdz.class);
		// An empty form is refused first. A five-digit phone passes that check once the other
		// fields are filled, but then fails the phone check.
		save(x, "请填写完整信息。");
		region(x, "浙江省", "杭州市", "西湖区");
		type(x, R.id.xjshr_shr, "李四");
		type(x, R.id.xjshr_lxfs, "12345");
		type(x, R.id.xjshr_xxdz, "文三路1号");
		save(x, "请填写正确的手机号码。");
		type(x, R.id.xjshr_lxfs, "13900139000");
		save(x, "新建地址成功。");
		assertTrue(x.isFinishing());
		assertEquals("李四 13900139000 3/8/19 文三路1号 false", second());
		waitFor(() -> rows(list) == 2);
		assertEquals("浙江省杭州市西湖区文三路1号", text(row(list, 1), R.id.shdz_address));

		// edit the name only: the region stays
		x = edit(shdz, list);
		// The edit screen shows the stored region as the names, each followed by a space, in the
		// same form that region() checks.
		assertEquals("浙江省 杭州市 西湖区 ", text(x, R.id.xjshr_szdq));
		type(x, R.id.xjshr_shr, "王五");
		save(x, "编辑地址成功。");
		assertEquals("王五 13900139000 3/8/19 文三路1号 false", second());
		waitFor(() -> text(row(list, 1), R.id.shdz_name_tel).startsWith("王五"));
		// edit with a new region: a province alone is not complete
		x = edit(shdz, list);
		// With only a province picked, the dialog moves on to its city list; cancelling there
		// leaves the region incomplete, and the save is refused.
		region(x, "山东省");
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& "城市".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tx_title)));
		ShadowDialog.getLatestDialog().cancel();
		save(x, "请填写完整信息。");
		region(x, "山东省", "青岛市", "崂山区");
		save(x, "编辑地址成功。");
		assertEquals("王五 13900139000 5/13/31 文三路1号 false", second());
		waitFor(() -> text(row(list, 1), R.id.shdz_address).startsWith("山东省青岛市崂山区"));

		ShadowToast.reset();
		// The row's checkbox makes this address the default, after which the marker drawables of
		// the two rows swap.
		assertTrue(row(list, 1).findViewById(R.id.shdz_ckbox).performClick());
		waitToast("设置默认地址成功。");
		assertEquals("王五 13900139000 5/13/31 文三路1号 true", second());
		waitFor(() -> marker(list, 1) == R.drawable.gwc_gx && marker(list, 0) == R.drawable.gwc_mgx);

		sleep(1900);
		// Deleting the first row leaves the edited address as the only row, both in the list and
		// on the server.
		assertTrue(row(list, 0).findViewById(R.id.shdz_sc).performClick());
		waitToast("删除地址成功。");
		assertEquals(1, rows(list));
		assertEquals(1, MallServer.addresses(DEMO).size());
		assertTrue(text(row(list, 0), R.id.shdz_name_tel).startsWith("王五"));
	}

	/**
	 * Asks the adapter for a new view of the position, with no view to reuse, so the result
	 * reflects the adapter's current data even when the row is off screen.
	 */
	static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	static int marker(ListView l, int i) {
		// Reads the drawable resource that the checkbox background was created from, to tell the
		// ticked marker from the unticked one.
		return shadowOf(row(l, i).findViewById(R.id.shdz_ckbox).getBackground()).getCreatedFromResId();
	}

	static Grzx_shdz_xjdz edit(Grzx_shdz shdz, ListView list) {
		assertTrue(row(list, 1).findViewById(R.id.shdz_bj).performClick());
		return next(shdz, Grzx_shdz_xjdz.class);
	}

	/** The second address of the demo user as the server holds it. */
	static String second() {
		// Reads under the MallServer lock, the same lock that request handling waits on, so the
		// store cannot change in the middle of the read.
		synchronized (MallServer.class) {
			Address a = MallServer.addresses(DEMO).get(1);
			return a.consignee + " " + a.tel + " " + a.province + "/" + a.city + "/" + a.district + " " + a.address + " "
					+ a.is_default;
		}
	}

	static void save(Grzx_shdz_xjdz x, String toast) {
		sleep(2100);
		// The toast is reset first so that waitToast cannot match an earlier toast with the same
		// text.
		ShadowToast.reset();
		click(x, R.id.shdz_xjshr);
		waitToast(toast);
	}

	/** The region picker: province, city, district rows of the dialog. */
	static void region(Grzx_shdz_xjdz x, String... names) {
		sleep(2100);
		click(x, R.id.xjshr_szdq);
		for (String name : names) {
			// A one-element array lets the polling lambda hand the found row back out; each name
			// waits for a showing dialog whose lin_add list holds a row with that text.
			View[] row = new View[1];
			waitFor(() -> {
				Dialog d = ShadowDialog.getLatestDialog();
				LinearLayout l = d != null && d.isShowing() ? d.findViewById(R.id.lin_add) : null;
				for (int i = 0; l != null && i < l.getChildCount(); i++)
					if (name.equals(text(l.getChildAt(i), R.id.tx_1))) row[0] = l.getChildAt(i);
				return row[0] != null;
			});
			row[0].performClick();
		}
		assertEquals(String.join(" ", names) + " ", text(x, R.id.xjshr_szdq));
	}
}
