/*
 * Robolectric tests of the main screen's shell. Each test drives a signed-in MainTabActivity
 * through inherited helpers (newUser, signIn, openPage, idle, runUntil, seen) and then checks the
 * active fragment, the latest dialogs, the started intents or the service's view of the user. The
 * menu test walks every menu row and records what each one opened. The Back test moves between the
 * edit page and the search page before it answers the exit question. The last two tests check that
 * tearing the screen down releases what it holds, and that log-off still works after one cancelled
 * try.
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowProcess;


/**
 * The main screen's shell: the slide menu and its pages, Back, and logging off.
 */
public class NavigationJobsTest extends AppTestBase {

	@Test
	public void theSlideMenuOpensEachOfItsPages() throws Exception {
		// the start fetches the settings, which name a phone chat line for the user's region
		nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
		MainTabActivity main = signIn(newUser("Menu", WS_Enums.EnumProfileGender.Woman, 27));
		ListView menu = (ListView) main.findViewById(R.id.menu_listview);
		// The menu holds 19 rows, so the loop below reaches each row once by taking its counter
		// modulo 19.
		assertEquals(19, menu.getCount());

		List<String> opened = new ArrayList<String>();
		// the last two (share, my profile) after the rest: my profile is the page shown first
		for (int i = 2; i < 21; i++) {
			// i runs from 2 to 20, so position runs from 2 to 18 and then wraps: i = 19 gives 0
			// and i = 20 gives 1.
			int position = i % 19;
			// Kept so that a row counts as opening a page only when a different fragment became
			// active and visible while the old one was hidden.
			Fragment before = main.app.activeFragement;
			main.findViewById(R.id.buttonMenu).performClick();
			menu.performItemClick(null, position, menu.getItemIdAtPosition(position));
			idle();
			// Taking the next started intent also removes it from the shadow's queue, so each pass
			// sees only the intent its own row started.
			Intent started = shadowOf(main).getNextStartedActivity();
			if (started != null)
				opened.add(started.getAction());
			else if (main.app.activeFragement != before && main.app.activeFragement.isVisible() && !before.isVisible())
				opened.add(main.app.activeFragement.getClass().getSimpleName());
			else
				opened.add(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			// Whatever a row opens, the slide menu must be hidden afterwards.
			assertEquals(View.GONE, main.findViewById(R.id.slideMenu).getVisibility());
		}
		// The expected order is rows 2 to 18, then rows 0 and 1. Fragment pages appear by class
		// name, started intents by their action, and the log-off row by the message of the alert
		// it shows.
		assertEquals(Arrays.asList("SearchActivity", "ChatActivity", "PhoneChatActivity", "MessagesActivity",
				"QuestionsOptionsActivity", "RateAroundOptionsActivity", "NearMeActivity", "DatingWallActivity",
				"PhotosActivity", "PicturesWallActivity", "PicturesWallActivity", "WalkStepActivity", "BlockActivity",
				"WebViewActivity", Intent.ACTION_VIEW, "WebViewActivity", main.getString(R.string.msg_logoff),
				Intent.ACTION_CHOOSER, "ProfileActivity"), opened);
	}

	@Test
	public void backAsksOnTheEditPageAndOffersToCloseOnTheLastPage() throws Exception {
		MainTabActivity main = signIn(newUser("Back", WS_Enums.EnumProfileGender.Man, 35));
		main.findViewById(R.id.buttonMenu).performClick();
		// While the menu is open, Back only closes it.
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.slideMenu).getVisibility());

		// On the page shown first, Back asks about the profile update, and the positive answer
		// keeps the user on the edit page.
		main.onBackPressed();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.alet_profile_update_description), shadowOf(question).getMessage());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("frageditprofile", main.app.activeFragement.getTag());

		openPage(main, R.id.item_menu_search);
		// Back from the search returns to the edit page. Opening the search again must still show
		// it, which checks that the search fragment survives being left.
		main.onBackPressed();
		idle();
		assertTrue(main.app.activeFragement.isVisible());
		assertEquals("frageditprofile", main.app.activeFragement.getTag());
		openPage(main, R.id.item_menu_search);
		assertTrue(main.app.activeFragement.isVisible());
		assertEquals("fragsearch", main.app.activeFragement.getTag());
		main.onBackPressed();
		idle();

		main.onBackPressed();
		// Back now raises the update question again, and its negative answer leads to the
		// close-app alert. Confirming that alert finishes the activity and kills the process, as
		// recorded by ShadowProcess.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.close_app_alert), shadowOf(exit).getMessage());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void closingTheMainScreenEndsItsLocationRequestsAndLoadingDialog() throws Exception {
		MyUserEntity user = newUser("Indoors", WS_Enums.EnumProfileGender.Woman, 29);
		Activity login = startWithStoredSession(user.email, user.accessToken);
		// A one-element array lets the lambda store the intent it polls for.
		Intent[] started = new Intent[1];
		assertTrue(runUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null));
		// The main screen is built from the very intent the login screen started, so it receives
		// that intent's extras.
		ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class, started[0]).setup();
		MainTabActivity main = screen.get();
		openPage(main, R.id.item_menu_site);
		WebView web = (WebView) main.app.activeFragement.getView().findViewById(R.id.webView1);
		// Calling the WebView client's onPageStarted directly makes the site page show its loading
		// dialog without a real page load.
		shadowOf(web).getWebViewClient().onPageStarted(web, main.getString(R.string.site_url), null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// no fix has come: the screen and its pages still wait for one
		ShadowLocationManager location = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
		assertFalse(location.getLocationUpdateListeners().isEmpty());

		// A full lifecycle teardown must dismiss the loading dialog and remove every location
		// listener that the screen and its pages registered.
		screen.pause().stop().destroy();
		assertFalse(loading.isShowing());
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void logOffAfterACancelledTry() throws Exception {
		MyUserEntity user = newUser("Leaving", WS_Enums.EnumProfileGender.Woman, 31);
		MyUserEntity other = newUser("Staying", WS_Enums.EnumProfileGender.Man, 33);
		MainTabActivity main = signIn(user);
		assertTrue(seen(user, other).isOnline);

		openPage(main, R.id.item_menu_logoff);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.msg_logoff), shadowOf(question).getMessage());
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		openPage(main, R.id.item_menu_logoff);
		// Each log-off try shows a new dialog; the cancelled one is not reused.
		assertNotSame(question, ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Log-off finishes asynchronously, so the test polls. After it, the IS_MAIN preferences
		// are empty, the service reports the user offline and the process has been killed.
		assertTrue(runUntil(() -> main.isFinishing()));
		assertTrue(main.getSharedPreferences("IS_MAIN", 0).getAll().isEmpty());
		assertFalse(seen(user, other).isOnline);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
