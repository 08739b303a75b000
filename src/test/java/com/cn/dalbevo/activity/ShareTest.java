/*
 * Checks that sharing from Me's recommend screen asks for the chat app until its package is
 * installed, and that once it is, a share button shows no toast.
 */
package com.cn.dalbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sharing to WeChat from Me → 推荐. */
public class ShareTest extends AppTest {

	@Test
	public void shareNeedsWeChat() {
		MallActivity mall = startApp();
		tab(mall, R.id.mall2_grzx);
		click(mall, R.id.mgrzx_tj);
		Share share = next(mall, Share.class);
		click(share, R.id.share_wxfx);
		assertEquals("未安装微信。", ShadowToast.getTextOfLatestToast());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package with the checked name makes the share screen's check pass.
		shadowOf(share.getPackageManager()).installPackage(wechat);
		int shown = ShadowToast.shownToastCount();
		click(share, R.id.share_pyq);
		// The toast count doesn't change, so the second button passed the check.
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}
