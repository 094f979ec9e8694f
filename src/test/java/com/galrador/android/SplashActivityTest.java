/*
 * Each test runs SplashActivity through Robolectric's create, start and resume with setup(), after
 * first setting up what it will find: a signed-in user, an installed version name on the shadow
 * package manager, or no active network. It then checks one of two outcomes: the activity the
 * splash started, with the splash finishing itself, or the single dialog it showed while starting
 * nothing.
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.EvbeVex.ODatingServices.WS_Enums;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the splash screen fetches the settings and opens the sign-in screen, unless the
 * service names a newer version; a running app goes straight back to its main screen.
 */
public class SplashActivityTest extends AppTestBase {

	@Test
	public void startOpensTheSignInScreen() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		Activity next = nextActivity(splash);
		assertTrue(next instanceof LoginActivity);
		// The splash must also finish, so it is not left under the sign-in screen.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aRunningAppOpensTheMainScreenStraight() throws Exception {
		// Signing in before the splash is built is what makes the app count as running here.
		signIn(newUser("Running", WS_Enums.EnumProfileGender.Man, 30));
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(nextActivity(splash) instanceof MainTabActivity);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aNewerVersionOnTheServiceAsksForTheUpdateInstead() throws Exception {
		// the service's "Version" setting is 1.0
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		// 0.9 is lower than the service's 1.0 in its first part, so the splash should ask for the
		// update; the version name has to be set before the activity is built.
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.update_version_title), shadowOf(dialog).getTitle());
		// The update dialog takes the place of navigation, so no next screen is started.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void anInstalledVersionWithMorePartsIsComparedPartByPart() throws Exception {
		// the service's "Version" setting is 1.0
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.1";
		// Installed 1.0.1 against 1.0: the parts 1 and 0 match, and the extra part 1 outranks the
		// missing one, so the test expects no update question.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(nextActivity(splash) instanceof LoginActivity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void offlineTheStartSaysSoOnce() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device reads as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Running the remaining queued work after the first dialog gives a second error dialog, if
		// there is one, the chance to show before the count.
		idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(splash.getString(R.string.global_err), latestMessage());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
