/*
 * Drives the main screen under Robolectric and checks the work it does without being asked. It
 * should show one location prompt, show the banner page and its close button, fit the ad views,
 * ask for a rating based on a start count in shared preferences, send one launcher shortcut
 * broadcast, and install a crash handler that logs and passes the throwable on. Each test signs in
 * through the base class helpers and then reads Robolectric's shadows for dialogs, started
 * activities, broadcasts and log lines. The rating tests seed the "IS_MAIN" counter before their
 * first start. start() clears the shown-dialog list so ratingPrompt() sees only that start's
 * dialogs.
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.galrador.android.Objects.Consts;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * What the main screen does by itself: the location prompt, the web banner, the ads, the rating
 * prompt, the home-screen shortcut and the handler of uncaught exceptions.
 */
public class BackgroundJobsTest extends AppTestBase {

	/**
	 * Two page changes after sign-in give the location prompt more than one chance to appear, yet
	 * exactly one must be shown, and its positive button must open the system location settings.
	 */
	@Test
	public void locationOffIsPromptedOnce() throws Exception {
		// no location provider is on in Robolectric
		MainTabActivity main = signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30));
		openPage(main, R.id.item_menu_pictures);
		openPage(main, R.id.item_menu_speed_dating);
		List<AlertDialog> prompts = new ArrayList<AlertDialog>();
		// Shown dialogs pile up over the whole test, so the loop picks out the location prompts by
		// their gps_enable_title message and ignores every other dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog
					&& main.getString(R.string.gps_enable_title).equals(shadowOf((AlertDialog) dialog).getMessage()))
				prompts.add((AlertDialog) dialog);
		assertEquals(1, prompts.size());

		// Cleared first so that the started activity read below can only be the one the positive
		// button launched.
		shadowOf(main).clearNextStartedActivities();
		prompts.get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() runs before the check so that anything the click posts has run by the time the
		// started activity is read.
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	/**
	 * The splash start fetches the settings, so the banner page is the first activity the main
	 * screen opens; its close button only counts once the page reports it has finished loading.
	 */
	@Test
	public void theWebBannerShowsItsSetting() throws Exception {
		MainTabActivity main = startFromSplash();

		Activity banner = nextActivity(main);
		assertTrue(banner instanceof ActivityBannerWebView);
		WebView web = (WebView) banner.findViewById(R.id.webView);
		// settings.tsv: the banner's HTML in WebBanner's extra
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Advertisement"));
		// the page has loaded
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		// The close button is checked only after onPageFinished, the state in which it must be
		// visible.
		View close = banner.findViewById(R.id.btnCancel);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		// Closing finishes the banner activity itself rather than just hiding a view inside it.
		assertTrue(banner.isFinishing());
	}

	/**
	 * The banner area gets an AdView as its first child but is hidden when no ad comes back; the
	 * interstitial is built, and a page change must leave the app's shown flag false.
	 */
	@Test
	public void theAdsAskTheStandIn() throws Exception {
		MainTabActivity main = startFromSplash();

		ViewGroup bannerArea = (ViewGroup) main.findViewById(R.id.rltBanner);
		assertTrue(bannerArea.getChildAt(0) instanceof AdView);
		// no ad to give: the area goes
		assertEquals(View.GONE, bannerArea.getVisibility());
		// interstitial is a private field declared on BaseActivity, so the test reads it through
		// reflection with setAccessible(true).
		Field interstitial = BaseActivity.class.getDeclaredField("interstitial");
		interstitial.setAccessible(true);
		assertNotNull(interstitial.get(main));
		openPage(main, R.id.item_menu_pictures);
		assertFalse(main.app.alreadyShowedInterstital);
	}

	/**
	 * The counter is seeded one start short of Consts.OPEN_RATING_AFTER, so this single sign-in is
	 * the start that reaches the threshold and brings up the rating prompt.
	 */
	@Test
	public void theTwentiethStartAsksForARating() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		// Mode 0 is MODE_PRIVATE, and commit() writes synchronously, so the seeded count is on
		// disk before start() reads it.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("IS_MAIN", 0);
		prefs.edit().putInt(Consts.OPEN_RATING, Consts.OPEN_RATING_AFTER - 1).commit();
		MainTabActivity main = start(me);

		// Cleared so the started activity read after the click is the one the positive button
		// opened, whose data must equal the google_play_url string.
		shadowOf(main).clearNextStartedActivities();
		ratingPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(main.getString(R.string.google_play_url), shadowOf(main).getNextStartedActivity().getDataString());
		// rated: not asked again
		start(me);
		assertNull(ratingPrompt());
	}

	/**
	 * Seeded two short: the first start moves the count to OPEN_RATING_AFTER - 1 with no prompt,
	 * the second reaches it and prompts, and after the negative button one more start leaves the
	 * count at 1 with no prompt.
	 */
	@Test
	public void laterStartsTheCountAgain() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("IS_MAIN", 0);
		prefs.edit().putInt(Consts.OPEN_RATING, Consts.OPEN_RATING_AFTER - 2).commit();
		start(me);
		assertNull(ratingPrompt());
		start(me);

		ratingPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		start(me);
		assertNull(ratingPrompt());
		// The default of 0 only applies if the key is gone; a stored 1 shows the count started
		// over and only the last start was counted.
		assertEquals(1, prefs.getInt(Consts.OPEN_RATING, 0));
	}

	/**
	 * Signing in twice must still give exactly one INSTALL_SHORTCUT broadcast, named app_name and
	 * launching SplashActivity.
	 */
	@Test
	public void theFirstStartAddsAHomeScreenShortcut() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		signIn(me);
		signIn(me);

		List<Intent> shortcuts = new ArrayList<Intent>();
		// The shadow application records every broadcast sent during the test, so the loop keeps
		// only those with the launcher's INSTALL_SHORTCUT action.
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction()))
				shortcuts.add(broadcast);
		assertEquals(1, shortcuts.size());
		// The launch intent targets SplashActivity, so the shortcut goes through the same splash
		// start as the launcher icon.
		Intent launch = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
				shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	/**
	 * The app's handler must log the crash under the tag "UnCaughtException" and then pass the
	 * very same throwable to the handler that was the default before it.
	 */
	@Test
	public void anUncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// The default handler is global to the JVM, so the old one is saved here and put back in
		// finally, where a failed assertion cannot skip it.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Set before sign-in, so the handler the app installs finds this one as the previous
		// default and passes crashes to it, where handedOn records them.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30));
			// The thread has no handler of its own, so the exception its Runnable throws goes to
			// the default handler.
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("boom");
			}, "worker");
			worker.start();
			// The handler runs on the dying thread before it ends, so join() guarantees handedOn
			// is filled before the assertions read it.
			worker.join();

			assertEquals(1, handedOn.size());
			ShadowLog.LogItem logged = ShadowLog.getLogsForTag("UnCaughtException").get(0);
			// The logged message names the activity and the thread name given to the Thread
			// constructor.
			assertEquals("in MainTabActivity on thread worker", logged.msg);
			// assertSame, not assertEquals: the log must carry the same exception instance that
			// was passed on.
			assertSame(handedOn.get(0), logged.throwable);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** The launcher's start fetches the settings; then a later (not the first) start signs in. */
	private static MainTabActivity startFromSplash() throws Exception {
		// On a fresh start the splash screen fetches the settings and goes on to LoginActivity;
		// only then does a later start sign in with the new user.
		assertTrue(nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get()) instanceof LoginActivity);
		return laterStart(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30));
	}

	/** A start with a stored session, counting only its own dialogs. */
	private static MainTabActivity start(MyUserEntity user) throws Exception {
		// Shown dialogs are recorded across starts, so clearing them here makes ratingPrompt()
		// judge this start alone.
		ShadowDialog.reset();
		return signIn(user);
	}

	/**
	 * Returns the first shown alert dialog whose message equals rate_msg, or null when none is
	 * shown.
	 */
	private static AlertDialog ratingPrompt() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && RuntimeEnvironment.getApplication().getString(R.string.rate_msg)
					.equals(shadowOf((AlertDialog) dialog).getMessage()))
				return (AlertDialog) dialog;
		return null;
	}
}
