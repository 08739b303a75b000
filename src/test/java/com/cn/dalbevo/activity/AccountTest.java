/*
 * Drives sign-in, sign-out, registration and password change through the real screens with
 * Robolectric. The tests check both the toasts the app shows and the state left in the shared
 * preferences and in MallServer. Each test starts from the welcome screen or opens a screen
 * directly, types into fields by id and waits on the main looper for the server's replies. The
 * helper fill only types the registration form, while change types the password form and also
 * submits it.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import mallserver.MallServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in / out, register, change password; and their rules. */
public class AccountTest extends AppTest {
	/**
	 * The store holds no account for this number at the start of a test, as the "not registered"
	 * case below shows, so registration uses it.
	 */
	static final String NEW = "13912345678";

	@Test
	public void signInShowsTheNameAndSignOutClearsTheUser() {
		// A wrong password is refused and nothing is saved under INFO, so the Me tab stays signed
		// out for the checks that follow.
		MallActivity mall = signIn(DEMO, "654321");
		waitToast("账号或密码错误。");
		assertNull(prefs().getString("INFO", null));
		// Each of these entries needs a user; while signed out, each must toast and start no
		// screen, which the assertion after the loop checks.
		for (int id : new int[] { R.id.grzx_dfk, R.id.grzx_dfh, R.id.grzx_dsh, R.id.grzx_dpj, R.id.grzx_tk,
				R.id.grzx_wdqb, R.id.grzx_wdsc, R.id.grzx_shdz, R.id.mgrzx_zxdl }) {
			ShadowToast.reset();
			click(mall, id);
			assertEquals("请先登录。", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(mall).getNextStartedActivity());

		click(mall, R.id.grzx_djdl);
		Login login = next(mall, Login.class);
		type(login, R.id.login_user, DEMO);
		type(login, R.id.login_password, DEMO_PASSWORD);
		click(login, R.id.login_denglu);
		// Login finishes itself on success, and the name then shows on the Me tab of the activity
		// that opened it.
		waitFor(login::isFinishing);
		assertEquals(DEMO, text(mall, R.id.grzx_name));
		assertTrue(mall.findViewById(R.id.grzx_name).isShown());

		// Sign-out asks first; confirming clears INFO, SID and UID and shows the sign-in prompt
		// again.
		click(mall, R.id.mgrzx_zxdl);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("   确定要注销吗？", text(dialog.getWindow().getDecorView(), R.id.mall_dialog_nr));
		dialog.getWindow().findViewById(R.id.mall_dialog_qd).performClick();
		assertNull(prefs().getString("INFO", null));
		assertNull(prefs().getString("SID", null));
		assertNull(prefs().getString("UID", null));
		assertTrue(mall.findViewById(R.id.grzx_Tdjdl).isShown());
		// Confirming sign-out also starts Login; taking that intent here leaves the queue empty
		// for the final check that nothing else starts.
		next(mall, Login.class);
		click(mall, R.id.grzx_wdqb);
		assertEquals("请先登录。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mall).getNextStartedActivity());
	}

	@Test
	public void registerSendsACodeAndMakesAnAccountThatSignsIn() {
		MallActivity mall = startApp();
		Login login = login(mall);
		click(login, R.id.login_zhuce);
		Registered reg = next(login, Registered.class);
		type(reg, R.id.zc_sjh, NEW);
		click(reg, R.id.hqyzm);
		waitToast("发送成功。");
		// The code is read from what MallServer recorded for the number, not from an SMS.
		String code = MallServer.lastSmsCode(NEW);
		assertNotNull(code);
		// After sending, the code button shows a number instead of its label; the test waits until
		// it reads 58.
		waitFor(() -> "58".equals(text(reg, R.id.hqyzm)));
		fill(reg, NEW, code, "abc123", "abc123");
		click(reg, R.id.zhuce_zhuce);
		waitFor(reg::isFinishing);
		// Registration sets ISZC to "1" in the preferences, and the server keeps the password
		// exactly as typed.
		assertEquals("1", prefs().getString("ISZC", null));
		assertEquals("abc123", MallServer.user(NEW).password);

		// Registered closed back to the Login screen, which is still open, so the new account
		// signs in from it.
		type(login, R.id.login_user, NEW);
		type(login, R.id.login_password, "abc123");
		click(login, R.id.login_denglu);
		waitFor(login::isFinishing);
		assertEquals(NEW, text(mall, R.id.grzx_name));
	}

	@Test
	public void changePasswordWithAnSmsCode() {
		MallActivity mall = startApp();
		Login login = login(mall);
		click(login, R.id.login_zhmm);
		Grzx_xgmm xgmm = next(login, Grzx_xgmm.class);
		type(xgmm, R.id.xgmm_sjh, DEMO);
		click(xgmm, R.id.xgmm_hqyzm);
		waitToast("发送成功。");
		type(xgmm, R.id.xgmm_yzm, MallServer.lastSmsCode(DEMO));
		type(xgmm, R.id.xgmm_mm, "new_pw1");
		click(xgmm, R.id.xgmm_qd);
		waitToast("修改密码成功。");
		// The screen finishes on success, so below the old password must fail and the new one must
		// sign in.
		assertTrue(xgmm.isFinishing());

		type(login, R.id.login_user, DEMO);
		type(login, R.id.login_password, DEMO_PASSWORD);
		click(login, R.id.login_denglu);
		waitToast("账号或密码错误。");
		type(login, R.id.login_password, "new_pw1");
		click(login, R.id.login_denglu);
		waitFor(login::isFinishing);
		assertEquals(DEMO, text(mall, R.id.grzx_name));
	}

	@Test
	public void registerChecksItsFieldsAndTheCode() {
		// The screen is opened directly with an empty Intent; all the field checks run before any
		// request is made.
		Registered reg = open(Registered.class, new Intent());
		type(reg, R.id.zc_sjh, "12345678901");
		click(reg, R.id.hqyzm);
		assertEquals("请输入正确的手机号。", ShadowToast.getTextOfLatestToast());
		// Each case changes one field of a valid form and expects the toast in its last column;
		// the toast is read at once, with no waiting, so these checks are made on the device.
		String[][] cases = { { "23912345678", "1", "abc123", "abc123", "请输入正确的手机号。" },
				{ NEW, "1", "abc123", "abc124", "两次输入密码不匹配。" },
				{ NEW, "", "abc123", "abc123", "请填写完整信息。" },
				{ NEW, "1", "", "", "请填写完整信息。" },
				{ NEW, "1", "abc12", "abc12", "请输入正确的密码格式。" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			fill(reg, c[0], c[1], c[2], c[3]);
			click(reg, R.id.zhuce_zhuce);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// the server refuses a wrong code and an account that exists
		fill(reg, NEW, "123", "abc123", "abc123");
		click(reg, R.id.zhuce_zhuce);
		waitToast("验证码错误或已过期。");
		sleep(3100);
		fill(reg, DEMO, "8888", "abc123", "abc123");
		click(reg, R.id.zhuce_zhuce);
		waitToast("该手机号已经注册过了。");
		sleep(3100);
		// 8888 signs up once; then this device is refused it locally
		fill(reg, NEW, "8888", "abc123", "abc123");
		click(reg, R.id.zhuce_zhuce);
		waitFor(reg::isFinishing);
		// A second Registered screen on the same device is refused on the device itself: the toast
		// is read at once, and after a short wait the server still holds no user for that number.
		Registered again = open(Registered.class, new Intent());
		fill(again, "13912345679", "8888", "abc123", "abc123");
		click(again, R.id.zhuce_zhuce);
		assertEquals("该设备已经注册过别的用户了。", ShadowToast.getTextOfLatestToast());
		sleep(500);
		assertNull(MallServer.user("13912345679"));
	}

	@Test
	public void changePasswordChecksItsFieldsAndTheSingleUseCode() {
		MallActivity mall = startApp();
		tab(mall, R.id.mall2_grzx);
		click(mall, R.id.mgrzx_xgmm);
		Grzx_xgmm x = next(mall, Grzx_xgmm.class);
		String[][] cases = { { "1380013800", "1", "abc123", "请输入正确的手机号。" },
				{ DEMO, "", "abc123", "请填写完整信息。" }, { DEMO, "1", "", "请填写完整信息。" },
				{ DEMO, "1", "abc", "请输入正确的密码格式。" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			change(x, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		type(x, R.id.xgmm_sjh, DEMO);
		click(x, R.id.xgmm_hqyzm);
		waitToast("发送成功。");
		String code = MallServer.lastSmsCode(DEMO);
		// A code that was never sent is refused. A real code with an unregistered number is
		// refused too. Only the right number and code together change the password.
		change(x, DEMO, "8888", "abc123");
		waitToast("验证码错误或已过期。");
		sleep(3100);
		change(x, "13912345678", code, "abc123");
		waitToast("该手机号还没有注册。");
		sleep(3100);
		change(x, DEMO, code, "abc123");
		waitToast("修改密码成功。");
		// The same code used again on a fresh screen is refused and the password stays abc123, so
		// each code works only once.
		Grzx_xgmm y = open(Grzx_xgmm.class, new Intent());
		change(y, DEMO, code, "xyz789");
		waitToast("验证码错误或已过期。");
		assertEquals("abc123", MallServer.user(DEMO).password);
	}

	/**
	 * Types the four registration fields without submitting, so each caller makes the click
	 * itself.
	 */
	private static void fill(Activity a, String phone, String code, String pw, String pw2) {
		type(a, R.id.zc_sjh, phone);
		type(a, R.id.zc_yzm, code);
		type(a, R.id.zc_mm, pw);
		type(a, R.id.zc_mmqr, pw2);
	}

	private static void change(Activity a, String phone, String code, String pw) {
		type(a, R.id.xgmm_sjh, phone);
		type(a, R.id.xgmm_yzm, code);
		type(a, R.id.xgmm_mm, pw);
		click(a, R.id.xgmm_qd);
	}
}
