/*
 * Drives the goods detail screen opened from the home page and checks its prices, its quantity
 * counter and the three pages it opens: parameters, picture-and-text details and paged comments.
 * detail() waits for the home list to lay out its first section before tapping it, then waits for
 * a started activity before taking it, so other tests can reuse it to reach goods 103. items() and
 * row() correct for the header and footer views that a pull-to-refresh list adds around its items.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.dalbevo.fragment.Spxq_lb;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** The goods detail and its pages. */
public class DetailTest extends AppTest {

	/** Taps the big picture of the home's first section: goods 103. */
	static Gwc_spxq detail(MallActivity mall) {
		ListView sections = mall.findViewById(R.id.home_list);
		// getChildAt(0) is null until the list has laid out a row, so the tap has to wait for
		// that.
		waitFor(() -> sections.getChildCount() > 0);
		assertTrue(sections.getChildAt(0).findViewById(R.id.hl_dimg).performClick());
		waitFor(() -> shadowOf(mall).peekNextStartedActivity() != null);
		return next(mall, Gwc_spxq.class);
	}

	/** Rows of a pull-to-refresh list, less its header and footer. */
	static int items(ListView l) {
		// rows() counts the header and footer as well; with one of each, 18 rows give 16 items.
		return rows(l) - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The laid-out view of item i of a list with header views. */
	static View row(ListView l, int i) {
		// getChildAt indexes only laid-out children, so the adapter position (headers plus i) is
		// shifted back by the first visible position; with one header and no scrolling, item 0 is
		// child 1.
		return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
	}

	@Test
	public void detailShowsGoodsParametersTextAndComments() {
		Gwc_spxq d = detail(startApp());
		assertEquals("阿克苏冰糖心苹果 10斤装", text(d, R.id.spxq_bt));
		assertEquals("¥69.00", text(d, R.id.spxq_sj));
		assertEquals("¥99.00", text(d, R.id.spxq_scj));
		Spanned struck = (Spanned) ((TextView) d.findViewById(R.id.spxq_scj)).getText();
		// The market price is struck through by exactly one span, which is why its text must be a
		// Spanned.
		assertEquals(1, struck.getSpans(0, struck.length(), StrikethroughSpan.class).length);
		assertEquals("¥30.00", text(d, R.id.spxq_jsj));
		ImageView pictures = d.findViewById(R.id.spxq_lb);
		assertTrue(pictures instanceof Spxq_lb);
		waitFor(() -> pictures.getDrawable() != null);

		// Minus at 1 leaves the count at 1, so the counter stops there; then plus, plus, minus
		// gives 2.
		click(d, R.id.spxq_del);
		assertEquals("1", text(d, R.id.spxq_num));
		click(d, R.id.spxq_add);
		click(d, R.id.spxq_add);
		click(d, R.id.spxq_del);
		assertEquals("2", text(d, R.id.spxq_num));

		click(d, R.id.spxq_cpcs);
		ListView props = next(d, Gwc_spxq_cpcs.class).findViewById(R.id.cpcs_list);
		assertEquals(3, rows(props));
		assertEquals("新疆阿克苏", text(props.getChildAt(0), R.id.cpcs_value));

		click(d, R.id.spxq_twxq);
		WebView web = next(d, Gwc_spxq_twxq.class).findViewById(R.id.twxq_web);
		waitFor(() -> shadowOf(web).getLastLoadData() != null);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("产地：新疆阿克苏"));

		click(d, R.id.spxq_ckpj);
		PullToRefreshListView comments = next(d, Gwc_ckpj.class).findViewById(R.id.ckpj_list);
		ListView inner = comments.getRefreshableView();
		// The first page holds 16 comments and a pull-up adds 2. A third pull finds nothing, shows
		// the toast and leaves 18.
		waitFor(() -> items(inner) == 16);
		pullUp(comments);
		waitFor(() -> items(inner) == 18);
		pullUp(comments);
		waitToast("没有更多评价。");
		assertEquals(18, items(inner));
	}
}
