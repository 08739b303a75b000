package com.cn.dalbevo.activity;

import static com.cn.dalbevo.activity.CategoryTest.goods;
import static com.cn.dalbevo.activity.CategoryTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

/** Search. */
public class SearchTest extends AppTest {

	/** Focus (Robolectric's activity keeps its own current focus), typed words, the search key. */
	static void search(EditText box, String words) {
		box.requestFocus();
		shadowOf((Activity) box.getContext()).setCurrentFocus(box);
		box.setText(words);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchShowsMatchesPagesAndSearchesAgainInPlace() {
		MallActivity mall = startApp();
		EditText box = mall.findViewById(R.id.sy_ss);
		search(box, "");
		waitToast("请输入搜索内容。");
		assertNull(shadowOf(mall).getNextStartedActivity());
		search(box, "有机");
		Home_ssjm ssjm = next(mall, Home_ssjm.class);
		int list = R.id.ssjm_list;
		waitFor(() -> "有机蓝莓 4盒装|有机菠菜 500g".equals(row(ssjm, list, 0)));
		assertEquals(1, goods(ssjm, list).getCount());

		// 14 goods hold 装: pages of 10 and 4, then no more
		EditText again = ssjm.findViewById(R.id.ssjm_ssk);
		search(again, "装");
		waitFor(() -> "烟台红富士苹果 5斤装|砀山酥梨 5斤装".equals(row(ssjm, list, 0)));
		assertEquals(5, goods(ssjm, list).getCount());
		// a pull-up that fails ends its refresh, and the next one asks for the same page
		failedPullUp(ssjm.findViewById(list));
		pullUp(ssjm, list);
		waitFor(() -> "阳澄湖大闸蟹 8只装|手工桃酥 礼盒装".equals(row(ssjm, list, 6)));
		pullUp(ssjm, list);
		waitToast("没有更多商品。");
		assertEquals(7, goods(ssjm, list).getCount());
		// a search after paging starts afresh
		search(again, "有机");
		waitFor(() -> goods(ssjm, list).getCount() == 1 && row(ssjm, list, 0).startsWith("有机蓝莓"));
	}
}
