/*
 * Covers the discovery pages: search with its saved filters and paging, near me with location and
 * gender options, who viewed or liked me, the rate-around card stack, and questions with answers,
 * matches, skips, languages and adding new ones. Other users are created and made to act directly
 * through service(), and the app is then signed in and driven through its menu pages. Since the
 * service keeps data between tests, names carry a System.nanoTime tag or earlier questions are
 * skipped first, so only a test's own records match. Network calls finish asynchronously, so
 * checks wait with runUntil, and card animations are advanced in 20 ms steps by play().
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.NewSearchInput;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.QuestionAnswerEntity;
import com.EvbeVex.ODatingServices.QuestionEntity;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.VectorQuestionAnswerEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.EvbeVex.ODatingServices.WS_Enums.EnumProfileGender;
import com.galrador.android.Utilities.ProfileHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


/**
 * Discovery: search, near me, who viewed or liked me, rate around and questions, each from its
 * menu page; other users act through the service.
 */
public class DiscoveryJobsTest extends AppTestBase {

	/**
	 * Three women aged 25 to 27 and one man aged 26 share a tag; gender pick 2 and age picks 8 and
	 * 9 must leave only the women aged 26 and 27, with the one created last listed first.
	 */
	@Test
	public void searchWithFilters() throws Exception {
		// The nanoTime tag keeps users created by earlier tests out of the name match.
		String tag = "Sf" + System.nanoTime();
		newUser(tag + "a", EnumProfileGender.Woman, 25);
		newUser(tag + "b", EnumProfileGender.Woman, 26);
		newUser(tag + "c", EnumProfileGender.Woman, 27);
		newUser(tag + "m", EnumProfileGender.Man, 26);
		MainTabActivity main = signIn(newUser("Me", EnumProfileGender.Man, 30));
		SearchActivity search = page(main, R.id.item_menu_search);

		// The filter fields sit in the options panel, so it is opened before they are set.
		search.btnSearchOptions.performClick();
		search.txtUserName.setText(tag);
		pick(search.btnGender, 2);
		pick(search.btnFromAge, 8);
		pick(search.btnToAge, 9);
		search(search);

		assertEquals(Arrays.asList(tag + "c", tag + "b"), names(search.data));
	}

	/**
	 * Each pick index must map to a service enum and be saved. For example, btnToAge pick 9 saves
	 * ageLimitMax 27, btnStatus pick 6 saves Complicated, and btnRegionType pick 0 saves Default,
	 * shown again as "All regions".
	 */
	@Test
	public void theFilterMapsToTheServiceEnumsAndIsKeptForNextTime() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		SearchActivity search = page(signIn(me), R.id.item_menu_search);
		search.btnSearchOptions.performClick();
		search.txtUserName.setText("Avi");
		search.txtDistance.setText("15");
		pick(search.btnStatus, 6);
		pick(search.btnRelation, 7);
		pick(search.btnGender, 1);
		pick(search.btnFromAge, 0);
		pick(search.btnToAge, 9);
		pick(search.btnRegionType, 0);
		pick(search.btnFoodHabbit, 3);
		pick(search.toggleSearchType, 0);
		search(search);

		// GetSavedSearchData reads back what the search stored, so the enum mapping is checked
		// apart from the screen.
		NewSearchInput saved = ProfileHelper.GetSavedSearchData(search.getActivity());
		assertEquals(15, saved.distance);
		assertEquals(WS_Enums.EnumProfileStatus.Complicated, saved.status);
		assertEquals(WS_Enums.EnumProfileRelation.NoCommitment, saved.relation);
		assertEquals(EnumProfileGender.Man, saved.gender);
		assertEquals(0, saved.ageLimitMin);
		assertEquals(27, saved.ageLimitMax);
		assertEquals(WS_Enums.EnumRegionType.Default, saved.regionType);
		assertEquals(WS_Enums.EmumFoodHabbit.Vegan, saved.foodHabbit);
		assertEquals(WS_Enums.EnumSearchType.NearMe, saved.searchType);

