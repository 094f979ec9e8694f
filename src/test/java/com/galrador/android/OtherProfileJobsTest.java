/*
 * Robolectric tests of what a signed-in user does to another account, both from that account's
 * profile page and from its row in the search. Before each test, the other account is created
 * first, and then the signed-in one is created and started through laterStart. The shared static
 * helpers open a page through the menu or Utils, use runUntil to wait for its asynchronous load,
 * and read results back through service() or, for reports, by reflection into ServiceReplacement.
 * Offline cases clear the active network info in the ConnectivityManager shadow and restore the
 * saved value before sending again.
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.List;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.ReportEntity;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.galrador.android.Utilities.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubservice.ServiceReplacement;

/**
 * Other users: opening a profile from a row, and what one does to the user from the profile or
 * the row: like, favourite, block, report and a private message.
 */
public class OtherProfileJobsTest extends AppTestBase {

	private MyUserEntity tal, me;
	private MainTabActivity main;

	/** Tal's account, then mine (Rina's), signed in at a later start. */
	@Before
	public void signInAfterTal() throws Exception {
		tal = newUser("Tal", WS_Enums.EnumProfileGender.Man, 35);
		me = newUser("Rina", WS_Enums.EnumProfileGender.Woman, 30);
		main = laterStart(me);
	}

	@Test
	public void aRowOfTheSearchOpensThatUsersProfile() throws Exception {
		// searchRow has already asserted that the other account is the first result.
		View row = searchRow(main, tal);

		row.findViewById(R.id.rltSearchMain).performClick();
		// Opening a profile is asynchronous, so the test polls until the active fragment is a
		// ProfileActivity showing that user.
		assertTrue(runUntil(() -> main.app.activeFragement instanceof ProfileActivity));
		assertEquals(tal.userId, ((ProfileActivity) main.app.activeFragement).UserProfile.userId);
		assertTrue(screenText(main).contains(main.getString(R.string.menu_profile, "Tal")));
		// the menu's Search goes back to the search from his profile
		openPage(main, R.id.item_menu_search);
		assertTrue(main.app.activeFragement instanceof SearchActivity && main.app.activeFragement.isVisible());
	}

	@Test
	public void iLikeAUserOnTheProfile() throws Exception {
		View page = profileOf(main, tal);

		page.findViewById(R.id.action_like).performClick();
		// The notice appears as soon as the button is tapped. The like count is polled because the
		// service call finishes later. The like button is disabled afterwards.
		assertEquals(main.getString(R.string.action_notify_like, "Tal"), latestMessage());
		// The like is read back through seen with the liked account on both sides, and it must
		// reach exactly 1.
		assertTrue(runUntil(() -> seen(tal, tal).likes == 1));
		assertFalse(page.findViewById(R.id.action_like).isEnabled());
	}

	@Test
	public void iAddAFavouriteOnTheProfileAndRemoveIt() throws Exception {
		View page = profileOf(main, tal);

		page.findViewById(R.id.action_fav).performClick();
		assertEquals(main.getString(R.string.action_notify_fav, "Tal"), latestMessage());
		assertTrue(runUntil(() -> seen(tal, me).isFav));
		// A second tap on the same button removes the favourite and shows its own notice.
		page.findViewById(R.id.action_fav).performClick();
		assertEquals(main.getString(R.string.action_notify_fav_remove, "Tal"), latestMessage());
		assertTrue(runUntil(() -> !seen(tal, me).isFav));
	}

	@Test
	public void iBlockAUserOnTheProfileAndUnblockHim() throws Exception {
		View page = profileOf(main, tal);

		page.findViewById(R.id.profileBtnBlock).performClick();
		// The block notice comes only after the service answers, hence the poll. While the block
		// holds, the message action is disabled.
		assertTrue(runUntil(() -> main.getString(R.string.blocked_success, "Tal").equals(latestMessage())));
		assertTrue(seen(tal, me).isIgnoreI);
		assertFalse(page.findViewById(R.id.action_send_msg).isEnabled());
		page.findViewById(R.id.profileBtnBlock).performClick();
		assertTrue(runUntil(() -> main.getString(R.string.block_remove, "Tal").equals(latestMessage())));
		assertFalse(seen(tal, me).isIgnoreI);
	}

