/*
 * Drives the app from its splash screen through whatever screens it opens, printing each screen's
 * text whenever that text changes. It follows each finishing activity to the one it started, until
 * none follows or nothing changes for five seconds.
 */
package com.galrador.android;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher does, against the service replacement, and prints what each
 * screen shows as the app moves on; it stops when nothing has changed for 5 s. Run on demand
 * (the normal test run leaves it out): mvn -B test -Dtest=AppLauncher
 */
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		String shown = "";
		long changed = System.currentTimeMillis();
		while (System.currentTimeMillis() - changed < 5000) {
			// A condition that is always true makes runUntil run the main queue just once.
			runUntil(() -> true);
			Thread.sleep(100);
			String screen = "== " + activity.getClass().getSimpleName() + "\n" + screenText(activity);
			if (!screen.equals(shown)) {
				System.out.print(screen);
				shown = screen;
				changed = System.currentTimeMillis();
			}
			// Once the activity finishes, the loop follows it to the activity it started; if it
			// started none, the walk ends.
			if (activity.isFinishing()) {
				Activity next = nextActivity(activity);
				if (next == null)
					break;
				activity = next;
			}
		}
	}
}
