/*
 * Drives the private-message features end to end. Each test creates users on the service and has
 * one send messages through SendPrivateMessage2. It then signs in as the receiver and works the
 * inbox and conversation screens as a user would, checking both the screen and what the service
 * now holds. The helpers are called in a fixed order: signInWithInbox waits for the application's
 * inbox, then openInbox and openThread reach the fragments, and laterStart stands for a fresh
 * process. The last tests work the application's stored inbox directly, then pushes handled by
 * GCMIntentService in front and in the background.
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Vector;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfPrivateMessageEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.VectorPrivateMessageEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.galrador.android.Utilities.Utils;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Private messages: the inbox and its stored copy, conversations, pictures, deleting, messages
 * arriving through the chat hub and by push.
 */
public class MessagesJobsTest extends AppTestBase {

	/** A message from another user's device (type 1 and 2 carry a picture). */
	private static PrivateMessageEntity send(MyUserEntity from, MyUserEntity to, String text, int type) throws Exception {
		// Builds the message as the sender's device would: only toUser is set, fromUser is left
		// unset, so the sender is given only by the credentials of from passed to the call.
		PrivateMessageEntity pm = new PrivateMessageEntity();
		pm.toUser = to.userId;
		pm.message = text;
		pm.messageType = type;
		pm.sentTime = Utils.getWSDateString();
		// Any type above zero gets a 20 by 20 PNG, Base64-encoded, in extraInfo; type 0 stays
		// plain text.
		if (type > 0)
			pm.extraInfo = Base64.encodeToString(png(20, 20), Base64.DEFAULT);
		ODResponseOfPrivateMessageEntity sent = service().SendPrivateMessage2(appCredentials(), credentials(from), pm);
		// Failing here stops the test before any screen is touched, so a later assertion never
		// fails because of a message that was never stored.
		assertTrue(sent.isSuccess);
		return sent.data;
	}

	private static Vector<PrivateMessageEntity> chatOf(MyUserEntity user, MyUserEntity with) throws Exception {
		// Index 0 is the oldest message: the read test checks get(0) and get(1), and the send test
		// finds the newest at index 1.
		return service().GetFullChat(appCredentials(), credentials(user), with.userId, 0, 0).data.containerData;
	}

	/** Signs in once the inbox has been fetched and stored. */
	private static MainTabActivity signInWithInbox(MyUserEntity user) throws Exception {
		MainTabActivity main = signIn(user);
		final OneDateApplication app = (OneDateApplication) main.getApplication();
		// Polls until appInbox is non-empty, so callers must have sent at least one message first;
		// with nothing sent this returns false and the assertion fails.
		assertTrue(runUntil(() -> app.appInbox != null && !app.appInbox.isEmpty()));
		return main;
	}

	/** A later start: the process (and the inbox it held) is gone, the stored data stays. */
	private static MainTabActivity laterStart(MainTabActivity main, MyUserEntity user) throws Exception {
		main.finish();
		// Clearing appInbox and AppInboxLastMessage drops what the process held in memory while
		// leaving the shared-preferences copy, so the next signIn must rebuild the inbox from
		// storage.
		main.app.appInbox = null;
		main.app.AppInboxLastMessage = 0;
		return signIn(user);
	}

	private static MessagesActivity openInbox(MainTabActivity main) throws Exception {
		openPage(main, R.id.item_menu_inbox);
		// The inbox fragment is found by its tag "fragmsg", so this returns null if that page was
		// never opened.
		return (MessagesActivity) main.getSupportFragmentManager().findFragmentByTag("fragmsg");
	}

	/** Taps the row (1 = the first below the pull header) and returns the conversation it opens. */
	private static ThreadActivity openThread(MainTabActivity main, MessagesActivity inbox, int row) {
		ListView list = inbox.list.getRefreshableView();
		// Row 0 of the refreshable list is the pull header, so conversation rows start at 1; the
		// row is given both as position and id.
		list.performItemClick(list.getChildAt(row), row, row);
		// Lets the fragment transaction run before activeFragement is read.
		idle();
		return (ThreadActivity) main.app.activeFragement;
	}