	@Test
	public void aBlockOfflineIsUndoneWithAnError() throws Exception {
		View page = profileOf(main, tal);
		// With no active network info, the app treats the device as offline.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		page.findViewById(R.id.profileBtnBlock).performClick();
		assertTrue(runUntil(() -> main.getString(R.string.try_agian).equals(ShadowToast.getTextOfLatestToast())));
		// A failed block is rolled back everywhere: the page's own UserProfile flag, the message
		// button and the service's state.
		assertFalse(((ProfileActivity) main.app.activeFragement).UserProfile.isIgnoreI);
		assertTrue(page.findViewById(R.id.action_send_msg).isEnabled());
		assertFalse(seen(tal, me).isIgnoreI);
	}

	@Test
	public void aReportNeedsAReasonOfFiveLettersAndReachesTheService() throws Exception {
		View page = profileOf(main, tal);

		page.findViewById(R.id.action_report).performClick();
		// the report form, under the notice shown on top of it
		Dialog report = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		// The notice shown on top of the form carries report_desc.
		assertEquals(main.getString(R.string.report_desc), latestMessage());
		((EditText) report.findViewById(R.id.txtDialogWallPost)).setText("spam");
		// The four-letter reason "spam" is rejected and the form stays open; five letters, as in
		// "spam!", pass the check.
		report.findViewById(R.id.btnDialogWallPostSendMessage).performClick();
		assertEquals(main.getString(R.string.speed_post_validation_error), ShadowToast.getTextOfLatestToast());
		assertTrue(report.isShowing());
		((EditText) report.findViewById(R.id.txtDialogWallPost)).setText("spam!");
		// offline it is not sent: the form stays, with an error
		int sent = reports().size();
		android.net.ConnectivityManager network = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The online network info is saved so it can be restored before the successful send.
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
		report.findViewById(R.id.btnDialogWallPostSendMessage).performClick();
		assertTrue(runUntil(() -> main.getString(R.string.global_err).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(report.isShowing());
		assertEquals(sent, reports().size());
		org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(online);
		report.findViewById(R.id.btnDialogWallPostSendMessage).performClick();
		assertTrue(runUntil(() -> !report.isShowing()));
		// The newest report is the last in the list, and it carries the reason, the sender and the
		// reported user.
		ReportEntity last = reports().get(reports().size() - 1);
		assertEquals("spam!", last.reason);
		assertEquals(me.userId, last.fromUserId);
		assertEquals(tal.userId, last.onUserId);
	}

	@Test
	public void iSendAPrivateMessageFromTheProfile() throws Exception {
		View page = profileOf(main, tal);

		page.findViewById(R.id.action_send_msg).performClick();
		// An empty message is refused with a validation toast and the dialog stays open;
		// sendMessage does not wait for it to close.
		sendMessage(main, "");
		assertEquals(main.getString(R.string.speed_post_validation_error), ShadowToast.getTextOfLatestToast());
		sendMessage(main, "Hi Tal");
		assertEquals("Hi Tal", lastMessageTo(tal).message);
	}

	@Test
	public void iSendAPrivateMessageFromARowOfTheSearch() throws Exception {
		View row = searchRow(main, tal);

		row.findViewById(R.id.action_send_msg).performClick();
		sendMessage(main, "Hello from the search");
		assertEquals("Hello from the search", lastMessageTo(tal).message);
	}

	@Test
	public void blockingAndUnblockingFromARowLeavesTheUsersLikes() throws Exception {
		View row = searchRow(main, tal);
		// The UserEntity behind the row; blocking and then unblocking must leave its likes at 0.
		UserEntity shown = ((SearchActivity) main.app.activeFragement).data.get(0);

		row.findViewById(R.id.profileBtnBlock).performClick();
		assertTrue(runUntil(() -> seen(tal, me).isIgnoreI));
		row.findViewById(R.id.profileBtnBlock).performClick();
		assertTrue(runUntil(() -> !seen(tal, me).isIgnoreI));
		assertEquals(0, shown.likes);
	}

	@Test
	public void aReportFromARowThatIsNotSentKeepsItsFormWithAnError() throws Exception {
		View row = searchRow(main, tal);
		int sent = reports().size();
		android.net.ConnectivityManager network = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();

		row.findViewById(R.id.action_report).performClick();
		Dialog report = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		((EditText) report.findViewById(R.id.txtDialogWallPost)).setText("spam!");
		org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
		report.findViewById(R.id.btnDialogWallPostSendMessage).performClick();
		assertTrue(runUntil(() -> main.getString(R.string.global_err).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(report.isShowing());
		assertEquals(sent, reports().size());
		// After the failed send the send button is visible again, so the same form can retry.
		assertEquals(View.VISIBLE, report.findViewById(R.id.btnDialogWallPostSendMessage).getVisibility());

		org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(online);
		report.findViewById(R.id.btnDialogWallPostSendMessage).performClick();
		assertTrue(runUntil(() -> !report.isShowing()));
		assertEquals("spam!", reports().get(reports().size() - 1).reason);
	}

	/** The search page's row of user (the newest accounts come first). */
	static View searchRow(MainTabActivity main, MyUserEntity user) throws Exception {
		openPage(main, R.id.item_menu_search);
		final SearchActivity search = (SearchActivity) main.app.activeFragement;
		// The adapter is set only when the search results arrive.
		assertTrue(runUntil(() -> search.adapter != null));
		assertEquals(user.userId, search.data.get(0).userId);
		// Inflates a new row from the adapter with no recycled view and no parent, instead of
		// taking one laid out in the list.
		return search.adapter.getView(0, null, null);
	}

	/** The user's profile page, as a row opens it, with its action panel open. */
	static View profileOf(MainTabActivity main, MyUserEntity user) throws Exception {
		Utils.openProfileActivityWithUserId(main, user.userId);
		// The profile fragment's tag is "fraguserprofile" followed by the user id; for example,
		// user 7 gives "fraguserprofile7".
		assertTrue(runUntil(() -> ("fraguserprofile" + user.userId).equals(main.app.activeFragement.getTag())));
		View page = main.app.activeFragement.getView();
		// Opens the action panel whose buttons (like, fav, block, report, message) the tests
		// press.
		page.findViewById(R.id.btnAction).performClick();
		return page;
	}

	/** Writes text in the open message dialog and sends it. */
	static void sendMessage(MainTabActivity main, String text) throws Exception {
		// The message dialog must be the latest one shown, opened by the caller just before.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtDialogWallPost)).setText(text);
		dialog.findViewById(R.id.btnDialogWallPostSendMessage).performClick();
		// Only non-empty text closes the dialog, so only then does the helper wait for it.
		if (text.length() > 0)
			assertTrue(runUntil(() -> !dialog.isShowing()));
	}

	static PrivateMessageEntity lastMessageTo(MyUserEntity user) throws Exception {
		// The receiver's inbox, read with the receiver's credentials; its last entry is taken as
		// the newest message, and an empty inbox would make get throw.
		List<PrivateMessageEntity> inbox = service().GetInbox(appCredentials(), credentials(user), 0, 0).data.containerData;
		return inbox.get(inbox.size() - 1);
	}

	/** The reports the service replacement keeps (it answers no list of them). */
	@SuppressWarnings("unchecked")
	static List<ReportEntity> reports() throws Exception {
		// running is a static field (read with a null target) holding the current
		// ServiceReplacement. Its data object holds the reports list, and the list itself is
		// returned, so later calls see reports added since.
		Field running = ServiceReplacement.class.getDeclaredField("running");
		running.setAccessible(true);
		Field data = ServiceReplacement.class.getDeclaredField("data");
		data.setAccessible(true);
		Object kept = data.get(running.get(null));
		Field reports = kept.getClass().getDeclaredField("reports");
		reports.setAccessible(true);
		return (List<ReportEntity>) reports.get(kept);
	}
}
