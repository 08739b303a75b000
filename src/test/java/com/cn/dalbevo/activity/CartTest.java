/*
 * Exercises the cart tab of the signed-in demo user: listing lines, ticking them, select-all,
 * quantity changes, delete, checkout and opening a line's detail. openCart signs in and waits
 * until the lines are laid out. tap clicks a view inside a row that is on screen and then runs the
 * looper. number reads a line's quantity from MallServer, so each check compares the screen with
 * the store.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import java.util.concurrent.CountDownLatch;

import mallserver.MallServer;
import mallserver.Store.CartLine;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The cart, and its totals. Seed cart: 103 (69.00) x2, 115 (75.00) x1. */
public class CartTest extends AppTest {
	/**
	 * Set by openCart before the cart tests touch them.
	 */
	MallActivity mall;
	ListView list;

	void openCart(int lines) {
		mall = signIn(DEMO, DEMO_PASSWORD);
		tab(mall, R.id.mall2_gwc);
		list = mall.findViewById(R.id.gwc_list);
		// Waits for the adapter count and also for laid-out children, since tap reaches rows
		// through getChildAt.
		waitFor(() -> rows(list) == lines && list.getChildCount() > 1);
	}

	/** Clicks a view of a line, then lets the list lay out again. */
	void tap(int line, int id) {
		assertTrue(list.getChildAt(line).findViewById(id).performClick());
		// A condition that holds at once just idles the main looper one time.
		waitFor(() -> true);
	}

	int number(String goods) {
		// Throws if the goods id has no line in the cart.
		return MallServer.cartLines(DEMO).stream().filter(c -> c.goods_id.equals(goods)).findFirst().get().number;
	}

	@Test
	public void cartListsChangesDeletesAndOpensLines() {
		// A third line is put into the store before signing in, so the cart loads three lines.
		CartLine third = new CartLine();
		third.rec_id = "99";
		third.user_id = "1";
		third.goods_id = "105";
		third.number = 1;
		synchronized (MallServer.class) {
			MallServer.store().cart.add(third);
		}
		openCart(3);
		// With nothing ticked, checkout is refused.
		click(mall, R.id.gwc_js);
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertEquals("阿克苏冰糖心苹果 10斤装", text(list.getChildAt(0), R.id.gwc_bt));
		tap(1, R.id.gwc_ckbox);
		// Ticking only the second line (75.00 x1) makes the total equal to its price.
		assertEquals("￥75.00", text(mall, R.id.gwc_zj));

		tap(0, R.id.gwc_bj);
		assertTrue(list.getChildAt(0).findViewById(R.id.gwc_add).isShown());
		sleep(650);
		tap(1, R.id.gwc_bj);
		// + on two lines before either reply: each line keeps its own number
		CountDownLatch hang = hangServer();
		sleep(650);
		tap(0, R.id.gwc_add);
		sleep(650);
		tap(1, R.id.gwc_add);
		hang.countDown();
		waitFor(() -> text(list.getChildAt(1), R.id.gwc_num).equals("2"));
		waitFor(() -> text(list.getChildAt(0), R.id.gwc_num).equals("3"));
		assertEquals(3, number("103"));

		tap(1, R.id.gwc_sc);
		waitToast("删除成功");
		waitFor(() -> rows(list) == 2);
		assertEquals(2, MallServer.cartLines(DEMO).size());
		// 结算 takes only what is ticked after the delete
		tap(0, R.id.gwc_ckbox);
		click(mall, R.id.gwc_js);
		Gwc_jszx jszx = next(mall, Gwc_jszx.class);
		ListView rows = jszx.findViewById(R.id.jszx_list);
		waitFor(() -> rows(rows) > 0);
		assertEquals(1, rows(rows));
		assertEquals("¥217.00", text(jszx, R.id.jszx_hj)); // 69.00 x 3 + 10.00

		// Tapping the line opens its detail; adding to the cart from there raises goods 103 from 3
		// to 4.
		tap(0, R.id.gwc_item_lin);
		waitFor(() -> shadowOf(mall).peekNextStartedActivity() != null);
		Gwc_spxq detail = next(mall, Gwc_spxq.class);
		assertEquals("¥69.00", text(detail, R.id.spxq_sj));
		click(detail, R.id.spxq_jrgwc);
		waitToast("商品添加成功。");
		assertEquals(4, number("103"));
	}

	@Test
	public void totalFollowsTicksSelectAllAndQuantities() {
		openCart(2);
		CheckBox all = mall.findViewById(R.id.gwc_qx);
		tap(0, R.id.gwc_ckbox);
		// One line ticked gives 69.00 x 2 = 138.00. Both ticked give 138.00 + 75.00 = 213.00, and
		// select-all turns on by itself.
		assertEquals("￥138.00", text(mall, R.id.gwc_zj));
		tap(1, R.id.gwc_ckbox);
		assertEquals("￥213.00", text(mall, R.id.gwc_zj));
		assertTrue(all.isChecked());
		tap(0, R.id.gwc_ckbox);
		assertEquals("￥75.00", text(mall, R.id.gwc_zj));
		assertFalse(all.isChecked());
		// Select-all ticks every line; clicking it again clears them all and the total drops to
		// 0.00.
		all.performClick();
		waitFor(() -> true);
		assertEquals("￥213.00", text(mall, R.id.gwc_zj));
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.gwc_ckbox)).isChecked());
		all.performClick();
		waitFor(() -> true);
		assertEquals("￥0.00", text(mall, R.id.gwc_zj));
		assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.gwc_ckbox)).isChecked());

		// − on a ticked line takes its price off the total, down to 1 and no lower
		tap(0, R.id.gwc_ckbox);
		sleep(650);
		tap(0, R.id.gwc_bj);
		sleep(650);
		tap(0, R.id.gwc_del);
		// Goods 103 drops from 2 to 1 on the server, and the ticked total falls to 69.00.
		waitFor(() -> number("103") == 1);
		waitFor(() -> text(mall, R.id.gwc_zj).equals("￥69.00"));
		sleep(650);
		int toasts = ShadowToast.shownToastCount();
		tap(0, R.id.gwc_del);
		sleep(300);
		waitFor(() -> true);
		// At quantity 1 the − tap shows no toast, and the store still holds 1.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(1, number("103"));
		assertEquals("1", text(list.getChildAt(0), R.id.gwc_num));
		assertEquals("￥69.00", text(mall, R.id.gwc_zj));
		all.performClick();
		waitFor(() -> true);
		// Select-all again: 69.00 + 75.00 = 144.00.
		assertEquals("￥144.00", text(mall, R.id.gwc_zj));
	}

	@Test
	public void signedOutAddIsRefused() {
		// While signed out, adding from the detail screen is refused.
		click(DetailTest.detail(startApp()), R.id.spxq_jrgwc);
		waitToast("未登录,请先登录。");
	}
}
