/* Stand-in for the Pgyer SDK (com.pgyersdk): crash reporting service; registering does nothing. */
package com.pgyersdk.crash;

import android.content.Context;

public final class PgyCrashManager {

	private PgyCrashManager() {
	}

	public static void register(Context context) {
	}
}
