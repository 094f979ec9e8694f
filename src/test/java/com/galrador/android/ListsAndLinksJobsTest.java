/*
 * Robolectric tests that drive the signed-in app through its slide menu against the stub service,
 * checking what each page shows and what the service then holds. Each test seeds users,
 * favourites, blocks or pictures through service() before signing in, so the page's first load
 * already sees them. It then reads the page from main.app.activeFragement and waits on its loads
 * with runUntil. Network loss is simulated through the shadow ConnectivityManager, and a failing
 * service by changing the page service's url.
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubservice.ServiceReplacement;

/**
 * Favourites, the block list, sharing the app, the web pages of the menu and the full-screen
 * gallery.
 */
public class ListsAndLinksJobsTest extends AppTestBase {

	@Test
	public void favouritesAreListedAndCanBeRemoved() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity favourite = newUser("Omer", WS_Enums.EnumProfileGender.Man, 33);
		// Seeded before sign-in, so the favourite is part of the page's first load.
		service().AddUserFav(appCredentials(), credentials(me), favourite.userId);
		MainTabActivity main = signIn(me);
		openPage(main, R.id.item_menu_walkedstep);
		WalkStepActivity page = (WalkStepActivity) main.app.activeFragement;
		// The list loads in the background and the adapter is set only once data has arrived, so
		// the test polls rather than asserting at once.
		assertTrue(runUntil(() -> page.adapter != null));
		assertEquals(favourite.userId, page.data.get(0).userId);

