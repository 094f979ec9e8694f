/*
 * Tests the group chat against the chat hub. A second user's device, built on the hub client
 * library, joins the group, posts messages and reads the member count, while the app, signed in
 * through signInWithChatHub, shows that count, the messages and member lists split by gender.
 * otherDevice() connects and registers such a device, and call() makes a blocking hub call as a
 * given user and returns the answer as text. Because hub answers and messages arrive
 * asynchronously, every check waits with runUntil. The last test checks that the phone page asks
 * for the call permission before it dials the line from the settings.
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.bralabex.signala.hubs.HubConnection;
import com.bralabex.signala.hubs.HubInvokeCallback;
import com.bralabex.signala.hubs.IHubProxy;
import com.bralabex.signala.transport.longpolling.LongPollingTransport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The group chat, who is in it, and the phone chat line.
 */
public class ChatJobsTest extends AppTestBase {

	/** Another user's device on the chat hub, signed in; the chat messages it gets go into got. */
	private static IHubProxy otherDevice(MyUserEntity user, final List<String> got) throws Exception {
		// The newChatMessage handler is attached before Start, so no message arriving right after
		// connecting is missed; each one is stored as the string form of its arguments.
		HubConnection connection = new HubConnection("", null, new LongPollingTransport());
		IHubProxy hub = connection.CreateHubProxy("ChatHub");
		hub.On("newChatMessage", args -> got.add(args.toString()));
		connection.Start();
		// Registers this connection for the user before the proxy is returned, so later calls on
		// it act as that user.
		call(hub, user, "UpdateUserClientId");
		return hub;
	}

	/** Calls the hub as user (its id and token first) and returns the answer. */
	private static String call(IHubProxy hub, MyUserEntity user, String method, String... more) throws Exception {
		// Every hub method here takes the user id as text and the access token first; any extra
		// arguments follow in the order given.
		List<String> args = new ArrayList<String>(Arrays.asList(String.valueOf(user.userId), user.accessToken));
		args.addAll(Arrays.asList(more));
		// A one-element array lets the callback, which may run on another thread, hand back its
		// result from inside the anonymous class, whose captured locals must be effectively final.
		final String[] answer = new String[1];
		hub.Invoke(method, args, new HubInvokeCallback() {
			@Override
			public void OnResult(boolean succeeded, String response) {
				// String.valueOf turns a null response into "null", so even an empty success ends
				// the wait below.
				answer[0] = String.valueOf(response);
			}

			@Override
			public void OnError(Exception ex) {
				// Errors also become text, so the wait ends and the caller sees the failure in the
				// answer instead of waiting forever.
				answer[0] = "error " + ex.getMessage();
			}
		});
		// If no answer arrives within runUntil's wait, assertTrue fails the test here.
		assertTrue(runUntil(() -> answer[0] != null));
		return answer[0];
	}

	/**
	 * The second user joins first, so the count read as before includes that user; the app's
	 * joining then makes the screen show before + 1, and leaving brings the total back to before.
	 */
	@Test
	public void theGroupChatIsJoinedTalkedInAndLeft() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity bob = newUser("Bob", WS_Enums.EnumProfileGender.Man, 31);
		final MainTabActivity main = signInWithChatHub(ann);
		List<String> bobGot = new ArrayList<String>();
		IHubProxy bobs = otherDevice(bob, bobGot);
		call(bobs, bob, "JoinAGroup");
		// others may be in the chat from earlier tests
		final int before = new JSONObject(call(bobs, bob, "GetGroupCount")).getInt("Total");

		openPage(main, R.id.item_menu_chat);
		// activeFragement holds the page currently shown, here the chat page just opened.
		final ChatActivity chat = (ChatActivity) main.app.activeFragement;
		assertTrue(runUntil(() -> screenText(main).contains(main.getString(R.string.total_chat, before + 1))));

		call(bobs, bob, "BroadcastMessageToAll", "hello all");
		// Hub messages arrive asynchronously, so the test waits until the first broadcast reaches
		// the page's data.
		assertTrue(runUntil(() -> chat.data.size() == 1));
		assertEquals("hello all", chat.data.get(0).message);

		((EditText) chat.getView().findViewById(R.id.private_chat_et_message)).setText("hi Bob");
		chat.getView().findViewById(R.id.btn_privateChat_send).performClick();
		assertTrue(runUntil(() -> chat.data.size() == 2));
		assertTrue(chat.data.get(1).isSent);
		assertTrue(screenText(main).contains("hello all") && screenText(main).contains("hi Bob"));
		// Index 0 of the other device's messages is its own "hello all" coming back to it from the
		// hub; index 1 is the app's reply.
		assertTrue(bobGot.get(1).contains("hi Bob"));

