package com.cn.dalbevo.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.lidroid.xutils.HttpUtils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mallserver.MallServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the app's tests: the server stand-in, waiting on the main looper, screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String DEMO = "13800138000", DEMO_PASSWORD = "123456";

	@Before
	public void startServer() {
		MallServer.start();
		MallServer.reset();
		ReflectionHelpers.<Map<?, ?>>getStaticField(HttpUtils.class, "CACHE").clear();
	}

	/** Holds the server until the latch is counted down (15 s at most): its requests wait, and time out after 5 s. */
	static CountDownLatch hangServer() {
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (MallServer.class) {
				held.countDown();
				try {
					release.await(15, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}).start();
		try {
			held.await();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return release;
	}

	/** Runs the step while the server hangs, until the app says the network failed. */
	static void offline(Runnable step) {
		ShadowToast.reset();
		CountDownLatch hang = hangServer();
		try {
			step.run();
			waitToast("网络状态不佳。");
		} finally {
			hang.countDown();
		}
	}

	/** A pull-up that fails on the network: the list ends its refresh. */
	static void failedPullUp(PullToRefreshListView p) {
		offline(() -> pullUp(p));
		assertFalse(p.isRefreshing());
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitToast(String text) {
		waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** The activity the given one started last, created and resumed. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		while (!intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(from).getNextStartedActivity();
			assertNotNull("not started: " + type.getSimpleName(), intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** A pull-up, as the list's listener gets it: the list shows it is refreshing. */
	static void pullUp(PullToRefreshListView p) {
		p.setRefreshing(false);
		ReflectionHelpers.<OnRefreshListener2<ListView>>getField(p, "mOnRefreshListener2").onPullUpToRefresh(p);
	}

	static void pullUp(Activity a, int id) {
		pullUp((PullToRefreshListView) a.findViewById(id));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("FILE", Context.MODE_PRIVATE);
	}

	/** Welcome, then the MallActivity it opens with the ad pictures. */
	static MallActivity startApp() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		waitFor(() -> welcome.isFinishing());
		return next(welcome, MallActivity.class);
	}

	/** Tabs and dialog buttons of MallActivity take a click only 400 ms after the last one. */
	static void tab(MallActivity mall, int id) {
		sleep(450);
		click(mall, id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Me → login. */
	static Login login(MallActivity mall) {
		tab(mall, R.id.mall2_grzx);
		click(mall, R.id.grzx_djdl);
		return next(mall, Login.class);
	}

	/** Me → login: signs in as a user does; returns the MallActivity on the Me tab. */
	static MallActivity signIn(String name, String password) {
		MallActivity mall = startApp();
		Login login = login(mall);
		type(login, R.id.login_user, name);
		type(login, R.id.login_password, password);
		click(login, R.id.login_denglu);
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return mall;
	}
}
