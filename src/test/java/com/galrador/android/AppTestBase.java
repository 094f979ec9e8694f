/*
 * Base for Robolectric tests that drive the app end to end. Before each test the local service is
 * started, the chat hub address is set, the Facebook session is cleared and leftover animations
 * are dropped. Helpers create accounts directly on the service, start the sign-in screen with a
 * stored session so it opens the main screen, and then follow the app with nextActivity, which
 * waits for the next started activity and builds it. runUntil and idle pump the main looper while
 * background work runs. The view helpers read what the screens show or tap their buttons.
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.EvbeVex.ODatingServices.AppCredentials;
import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.UserCredentials;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.galrador.android.Objects.ChatResponse;
import com.galrador.android.Objects.MUser;
import com.galrador.android.UIObjects.PullToRefreshListView;
import com.galrador.android.Utilities.Utils;
import com.google.gson.Gson;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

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
		// the chat hub too, for the app and for other users' hub clients a test makes
		System.setProperty("signala.url", "http://127.0.0.1:18097/signalr");
		// the Facebook stand-in's session outlives a test: each test starts with no one signed in
		Session.setNextLogin(null, null);
	}

	/**
	 * Animations an earlier test left running would hold back this test's: the frame they waited
	 * for went with that test's main looper.
	 */
	@Before
	public void clearAnimations() {
		ValueAnimator.clearAllAnimations();
	}

	/**
	 * A new regular account, registered and signed in on the service as LoginActivity does it
	 * (password "secret"); the reply's data: UserId, AccessToken and the whole profile.
	 */
	public static MyUserEntity newUser(String firstName, WS_Enums.EnumProfileGender gender, int age) throws Exception {
		MyUserEntity user = new MyUserEntity();
		user.registrationType = WS_Enums.EnumRegistrationType.Regular;
		user.deviceType = WS_Enums.EnumDeviceType.Android;
		// The lowercased first name plus nanoTime gives each account its own address.
		user.email = firstName.toLowerCase() + System.nanoTime() + "@example.com";
		// The hash is computed the same way the app computes it for the password "secret".
		user.accessToken = Utils.sha1Hash("secret");
		user.firstName = firstName;
		user.myGender = gender;
		user.wantGender = WS_Enums.EnumProfileGender.Default;
		user.education = WS_Enums.EnumProfileEducation.Default;
		user.smoking = WS_Enums.EnumProfileSmoking.Default;
		user.relationWanted = WS_Enums.EnumProfileRelation.Default;
		user.relationStatus = WS_Enums.EnumProfileStatus.Default;
		user.region = WS_Enums.EnumProfileRegion.Default;
		user.foodHabbit = WS_Enums.EmumFoodHabbit.Default;
		user.age = age;
		// The date fields are filled with the current time in the service's format rather than
		// left empty.
		user.joinedAt = user.lastUpdate = user.likedMeDate = user.watchedMeDate = Utils.getWSDateString();
		// A failed registration stops the test right here, not at a later step.
		if (!service().RegisterNewUser(appCredentials(), new UserCredentials(), user).isSuccess)
			throw new AssertionError("not registered");
		// The account is returned as sign-in gives it, so its userId and accessToken are the
		// service's.
		return login(user);
	}

	/**
	 * Signs user in the way the app does at a later start (the session LoginActivity stored) and
	 * returns the main screen it opens.
	 */
	public static MainTabActivity signIn(MyUserEntity user) throws Exception {
		// The cast fails if the sign-in screen opens anything other than the main screen.
		return (MainTabActivity) nextActivity(startWithStoredSession(user.email, user.accessToken));
	}

	/** The sign-in screen started with a stored regular session, as signIn does it. */
	public static Activity startWithStoredSession(String email, String token) {
		MUser data = new MUser();
		// The same value goes in both fields, since a regular session is keyed by e-mail.
		data.mFacebookId = data.mEmail = email;
		// The keys and the JSON are the ones LoginActivity reads at start, so it signs in with no
		// user input.
		RuntimeEnvironment.getApplication().getSharedPreferences("IS_MAIN", 0).edit()
				.putBoolean("IsRegular", true).putString("access_token", token)
				.putString("UserData", new Gson().toJson(data)).commit();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Signs in as at a start after the first, which opens my profile rather than the edit page. */
	public static MainTabActivity laterStart(MyUserEntity me) throws Exception {
		// Clearing isFirstTime makes the sign-in open the profile instead of the edit page.
		RuntimeEnvironment.getApplication().getSharedPreferences("IS_MAIN", 0).edit().putBoolean("isFirstTime", false).commit();
		return signIn(me);
	}

	/** Signs in with Facebook from a new sign-in screen, Facebook giving user and token; the main screen. */
	public static MainTabActivity facebookSignIn(GraphUser user, String token) throws Exception {
		Session.setNextLogin(user, token);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login button starts the Facebook sign-in, which answers with the user and token set
		// just above.
		login.findViewById(R.id.login_button).performClick();
		return (MainTabActivity) nextActivity(login);
	}

	/**
	 * signIn, returning once the app's chat hub knows the connection is this user's
	 * (UpdateUserClientId, sent on connecting), so that what the hub sends the user reaches the
	 * app. Hub calls go out in order: the first group count is answered after the connection is
	 * made, the second after UpdateUserClientId.
	 */
	public static MainTabActivity signInWithChatHub(MyUserEntity user) throws Exception {
		MainTabActivity main = signIn(user);
		for (int i = 0; i < 2; i++) {
			// The reply replaces the chatCount object, so comparing references shows that a new
			// answer arrived.
			final ChatResponse count = main.app.chatCount;
			main.app.chatHub.GetGroupCountInvoke();
			// Waiting gives up after 10 seconds, and the test then fails rather than going on
			// without the hub.
			if (!runUntil(() -> main.app.chatCount != count))
				throw new AssertionError("no chat hub");
		}
		return main;
	}

	/** Chooses a page of the slide menu, as a tap on its row does. */
	public static void openPage(MainTabActivity main, int menuItemId) throws Exception {
		main.onSlideMenuItemClick(menuItemId);
		idle();
	}

	/**
	 * Runs the main thread's queue while background work (AsyncTasks, threads, the service) goes
	 * on, until done says so; false after 10 s.
	 */
	public static boolean runUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Each round first runs what the main thread has queued and then checks the condition.
			idle();
			if (done.call())
				return true;
			// The short sleep lets background threads and the service move on between rounds.
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs what the main thread has queued. */
	public static void idle() {
		// On the paused looper, this runs every task that is due now, including ones those tasks
		// post.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The app's activity that from starts next (within 10 s), created and shown; null when none.
	 * Intents for other apps (a browser, the dialer) are passed over.
	 */
	public static Activity nextActivity(final Activity from) throws Exception {
		// A one-slot array lets the lambda keep the intent it found.
		final Intent[] next = new Intent[1];
		runUntil(() -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			// Implicit intents have no component and are skipped; the loop keeps reading later
			// ones.
			if (intent != null && intent.getComponent() != null)
				next[0] = intent;
			return next[0] != null;
		});
		if (next[0] == null)
			return null;
		// The activity is built with the intent itself, so its extras reach the new screen.
		Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/**
	 * The texts of the visible views of the activity and of the dialog open on top, one a line.
	 */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		// Only the most recent dialog is read, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			collect(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// An invisible view hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts add no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}

	/** The service replacement, called directly, for what others do meanwhile and what it keeps. */
	public static ODatingServices service() throws Exception {
		// Each call makes a new client; start gives the address of the one running service.
		ODatingServices service = new ODatingServices();
		service.url = LocalService.start();
		return service;
	}

	/** The app's credentials on the service, as the app makes them. */
	public static AppCredentials appCredentials() {
		AppCredentials app = new AppCredentials();
		// The user and password come from the same resources the app uses.
		app.user = RuntimeEnvironment.getApplication().getString(R.string.appUser);
		app.pwd = RuntimeEnvironment.getApplication().getString(R.string.appPwd);
		return app;
	}

	/** The credentials user calls the service with (from nowhere: 0, 0). */
	public static UserCredentials credentials(MyUserEntity user) {
		UserCredentials credentials = new UserCredentials();
		// lat and longt keep their defaults, which are the 0, 0 mentioned above.
		credentials.userId = user.userId;
		credentials.userAccess = user.accessToken;
		return credentials;
	}

	/** The user's credentials from a device at that place. */
	public static UserCredentials credentials(MyUserEntity user, double lat, double longt) {
		UserCredentials credentials = credentials(user);
		credentials.lat = lat;
		credentials.longt = longt;
		return credentials;
	}

	/** The account as the service's sign-in gives it. */
	public static MyUserEntity login(MyUserEntity user) throws Exception {
		// The stored accessToken is already the password hash, so it is passed as it is.
		return service().Login(appCredentials(), user.email, user.accessToken, WS_Enums.EnumRegistrationType.Regular).data;
	}

	/** The e-mail account as the service's sign-in with that password gives it. */
	public static MyUserEntity login(String email, String password) throws Exception {
		// The plain password is hashed here, as the app does before sign-in.
		return service().Login(appCredentials(), email, Utils.sha1Hash(password), WS_Enums.EnumRegistrationType.Regular).data;
	}

	/** The user as viewer sees him on the service. */
	public static UserEntity seen(MyUserEntity user, MyUserEntity viewer) throws Exception {
		return service().GetUser(appCredentials(), credentials(viewer), user.userId).data;
	}

	/** The e-mail sign-in dialog of the sign-in screen, opened and filled in. */
	public static Dialog logInDialog(Activity login, String email, String password) {
		// The dialog opened by this click is taken as the latest one.
		login.findViewById(R.id.btnOpenLogin).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.loginTxtEmail)).setText(email);
		((EditText) dialog.findViewById(R.id.loginTxtPassword)).setText(password);
		return dialog;
	}

	/** Taps the button, turns the wheel it opens to item and sets it; the wheel's dialog. */
	public static Dialog pick(View button, int item) {
		button.performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.wheel)).setCurrentItem(item);
		wheel.findViewById(R.id.btnDialogSetWheel).performClick();
		return wheel;
	}

	/** The message of the alert dialog shown last. */
	public static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The text of the view's TextView id. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A row of the list as the list shows it, with its buttons. */
	public static View row(BaseAdapter adapter, ListView list, int position) {
		// A negative position fails here with an assertion rather than somewhere inside the
		// adapter.
		assertTrue(position >= 0);
		// With a null convertView the adapter builds a new row, so its buttons are live.
		return adapter.getView(position, null, list);
	}

	/** The width of the picture the image view shows once loaded from the service (not the launcher icon shown meanwhile). */
	public static int shownWidth(View view, int id) throws Exception {
		final ImageView image = (ImageView) view.findViewById(id);
		// Waiting stops only when a bitmap other than the launcher icon is shown, for up to 10
		// seconds.
		assertTrue(runUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher));
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	/** Taps Like in a row four others liked: it counts 5 and says thanks. */
	public static void likeAsTheFifth(MainTabActivity main, View row) throws Exception {
		row.findViewById(R.id.btnImgLike).performClick();
		// The count changes once the service answers, so the test waits for it.
		assertTrue(runUntil(() -> "5".equals(text(row, R.id.photo_likecount))));
		assertEquals(main.getString(R.string.likes_msg), ShadowToast.getTextOfLatestToast());
	}

	/** Taps More in the row: the list of users it opens, once loaded. */
	public static UserSmallResultActivity more(MainTabActivity main, View row) throws Exception {
		row.findViewById(R.id.btnMore).performClick();
		idle();
		// The row's More button must have made the users list the active page, or this cast fails.
		UserSmallResultActivity list = (UserSmallResultActivity) main.app.activeFragement;
		// The adapter is set only after the list has loaded.
		assertTrue(runUntil(() -> list.adapter != null));
		return list;
	}

	/**
	 * Runs the main thread's tasks one at a time until the page has made its service, whose
	 * requests then fail (a closed port).
	 */
	public static void failing(Callable<ODatingServices> service) throws Exception {
		// Tasks run one at a time, so the address is changed before the new client's first request
		// runs.
		while (service.call() == null)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// Port 1 is expected to refuse the connection, so every request fails.
		service.call().url = "http://127.0.0.1:1/ODatingServices.svc";
	}

	/** Takes the step with the device offline, then online again. */
	public static void offline(Activity activity, Runnable step) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be put back afterwards.
		NetworkInfo online = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		try {
			step.run();
		} finally {
			// The network is restored in finally, so it comes back even when the step throws.
			shadowOf(manager).setActiveNetworkInfo(online);
		}
	}

	/**
	 * Reaches the end of the list, scrolls back and reaches it again, and pulls it, all while the
	 * loads these start are held; then lets the held loads run.
	 */
	public static void reachTheEndTwiceAndPull(PullToRefreshListView pull) {
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks started from here are collected instead of run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			ListView list = pull.getRefreshableView();
			// onScroll takes the first visible row, the visible count and the total; showing the
			// last row counts as reaching the end.
			pull.onScroll(list, list.getCount() - 1, 1, list.getCount());
			pull.onScroll(list, 0, 1, list.getCount());
			pull.onScroll(list, list.getCount() - 1, 1, list.getCount());
			// This pull starts a refresh while the earlier loads are still held.
			pull.setRefreshing(false);
		} finally {
			// The executor is restored before the held tasks run, so work they start later runs
			// normally.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The held tasks run in the order they were started, on this thread.
		for (Runnable task : held)
			task.run();
	}

	/** A blank picture of that size as PNG bytes; its size tells it apart. */
	public static byte[] png(int width, int height) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect; the width and height are what tell
		// the pictures apart.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}
}
