/*
 * Reviews a finished order and checks that an empty review is refused and that the text is stored
 * as a comment on each goods of the order. It then opens the comment page for one goods to see the
 * review at its top.
 */
package com.cn.dalbevo.activity;

import static com.cn.dalbevo.activity.OrdersTest.list;
import static com.cn.dalbevo.activity.OrdersTest.orders;
import static com.cn.dalbevo.activity.OrdersTest.row;
import static com.cn.dalbevo.activity.OrdersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import mallserver.MallServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reviewing a finished order. */
public class ReviewTest extends AppTest {

	@Test
	public void aReviewGoesToEachGoodsOfTheOrder() {
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		ListView l = orders(mall, R.id.grzx_dpj, 2);
		tap(l, 0, R.id.dpj_ljpj);
		Grzx_dpj_ljpj review = next((Activity) l.getContext(), Grzx_dpj_ljpj.class);
		assertEquals("五常稻花香大米 10斤 等2件商品", text(review, R.id.fbpj_bt));
		click(review, R.id.fbpj_fb);
		assertEquals("请填写评价内容。", ShadowToast.getTextOfLatestToast());
		type(review, R.id.fbpj_edit, "米很香，鸡蛋也新鲜");
		click(review, R.id.fbpj_fb);
		waitToast("评价成功。");
		assertTrue(review.isFinishing());
		// The order holds goods 115 and 119, and each of them must get the same comment.
		for (String goods : new String[] {"115", "119"}) {
			waitFor(() -> MallServer.comments(goods).stream().anyMatch(c -> c.content.equals("米很香，鸡蛋也新鲜")));
		}
		// one loading dialog a goods, each closed by its reply
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// The comment page takes its goods id from the "fslist" extra; the new review comes first.
		Gwc_ckpj comments = open(Gwc_ckpj.class, new Intent().putExtra("fslist", "119"));
		assertEquals("米很香，鸡蛋也新鲜", text(row(list(comments, R.id.ckpj_list), 0), R.id.ckpj_nr));
	}
}
