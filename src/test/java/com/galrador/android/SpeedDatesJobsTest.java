/*
 * Exercises the speed-date page of the main screen against the service. Each test seeds data
 * through service calls made as other users, then opens the signed-in user's page and checks its
 * data list, its laid-out rows and its dialogs. Position and address come from Robolectric shadows
 * through locate, which must run before openForm gets past the post button. Posts and deletions
 * are confirmed by reading the service back, not only the screen. ServiceReplacement.makeAdmin
 * gives the one user it names the rights to delete others' dates.
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.SpeedDateEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.galrador.android.Utilities.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubservice.ServiceReplacement;

/**
 * Speed dates: browsing with the region filter, posting one, attending and the attendees,
 * deleting.
 */
public class SpeedDatesJobsTest extends AppTestBase {

	@Test
	public void browseSpeedDatesWithTheRegionFilter() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		// Fetching once with credentials at 30,30 places Dana there for the service, the point the
		// region filter later measures from.
		service().GetSpeedDates(appCredentials(), credentials(me, 30, 30), 0, WS_Enums.ResultFilter.Default);
		int near = postSpeedDate(newUser("Near", WS_Enums.EnumProfileGender.Man, 33), 30.01, 30);
		int far = postSpeedDate(newUser("Far", WS_Enums.EnumProfileGender.Man, 33), 33, 30);
		MainTabActivity main = signIn(me);
		DatingWallActivity page = openSpeedDates(main);
		// The default order puts the later post first, so Far leads Near.
		assertEquals(far, page.data.get(0).speedDateId);
		assertEquals(near, page.data.get(1).speedDateId);
		assertEquals("Far", text(row(page.adapter, page.list.getRefreshableView(), 0), R.id.speed_name));

