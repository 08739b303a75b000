/*
 * Places orders through Gwc_jszx, either from the cart or from a goods detail's buy-now button. It
 * checks addresses, totals, payment methods and what MallServer records. The helpers space out
 * clicks on the checkout screen, pick the first address through the address list, choose a payment
 * method from its dialog, and submit and then confirm. Tests change the store under the MallServer
 * lock before the app reads it, for example clearing the default address so that checkout asks for
 * one.
 */
package com.cn.dalbevo.activity;

import static com.cn.dalbevo.activity.OrdersTest.count;
import static com.cn.dalbevo.activity.OrdersTest.list;
import static com.cn.dalbevo.activity.OrdersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.cn.dalbevo.bean.Splb_bean;

import java.util.ArrayList;
import java.util.List;

import mallserver.MallServer;
import mallserver.Store.Shipping;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout from the cart or the detail screen, and its payments. */
public class CheckoutTest extends AppTest {

	/** Gwc_jszx drops clicks for 1500 ms after one. */
	static void press(Gwc_jszx jszx, int id) {
		// 1600 ms is past the 1500 ms window, so the click is not dropped.
		sleep(1600);
		click(jszx, id);
	}

	/** 修改地址 → the address list in pick mode → its first address; the order reloads. */
	static void pickAddress(Gwc_jszx jszx) {
		press(jszx, R.id.jszx_xgdz);
		Grzx_shdz shdz = next(jszx, Grzx_shdz.class);
		ListView l = shdz.findViewById(R.id.grzx_shdz_list);
		waitFor(() -> rows(l) == 1);
		row(l, 0).findViewById(R.id.shdz_line).performClick();
		// Waits until the list has finished and the latest dialog is no longer showing, so the
		// reloaded order is on screen.
		waitFor(() -> shdz.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
	}

	static void choose(Gwc_jszx jszx, int method) {
		click(jszx, R.id.jszx_zffs);
		ListView l = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.jszx_dialog_list);
		// method is a position in a list of exactly three; position 1 gives 余额支付, as the first
		// test checks.
		assertEquals(3, rows(l));
		l.performItemClick(row(l, method), method, method);
	}