	/** A long press on the row and the one choice of its menu. */
	private static void longPressAndChoose(ListView list, int row) {
		list.showContextMenuForChild(list.getChildAt(row));
		// The menu is read from the latest shown dialog, so no other dialog may appear between the
		// long press and this read.
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		choices.performItemClick(choices.getChildAt(0), 0, 0);
	}

	private static TextView notice(MainTabActivity main) {
		View notice = main.findViewById(R.id.notificationdialog);
		// The notice's TextView is kept in the view's tag; null means the notice is hidden.
		return notice.getVisibility() == View.VISIBLE ? (TextView) notice.getTag() : null;
	}

	@Test
	public void theInboxIsFetchedStoredAndShown() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		send(bob, ann, "hello Ann", 0);

		MainTabActivity main = signInWithInbox(ann);
		// The stored inbox lives under key "appinboxcache" in preferences "IS_MAIN"; finding the
		// text proves the message was written out.
		assertTrue(main.app.getSharedPreferences("IS_MAIN", 0).getString("appinboxcache", "").contains("hello Ann"));
		final MessagesActivity inbox = openInbox(main);

		// Two rows: the pull header plus one conversation.
		assertEquals(2, inbox.list.getRefreshableView().getCount());
		// The sender's name and the message text must appear one right after the other.
		assertTrue(screenText(main).contains("Bob\nhello Ann\n"));
	}

	@Test
	public void aLaterStartShowsTheStoredInboxWithoutDownloadingIt() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		send(bob, ann, "hello Ann", 0);
		MainTabActivity first = signInWithInbox(ann);
		// A first sign-in with nothing stored shows a dialog while the inbox downloads; the later
		// start must show none.
		assertNotNull(first.dialog);

		MainTabActivity later = laterStart(first, ann);
		assertNull(later.dialog);
		openInbox(later);

		assertTrue(screenText(later).contains("Bob\nhello Ann\n"));
	}

	@Test
	public void openingAConversationShowsItsNewestMessageAndMarksItRead() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		send(bob, ann, "hello Ann", 0);
		// taller than the screen
		send(bob, ann, "a long one" + "\nline".repeat(40), 0);
		MainTabActivity main = signInWithInbox(ann);
		MessagesActivity inbox = openInbox(main);

		final ThreadActivity thread = openThread(main, inbox, 1);
		// The title is menu_thread formatted with the other user's name.
		assertEquals(main.getString(R.string.menu_thread, "Bob"), thread.Title);
		assertEquals(2, thread.data.size());
		// the newest message is shown from its start (the pull header is row 0)
		assertEquals(2, thread.list.getRefreshableView().getFirstVisiblePosition());
		// Read marks are checked on Bob's side of the service, the sender's; both messages are
		// polled because marking happens after the thread opens.
		assertTrue(runUntil(() -> chatOf(bob, ann).get(0).isRead && chatOf(bob, ann).get(1).isRead));

		main.onBackPressed();
		idle();
		ImageView envelope = (ImageView) inbox.list.getRefreshableView().getChildAt(1).findViewById(R.id.row_inbox_envelope);
		// Back in the inbox, the row must now draw the readnew envelope; the shadow reports which
		// resource the drawable came from.
		assertEquals(R.drawable.readnew, shadowOf(envelope.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theConversationOpenedIsTheOneWithTheRowsUserWhoeverBeganIt() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		MyUserEntity cid = newUser("Cid", WS_Enums.EnumProfileGender.Man, 32);
		send(ann, cid, "hi Cid", 0);
		// Ann began the conversation with Cid, while Bob began his, so the row's user must be
		// whichever side is not Ann.
		send(bob, ann, "hi Ann", 0);
		MainTabActivity main = signInWithInbox(ann);
		MessagesActivity inbox = openInbox(main);

		// newest conversation first
		ThreadActivity withCid = openThread(main, inbox, 2);
		assertEquals("hi Cid", withCid.data.get(0).message);
		assertEquals(1, withCid.data.size());
		// the menu's Inbox goes back to it from the thread
		openPage(main, R.id.item_menu_inbox);
		// The menu must reuse the same inbox fragment, so the earlier reference still drives the
		// list that the next openThread clicks.
		assertTrue(inbox == main.app.activeFragement && inbox.isVisible());
		ThreadActivity withBob = openThread(main, inbox, 1);
		assertEquals("hi Ann", withBob.data.get(0).message);
		assertEquals(1, withBob.data.size());
	}

	@Test
	public void aMessageIsSentUnlessItIsEmpty() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		send(bob, ann, "hello Ann", 0);
		MainTabActivity main = signInWithInbox(ann);
		final ThreadActivity thread = openThread(main, openInbox(main), 1);
		View send = thread.getView().findViewById(R.id.btn_privateChat_send);

		send.performClick();
		// An empty field gives the speed_post_validation_error toast and adds nothing to the
		// thread.
		assertEquals(main.getString(R.string.speed_post_validation_error), ShadowToast.getTextOfLatestToast());

		((EditText) thread.getView().findViewById(R.id.private_chat_et_message)).setText("hello Bob");
		send.performClick();
		// The thread grows from one to two messages only after the send completes, hence the
		// polling.
		assertTrue(runUntil(() -> thread.data.size() == 2));
		assertTrue(screenText(main).contains("hello Bob"));
		assertEquals(2, chatOf(bob, ann).size());
		// Bob's copy on the service has both messages, the new one last.
		assertEquals("hello Bob", chatOf(bob, ann).get(1).message);
	}

	@Test
	public void aPictureAndASelfDeletingPictureAreSent() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		send(bob, ann, "hello Ann", 0);
		MainTabActivity main = signInWithInbox(ann);
		final ThreadActivity thread = openThread(main, openInbox(main), 1);
		// The content URI is only a key for the stream registered below.
		Uri chosen = Uri.parse("content://media/external/images/media/7");

		// The first button sends an ordinary picture and the second a self-deleting one, as the
		// messageType checks of 1 and 2 after the loop show.
		int[] choices = { R.id.sendMessageBtnGallery, R.id.sendMessageBtnAutoGallery };
		for (int i = 0; i < choices.length; i++) {
			main.btnTopRight1.performClick();
			ShadowDialog.getLatestDialog().findViewById(choices[i]).performClick();
			Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// Registered again on every pass because a ByteArrayInputStream is used up once read.
			shadowOf(main.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(png(20, 20)));
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
			// One received message plus one per picture sent so far: 2 after the first pass, 3
			// after the second.
			final int size = i + 2;
			assertTrue(runUntil(() -> thread.data.size() == size));
		}

		assertEquals(1, thread.data.get(1).messageType);
		assertEquals(2, thread.data.get(2).messageType);
		assertTrue(screenText(main).contains(main.getString(R.string.msg_autodelete_pic_content)));
		// Both URLs, built with Bob's credentials, must answer HTTP 200, proving each upload
		// reached the service; the two kinds use different URL builders.
		assertEquals(200, status(Utils.getMessagePicFromMessageIdFull(thread.data.get(1).msgId, credentials(bob))));
		assertEquals(200, status(Utils.getMessagePicFromMessageIdFullAutoDelete(thread.data.get(2).msgId, credentials(bob))));
	}

	private static int status(String url) throws Exception {
		// Returns only the HTTP status code; the body is never read.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	/** Bob sends Ann a picture of type; what a tap on view of it in her conversation opens. */
	private static Activity openPicture(int type, int view) throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		send(bob, ann, "picture", type);
		MainTabActivity main = signInWithInbox(ann);
		ThreadActivity thread = openThread(main, openInbox(main), 1);
		// Row 1 is the only message, below the pull header; the caller picks which view in it gets
		// the tap.
		thread.list.getRefreshableView().getChildAt(1).findViewById(view).performClick();
		// The activity that the tap started.
		return nextActivity(main);
	}

	@Test
	public void aPictureOpensFullScreenToShare() throws Exception {
		Activity full = openPicture(1, R.id.message_image_him_imageview);

		assertTrue(full instanceof FullScreenViewActivity);
		assertEquals(View.VISIBLE, full.findViewById(R.id.btnShare).getVisibility());
		final ImageView shown = (ImageView) full.findViewById(R.id.imgDisplay);
		// The picture loads after the screen opens, so this polls until a bitmap of the sent
		// 20-pixel width is shown.
		assertTrue(runUntil(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 20));
	}

	@Test
	public void aSelfDeletingPictureShowsForSevenSecondsWithoutShare() throws Exception {
		final Activity full = openPicture(2, R.id.message_text_him);
		// Taken after the screen has opened, so the time measured below is at most the countdown's
		// own length.
		long opened = System.currentTimeMillis();

		assertEquals(View.GONE, full.findViewById(R.id.btnShare).getVisibility());
		assertEquals("7", ((TextView) full.findViewById(R.id.txtTimer)).getText().toString());
		// the countdown runs on a java.util.Timer, which keeps real time
		assertTrue(runUntil(() -> full.isFinishing()));
		// The bound is 6000 ms rather than 7000, leaving slack for the countdown having begun
		// before opened was read.
		assertTrue(System.currentTimeMillis() - opened >= 6000);
	}

	@Test
	public void aTextInARowThatShowedASelfDeletingPictureOpensNothingAndAPullOfflineEnds() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		send(bob, ann, "picture", 2);
		send(bob, ann, "plain", 0);
		MainTabActivity main = signInWithInbox(ann);
		final ThreadActivity thread = openThread(main, openInbox(main), 1);

		View row = thread.adapter.getView(0, null, thread.list.getRefreshableView());
		// The row built for the picture at position 0 is passed back as convertView for position 1
		// and must be reused as the same view.
		assertTrue(row == thread.adapter.getView(1, row, thread.list.getRefreshableView()));
		assertEquals("plain", text(row, R.id.message_text_him));
		// performClick returns false when no click listener is set, so the reused row's text must
		// have lost the picture's tap handler.
		assertFalse(row.findViewById(R.id.message_text_him).performClick());

		// A null active network makes the app see itself as offline.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		thread.list.setRefreshing();
		// Even with nothing fetched, the pull must leave its refreshing state.
		assertTrue(runUntil(() -> !thread.list.isRefreshing()));
	}

	@Test
	public void aSelfDeletingPictureClosedEarlyCountsNoFurther() throws Exception {
		Activity full = openPicture(2, R.id.message_text_him);
		TextView timer = (TextView) full.findViewById(R.id.txtTimer);
		full.findViewById(R.id.btnClose).performClick();
		assertTrue(full.isFinishing());

		long closed = System.currentTimeMillis();
		// The result is ignored; this only waits 2.5 s of real time, long enough for the text to
		// have moved from 7 had the countdown kept running.
		runUntil(() -> System.currentTimeMillis() - closed > 2500);
		assertEquals("7", timer.getText().toString());
	}

	@Test
	public void aDeletedMessageStaysDeleted() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		send(bob, ann, "one", 0);
		send(bob, ann, "two", 0);
		MainTabActivity main = signInWithInbox(ann);
		MessagesActivity inbox = openInbox(main);
		final ThreadActivity thread = openThread(main, inbox, 1);

		// Row 1 is the older message "one"; deleting it must remove it both locally and on the
		// service.
		longPressAndChoose(thread.list.getRefreshableView(), 1);
		assertTrue(runUntil(() -> thread.data.size() == 1));
		assertEquals("two", thread.data.get(0).message);
		// Ann's side of the conversation on the service keeps only "two".
		assertEquals(1, chatOf(ann, bob).size());

		main.onBackPressed();
		idle();
		// Reopening from the inbox must not bring the deleted message back.
		assertEquals(1, openThread(main, inbox, 1).data.size());
	}

	@Test
	public void deletingTheLastConversationLeavesTheInboxEmptyAtALaterStart() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		send(bob, ann, "hello Ann", 0);
		MainTabActivity main = signInWithInbox(ann);
		final ListView list = openInbox(main).list.getRefreshableView();

		// A long press on an inbox row deletes the whole conversation.
		longPressAndChoose(list, 1);
		// One row left: only the pull header.
		assertTrue(runUntil(() -> list.getCount() == 1));
		assertTrue(service().GetInbox(appCredentials(), credentials(ann), 0, 0).data.containerData.isEmpty());

		MainTabActivity later = laterStart(main, ann);
		openInbox(later);
		assertFalse(screenText(later).contains("hello Ann"));
		// The later start rebuilds from storage, so the stored copy must also have dropped the
		// conversation and the page shows inbox_empty.
		assertTrue(screenText(later).contains(later.getString(R.string.inbox_empty)));
	}

	@Test
	public void aMessageThroughTheHubJoinsTheOpenConversation() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		send(bob, ann, "hello Ann", 0);
		MainTabActivity main = signInWithChatHub(ann);
		final ThreadActivity thread = openThread(main, openInbox(main), 1);

		// Sent after the thread is open, so it can only reach the screen through the hub.
		send(bob, ann, "are you there?", 0);

		assertTrue(runUntil(() -> thread.data.size() == 2));
		assertTrue(screenText(main).contains("are you there?"));
		// A message for the open conversation joins the thread without any notice.
		assertNull(notice(main));
	}

	@Test
	public void aMessageThroughTheHubElsewhereShowsANoticeAndReachesTheInbox() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		MyUserEntity cid = newUser("Cid", WS_Enums.EnumProfileGender.Man, 32);
		send(bob, ann, "hello Ann", 0);
		final MainTabActivity main = signInWithChatHub(ann);
		final MessagesActivity inbox = openInbox(main);

		// From Cid, while the inbox rather than a conversation with Cid is open.
		send(cid, ann, "hi from Cid", 0);

		assertTrue(runUntil(() -> notice(main) != null));
		// The notice reads sender name, colon and space, then the message.
		assertEquals("Cid: hi from Cid", notice(main).getText().toString());
		// Three rows: the pull header, Bob's conversation and the new one from Cid.
		assertTrue(runUntil(() -> inbox.list.getRefreshableView().getCount() == 3));
		assertTrue(screenText(main).contains("Cid\nhi from Cid\n"));
	}

	@Test
	public void theStoredInboxSkipsMessagesItHoldsAndKeepsTheLastId() {
		OneDateApplication app = (OneDateApplication) RuntimeEnvironment.getApplication();
		app.AddNewMessages(messages(5, 7));
		app.AddNewMessage(messages(7).get(0), false);
		// Message 7 arrives three times and 9 twice in one batch; only ids not already held are
		// kept, so repeats within a batch are dropped too.
		app.AddNewMessages(messages(7, 9, 9));
		assertEquals("[5, 7, 9]", ids(app.appInbox));
		// The last id ends at 9, the last and largest id added.
		assertEquals(9, app.AppInboxLastMessage);

		app.appInbox = null;
		app.AppInboxLastMessage = 0;
		// After memory is cleared, loadInboxFromCache must restore both the list and the last id
		// from storage.
		app.loadInboxFromCache();
		assertEquals("[5, 7, 9]", ids(app.appInbox));
		assertEquals(9, app.AppInboxLastMessage);
	}

	@Test
	public void readMarksGoToOneSideOfOneConversation() {
		OneDateApplication app = (OneDateApplication) RuntimeEnvironment.getApplication();
		VectorPrivateMessageEntity inbox = messages(1, 2, 3);
		inbox.get(0).fromUser = 20; // from Bob
		inbox.get(1).toUser = 20; // to Bob
		// Message 1 is from user 20, message 2 to user 20, and message 3 from user 30.
		inbox.get(2).fromUser = 30; // from Cid
		app.AddNewMessages(inbox);

		app.setRead(false, 20);
		// false marks only the messages received from user 20, here message 1.
		assertEquals("[true, false, false]", reads(app.appInbox));
		app.setRead(true, 20);
		// true marks the ones sent to user 20, message 2; Cid's message 3 stays unread.
		assertEquals("[true, true, false]", reads(app.appInbox));

		app.appInbox = null;
		app.loadInboxFromCache();
		// The read marks must also have been written to the stored copy.
		assertEquals("[true, true, false]", reads(app.appInbox));
	}

	private static VectorPrivateMessageEntity messages(int... ids) {
		// Bare messages with only msgId set, enough for the stored-inbox tests.
		VectorPrivateMessageEntity messages = new VectorPrivateMessageEntity();
		for (int id : ids) {
			PrivateMessageEntity pm = new PrivateMessageEntity();
			pm.msgId = id;
			messages.add(pm);
		}
		return messages;
	}

	private static String ids(Vector<PrivateMessageEntity> messages) {
		Vector<Integer> ids = new Vector<Integer>();
		for (PrivateMessageEntity pm : messages)
			ids.add(pm.msgId);
		// Compared as a Vector's string form, for example "[5, 7, 9]".
		return ids.toString();
	}

	private static String reads(Vector<PrivateMessageEntity> messages) {
		Vector<Boolean> reads = new Vector<Boolean>();
		for (PrivateMessageEntity pm : messages)
			reads.add(pm.isRead);
		return reads.toString();
	}

	@Test
	public void pushRegistrationTellsTheServiceTheDevice() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = signIn(ann);

		Intent registration = shadowOf(main.app).getNextStartedService();
		// Signing in starts the registration service; its intent is run here by hand to complete
		// the registration.
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();

		String device = login(ann).deviceId;
		// The device id the service now holds for Ann must equal the GCM registration id.
		assertEquals(GCMRegistrar.getRegistrationId(main), device);
	}

	private static void push(String type, String content) {
		// Imitates a GCM receive intent; every push claims to come from Bob with uid 20, and type
		// chooses how it is shown.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type)
				.putExtra("content", content).putExtra("name", "Bob").putExtra("uid", "20");
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		// Lets posted UI work run so the notice can be read.
		idle();
	}

	@Test
	public void aPushInFrontIsANoticeUnlessItIsAMessage() throws Exception {
		MainTabActivity main = signIn(newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30));

		// messages come through the chat hub
		push("1", "hello");
		// Type 1, a message, raises no notice.
		assertNull(notice(main));
		push("2", "a like");
		assertEquals("Bob: a like", notice(main).getText().toString());
	}

	@Test
	public void aPushInTheBackgroundIsANotificationWordedByItsType() throws Exception {
		MainTabActivity main = signIn(newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30));
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.other", "com.other.Main");
		// A task whose top activity is another package's makes the app count itself as in the
		// background.
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

		// Each case holds type, content, expected title and expected text: a message names Bob in
		// the title with empty text, a like keeps its content as title and names Bob in the text,
		// and type 3 uses the content for both.
		String[][] cases = {
				{ "1", "hello", "New message from Bob", "" },
				{ "2", "Someone likes you", "Someone likes you", "Bob liked you" },
				{ "3", "News", "News", "News" } };
		for (String[] c : cases) {
			push(c[0], c[1]);
			// Id 0 is read after every push, so each push must replace the previous notification.
			Notification shown = shadowOf(notifications).getNotification(0);
			assertEquals(c[2], shadowOf(shown).getContentTitle().toString());
			assertEquals(c[3], shadowOf(shown).getContentText().toString());
		}
		// In the background no in-app notice appears.
		assertNull(notice(main));
	}
}