		// Picking item 1 of the filter reloads the list. Near at 30.01 now comes before Far at 33,
		// the button names the region, and the choice is kept as 1 under SPEED_DATE_FILTER.
		pick(page.v.findViewById(R.id.btn_filter), 1);
		assertTrue(runUntil(() -> !page.dialogLoading.isShowing()));
		assertEquals(near, page.data.get(0).speedDateId);
		assertEquals(far, page.data.get(1).speedDateId);
		assertEquals(page.getString(R.string.speed_showing) + "My region",
				((Button) page.v.findViewById(R.id.btn_filter)).getText().toString());
		assertEquals(1, main.getSharedPreferences("IS_MAIN", 0).getInt("SPEED_DATE_FILTER", 0));
	}

	@Test
	public void theNextPageComesOnceWhileTheEndIsReachedAgainAndTheListPulled() throws Exception {
		MyUserEntity owner = newUser("Omer", WS_Enums.EnumProfileGender.Man, 33);
		// Twenty-one dates, D0 to D20, are more than the first load shows, so D0 arrives only with
		// the next page while the newest, D20, leads.
		for (int i = 0; i <= 20; i++)
			service().PostSpeedDate(appCredentials(), credentials(owner), speedDate(owner, "D" + i, 20, 20));
		DatingWallActivity page = openSpeedDates(signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30)));
		assertEquals("D20", page.data.get(0).title);

		// Reaching the end twice and then pulling must load the next page once. The set of ids
		// equals the list size only if no date was added twice.
		reachTheEndTwiceAndPull(page.list);
		assertTrue(runUntil(() -> titles(page.data).contains("D0")));
		assertEquals("D20", page.data.get(0).title);
		assertEquals(new HashSet<Integer>(ids(page.data)).size(), page.data.size());
	}

	@Test
	public void postASpeedDate() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		// A 10 by 30 picture gives Dana's profile a photo, so her post carries a photoGuid that is
		// compared below.
		me.profilePicDataBase64 = Base64.encodeToString(png(10, 30), 0);
		service().UpdateMyProfile(appCredentials(), credentials(me), me);
		int attended = postSpeedDate(newUser("Omer", WS_Enums.EnumProfileGender.Man, 33), 20, 20);
		// One guest attends Omer's date, so its first row shows an attendee picture in img1 before
		// Dana posts.
		service().AddSpeedDateAttending(appCredentials(), credentials(newUser("Guest", WS_Enums.EnumProfileGender.Man, 40)), attended);
		MainTabActivity main = signIn(me);
		DatingWallActivity page = openSpeedDates(main);
		assertEquals(attended, page.data.get(0).speedDateId);
		assertEquals(View.VISIBLE, shownRow(page, 0).findViewById(R.id.img1).getVisibility());
		locate(main);

		Dialog form = openForm(page);
		fill(form, "Coffee", "By the sea at noon");
		form.findViewById(R.id.btnDialogWallPostSendMessage).performClick();
		assertTrue(runUntil(() -> !form.isShowing()));

		// served starts as the shown item and is replaced by the service's copy with the same id,
		// so the asserts compare the list with what the service holds.
		SpeedDateEntity shown = page.data.get(0), served = page.data.get(0);
		for (SpeedDateEntity speedDate : service().GetSpeedDates(appCredentials(), credentials(me), 0, WS_Enums.ResultFilter.Default).data.containerData)
			if (speedDate.speedDateId == shown.speedDateId)
				served = speedDate;
		assertEquals("Coffee", served.title);
		// The address is the geocoder's three lines joined with ", ".
		assertEquals("Main St 1, Town, Land", served.address);
		assertEquals(served.photoGuid, shown.photoGuid);
		assertEquals("Coffee", text(row(page.adapter, page.list.getRefreshableView(), 0), R.id.speed_title));
		// the row that showed Omer's date with its guest shows mine, which no one attends yet
		idle();
		assertEquals(View.GONE, shownRow(page, 0).findViewById(R.id.img1).getVisibility());
	}

	@Test
	public void aSpeedDateIsPostedWhereTheListDidNotLoad() throws Exception {
		MainTabActivity main = signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30));
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the page skips its load, which leaves the adapter null and shows
		// the try_agian toast. The finally block restores the network so the post can go through.
		shadowOf(network).setActiveNetworkInfo(null);
		DatingWallActivity page;
		try {
			page = openSpeedDates(main);
		} finally {
			shadowOf(network).setActiveNetworkInfo(online);
		}
		assertEquals(main.getString(R.string.try_agian), ShadowToast.getTextOfLatestToast());
		assertNull(page.adapter);

		locate(main);
		Dialog form = openForm(page);
		fill(form, "Coffee", "By the sea at noon");
		form.findViewById(R.id.btnDialogWallPostSendMessage).performClick();
		assertTrue(runUntil(() -> !form.isShowing()));
		// Posting still works on that page and creates the adapter, with the new date in row 0.
		assertEquals("Coffee", text(row(page.adapter, page.list.getRefreshableView(), 0), R.id.speed_title));
	}

	@Test
	public void postingNeedsALocationAndLongEnoughTexts() throws Exception {
		MainTabActivity main = signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30));
		DatingWallActivity page = openSpeedDates(main);
		// Cleared so that the null check below shows the button opened no notice while there is no
		// location.
		ShadowAlertDialog.reset();
		page.v.findViewById(R.id.speed_btn).performClick();
		assertEquals(main.getString(R.string.speed_no_location_err), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		locate(main);
		Dialog form = openForm(page);
		// a title of two letters at least, a description of three
		for (String[] fields : new String[][] { { "C", "By the sea" }, { "Coffee", "Hi" } }) {
			fill(form, fields[0], fields[1]);
			// Reset on each round so each assert sees the toast of its own click.
			ShadowToast.reset();
			form.findViewById(R.id.btnDialogWallPostSendMessage).performClick();
			assertEquals(main.getString(R.string.speed_post_validation_error), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(form.isShowing());
	}

	@Test
	public void attendASpeedDateAndSeeTheAttendees() throws Exception {
		int speedDate = postSpeedDate(newUser("Omer", WS_Enums.EnumProfileGender.Man, 33), 20, 20);
		// Four guests plus Dana, who attends later, make five attendees.
		for (int i = 0; i < 4; i++)
			service().AddSpeedDateAttending(appCredentials(), credentials(newUser("Guest" + i, WS_Enums.EnumProfileGender.Man, 40)), speedDate);
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = signIn(me);
		DatingWallActivity page = openSpeedDates(main);
		View row = row(page.adapter, page.list.getRefreshableView(), ids(page.data).indexOf(speedDate));

		// With a fifth attendee, the four thumbnails and the more button are all visible.
		likeAsTheFifth(main, row);
		for (int id : new int[] { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.btnMore })
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());

		UserSmallResultActivity attendees = more(main, row);
		// The attendees list holds all five, with Dana first.
		assertEquals(5, attendees.data.size());
		assertEquals(me.userId, attendees.data.get(0).userId);
	}

	@Test
	public void deleteMySpeedDate() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		int other = postSpeedDate(newUser("Omer", WS_Enums.EnumProfileGender.Man, 33), 20, 20);
		int mine = postSpeedDate(me, 20, 20);
		DatingWallActivity page = openSpeedDates(signIn(me));
		// Without admin rights, the delete button is hidden on another user's row; on her own row
		// it is there to click.
		assertEquals(View.GONE, row(page.adapter, page.list.getRefreshableView(), ids(page.data).indexOf(other))
				.findViewById(R.id.btn_admindelete).getVisibility());

		row(page.adapter, page.list.getRefreshableView(), ids(page.data).indexOf(mine))
				.findViewById(R.id.btn_admindelete).performClick();
		// Polls the service until the deleted id no longer comes back.
		assertTrue(runUntil(() -> !ids(speedDates(me)).contains(mine)));
	}

	@Test
	public void anAdminDeletesAnotherUsersSpeedDate() throws Exception {
		MyUserEntity admin = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		ServiceReplacement.makeAdmin(admin.userId);
		int other = postSpeedDate(newUser("Omer", WS_Enums.EnumProfileGender.Man, 33), 20, 20);
		DatingWallActivity page = openSpeedDates(signIn(admin));

		row(page.adapter, page.list.getRefreshableView(), ids(page.data).indexOf(other))
				.findViewById(R.id.btn_admindelete).performClick();
		assertTrue(runUntil(() -> !ids(speedDates(admin)).contains(other)));
	}

	private static int postSpeedDate(MyUserEntity owner, double lat, double longt) throws Exception {
		// The service reply's data is the new speed date's id.
		return service().PostSpeedDate(appCredentials(), credentials(owner), speedDate(owner, owner.firstName + "'s date", lat, longt)).data;
	}

	private static SpeedDateEntity speedDate(MyUserEntity owner, String title, double lat, double longt) {
		SpeedDateEntity speedDate = new SpeedDateEntity();
		speedDate.title = title;
		speedDate.description = "Coffee at noon";
		speedDate.address = "Somewhere";
		speedDate.latitude = lat;
		speedDate.longt = longt;
		// Stamps the post with the current time in the service's date format.
		speedDate.postTime = Utils.getWSDateString();
		return speedDate;
	}

	private static List<SpeedDateEntity> speedDates(MyUserEntity user) throws Exception {
		return service().GetSpeedDates(appCredentials(), credentials(user), 0, WS_Enums.ResultFilter.Default).data.containerData;
	}

	private static DatingWallActivity openSpeedDates(MainTabActivity main) throws Exception {
		openPage(main, R.id.item_menu_speed_dating);
		DatingWallActivity page = (DatingWallActivity) main.getSupportFragmentManager().findFragmentByTag("fragspeed");
		assertTrue(runUntil(() -> !page.dialogLoading.isShowing()));
		return page;
	}

	/** The row the list shows for position, as laid out. */
	private static View shownRow(DatingWallActivity page, int position) {
		ListView list = page.list.getRefreshableView();
		// getChildAt counts only laid-out children, so the position is moved by the header count
		// and the first visible position; a row scrolled out of view gives null.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The device finds where it is, and the geocoder names the place. */
	private static void locate(MainTabActivity main) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "Main St 1");
		address.setAddressLine(1, "Town");
		address.setAddressLine(2, "Land");
		// The geocoder shadow answers lookups with this address, and the simulated GPS fix at
		// 20.5,20.5 gives the page a location; idle lets both be handled.
		shadowOf(main.geocoder).setFromLocation(Arrays.asList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(20.5);
		location.setLongitude(20.5);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** The post button, then OK to its notice: the form. */
	private static Dialog openForm(DatingWallActivity page) {
		page.v.findViewById(R.id.speed_btn).performClick();
		// The notice's negative button is the one that leads on to the form; idle lets the form
		// show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Dialog form = ShadowDialog.getLatestDialog();
		assertTrue(form.isShowing());
		// The form is a plain Dialog, which tells it apart from the notice that was shown before
		// it.
		assertFalse(form instanceof android.app.AlertDialog);
		return form;
	}

	private static void fill(Dialog form, String title, String description) {
		((EditText) form.findViewById(R.id.txtDialogWallPostTitle)).setText(title);
		((EditText) form.findViewById(R.id.txtDialogWallPost)).setText(description);
	}

	private static List<String> titles(List<SpeedDateEntity> speedDates) {
		List<String> titles = new ArrayList<String>();
		for (SpeedDateEntity speedDate : speedDates)
			titles.add(speedDate.title);
		return titles;
	}

	private static List<Integer> ids(List<SpeedDateEntity> speedDates) {
		List<Integer> ids = new ArrayList<Integer>();
		for (SpeedDateEntity speedDate : speedDates)
			ids.add(speedDate.speedDateId);
		return ids;
	}
}
