/* Stand-in for the Pgyer SDK (com.pgyersdk): app update service; registering does nothing. */
package com.pgyersdk.update;

import android.app.Activity;

public final class PgyUpdateManager {

	private PgyUpdateManager() {
	}

	public static void register(Activity activity) {
	}
}