		View row = row(page.adapter, page.list.getRefreshableView(), 0);
		// btnAction opens the row's actions, and only then is action_fav there to click.
		row.findViewById(R.id.btnAction).performClick();
		row.findViewById(R.id.action_fav).performClick();
		assertTrue(runUntil(() -> page.data.isEmpty()));
		// Asking the service as well proves the removal reached the server and not only the page's
		// list.
		assertTrue(service().GetMyFavourites(appCredentials(), credentials(me), 0).data.containerData.isEmpty());
	}

	@Test
	public void favouritesLoadOnARefreshAfterAFailedFirstLoadAndEachRefreshEnds() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity favourite = newUser("Omer", WS_Enums.EnumProfileGender.Man, 33);
		service().AddUserFav(appCredentials(), credentials(me), favourite.userId);
		MainTabActivity main = signIn(me);
		// Opened straight through the menu handler, so the first load can be made to fail right
		// after it starts.
		main.onSlideMenuItemClick(R.id.item_menu_walkedstep);
		WalkStepActivity page = (WalkStepActivity) main.app.activeFragement;
		failing(() -> page.service);
		// The loading dialog is hidden only once the failed first load has finished.
		assertTrue(runUntil(() -> page.dialogLoading != null && !page.dialogLoading.isShowing()));
		page.list.setRefreshing();
		assertTrue(runUntil(() -> !page.list.isRefreshing()));
		// Offline, a pull ends at once, so it is checked without waiting.
		offline(main, () -> page.list.setRefreshing());
		assertFalse(page.list.isRefreshing());

		// Pointing the service back at appServices lets the next pull succeed and fill the list
		// the first load left empty.
		page.service.url = main.getString(R.string.appServices);
		page.list.setRefreshing();
		assertTrue(runUntil(() -> page.adapter != null && !page.list.isRefreshing()));
		assertEquals(favourite.userId, page.data.get(0).userId);
	}

	@Test
	public void theBlockListUnblocks() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity blocked = newUser("Omer", WS_Enums.EnumProfileGender.Man, 33);
		service().AddUserBlock(appCredentials(), credentials(me), blocked.userId);
		MainTabActivity main = signIn(me);
		openPage(main, R.id.item_menu_block);
		BlockActivity page = (BlockActivity) main.app.activeFragement;
		assertTrue(runUntil(() -> page.adapter != null));
		assertEquals(blocked.userId, page.data.get(0).userId);

		View row = row(page.adapter, page.list.getRefreshableView(), 0);
		row.findViewById(R.id.btnAction).performClick();
		row.findViewById(R.id.profileBtnBlock).performClick();
		assertTrue(screenText(main).contains(String.format(main.getString(R.string.blocked_remove_success), "Omer")));
		assertTrue(runUntil(() -> page.data.isEmpty()));
		assertTrue(service().GetBlockedList(appCredentials(), credentials(me), 0).data.containerData.isEmpty());
	}

	@Test
	public void aPullOnTheBlockListEndsOfflineOrFailingAndShowsWhatTheFirstLoadMissed() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity blocked = newUser("Omer", WS_Enums.EnumProfileGender.Man, 33);
		service().AddUserBlock(appCredentials(), credentials(me), blocked.userId);
		MainTabActivity main = signIn(me);
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is kept so it can be restored after the offline step.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		openPage(main, R.id.item_menu_block);
		final BlockActivity page = (BlockActivity) main.app.activeFragement;
		page.list.setRefreshing();
		// With no active network the pull stops at once, with nothing to wait for.
		assertFalse(page.list.isRefreshing());

		shadowOf(network).setActiveNetworkInfo(online);
		String url = page.service.url;
		// Nothing listens on port 1 of the local host, so the pull fails quickly. The finally
		// block restores the url even if the wait fails.
		page.service.url = "http://127.0.0.1:1/";
		try {
			page.list.setRefreshing();
			assertTrue(runUntil(() -> !page.list.isRefreshing()));
		} finally {
			page.service.url = url;
		}
		// The first load ran offline, so the blocked user shows only after this successful pull.
		page.list.setRefreshing();
		assertTrue(runUntil(() -> !page.list.isRefreshing()));
		assertEquals(blocked.userId, page.data.get(0).userId);
		assertTrue(screenText(main).contains("Omer"));
	}

	@Test
	public void shareTheApp() throws Exception {
		MainTabActivity main = signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30));
		// Clearing the earlier intents makes the next started activity the one the share item
		// starts.
		shadowOf(main).clearNextStartedActivities();
		openPage(main, R.id.item_menu_share);

		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.site_url), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(main.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theSiteContactAndFacebookPages() throws Exception {
		MainTabActivity main = signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30));
		openPage(main, R.id.item_menu_site);
		assertEquals(main.getString(R.string.site_url), shownUrl(main, R.string.menu_site));
		openPage(main, R.id.item_menu_contact);
		assertTrue(shownUrl(main, R.string.menu_contact).startsWith("http://www.app-site.example/"));

		// the Facebook app opens the page; without it, the page opens here
		shadowOf(main).clearNextStartedActivities();
		openPage(main, R.id.item_menu_facebook);
		// By default Robolectric starts any intent, so the fb-scheme intent counts as the Facebook
		// app opening the page.
		assertEquals("fb", shadowOf(main).getNextStartedActivity().getData().getScheme());
		openPage(main, R.id.item_menu_site);
		// With activity checks on, an intent that no activity handles throws, as when the Facebook
		// app is missing, and the app falls back to its own web page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		openPage(main, R.id.item_menu_facebook);
		assertEquals("https://www.facebook.com/ExamplePage", shownUrl(main, R.string.menu_facebook));
	}

	@Test
	public void theFullScreenGalleryGoesOnAndBackAndSharesItsPicture() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		// Widths 40, 41 and 42 tell the three pictures apart in later assertions.
		ServiceReplacement.setFacebookPictures(me.userId, png(41, 30), png(42, 30));
		me.profilePicsUpdate = service().GetFacebookProfilePictures(appCredentials(), credentials(me)).data;
		me.profilePicDataBase64 = Base64.encodeToString(png(40, 30), 0);
		service().UpdateMyProfile(appCredentials(), credentials(me), me);
		MainTabActivity main = laterStart(me);
		ProfileActivity profile = (ProfileActivity) main.app.activeFragement;
		shadowOf(main).clearNextStartedActivities();
		profile.getView().findViewById(R.id.profileImage).performClick();
		Activity gallery = nextActivity(main);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		// Three pages: the profile picture and the two Facebook pictures.
		assertEquals(3, pager.getAdapter().getCount());

		// Next moves from page 0 to page 1, the first Facebook picture, which is 41 wide.
		pager.getChildAt(0).findViewById(R.id.btnNext).performClick();
		assertEquals(1, pager.getCurrentItem());
		View second = pager.getChildAt(1);
		assertEquals(41, shownWidth(second, R.id.imgDisplay));
		second.findViewById(R.id.btnShare).performClick();
		// Sharing starts a chooser wrapping a SEND intent whose EXTRA_STREAM names the picture.
		Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		InputStream shared = gallery.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Decoding the shared stream proves the shared file is the picture on show, not just any
		// file.
		assertEquals(41, BitmapFactory.decodeStream(shared).getWidth());
		shared.close();

		second.findViewById(R.id.btnPrevious).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Close is taken from page 0, after Previous has moved back to it.
		pager.getChildAt(0).findViewById(R.id.btnClose).performClick();
		assertTrue(gallery.isFinishing());
	}

	/** The URL the web page shows, once it is the page of that title. */
	private static String shownUrl(MainTabActivity main, int title) {
		// One web page fragment serves several menu items, so checking its title ensures the URL
		// belongs to the requested page.
		WebViewActivity page = (WebViewActivity) main.app.activeFragement;
		assertEquals(main.getString(title), page.Title);
		// The shadow WebView records the last URL it was asked to load; nothing is actually
		// fetched.
		return shadowOf((WebView) page.getView().findViewById(R.id.webView1)).getLastLoadedUrl();
	}
}
