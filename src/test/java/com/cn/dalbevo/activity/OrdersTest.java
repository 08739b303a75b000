/*
 * Walks the four order lists under Me and the actions on their rows, checking each result against
 * the order states held by the mall server. orders() opens a list and waits for its count, row()
 * waits until the asked row is laid out, and state() reads an order straight from the store under
 * the server lock. Tests change server state under that lock before or between taps to cover
 * paging and orders that changed state in the meantime.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import mallserver.MallServer;
import mallserver.Store;

import org.junit.Test;

/** The order lists of Me and what their rows do. */
public class OrdersTest extends AppTest {

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static int count(ListView l) {
		// getCount counts adapter items, laid out or not, so it tracks data changes even before
		// layout.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The row shown for item i, once laid out. */
	static View row(ListView l, int i) {
		int p = i + l.getHeaderViewsCount();
		// Example: with one header and no scrolling, item 0 needs two laid-out children before
		// getChildAt(1) is valid.
		waitFor(() -> l.getChildCount() > p - l.getFirstVisiblePosition());
		return l.getChildAt(p - l.getFirstVisiblePosition());
	}

	static void tap(ListView l, int i, int id) {
		row(l, i).findViewById(id).performClick();
	}

	/** Me → one of the four order icons: the Grzx_dfk it opens, its list loaded with n orders. */
	static ListView orders(MallActivity mall, int icon, int n) {
		click(mall, icon);
		ListView l = list(next(mall, Grzx_dfk.class), R.id.dfk_list);
		waitFor(() -> count(l) == n);
		return l;
	}

	/**
	 * Returns null when no stored order has that id.
	 */
	static String state(String orderId) {
		synchronized (MallServer.class) {
			for (Store.Order o : MallServer.store().orders) {
				if (o.order_id.equals(orderId)) {
					return o.state;
				}
			}
		}
		return null;
	}

	@Test
	public void eachStateListsItsOrdersWithTheirActions() {
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		ListView l = orders(mall, R.id.grzx_dfk, 2);
		assertEquals("丹东草莓 2斤装 等2件商品", text(row(l, 0), R.id.dfk_bt));
		// With PayTask not paid, the pay button ends in a cancelled-payment toast and the order
		// stays in the list.
		tap(l, 0, R.id.dfk_qrsh);
		waitToast("支付已取消");
		sleep(1300);
		tap(l, 0, R.id.dfk_qxdd);
		waitToast("取消订单成功。");
		waitFor(() -> count(l) == 1);
		assertEquals("canceled", state("7"));
		sleep(1300);
		// Payment is faked as successful only inside this try; the finally resets it even if the
		// wait fails, so later tests see an unpaid PayTask.
		PayTask.setPaidForTest(true);
		try {
			tap(l, 0, R.id.dfk_qrsh);
			waitFor(() -> count(l) == 0);
		} finally {
			PayTask.setPaidForTest(false);
		}

		ListView ship = orders(mall, R.id.grzx_dfh, 1);
		tap(ship, 0, R.id.dfh_txfh);
		waitToast("提醒成功。");
		sleep(1300);
		tap(ship, 0, R.id.dfh_Lin);
		// The row was tapped inside the Grzx_dfk that holds the list, so the goods screen is taken
		// from that activity, not from the mall.
		Grzx_dfk_qbdd goods = next((Activity) ship.getContext(), Grzx_dfk_qbdd.class);
		assertEquals("临安山核桃仁 500g", text(row(list(goods, R.id.dfk_list), 0), R.id.qbdd_bt));

		ListView shipped = orders(mall, R.id.grzx_dsh, 2);
		tap(shipped, 0, R.id.dsh_qrsh);
		waitToast("确认收货成功。");
		waitFor(() -> count(shipped) == 1);
		assertEquals("finished", state("4"));
		// Two orders await a review at the start; order 4, finished just above, makes it three.
		orders(mall, R.id.grzx_dpj, 3);
	}

	@Test
	public void aPullUpShowsTheNextPage() {
		synchronized (MallServer.class) {
			// Eleven copies of the first awaiting-shipment order get ids 10 to 20 and share its
			// lines. With the original, that makes 12 orders: a page of 10, then 2.
			Store.Order five = MallServer.orders(DEMO, "await_ship").get(0);
			for (int i = 10; i < 21; i++) {
				Store.Order o = new Store.Order();
				o.order_id = o.order_sn = "" + i;
				o.user_id = five.user_id;
				o.state = five.state;
				o.shipping_fee = five.shipping_fee;
				o.subject = five.subject;
				o.lines = five.lines;
				MallServer.store().orders.add(o);
			}
		}
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		ListView l = orders(mall, R.id.grzx_dfh, 10);
		PullToRefreshListView ptr = ((Activity) l.getContext()).findViewById(R.id.dfk_list);
		// a pull-up that fails ends its refresh, and the next one asks for the same page
		failedPullUp(ptr);
		pullUp(ptr);
		waitFor(() -> count(l) == 12);
		pullUp(ptr);
		waitToast("没有更多订单。");
		assertEquals(12, count(l));
	}

	@Test
	public void anOrderMovedMeanwhileIsNotMovedAgain() {
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		ListView pay = orders(mall, R.id.grzx_dfk, 2);
		ListView shipped = orders(mall, R.id.grzx_dsh, 2);
		synchronized (MallServer.class) {
			// Index 1 on the server is row 0 in the app, orders 7 and 4. The lists still show the
			// old states, so the server refuses both taps and nothing moves.
			MallServer.orders(DEMO, "await_pay").get(1).state = "await_ship";
			MallServer.orders(DEMO, "shipped").get(1).state = "finished";
		}
		tap(pay, 0, R.id.dfk_qxdd);
		waitToast("只有待付款的订单可以取消。");
		tap(shipped, 0, R.id.dsh_qrsh);
		waitToast("该订单尚未发货，不能确认收货。");
		assertEquals(2, count(pay));
		assertEquals(2, count(shipped));
		assertEquals("await_ship", state("7"));
		assertEquals("finished", state("4"));
	}
}
