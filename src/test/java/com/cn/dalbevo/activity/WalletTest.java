package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import mallserver.MallServer;
import mallserver.Store.Recharge;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet. */
public class WalletTest extends AppTest {

	static Grzx_wdqb wallet() {
		MallActivity mall = signIn(DEMO, DEMO_PASSWORD);
		click(mall, R.id.grzx_wdqb);
		Grzx_wdqb w = next(mall, Grzx_wdqb.class);
		waitFor(() -> text(w, R.id.wdqb_yhye).equals("¥5000.00"));
		return w;
	}

	static void tap(Grzx_wdqb w, int id, String toast) {
		sleep(1600);
		ShadowToast.reset();
		click(w, id);
		waitToast(toast);
	}

	@Test
	public void rechargeByCardAndOnline() {
		Grzx_wdqb w = wallet();
		click(w, R.id.wdqb_czkcz);
		assertTrue(w.findViewById(R.id.wdqb_lin2).isShown());
		type(w, R.id.wdqb_srczk, "8800000001");
		tap(w, R.id.wdqb_czkqr, "充值成功,充值金额为：100.00");
		waitFor(() -> text(w, R.id.wdqb_yhye).equals("¥5100.00"));
		// a card counts once; an unknown one is refused
		tap(w, R.id.wdqb_czkqr, "该充值卡已被使用。");
		type(w, R.id.wdqb_srczk, "123");
		tap(w, R.id.wdqb_czkqr, "充值卡号不存在。");
		assertEquals("5100.00", MallServer.balance(DEMO));

		click(w, R.id.wdqb_zxcz);
		click(w, R.id.wdqb_3);
		assertEquals("500", text(w, R.id.wdqb_xs));
		sleep(1600);
		click(w, R.id.wdqb_zfb);
		click(w, R.id.wdqb_zfb); // dropped by the 1.5 s guard: one order
		waitToast("支付已取消");
		tap(w, R.id.wdqb_wxzf, "正常调起支付");
		synchronized (MallServer.class) {
			Recharge a = MallServer.recharges(DEMO).get(0), b = MallServer.recharges(DEMO).get(1);
			assertEquals("500.00 4 500.00 6 false", a.amount + " " + a.payment_id + " " + b.amount + " " + b.payment_id + " " + b.paid);
			assertTrue(MallServer.store().prepays.get(0).startsWith(b.order_sn + " "));
		}
		assertEquals("5100.00", MallServer.balance(DEMO));
		assertEquals("¥5100.00", text(w, R.id.wdqb_yhye));
	}

	/** Paid by Alipay: the wallet reloads the balance (set on the server meanwhile). */
	@Test
	public void alipayPaidReloadsTheBalance() {
		Grzx_wdqb w = wallet();
		MallServer.user(DEMO).user_money = "5300.00";
		PayTask.setPaidForTest(true);
		try {
			tap(w, R.id.wdqb_zfb, "支付成功");
		} finally {
			PayTask.setPaidForTest(false);
		}
		waitFor(() -> text(w, R.id.wdqb_yhye).equals("¥5300.00"));
	}

	/** A recharge the server refuses closes the loading dialog. */
	@Test
	public void aRefusedRechargeClosesItsDialog() {
		Grzx_wdqb w = wallet();
		MallServer.reset(); // the session has expired
		tap(w, R.id.wdqb_zfb, "请先登录");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