		// A fresh sign-in reopens the page, which must refill every field from the saved filter;
		// btnFromAge is not among the texts compared.
		SearchActivity again = page(signIn(me), R.id.item_menu_search);
		assertEquals(Arrays.asList("Avi", "15", "Complicated", "No commitment", "Man", "27", "All regions", "Vegan", "Near me"),
				Arrays.asList(again.txtUserName.getText().toString(), again.txtDistance.getText().toString(), again.btnStatus.getText().toString(),
						again.btnRelation.getText().toString(), again.btnGender.getText().toString(),
						again.btnToAge.getText().toString(), again.btnRegionType.getText().toString(),
						again.btnFoodHabbit.getText().toString(), again.toggleSearchType.getText().toString()));
	}

	/**
	 * 25 matching users: the first load brings 20, reaching the last row fetches the other 5 with
	 * no repeats, and reaching the end again once all are in must show no toast.
	 */
	@Test
	public void searchPagesOnReachingTheLastRowUntilTheEnd() throws Exception {
		String tag = "Sp" + System.nanoTime();
		for (int i = 0; i < 25; i++)
			newUser(tag + i, EnumProfileGender.Woman, 30);
		final SearchActivity search = page(signIn(newUser("Me", EnumProfileGender.Man, 30)), R.id.item_menu_search);
		search.btnSearchOptions.performClick();
		search.txtUserName.setText(tag);
		search(search);
		assertEquals(20, search.data.size());

		ListView list = search.list.getRefreshableView();
		// Selecting the last row is what triggers the request for the next page.
		list.setSelection(list.getCount() - 1);
		assertTrue(runUntil(() -> search.data.size() == 25));
		// A set of names the same size as the list proves the second page added no one twice.
		assertEquals(25, new java.util.HashSet<String>(names(search.data)).size());

		ShadowToast.reset();
		list.setSelection(0);
		idle();
		list.setSelection(list.getCount() - 1);
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/**
	 * A number in the name field searches by user id and text searches by name; the id stays in
	 * the field and its result comes back on the next visit.
	 */
	@Test
	public void theNameFieldFindsByUserIdOrByName() throws Exception {
		String tag = "Si" + System.nanoTime();
		MyUserEntity her = newUser(tag + "a", EnumProfileGender.Woman, 30);
		newUser(tag + "b", EnumProfileGender.Woman, 30);
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		SearchActivity search = page(signIn(me), R.id.item_menu_search);
		search.btnSearchOptions.performClick();

		search.txtUserName.setText(String.valueOf(her.userId));
		search(search);
		assertEquals(Arrays.asList(tag + "a"), names(search.data));
		// the next visit lists her again, under her id
		SearchActivity again = page(signIn(me), R.id.item_menu_search);
		assertEquals(String.valueOf(her.userId), again.txtUserName.getText().toString());
		assertEquals(Arrays.asList(tag + "a"), names(again.data));

		// The first page object is used again after the second visit, and searching from it must
		// still work.
		search.txtUserName.setText(tag + "b");
		search(search);
		assertEquals(Arrays.asList(tag + "b"), names(search.data));
	}

	/**
	 * While the options panel is open the result list is disabled, and closing the panel with
	 * imgClose enables it again.
	 */
	@Test
	public void theResultsTakeNoTapsWhileTheOptionsAreOpen() throws Exception {
		SearchActivity search = page(signIn(newUser("Me", EnumProfileGender.Man, 30)), R.id.item_menu_search);
		search.btnSearchOptions.performClick();
		assertFalse(search.list.isEnabled());
		search.imgClose.performClick();
		assertTrue(search.list.isEnabled());
	}

	/**
	 * Offline, a search shows the try_agian toast and a refresh ends at once; with an unreachable
	 * address a refresh also ends; once the real address is back, a refresh lists the woman
	 * created above first.
	 */
	@Test
	public void aSearchOfflineOrFailedEndsAndALaterRefreshListsTheUsers() throws Exception {
		MyUserEntity her = newUser("Her", EnumProfileGender.Woman, 30);
		MainTabActivity main = signIn(newUser("Me", EnumProfileGender.Man, 30));
		// The connected network info is kept so it can be put back after the offline part.
		android.net.ConnectivityManager network = (android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		openPage(main, R.id.item_menu_search);
		final SearchActivity search = (SearchActivity) main.app.activeFragement;
		ShadowToast.reset();
		search(search);
		assertEquals(main.getString(R.string.try_agian), ShadowToast.getTextOfLatestToast());
		search.list.setRefreshing();
		assertFalse(search.list.isRefreshing());

		shadowOf(network).setActiveNetworkInfo(online);
		String url = search.service.url;
		// The page's service is pointed at port 1 on the loopback address, so the call fails while
		// the device still counts as online.
		search.service.url = "http://127.0.0.1:1/ODatingServices.svc";
		try {
			search.list.setRefreshing();
			assertTrue(runUntil(() -> !search.list.isRefreshing()));
		} finally {
			search.service.url = url;
		}
		search.list.setRefreshing();
		assertTrue(runUntil(() -> !search.list.isRefreshing()));
		assertEquals(her.userId, search.data.get(0).userId);
		ListView list = search.list.getRefreshableView();
		// Header rows are not data, so the list count minus its headers must equal the data size.
		assertEquals(search.data.size(), list.getCount() - list.getHeaderViewsCount());
	}

	/**
	 * Three users report a location 0.001 degrees of latitude from where the device is moved to,
	 * and one of them logs off. Gender option 5 must then list only women who are online, and
	 * option 4 must show speed_empty once every man is blocked.
	 */
	@Test
	public void nearMeShowsWhereIAmAndTheChosenGenderOnlineOnly() throws Exception {
		MyUserEntity online = newUser("OnlineW", EnumProfileGender.Woman, 30);
		MyUserEntity offline = newUser("OfflineW", EnumProfileGender.Woman, 30);
		MyUserEntity man = newUser("NearM", EnumProfileGender.Man, 30);
		for (MyUserEntity user : Arrays.asList(online, offline, man))
			service().UpdateUserDeviceId(appCredentials(), credentials(user, 32.001, 34.8), "", WS_Enums.EnumDeviceType.Android);
		service().LogOff(appCredentials(), credentials(offline));
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		MainTabActivity main = signIn(me);
		final NearMeActivity near = page(main, R.id.item_menu_near_me);
		// Before any location fix the page shows the speed_unable_locate text.
		assertEquals(main.getString(R.string.speed_unable_locate), near.txtLocation.getText().toString());

		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "1 Main St");
		address.setAddressLine(1, "Town");
		address.setAddressLine(2, "Land");
		// The page's own geocoder is told which address to return for the next lookup.
		shadowOf(near.geocoder).setFromLocation(Arrays.asList(address));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32);
		fix.setLongitude(34.8);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// idle() lets the simulated fix reach the page before the refresh button reads it.
		idle();
		near.btnNearMeRefreshLocation.performClick();
		// Three address lines are joined with ", " into a single line.
		assertEquals("1 Main St, Town, Land", near.txtLocation.getText().toString());
		// a geocoder giving the whole address in one line, as most do
		Address oneLine = new Address(Locale.getDefault());
		oneLine.setAddressLine(0, "2 Side St, Town");
		shadowOf(near.geocoder).setFromLocation(Arrays.asList(oneLine));
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(fix));
		idle();
		near.btnNearMeRefreshLocation.performClick();
		// An address with only its first line is shown exactly as that line.
		assertEquals("2 Side St, Town", near.txtLocation.getText().toString());

		// Results replace the adapter, so the wait ends once the adapter is a different object
		// from the one saved here.
		final Object before = near.adapter;
		pick(near.btnSearchOptions, 5);
		assertTrue(runUntil(() -> near.adapter != before));
		assertEquals("OnlineW", near.data.get(0).firstName);
		for (UserEntity user : near.data)
			assertTrue(user.myGender == EnumProfileGender.Woman && user.isOnline);
		assertFalse(names(near.data).contains("OfflineW"));

		// no man is there for me: I block every one
		NewSearchInput men = anyone();
		men.wantGender = EnumProfileGender.Man;
		List<UserEntity> found;
		while (!(found = service().GetOptionalMatches(appCredentials(), credentials(me), 0, men).data.containerData).isEmpty())
			for (UserEntity user : found)
				service().AddUserBlock(appCredentials(), credentials(me), user.userId);
		final Object women = near.adapter;
		pick(near.btnSearchOptions, 4);
		assertTrue(runUntil(() -> near.adapter != women));
		assertTrue(near.data.isEmpty());
		assertTrue(screenText(main).contains(main.getString(R.string.speed_empty)));
	}

	/**
	 * Offline, a pull ends at once; with a failing address, both a pull and a change of option
	 * must end without leaving the loading dialog open; after that, a pull fills the grid with
	 * every item.
	 */
	@Test
	public void aPullOnNearMeEndsOfflineOrFailingAndShowsWhatTheFirstLoadMissed() throws Exception {
		MainTabActivity main = signIn(newUser("Me", EnumProfileGender.Man, 30));
		online(false);
		openPage(main, R.id.item_menu_near_me);
		final NearMeActivity near = (NearMeActivity) main.app.activeFragement;
		near.mPullRefreshGridView.setRefreshing();
		assertFalse(near.mPullRefreshGridView.isRefreshing());

		online(true);
		String url = near.service.url;
		near.service.url = "http://127.0.0.1:1/";
		try {
			near.mPullRefreshGridView.setRefreshing();
			assertTrue(runUntil(() -> !near.mPullRefreshGridView.isRefreshing()));
			pick(near.btnSearchOptions, 0);
			assertTrue(runUntil(() -> !near.dialogLoading.isShowing()));
		} finally {
			near.service.url = url;
		}
		near.mPullRefreshGridView.setRefreshing();
		assertTrue(runUntil(() -> !near.mPullRefreshGridView.isRefreshing()));
		assertFalse(near.data.isEmpty());
		assertEquals(near.data.size(), near.mPullRefreshGridView.getRefreshableView().getCount());
	}

	/**
	 * 21 users like the account and it favours the last one. After an offline first load, a pull
	 * must show 20; a page that fails offline shows unable_to_load_data, and back online,
	 * returning to the end fetches it again for 21 in all.
	 */
	@Test
	public void whoLikedMeShowsAPullAfterAFailedFirstLoadAndAsksAgainForAFailedPage() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		MyUserEntity last = null;
		for (int i = 0; i < 21; i++)
			service().AddUserLike(appCredentials(), credentials(last = newUser("Liker" + i, EnumProfileGender.Woman, 30)), me.userId);
		service().AddUserFav(appCredentials(), credentials(me), last.userId);
		MainTabActivity main = signIn(me);
		online(false);
		final PicturesWallActivity likes = page(main, R.id.item_menu_like_me);
		assertTrue(runUntil(() -> !likes.dialogLoading.isShowing()));
		online(true);
		final GridView grid = likes.mPullRefreshGridView.getRefreshableView();
		likes.mPullRefreshGridView.setRefreshing();
		assertTrue(runUntil(() -> grid.getCount() == 20));

		// the next page fails offline; back online, the end asks for it again
		online(false);
		grid.setSelection(19);
		// The toast text, not a count, shows that the second page request failed while offline.
		assertTrue(runUntil(() -> main.getString(R.string.unable_to_load_data).equals(ShadowToast.getTextOfLatestToast())));
		online(true);
		// Moving away from the end and back again is what makes the list request the missing page
		// a second time.
		grid.setSelection(0);
		idle();
		grid.setSelection(19);
		assertTrue(runUntil(() -> likes.data.size() == 21));
		assertEquals(21, new java.util.HashSet<String>(names(likes.data)).size());

		// a row of someone I did not favour, used again for the one I did, and back
		View row = likes.adapter.getView(1, null, grid);
		ImageView fav = (ImageView) row.findViewById(R.id.search_img_fav);
		assertEquals(50, fav.getImageAlpha());
		likes.adapter.getView(0, row, grid);
		assertEquals(255, fav.getImageAlpha());
		likes.adapter.getView(1, row, grid);
		assertFalse(fav.hasOnClickListeners());
	}

	@Test
	public void whoViewedMeAndWhoLikedMe() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		MyUserEntity viewer = newUser("Viewer", EnumProfileGender.Woman, 30);
		MyUserEntity liker = newUser("Liker", EnumProfileGender.Woman, 30);
		// Fetching the account's profile as the viewer records a view of it.
		service().GetUser(appCredentials(), credentials(viewer), me.userId);
		service().AddUserLike(appCredentials(), credentials(liker), me.userId);
		MainTabActivity main = signIn(me);

		final PicturesWallActivity views = page(main, R.id.item_menu_watched_me);
		assertTrue(runUntil(() -> views.adapter != null));
		assertEquals(Arrays.asList("Viewer"), names(views.data));
		final PicturesWallActivity likes = page(main, R.id.item_menu_like_me);
		assertTrue(runUntil(() -> likes.adapter != null));
		assertEquals(Arrays.asList("Liker"), names(likes.data));
	}

	/**
	 * Each empty page shows its own message, and the views page must not still show the likes
	 * page's message.
	 */
	@Test
	public void anEmptyListSaysWhichListIsEmpty() throws Exception {
		MainTabActivity main = signIn(newUser("Me", EnumProfileGender.Man, 30));

		final PicturesWallActivity likes = page(main, R.id.item_menu_like_me);
		assertTrue(runUntil(() -> !likes.dialogLoading.isShowing()));
		assertTrue(screenText(main).contains(main.getString(R.string.like_empty)));
		final PicturesWallActivity views = page(main, R.id.item_menu_watched_me);
		assertTrue(runUntil(() -> !views.dialogLoading.isShowing()));
		assertTrue(screenText(main).contains(main.getString(R.string.views_empty)));
		assertFalse(screenText(main).contains(main.getString(R.string.like_empty)));
	}

	/**
	 * Sliders set to 73 on both ends must deal only the two women aged 90 and leave out the one
	 * aged 30. No on the first card brings the second, who already likes back, so yes makes a
	 * match whose message button opens a thread that delivers the message.
	 */
	@Test
	public void rateAroundFirstOpensItsOptionsThenNoYesAndAMatchOpensTheThread() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		newUser("Younger", EnumProfileGender.Woman, 30);
		MyUserEntity first = newUser("First", EnumProfileGender.Woman, 90);
		MyUserEntity second = newUser("Second", EnumProfileGender.Woman, 90);
		// A matching like from the second woman means the account's yes on her card completes a
		// match.
		service().AddUserMatchingLike(appCredentials(), credentials(second), me.userId, true);
		// The handler runs on whichever thread crashes, so the list is a CopyOnWriteArrayList,
		// which takes adds from any thread safely.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		MainTabActivity main = signIn(me);

		RateAroundOptionsActivity options = page(main, R.id.item_menu_ratearound);
		options.sbFromAge.setProgress(73);
		options.sbToAge.setProgress(73);
		options.btnSave.performClick();
		idle();
		final RateAroundActivity rate = (RateAroundActivity) main.app.activeFragement;
		assertTrue(runUntil(() -> rate.linearResult1.getTag() != null));
		// The frame holds one child besides the cards, so two cards give three children.
		assertEquals(2, rate.frame.getChildCount() - 1);
		assertEquals(first.userId, ((UserEntity) top(rate.frame).getTag()).userId);

		rate.btnNo.performClick();
		// One second of animation frames lets the card swipe off before the next top card is read.
		play(1000);
		assertEquals(second.userId, ((UserEntity) top(rate.frame).getTag()).userId);
		rate.btnYes.performClick();
		assertTrue(runUntil(() -> rate.frame.findViewById(R.id.btnMsg) != null));
		rate.frame.findViewById(R.id.btnMsg).performClick();
		play(2000);

		final ThreadActivity thread = (ThreadActivity) main.app.activeFragement;
		((EditText) thread.getView().findViewById(R.id.private_chat_et_message)).setText("Hello");
		thread.getView().findViewById(R.id.btn_privateChat_send).performClick();
		assertTrue(runUntil(() -> thread.data.size() == 1));
		// The message is read back as the other user, which shows it reached the service and not
		// only the screen.
		List<PrivateMessageEntity> chat = service().GetFullChat(appCredentials(), credentials(second), me.userId, 0, 0).data.containerData;
		assertEquals("Hello", chat.get(0).message);
		// Comparing with an empty list makes any recorded crash show up in the failure message.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	/**
	 * Four far users are dealt first; after going back and returning, a fifth, near user turns up.
	 * Every user must be rated exactly once, and the near user's card must show its distance.
	 */
	@Test
	public void rateAroundShowsEachUserOnceAndKeepsItsCardsThroughAReturnAndAReload() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		service().UpdateUserDeviceId(appCredentials(), credentials(me, 32, 34.8), "", WS_Enums.EnumDeviceType.Android);
		List<Integer> users = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++)
			users.add(newUser("Far" + i, EnumProfileGender.Woman, 80).userId);
		MainTabActivity main = signIn(me);
		RateAroundOptionsActivity options = page(main, R.id.item_menu_ratearound);
		options.sbFromAge.setProgress(63);
		options.sbToAge.setProgress(63);
		options.btnSave.performClick();
		idle();
		final RateAroundActivity rate = (RateAroundActivity) main.app.activeFragement;
		assertTrue(runUntil(() -> rate.linearResult1.getTag() != null));
		// back to my profile and to rate around again, then one more turns up
		main.onBackPressed();
		openPage(main, R.id.item_menu_ratearound);
		MyUserEntity near = newUser("Near", EnumProfileGender.Woman, 80);
		service().UpdateUserDeviceId(appCredentials(), credentials(near, 32.001, 34.8), "", WS_Enums.EnumDeviceType.Android);
		users.add(near.userId);

		List<Integer> rated = new ArrayList<Integer>();
		// The cap of 6 ends the loop even if cards kept coming back; more than one frame child
		// means a card is still showing.
		while (rated.size() < 6 && rate.frame.getChildCount() > 1) {
			View card = top(rate.frame);
			rated.add(((UserEntity) card.getTag()).userId);
			// Only the near user has a location close to the account's, so only that card's
			// distance view must be visible.
			if (rated.get(rated.size() - 1) == near.userId)
				assertEquals(View.VISIBLE, card.findViewById(R.id.tvDistance).getVisibility());
			rate.btnNo.performClick();
			play(1000);
			// the second rating leaves the queue empty, and the reload brings Near
			if (rated.size() == 2)
				assertTrue(runUntil(() -> !rate.data.isEmpty()));
		}
		// Equal sizes and equal sets together prove that no user was shown twice and none was
		// missed.
		assertEquals(users.size(), rated.size());
		assertEquals(new HashSet<Integer>(users), new HashSet<Integer>(rated));
	}

	/**
	 * With a single user in range, rating her offline leaves no cards; the fetch 30 s later brings
	 * her again, but she is not dealt a second time and the buttons stay hidden.
	 */
	@Test
	public void rateAroundRatingTheLastCardOfflineLeavesNoButtonsWithoutACard() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		newUser("Alone", EnumProfileGender.Woman, 79);
		MainTabActivity main = signIn(me);
		RateAroundOptionsActivity options = page(main, R.id.item_menu_ratearound);
		options.sbFromAge.setProgress(62);
		options.sbToAge.setProgress(62);
		options.btnSave.performClick();
		idle();
		final RateAroundActivity rate = (RateAroundActivity) main.app.activeFragement;
		assertTrue(runUntil(() -> rate.linearResult1.getTag() != null));

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		try {
			rate.btnNo.performClick();
			play(1000);
		} finally {
			shadowOf(connectivity).setActiveNetworkInfo(online);
		}
		// the fetch 30 s later brings her again, already shown
		final Object queue = rate.data;
		// 30000 ms of frames is 1500 steps of 20 ms, enough to reach the timed fetch.
		play(30000);
		assertTrue(runUntil(() -> rate.data != queue));
		// One child is the frame's non-card child, so no card is left.
		assertEquals(1, rate.frame.getChildCount());
		assertEquals(View.INVISIBLE, rate.linearButtons.getVisibility());
	}

	/**
	 * Six women choose the first answer to a new question; once the account gives the same answer,
	 * the card names the first of them and its more button lists the other five.
	 */
	@Test
	public void answeringShowsWhoAnsweredTheSameAndTheirList() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		skipPending(me);
		long id = ask(newUser("Asker", EnumProfileGender.Woman, 30), "en", "Tea or coffee?", "Tea", "Coffee");
		for (int i = 0; i < 6; i++) {
			MyUserEntity woman = newUser("Tea" + i, EnumProfileGender.Woman, 30);
			// The question is fetched as the woman answering it, so the answer object she posts
			// comes from her own copy.
			service().AddUserAnswer(appCredentials(), credentials(woman), question(woman, id).possibleAnsweres.get(0), anyone());
		}
		MainTabActivity main = signIn(me);
		final QuestionsActivity questions = openQuestions(main);
		assertTrue(runUntil(() -> questions.linearResult1.getTag() != null));

		top(questions.frame).findViewById(R.id.btnAns1).performClick();
		assertTrue(runUntil(() -> questions.frame.findViewById(R.id.btnMore) != null));
		assertTrue(screenText(main).contains("Tea0, 30"));
		questions.frame.findViewById(R.id.btnMore).performClick();
		idle();

		UserSmallResultActivity list = (UserSmallResultActivity) main.app.activeFragement;
		assertEquals(Arrays.asList("Tea1", "Tea2", "Tea3", "Tea4", "Tea5"), names(list.data));
	}

	/**
	 * Three women give the first answer to two questions. Each matching answer offers a message
	 * button; in the second round, tapping img1 first moves the card to the next user, and the
	 * thread title must name whichever user is shown.
	 */
	@Test
	public void sendAMessageOnAMatchOpensTheThreadWithTheUserShownAlsoAfterASwap() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		skipPending(me);
		MyUserEntity asker = newUser("Asker", EnumProfileGender.Woman, 30);
		long[] ids = { ask(asker, "en", "Cats?", "Yes", "No"), ask(asker, "en", "Dogs?", "Yes", "No") };
		for (int i = 0; i < 3; i++) {
			MyUserEntity woman = newUser("Same" + i, EnumProfileGender.Woman, 30);
			for (long id : ids)
				service().AddUserAnswer(appCredentials(), credentials(woman), question(woman, id).possibleAnsweres.get(0), anyone());
		}
		MainTabActivity main = signIn(me);
		final QuestionsActivity questions = openQuestions(main);
		assertTrue(runUntil(() -> questions.linearResult1.getTag() != null));

		String[] shown = { "Same0", "Same1" };
		for (int i = 0; i < 2; i++) {
			top(questions.frame).findViewById(R.id.btnAns1).performClick();
			assertTrue(runUntil(() -> questions.frame.findViewById(R.id.btnMsg) != null));
			// Two seconds of frames let the match view finish appearing before it is tapped.
			play(2000);
			if (i == 1)
				questions.frame.findViewById(R.id.img1).performClick();
			questions.frame.findViewById(R.id.btnMsg).performClick();
			play(2000);
			assertEquals(main.getString(R.string.menu_thread, shown[i]), ((ThreadActivity) main.app.activeFragement).Title);
			main.onBackPressed();
			play(1000);
		}
	}

	/**
	 * Four questions start the stack. When one has been answered, two more are asked, and when
	 * three have been answered, one more, so 7 in all must be answered once each, with 8 as the
	 * loop's cap.
	 */
	@Test
	public void questionsKeepTheCardsTheyShowWhenAReloadBringsOneOrTwo() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		skipPending(me);
		MyUserEntity asker = newUser("Asker", EnumProfileGender.Woman, 30);
		List<Long> asked = new ArrayList<Long>();
		for (int i = 0; i < 4; i++)
			asked.add(ask(asker, "en", "First" + i + "?", "Yes", "No"));
		final QuestionsActivity questions = openQuestions(signIn(me));
		assertTrue(runUntil(() -> questions.linearResult1.getTag() != null));

		List<Long> answered = new ArrayList<Long>();
		while (answered.size() < 8 && questions.frame.getChildCount() > 1) {
			// two come with the reload the second answer starts, one with the fourth's
			int more = answered.size() == 1 ? 2 : answered.size() == 3 ? 1 : 0;
			for (int i = 0; i < more; i++)
				asked.add(ask(asker, "en", "Then" + answered.size() + i + "?", "Yes", "No"));
			View card = top(questions.frame);
			answered.add(((QuestionEntity) card.getTag()).questionId);
			assertTrue(card.findViewById(R.id.btnAns1).isEnabled());
			card.findViewById(R.id.btnAns1).performClick();
			play(1000);
			// Only after new questions were added does the test wait for the reload to refill the
			// data.
			if (more > 0)
				assertTrue(runUntil(() -> !questions.data.isEmpty()));
		}
		assertEquals(asked.size(), answered.size());
		assertEquals(new HashSet<Long>(asked), new HashSet<Long>(answered));
	}

	/**
	 * Opening the rate-around and questions pages starts two timer threads, and recreating the
	 * activity must end both within 5 s each.
	 */
	@Test
	public void turningTheScreenStopsThePulsesOfTheRateAroundAndQuestionsPagesLeft() throws Exception {
		MainTabActivity main = signIn(newUser("Me", EnumProfileGender.Man, 30));
		List<Thread> pulses = timers();
		RateAroundOptionsActivity rateOptions = page(main, R.id.item_menu_ratearound);
		rateOptions.btnSave.performClick();
		idle();
		openQuestions(main);
		List<Thread> started = timers();
		// Removing the timers that already existed leaves only those the two pages started.
		started.removeAll(pulses);
		assertEquals(2, started.size());
		main.recreate();
		idle();
		for (Thread pulse : started) {
			pulse.join(5000);
			assertFalse(pulse.isAlive());
		}
	}

	/**
	 * The first skip asks with questions_skip_alert, and after the negative button the next card
	 * is "One?"; the second skip asks nothing, and in the end the service offers none of the
	 * questions.
	 */
	@Test
	public void skippingAsksTheFirstTimeOnly() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		skipPending(me);
		MyUserEntity asker = newUser("Asker", EnumProfileGender.Woman, 30);
		ask(asker, "en", "One?", "Yes", "No");
		ask(asker, "en", "Two?", "Yes", "No");
		final QuestionsActivity questions = openQuestions(signIn(me));
		assertTrue(runUntil(() -> questions.linearResult1.getTag() != null));

		top(questions.frame).findViewById(R.id.btnClose).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(questions.getString(R.string.questions_skip_alert), shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		play(1000);
		assertEquals("One?", ((QuestionEntity) top(questions.frame).getTag()).question);

		ShadowAlertDialog.reset();
		top(questions.frame).findViewById(R.id.btnClose).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Both questions are gone from the service, so the first skip also took effect after the
		// negative button.
		assertTrue(runUntil(() -> service().GetOptionalQuestions(appCredentials(), credentials(me), anyone()).data.containerData.isEmpty()));
	}

	/**
	 * With the Hebrew option saved, only the Hebrew question is dealt, giving a single card.
	 */
	@Test
	public void questionOptionsChooseTheLanguage() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		skipPending(me);
		MyUserEntity asker = newUser("Asker", EnumProfileGender.Woman, 30);
		ask(asker, "en", "In English?", "Yes", "No");
		ask(asker, "he", "In Hebrew?", "Yes", "No");
		MainTabActivity main = signIn(me);

		QuestionsOptionsActivity options = page(main, R.id.item_menu_questions);
		options.btnLanguageHeb.performClick();
		options.btnSave.performClick();
		idle();
		final QuestionsActivity questions = (QuestionsActivity) main.app.activeFragement;
		assertTrue(runUntil(() -> questions.linearResult1.getTag() != null));
		assertEquals(1, questions.frame.getChildCount() - 1);
		assertEquals("In Hebrew?", ((QuestionEntity) top(questions.frame).getTag()).question);
	}

	/**
	 * Going back from each first-use options page without saving must still deal cards on the page
	 * behind it.
	 */
	@Test
	public void leavingTheFirstOptionsUnsavedStillDealsCards() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		MyUserEntity her = newUser("Her", EnumProfileGender.Woman, 30);
		ask(her, "en", "Unsaved?", "Yes", "No");
		MainTabActivity main = signIn(me);

		page(main, R.id.item_menu_ratearound);
		main.onBackPressed();
		final RateAroundActivity rate = (RateAroundActivity) main.app.activeFragement;
		assertTrue(runUntil(() -> rate.linearResult1.getTag() != null));
		page(main, R.id.item_menu_questions);
		main.onBackPressed();
		final QuestionsActivity questions = (QuestionsActivity) main.app.activeFragement;
		assertTrue(runUntil(() -> questions.linearResult1.getTag() != null));
	}

	/**
	 * "Why" with answers "A" and "Bb" fails on both counts and the two messages are joined; "Why
	 * not?" clears the question error; "Aa" clears the answers error; the saved question then
	 * offers "Aa" and "Bb" in that order.
	 */
	@Test
	public void addingAQuestionChecksItThenSavesIt() throws Exception {
		MyUserEntity me = newUser("Me", EnumProfileGender.Man, 30);
		MainTabActivity main = signIn(me);
		openQuestions(main);
		// button2Right on the questions page opens the page for adding a question.
		main.findViewById(R.id.button2Right).performClick();
		idle();
		QuestionsAddActivity add = (QuestionsAddActivity) main.app.activeFragement;
		String noQuestion = main.getString(R.string.questions_add_err_qu);
		String noAnswers = main.getString(R.string.questions_add_err_an);

		add.tvQuestion.setText("Why");
		add.tvAnswer1.setText("A");
		add.tvAnswer3.setText("Bb");
		add.btnSave.performClick();
		assertEquals(noQuestion + noAnswers, latestMessage());
		add.tvQuestion.setText("Why not?");
		add.btnSave.performClick();
		assertEquals(noAnswers, latestMessage());

		add.tvAnswer1.setText("Aa");
		add.btnSave.performClick();
		assertTrue(runUntil(() -> main.getString(R.string.question_add_alert_saved)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The new question is read back as a different user, since it is among that user's
		// optional questions.
		MyUserEntity other = newUser("Other", EnumProfileGender.Woman, 30);
		List<String> answers = new ArrayList<String>();
		for (QuestionEntity question : service().GetOptionalQuestions(appCredentials(), credentials(other), anyone()).data.containerData)
			if (question.userId == me.userId && question.question.equals("Why not?"))
				for (QuestionAnswerEntity answer : question.possibleAnsweres)
					answers.add(answer.answer);
		assertEquals(Arrays.asList("Aa", "Bb"), answers);
	}

	/** The page a menu item opens (or the screen it opens first), once shown. */
	@SuppressWarnings("unchecked")
	private static <T> T page(MainTabActivity main, int menuItemId) throws Exception {
		// Search and near me load asynchronously, so for them the helper also waits for an
		// adapter; the result of runUntil is not checked here.
		openPage(main, menuItemId);
		Object page = main.app.activeFragement;
		if (page instanceof SearchActivity)
			runUntil(() -> ((SearchActivity) page).adapter != null);
		if (page instanceof NearMeActivity)
			runUntil(() -> ((NearMeActivity) page).adapter != null);
		return (T) page;
	}

	/** The questions page after its first-use options are saved as they come. */
	private static QuestionsActivity openQuestions(MainTabActivity main) throws Exception {
		// The first visit shows the options page, and saving it with its defaults leads on to the
		// questions page.
		QuestionsOptionsActivity options = page(main, R.id.item_menu_questions);
		options.btnSave.performClick();
		idle();
		return (QuestionsActivity) main.app.activeFragement;
	}

	/** Lets ms of animation time pass, frame by frame. */
	private static void play(int ms) {
		// Time passes in 20 ms steps, rounding up: play(1010) runs 51 steps, or 1020 ms.
		for (int time = 0; time < ms; time += 20)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The threads of the app's timers (a page's pulse runs on one). */
	private static List<Thread> timers() {
		List<Thread> timers = new ArrayList<Thread>();
		// java.util.Timer names its threads "Timer-" followed by a number by default, which is
		// what this filter relies on.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-"))
				timers.add(thread);
		return timers;
	}

	private static void search(final SearchActivity search) throws Exception {
		// The button is disabled while a search runs, so waiting for it to be enabled again waits
		// for the search to finish.
		search.btnSearch.performClick();
		assertTrue(runUntil(() -> search.btnSearch.isEnabled()));
	}

	/** The card on top of a rate-around or questions stack. */
	private static View top(android.widget.FrameLayout frame) {
		// The last child is drawn on top; with no children, getChildAt(-1) returns null.
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	/** Puts the device on or off the network. */
	private static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline; a connected Wi-Fi info means online.
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static List<String> names(List<UserEntity> users) {
		List<String> names = new ArrayList<String>();
		for (UserEntity user : users)
			names.add(user.firstName);
		return names;
	}

	/** Options that leave nobody out. */
	private static NewSearchInput anyone() {
		// Every filter is set to Default with the JoinLately search type, so the service leaves no
		// one out.
		NewSearchInput options = new NewSearchInput();
		options.name = "";
		options.foodHabbit = WS_Enums.EmumFoodHabbit.Default;
		options.gender = options.wantGender = EnumProfileGender.Default;
		options.region = WS_Enums.EnumProfileRegion.Default;
		options.status = WS_Enums.EnumProfileStatus.Default;
		options.relation = WS_Enums.EnumProfileRelation.Default;
		options.searchType = WS_Enums.EnumSearchType.JoinLately;
		options.regionType = WS_Enums.EnumRegionType.Default;
		options.langType = WS_Enums.EnumSupportedLang.Default;
		return options;
	}

	/** Posts a question; its id. */
	private static long ask(MyUserEntity asker, String language, String text, String... answers) throws Exception {
		QuestionEntity question = new QuestionEntity();
		question.question = text;
		question.language = language;
		question.possibleAnsweres = new VectorQuestionAnswerEntity();
		for (String answer : answers) {
			QuestionAnswerEntity possible = new QuestionAnswerEntity();
			possible.answer = answer;
			question.possibleAnsweres.add(possible);
		}
		// The service answers with the new question's id in data.
		return service().AddUserQuestion(appCredentials(), credentials(asker), question).data;
	}

	/** The question as reader gets it to answer. */
	private static QuestionEntity question(MyUserEntity reader, long id) throws Exception {
		for (QuestionEntity question : service().GetOptionalQuestions(appCredentials(), credentials(reader), anyone()).data.containerData)
			if (question.questionId == id)
				return question;
		// null means the reader is not offered that question.
		return null;
	}

	/** Skips the questions earlier tests left for user, so only a test's own come up. */
	private static void skipPending(MyUserEntity user) throws Exception {
		// Each call returns one batch, so the loop answers every offered question with its first
		// answer set to qNumber 5 until the service offers none.
		List<QuestionEntity> pending;
		while (!(pending = service().GetOptionalQuestions(appCredentials(), credentials(user), anyone()).data.containerData).isEmpty())
			for (QuestionEntity question : pending) {
				QuestionAnswerEntity skip = question.possibleAnsweres.get(0);
				skip.qNumber = 5;
				service().AddUserAnswer(appCredentials(), credentials(user), skip, anyone());
			}
	}
}
