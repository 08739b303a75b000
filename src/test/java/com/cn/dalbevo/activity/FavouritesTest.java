/*
 * Seeds favourites into the mall server, then checks that a goods is favourited from its detail
 * screen and listed with paging. It also checks that a row can be cancelled or added to the cart,
 * and that a failed first load or pull-up leaves the list usable. favourites() must run before
 * sign-in so that the list's first load already sees the seeded rows.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.CountDownLatch;

import mallserver.MallServer;
import mallserver.Store;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Favourites. */
public class FavouritesTest extends AppTest {

	static void favourites(String... goods) {
		// The store is changed under the MallServer class lock, the same lock the other tests hold
		// whenever they touch the store.
		synchronized (MallServer.class) {
			for (String g : goods) {
				Store.Favourite f = new Store.Favourite();
				// The record id is "9" followed by the goods id, so 104 becomes 9104 and no two
				// seeded records share an id.
				f.rec_id = "9" + g;
				f.user_id = "1";
				f.goods_id = g;
				MallServer.store().favourites.add(f);
			}
		}
	}

	static PullToRefreshListView open(MallActivity mall) {
		click(mall, R.id.grzx_wdsc);
		return next(mall, Grzx_spsc.class).findViewById(R.id.grzx_wdsc_list);
	}

	@Test
	public void favouriteThenListCancelAndAddToCart() {
		favourites("104", "105");
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		tab(mall, R.id.mall2_sy);
		click(DetailTest.detail(mall), R.id.sqxq_sc);
		waitToast("收藏成功。");
		assertTrue(MallServer.favourites(DEMO).stream().anyMatch(f -> f.goods_id.equals("103")));

		tab(mall, R.id.mall2_grzx);
		PullToRefreshListView ptr = open(mall);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> DetailTest.items(list) == 5);
		// newest first: 105, 104, 103, 124, 110 | 102
		assertEquals("四川丑橘 5斤装", text(DetailTest.row(list, 0), R.id.spsc_bt));
		pullUp(ptr);
		// The first page shows five favourites, and the pull-up brings in the sixth, 102.
		waitFor(() -> DetailTest.items(list) == 6);

		// Row 0 is 105. Cancelling it removes the row in place, taking the list from 6 to 5, and
		// removes the record on the server.
		DetailTest.row(list, 0).findViewById(R.id.spsc_qxsc).performClick();
		waitToast("取消收藏成功。");
		assertEquals(5, DetailTest.items(list));
		assertTrue(MallServer.favourites(DEMO).stream().noneMatch(f -> f.goods_id.equals("105")));
		sleep(1600);
		// After the cancel, row 0 is 104, which goes into the cart with quantity 1.
		DetailTest.row(list, 0).findViewById(R.id.spsc_jrgwc).performClick();
		waitToast("商品添加成功。");
		assertTrue(MallServer.cartLines(DEMO).stream().anyMatch(c -> c.goods_id.equals("104") && c.number == 1));
	}

	/** A failed first load still pulls down and up; a failed pull-up is asked for again. */
	@Test
	public void failedLoadsKeepTheListWorking() {
		favourites("104", "105", "106");
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		// While the latch is held, the list's first load fails with the network toast; counting it
		// down afterwards lets the later requests through.
		CountDownLatch hang = hangServer();
		PullToRefreshListView failed = open(mall);
		waitToast("网络状态不佳。");
		hang.countDown();
		failed.setRefreshing(false);
		// The pull-down listener is a private field of the library view, so it is read by
		// reflection and called directly after the spinner has been cleared.
		ReflectionHelpers.<OnRefreshListener2<ListView>>getField(failed, "mOnRefreshListener2").onPullDownToRefresh(failed);
		waitFor(() -> !failed.isRefreshing());
		pullUp(failed);
		waitFor(() -> DetailTest.items(failed.getRefreshableView()) == 1);

		PullToRefreshListView ptr = open(mall);
		waitFor(() -> DetailTest.items(ptr.getRefreshableView()) == 5);
		// A failed pull-up ends its refresh, so the next pull-up still asks for the second page
		// and the sixth item arrives.
		failedPullUp(ptr);
		pullUp(ptr);
		waitFor(() -> DetailTest.items(ptr.getRefreshableView()) == 6);
	}
}
