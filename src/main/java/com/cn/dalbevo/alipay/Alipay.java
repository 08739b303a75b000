/*
 * Starts an Alipay payment and, on success, runs a follow-up chosen by the caller. alipay and
 * alipay2 build the same quoted order string and hand it to pay, which calls PayTask on a new
 * thread and posts the outcome back to the main thread. The follow-ups call static listeners,
 * which must be registered first through setOnDFKActivity or setOnWdqbActivity; each registration
 * replaces the previous one.
 */
package com.cn.dalbevo.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cn.dalbevo.activity.Grzx_dfk;
import com.cn.dalbevo.activity.Grzx_wdqb;
import com.cn.dalbevo.adapter.Grzx_dfk_adapter;

/** 支付宝支付 */
public class Alipay {
	/**
	 * Listener called after a successful wallet payment; it stays null until setOnWdqbActivity
	 * runs.
	 */
	private static Grzx_wdqb.OnWdqbActivity wdqb;
	private static Grzx_dfk_adapter.OnDFKActivity dfk;

	public static void setOnWdqbActivity(Grzx_wdqb.OnWdqbActivity listener) {
		wdqb = listener;
	}

	public static void setOnDFKActivity(Grzx_dfk_adapter.OnDFKActivity listener) {
		dfk = listener;
	}

	/** type 0：待付款列表付款（position 为行号）；type 1：结算中心下单后付款 */
	public static void alipay(String subject, String body, String price,
			final Context context, final int type, final int position, String order_sn) {
		// Any type other than 0 or 1 shows the toast and does nothing more after a successful
		// payment.
		pay(getOrderInfo(subject, body, price, order_sn), context, new Runnable() {
			@Override
			public void run() {
				if (type == 0) {
					dfk.onSetSC(position);
				} else if (type == 1) {
					Intent intent = new Intent(context, Grzx_dfk.class);
					intent.putExtra("fspd", "1");
					intent.putExtra("fspd2", "1");
					context.startActivity(intent);
				}
			}
		});
	}

	/** 钱包充值，flag 为 6 */
	public static void alipay2(String subject, String body, String price,
			Context context, int flag, String order_sn) {
		pay(getOrderInfo(subject, body, price, order_sn), context, new Runnable() {
			@Override
			public void run() {
				wdqb.onSetSX();
			}
		});
	}

	private static String getOrderInfo(String subject, String body, String price, String order_sn) {
		// Each value is put in double quotes and the pairs are joined with &; for example,
		// order_sn 123 and price 9.90 give
		// out_trade_no="123"&subject="…"&body="…"&total_fee="9.90".
		return "out_trade_no=\"" + order_sn + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"";
	}

	/** 支付宝要求在子线程中调用，结果回到主线程 */
	private static void pay(final String orderInfo, final Context context, final Runnable paid) {
		// Bound to the main looper so the toasts and the follow-up run on the UI thread once the
		// background call returns.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The context is cast to Activity, so callers must pass an Activity or this thread
				// throws ClassCastException.
				String result = new PayTask((Activity) context).pay(orderInfo, true);
				// The outcome is chosen by substring match on the returned text. 9000 leads to the
				// success toast and the follow-up, 6001 to the cancelled toast, and anything else
				// to the failure toast.
				final boolean success = result.contains("resultStatus={9000}");
				final boolean cancel = result.contains("resultStatus={6001}");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
							paid.run();
						} else if (cancel) {
							Toast.makeText(context, "支付已取消", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
