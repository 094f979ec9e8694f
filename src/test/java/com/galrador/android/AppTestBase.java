package com.galrador.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubservice.LocalService;

/**
 * Shared by the app's tests: the service replacement runs in this JVM (started once, on the port
 * the app's appServices names), and the app is driven from screen to screen as a user moves on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startService() throws Exception {
		LocalService.start();
	}

	/**
	 * Runs the main thread's queue while background work (AsyncTasks, threads, the service) goes
	 * on, until done says so; false after 10 s.
	 */
	public static boolean runUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * The app's activity that from starts next (within 10 s), created and shown; null when none.
	 * Intents for other apps (a browser, the dialer) are passed over.
	 */
	public static Activity nextActivity(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		runUntil(() -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null)
				next[0] = intent;
			return next[0] != null;
		});
		if (next[0] == null)
			return null;
		Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/**
	 * The texts of the visible views of the activity and of the dialog open on top, one a line.
	 */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			collect(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
