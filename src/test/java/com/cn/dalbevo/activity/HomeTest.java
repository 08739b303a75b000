/*
 * Checks that the home page shows its category tiles, goods sections, headline and banner from the
 * mall server, and that its goods and tiles open the right screens. A second test empties the
 * server's articles before the app starts and checks that the headline then stays empty.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import mallserver.MallServer;

import org.junit.Test;

/** The home page. */
public class HomeTest extends AppTest {

	@Test
	public void homeShowsCategoriesSectionsHeadlineAndBannerAndOpensGoods() {
		MallActivity mall = startApp();
		GridView grid = mall.findViewById(R.id.fl_lin);
		ListView sections = mall.findViewById(R.id.home_list);
		// The wait covers all four parts, because each of them fills in when its own request
		// returns.
		waitFor(() -> grid.getChildCount() == 10 && sections.getChildCount() == 6
				&& text(mall, R.id.home_Trd).length() > 0
				&& ((ImageView) mall.findViewById(R.id.slide_show)).getDrawable() != null);
		assertEquals("新鲜水果", text(grid.getChildAt(0), R.id.home_text));
		assertEquals("地方特产", text(grid.getChildAt(7), R.id.home_text));
		// Tiles 8 and 9 come after the categories; the test taps tile 8 at the end.
		assertEquals("农博回顾", text(grid.getChildAt(8), R.id.home_text));
		assertEquals("综合分类", text(grid.getChildAt(9), R.id.home_text));
		assertEquals("秋季农博会盛大开幕，百款农品限时特惠", text(mall, R.id.home_Trd));
		// section 新鲜水果 holds 103 (big picture), 101 and 110
		View fruit = sections.getChildAt(0);
		assertEquals("新鲜水果", text(fruit, R.id.hl_bt));
		assertEquals("烟台红富士苹果 5斤装", text(fruit, R.id.hl_name1));
		assertEquals("¥： 39.90", text(fruit, R.id.hl_sj1));
		assertEquals("丹东草莓 2斤装", text(fruit, R.id.hl_name2));
		assertEquals("¥： 68.00", text(fruit, R.id.hl_sj2));
		// home_lin2 is the second small goods of the section, so it opens the strawberries, not
		// the big picture.
		fruit.findViewById(R.id.home_lin2).performClick();
		waitFor(() -> shadowOf(mall).peekNextStartedActivity() != null);
		assertEquals("丹东草莓 2斤装", text(next(mall, Gwc_spxq.class), R.id.spxq_bt));
		sleep(700);
		sections.getChildAt(1).findViewById(R.id.hl_dimg).performClick();
		waitFor(() -> shadowOf(mall).peekNextStartedActivity() != null);
		assertEquals("有机菠菜 500g", text(next(mall, Gwc_spxq.class), R.id.spxq_bt));
		// the fixed tile 农博回顾
		grid.performItemClick(grid.getChildAt(8), 8, 8);
		next(mall, Zsnb_one.class);
	}

	/** A headline list with no articles leaves the headline empty. */
	@Test
	public void noArticlesLeaveTheHeadlineEmpty() {
		synchronized (MallServer.class) {
			// The articles are cleared before startApp, so the very first headline request already
			// gets an empty list.
			MallServer.store().articles.clear();
		}
		MallActivity mall = startApp();
		GridView grid = mall.findViewById(R.id.fl_lin);
		ListView sections = mall.findViewById(R.id.home_list);
		waitFor(() -> grid.getChildCount() == 10 && sections.getChildCount() == 6);
		sleep(300);
		// The sleep and the single waitFor give a late headline reply its chance to set text
		// before the empty check.
		waitFor(() -> true);
		assertEquals("", text(mall, R.id.home_Trd));
	}
}
