package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import mallserver.MallServer;
import mallserver.Store;

import org.junit.Test;

/** Job 7: favourites. */
public class FavouritesTest extends AppTest {

	@Test
	public void favouriteThenListCancelAndAddToCart() {
		synchronized (MallServer.class) {
			for (String g : new String[] {"104", "105"}) {
				Store.Favourite f = new Store.Favourite();
				f.rec_id = "9" + g;
				f.user_id = "1";
				f.goods_id = g;
				MallServer.store().favourites.add(f);
			}
		}
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		tab(mall, R.id.mall2_sy);
		click(DetailTest.detail(mall), R.id.sqxq_sc);
		waitToast("收藏成功。");
		assertTrue(MallServer.favourites(DEMO).stream().anyMatch(f -> f.goods_id.equals("103")));

		tab(mall, R.id.mall2_grzx);
		click(mall, R.id.grzx_wdsc);
		PullToRefreshListView ptr = next(mall, Grzx_spsc.class).findViewById(R.id.grzx_wdsc_list);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> DetailTest.items(list) == 5);
		// newest first: 105, 104, 103, 124, 110 | 102
		assertEquals("四川丑橘 5斤装", text(DetailTest.row(list, 0), R.id.spsc_bt));
		pullUp(ptr);
		waitFor(() -> DetailTest.items(list) == 6);

		DetailTest.row(list, 0).findViewById(R.id.spsc_qxsc).performClick();
		waitToast("取消收藏成功。");
		assertEquals(5, DetailTest.items(list));
		assertTrue(MallServer.favourites(DEMO).stream().noneMatch(f -> f.goods_id.equals("105")));
		sleep(1600);
		DetailTest.row(list, 0).findViewById(R.id.spsc_jrgwc).performClick();
		waitToast("商品添加成功。");
		assertTrue(MallServer.cartLines(DEMO).stream().anyMatch(c -> c.goods_id.equals("104") && c.number == 1));
	}
}
