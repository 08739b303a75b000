/*
 * Checks the goods list behind a category tile and the all-categories screen. goods strips a
 * HeaderViewListAdapter down to the adapter it wraps. row renders one two-column row as
 * "left|right" text. tiles waits until the home grid holds the given number of tiles, and tap
 * clicks one by position. The first test covers sorting, paging, a failed pull-up, the brand and
 * price drop-downs and opening a goods item. The second switches the parent category and opens a
 * child.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** A category's goods list, and all categories. */
public class CategoryTest extends AppTest {

	/** The goods adapter of a pull-to-refresh list, without its loading header and footer. */
	static ListAdapter goods(Activity a, int id) {
		ListAdapter l = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView().getAdapter();
		// The list wraps its adapter when it has header or footer views; unwrapping keeps counts
		// and positions to goods rows only.
		return l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l;
	}

	/** "left|right" goods names of a two-column row, "" while there is no such row. */
	static String row(Activity a, int id, int r) {
		ListAdapter l = goods(a, id);
		// Returns "" rather than failing, so waitFor can keep polling until the row exists.
		if (l == null || l.getCount() <= r) {
			return "";
		}
		View v = l.getView(r, null, null);
		return text(v, R.id.splb_text1) + "|" + text(v, R.id.splb_text2);
	}

	static GridView tiles(MallActivity mall, int n) {
		GridView grid = mall.findViewById(R.id.fl_lin);
		waitFor(() -> grid.getChildCount() == n);
		return grid;
	}

	static void tap(GridView grid, int i) {
		// The position is passed as the id as well.
		grid.performItemClick(grid.getChildAt(i), i, i);
	}

	@Test
	public void categoryTileListsSortsPagesFiltersAndOpensGoods() {
		MallActivity mall = startApp();
		// The first of the ten tiles opens its category's goods list.
		tap(tiles(mall, 10), 0);
		Splb splb = next(mall, Splb.class);
		int list = R.id.syy_list2;
		assertEquals("新鲜水果", text(splb, R.id.splb_bt));
		// price ascending first, 10 of the 11 goods in two columns
		waitFor(() -> "广西香蕉 5斤装|琯溪红心蜜柚 2个装".equals(row(splb, list, 0)));
		// Two goods per row, so this page of goods fills 5 rows.
		assertEquals(5, goods(splb, list).getCount());
		// The first click on the price sort flips its direction, and the label shows the arrow.
		click(splb, R.id.sqlb_jg);
		assertEquals("价格↓", text(splb, R.id.sqlb_jg));
		waitFor(() -> "阿克苏冰糖心苹果 10斤装|丹东草莓 2斤装".equals(row(splb, list, 0)));
		click(splb, R.id.sqlb_rx);
		waitFor(() -> "阿克苏冰糖心苹果 10斤装|赣南脐橙 5斤装".equals(row(splb, list, 0)));
		// a pull-up that fails ends its refresh, and the next one asks for the same page
		failedPullUp(splb.findViewById(list));
		pullUp(splb, list);
		waitFor(() -> goods(splb, list).getCount() == 6);
		// The sixth row holds only the eleventh goods, so its right side is empty.
		assertEquals("海南金钻凤梨 2个装|", row(splb, list, 5));
		pullUp(splb, list);
		// A pull-up after the last page shows a toast and leaves the six rows as they were.
		waitToast("没有更多商品。");
		assertEquals(6, goods(splb, list).getCount());
		// back to price (still descending, as labelled) starts again at page 1 and pages again
		click(splb, R.id.sqlb_jg);
		assertEquals("价格↓", text(splb, R.id.sqlb_jg));
		waitFor(() -> goods(splb, list).getCount() == 5 && row(splb, list, 0).startsWith("阿克苏"));
		pullUp(splb, list);
		waitFor(() -> "广西香蕉 5斤装|".equals(row(splb, list, 5)));

		// brand and price drop-downs
		ListView drop = splb.findViewById(R.id.syy_list);
		click(splb, R.id.syy_pp);
		// The brand drop-down holds two entries. The price button swaps in its own entries, and a
		// second click on it closes the drop-down.
		waitFor(() -> drop.getChildCount() == 2);
		assertEquals("金龙鱼", text(drop.getChildAt(1), R.id.syy_item_text));
		click(splb, R.id.syy_jg);
		waitFor(() -> "200".equals(text(drop.getChildAt(1), R.id.syy_item_text)));
		click(splb, R.id.syy_jg);
		assertFalse(drop.isShown());

		waitFor(() -> splb.findViewById(R.id.splb_lin2) != null);
		click(splb, R.id.splb_lin2);
		waitFor(() -> shadowOf(splb).peekNextStartedActivity() != null);
		// The detail opened matches the right-hand goods of row 0 in the current price order.
		assertEquals("丹东草莓 2斤装", text(next(splb, Gwc_spxq.class), R.id.spxq_bt));
	}

	@Test
	public void allCategoriesSwitchParentAndOpenAChildTitledWithItsParent() {
		MallActivity mall = startApp();
		// The tenth tile opens all categories.
		tap(tiles(mall, 10), 9);
		Home_zhfl zhfl = next(mall, Home_zhfl.class);
		GridView kids = zhfl.findViewById(R.id.zhfl_grid);
		// The first parent starts with four children; tapping the 时令蔬菜 parent swaps the grid to
		// its three.
		assertEquals(4, kids.getAdapter().getCount());
		assertEquals("时令蔬菜", text(zhfl, R.id.zhfl_cftw));
		click(zhfl, R.id.zhfl_cftw);
		waitFor(() -> kids.getChildCount() == 3);
		assertEquals("根茎类", text(kids.getChildAt(1), R.id.zhfl_grid_text));
		kids.performItemClick(kids.getChildAt(1), 1, 1);
		Splb splb = next(zhfl, Splb.class);
		// The list screen is titled with the parent and labels the chosen child.
		assertEquals("时令蔬菜", text(splb, R.id.splb_bt));
		assertEquals("根茎类", text(splb, R.id.sqlb_qbtext));
		waitFor(() -> "紫皮土豆 5斤装|".equals(row(splb, R.id.syy_list2, 0)));
		assertEquals(1, goods(splb, R.id.syy_list2).getCount());
	}
}
