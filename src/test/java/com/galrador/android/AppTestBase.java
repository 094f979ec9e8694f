package com.galrador.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import com.EvbeVex.ODatingServices.AppCredentials;
import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.UserCredentials;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.facebook.Session;
import com.galrador.android.Objects.ChatResponse;
import com.galrador.android.Objects.MUser;
import com.galrador.android.Utilities.Utils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
		user.email = firstName.toLowerCase() + System.nanoTime() + "@example.com";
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
		user.joinedAt = user.lastUpdate = user.likedMeDate = user.watchedMeDate = Utils.getWSDateString();
		ODatingServices service = new ODatingServices();
		service.url = LocalService.start();
		AppCredentials app = new AppCredentials();
		app.user = RuntimeEnvironment.getApplication().getString(R.string.appUser);
		app.pwd = RuntimeEnvironment.getApplication().getString(R.string.appPwd);
		if (!service.RegisterNewUser(app, new UserCredentials(), user).isSuccess)
			throw new AssertionError("not registered");
		return service.Login(app, user.email, user.accessToken, WS_Enums.EnumRegistrationType.Regular).data;
	}

	/**
	 * Signs user in the way the app does at a later start (the session LoginActivity stored) and
	 * returns the main screen it opens.
	 */
	public static MainTabActivity signIn(MyUserEntity user) throws Exception {
		MUser data = new MUser();
		data.mFacebookId = data.mEmail = user.email;
		RuntimeEnvironment.getApplication().getSharedPreferences("IS_MAIN", 0).edit()
				.putBoolean("IsRegular", true).putString("access_token", user.accessToken)
				.putString("UserData", new Gson().toJson(data)).commit();
		return (MainTabActivity) nextActivity(Robolectric.buildActivity(LoginActivity.class).setup().get());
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
			final ChatResponse count = main.app.chatCount;
			main.app.chatHub.GetGroupCountInvoke();
			if (!runUntil(() -> main.app.chatCount != count))
				throw new AssertionError("no chat hub");
		}
		return main;
	}

	/** Chooses a page of the slide menu, as a tap on its row does. */
	public static void openPage(MainTabActivity main, int menuItemId) throws Exception {
		main.onSlideMenuItemClick(menuItemId);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main thread's queue while background work (AsyncTasks, threads, the service) goes
	 * on, until done says so; false after 10 s.
	 */
	public static boolean runUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * The app's activity that from starts next (within 10 s), created and shown; null when none.
	 * Intents for other apps (a browser, the dialer) are passed over.
	 */
	public static Activity nextActivity(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		runUntil(() -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null)
				next[0] = intent;
			return next[0] != null;
		});
		if (next[0] == null)
			return null;
		Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/**
	 * The texts of the visible views of the activity and of the dialog open on top, one a line.
	 */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			collect(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