		openPage(main, R.id.item_menu_inbox);
		// Opening another page takes the app out of the group, so the total read by the other user
		// falls back to the value before the app joined.
		assertTrue(runUntil(() -> new JSONObject(call(bobs, bob, "GetGroupCount")).getInt("Total") == before));
	}

	/**
	 * btnTopRight1 must list only the man and btnTopRight2 only the woman; for i = 0 the list must
	 * contain "Mark, 31" and not listed[1] = "Wendy, 32", and the reverse for i = 1.
	 */
	@Test
	public void theMenAndTheWomenInTheChatAreListedApart() throws Exception {
		MyUserEntity ann = newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30);
		MyUserEntity mark = newUser("Mark", WS_Enums.EnumProfileGender.Man, 31);
		MyUserEntity wendy = newUser("Wendy", WS_Enums.EnumProfileGender.Woman, 32);
		call(otherDevice(mark, new ArrayList<String>()), mark, "JoinAGroup");
		call(otherDevice(wendy, new ArrayList<String>()), wendy, "JoinAGroup");
		final MainTabActivity main = signInWithChatHub(ann);
		openPage(main, R.id.item_menu_chat);

		View[] buttons = { main.btnTopRight1, main.btnTopRight2 };
		String[] listed = { "Mark, 31", "Wendy, 32" };
		MyUserEntity[] members = { mark, wendy };
		for (int i = 0; i < 2; i++) {
			buttons[i].performClick();
			idle();
			final UserSmallResultActivity users = (UserSmallResultActivity) main.app.activeFragement;
			assertTrue(runUntil(() -> users.adapter != null));
			assertTrue(screenText(main).contains(listed[i]));
			assertFalse(screenText(main).contains(listed[1 - i]));
			// neither of us has a location
			int at = -1;
			for (int row = 0; row < users.data.size(); row++)
				at = users.data.get(row).userId == members[i].userId ? row : at;
			// Neither user has a location, so the distance cell shows the no_location text instead
			// of a number.
			assertEquals(main.getString(R.string.no_location), text(row(users.adapter, users.list.getRefreshableView(), at), R.id.txtDistance));
			// Going back returns to the chat page, so the next round can press the other button.
			main.onBackPressed();
			idle();
		}
	}

	/**
	 * The member list opened while offline loads nothing; a later refresh must fetch the member
	 * who joined before sign-in.
	 */
	@Test
	public void theChatsMembersLoadOnARefreshAfterAnOfflineStart() throws Exception {
		MyUserEntity mark = newUser("Mark", WS_Enums.EnumProfileGender.Man, 31);
		call(otherDevice(mark, new ArrayList<String>()), mark, "JoinAGroup");
		final MainTabActivity main = signInWithChatHub(newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30));
		openPage(main, R.id.item_menu_chat);
		offline(main, () -> {
			main.btnTopRight1.performClick();
			idle();
		});
		final UserSmallResultActivity users = (UserSmallResultActivity) main.app.activeFragement;
		// Calling setRefreshing starts a refresh from code, in place of a pull gesture.
		users.list.setRefreshing();
		// Both conditions are needed: the adapter appears once data arrives, and the refresh must
		// also have ended.
		assertTrue(runUntil(() -> users.adapter != null && !users.list.isRefreshing()));
		assertTrue(screenText(main).contains("Mark, 31"));
	}

	@Test
	public void thePhoneChatPageCallsTheLineItsSettingsName() throws Exception {
		// the start fetches the settings
		nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
		MainTabActivity main = signIn(newUser("Ann", WS_Enums.EnumProfileGender.Woman, 30));
		openPage(main, R.id.item_menu_phone);

		assertTrue(screenText(main).contains(main.getString(R.string.phone_chat_price, "1.50")));
		// without the call permission (Android 6 on) a tap asks for it and calls no one
		shadowOf(main.app).denyPermissions(Manifest.permission.CALL_PHONE);
		main.findViewById(R.id.btn_phone_call).performClick();
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
		// getNextStartedActivity removes each intent it returns, so null here proves no call
		// intent followed the permission request.
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(main.app).grantPermissions(Manifest.permission.CALL_PHONE);
		main.findViewById(R.id.btn_phone_call).performClick();
		// Once the permission is granted, the same tap starts ACTION_CALL with the line number
		// from the settings as a tel: URI.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:035550100", call.getDataString());
	}
}