	/** 提交订单 → 确认支付 */
	static void pay(Gwc_jszx jszx) {
		press(jszx, R.id.jszx_xd);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.mall_dialog_qd).performClick();
	}

	static Gwc_jszx buyNow(String goodsId, String market, String price) {
		// The bean carries only the goods id and two prices, passed as the "list" extra of the
		// detail screen.
		Splb_bean goods = new Splb_bean();
		goods.setGoods_id(goodsId);
		goods.setMarket_price(market);
		goods.setShop_price(price);
		Gwc_spxq spxq = open(Gwc_spxq.class, new Intent().putExtra("list", goods));
		click(spxq, R.id.spxq_ljgm);
		waitFor(() -> shadowOf(spxq).peekNextStartedActivity() != null);
		return next(spxq, Gwc_jszx.class);
	}

	@Test
	public void cartCheckoutPicksAnAddressAndPaysByBalance() {
		synchronized (MallServer.class) {
			// With no default address and 200.00 in the balance, checkout first asks for an
			// address, and the 223.00 order is then more than the balance.
			MallServer.addresses(DEMO).get(0).is_default = false;
			MallServer.user(DEMO).user_money = "200.00";
		}
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		tab(mall, R.id.mall2_gwc);
		ListView cart = mall.findViewById(R.id.gwc_list);
		waitFor(() -> rows(cart) == 2);
		row(cart, 0).findViewById(R.id.gwc_ckbox).performClick();
		row(cart, 1).findViewById(R.id.gwc_ckbox).performClick();
		click(mall, R.id.gwc_js);
		Gwc_jszx jszx = next(mall, Gwc_jszx.class);
		waitToast("请先设置收货地址。");
		pickAddress(jszx);
		assertEquals("收货人： 张三      13800138000", text(jszx, R.id.jszx_name_tel));
		assertEquals("广东省广州市天河区天河路100号", text(jszx, R.id.jszx_address));
		assertEquals(2, rows(jszx.findViewById(R.id.jszx_list)));
		// The 10.00 shown here is the same amount that is added to the goods in the total.
		assertEquals("10.00", text(jszx, R.id.jszx_yh));
		// 69.00 x 2 + 75.00 + 10.00
		assertEquals("¥223.00", text(jszx, R.id.jszx_hj));
		choose(jszx, 1);
		assertEquals("余额支付", text(jszx, R.id.jszx_zffs_text));

		pay(jszx);
		// The refused balance payment leaves the balance, the store's 7 orders and both cart lines
		// unchanged.
		waitToast("余额不足，请先充值或选择其他支付方式。");
		assertEquals("200.00", MallServer.balance(DEMO));
		assertEquals(7, MallServer.orders(DEMO, null).size());
		assertEquals(2, MallServer.cartLines(DEMO).size());

		synchronized (MallServer.class) {
			MallServer.user(DEMO).user_money = "300.00";
		}
		// With 300.00, paying leaves 300.00 − 223.00 = 77.00 and empties the cart.
		pay(jszx);
		waitFor(jszx::isFinishing);
		assertEquals("77.00", MallServer.balance(DEMO));
		assertEquals(2, MallServer.orders(DEMO, "await_ship").size());
		assertEquals(0, MallServer.cartLines(DEMO).size());
		Grzx_dfk shipping = next(jszx, Grzx_dfk.class);
		// Success opens Grzx_dfk with fspd "1", and the cart tab empties once it reloads.
		assertEquals("1", shipping.getIntent().getStringExtra("fspd"));
		ListView orders = list(shipping, R.id.dfk_list);
		waitFor(() -> count(orders) == 2);
		waitFor(() -> rows(cart) == 0);
	}

	@Test
	public void buyNowGoesToTheStandInsWhichAnswerUnpaid() {
		synchronized (MallServer.class) {
			MallServer.addresses(DEMO).get(0).is_default = false;
		}
		signIn(DEMO, DEMO_PASSWORD);
		// Buy-now for goods 105 at 38.00 gives a total of 38.00 + 10.00 = 48.00.
		Gwc_jszx jszx = buyNow("105", "52.00", "38.00");
		waitToast("请先设置收货地址。");
		// each pick reloads the order: goods and total must not add up
		pickAddress(jszx);
		pickAddress(jszx);
		assertEquals(1, rows(jszx.findViewById(R.id.jszx_list)));
		assertEquals("¥48.00", text(jszx, R.id.jszx_hj));
		assertEquals("支付宝", text(jszx, R.id.jszx_zffs_text));
		// 支付宝 is the method shown on arrival; while PayTask is not set to paid, the payment is
		// reported as cancelled, yet the store counts 3 await_pay orders.
		pay(jszx);
		waitToast("支付已取消");
		assertEquals(3, MallServer.orders(DEMO, "await_pay").size());
		// paid: the to-ship list opens and closes the checkout
		PayTask.setPaidForTest(true);
		try {
			pay(jszx);
			waitToast("支付成功");
		} finally {
			PayTask.setPaidForTest(false);
		}
		assertEquals("1", next(jszx, Grzx_dfk.class).getIntent().getStringExtra("fspd"));
		assertTrue(jszx.isFinishing());

		// Goods 106 at 25.90 gives 25.90 + 10.00 = 35.90.
		Gwc_jszx wx = buyNow("106", "39.90", "25.90");
		waitFor(() -> text(wx, R.id.jszx_hj).equals("¥35.90"));
		choose(wx, 2);
		pay(wx);
		waitToast("正常调起支付");
		pay(wx);
		// The second pay reports 未安装微信; showedToast searches every toast shown since the last
		// reset, not just the latest. Both attempts leave a prepay in the store.
		assertTrue(ShadowToast.showedToast("未安装微信。"));
		waitFor(() -> MallServer.store().prepays.size() == 2);
		assertEquals(4, MallServer.orders(DEMO, "await_pay").size());
	}

	/** With no shipping for the address no order is placed; another address reloads the order. */
	@Test
	public void noShippingBlocksTheOrderUntilAnotherAddressIsPicked() {
		List<Shipping> shipping;
		synchronized (MallServer.class) {
			// Copied under the lock so the rows can be put back after the store is emptied.
			shipping = new ArrayList<>(MallServer.store().shipping);
			MallServer.store().shipping.clear();
		}
		signIn(DEMO, DEMO_PASSWORD);
		Gwc_jszx jszx = buyNow("105", "52.00", "38.00");
		waitToast("你的默认地址所属地区不提供配送服务，万分抱歉。");
		// With no shipping, the default address is refused for delivery, and submitting is blocked
		// on the device with a toast read at once.
		press(jszx, R.id.jszx_xd);
		assertEquals("请选择收货地址和支付方式。", ShadowToast.getTextOfLatestToast());
		synchronized (MallServer.class) {
			MallServer.store().shipping.addAll(shipping);
		}
		// After shipping is restored, picking an address again reloads the order with its 48.00
		// total.
		pickAddress(jszx);
		waitFor(() -> text(jszx, R.id.jszx_hj).equals("¥48.00"));
	}
}
