/*
 * Drives the sign-in screen end to end under Robolectric against the service, and checks toasts,
 * alert messages, the "IS_MAIN" preferences and the activity that starts next. Each test makes its
 * own users through the service, with e-mails or Facebook ids made unique by nanoTime, so data
 * left by other tests cannot collide with them. Work that calls the service is awaited with
 * runUntil polling a condition. Checks the screen makes before any call, such as field validation,
 * are asserted right after the click. The prefs field is read after each flow to show what was
 * stored or wiped.
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayInputStream;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Signing in (the stored session, Facebook, e-mail and password), the forgotten password and
 * registering an e-mail account, from the sign-in screen.
 */
public class SignInJobsTest extends AppTestBase {

	/**
	 * The preferences file the app keeps the session in, opened from the application context so it
	 * sees the app's writes; an empty map here is how the tests show a session was forgotten.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("IS_MAIN", 0);

	@Test
	public void theStoredSessionSignsInAtStart() throws Exception {
		MyUserEntity user = newUser("Stored", WS_Enums.EnumProfileGender.Man, 30);

		// Both CurrentUser and userCredentials must carry the id, because the profile and the
		// credentials are held apart.
		MainTabActivity main = signIn(user);
		assertEquals(user.userId, main.app.CurrentUser.userId);
		assertEquals(user.userId, main.app.userCredentials.userId);
		// the first run opens the profile to edit, later ones the profile
		assertEquals("frageditprofile", main.app.activeFragement.getTag());
		// A second sign-in of the same user is the later run, so the active tag moves from the
		// edit page to the plain profile page.
		assertEquals("fragprofile", signIn(user).app.activeFragement.getTag());
	}

	@Test
	public void aRefusedStoredSessionIsForgottenWithItsReason() throws Exception {
		MyUserEntity user = newUser("Refused", WS_Enums.EnumProfileGender.Man, 30);
		// A stored session whose token is wrong is refused with the general error, and every
		// stored preference is cleared, not only the token.
		startWithStoredSession(user.email, "not the password");
		assertTrue(runUntil(() -> text(R.string.reg_error_general).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(prefs.getAll().isEmpty());

		// Deleting the profile makes the real stored token name a removed account, which must give
		// the deletion message rather than the general one.
		service().DeleteMyProfile(appCredentials(), credentials(user));
		Activity login = startWithStoredSession(user.email, user.accessToken);
		assertTrue(runUntil(() -> text(R.string.reg_error_user_delete).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(prefs.getAll().isEmpty());
		// No activity is started after a refused session, so the screen stays on sign-in.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void facebookSignInRegistersANewUserAndSignsInAgainLater() throws Exception {
		// The nanoTime suffix gives an id never registered before, so the first sign-in must
		// register a new user instead of finding one.
		String id = "fb" + System.nanoTime();
		GraphUser me = new GraphUser(new JSONObject().put("id", id).put("name", "Dana Levi").put("first_name", "Dana")
				.put("email", id + "@example.com").put("gender", "female").put("birthday", "04/15/1990"));
		// Through the asserts below, "female" must become Woman, first_name is copied, and the
		// session token is the one saved under access_token.
		MainTabActivity main = facebookSignIn(me, "first token");
		int userId = main.app.CurrentUser.userId;
		assertEquals(id, main.app.CurrentUser.facebookId);
		assertEquals("Dana", main.app.CurrentUser.firstName);
		assertEquals(WS_Enums.EnumProfileGender.Woman, main.app.CurrentUser.myGender);
		assertEquals("first token", prefs.getString("access_token", null));

		// a later start: the Facebook session opens again with the stored user
		Session.setNextLogin(me, "second token");
		// A fresh LoginActivity with a queued Facebook login reaches the main screen without a
		// tap; the same user id with the new token shows the account was found, not registered
		// again.
		main = (MainTabActivity) nextActivity(Robolectric.buildActivity(LoginActivity.class).setup().get());
		assertEquals(userId, main.app.CurrentUser.userId);
		assertEquals("second token", main.app.userCredentials.userAccess);

		// signed off: the stored data is gone, and the button signs the same account in
		main.app.RemoveClientData();
		main = facebookSignIn(me, "third token");
		assertEquals(userId, main.app.CurrentUser.userId);
		assertEquals("third token", prefs.getString("access_token", null));
	}

	@Test
	public void aFacebookRegistrationThatFailsIsForgottenAndCanBeDoneAgain() throws Exception {
		String id = "fb" + System.nanoTime();
		GraphUser me = new GraphUser(new JSONObject().put("id", id).put("name", "Noa Levi").put("first_name", "Noa")
				.put("email", id + "@example.com").put("gender", "female").put("birthday", "04/15/1990"));
		Session.setNextLogin(me, "first token");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ODatingServices service = ((OneDateApplication) login.getApplication()).service;
		// The real URL is kept so the finally block can put it back even when the wait fails;
		// without that, later tests would call a dead address.
		String url = service.url;
		// the service cannot be reached
		service.url = "http://127.0.0.1:1/ODatingServices.svc";
		try {
			login.findViewById(R.id.login_button).performClick();
			// Waits for any toast; the lines below then require the general error, a hidden
			// spinner and nothing stored.
			assertTrue(runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		} finally {
			service.url = url;
		}
		assertEquals(text(R.string.reg_error_general), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, login.findViewById(R.id.spinnerLoading).getVisibility());
		assertTrue(prefs.getAll().isEmpty());

		// The same Facebook id registers fine afterwards, so the failed attempt left nothing
		// behind.
		assertEquals(id, facebookSignIn(me, "second token").app.CurrentUser.facebookId);
	}

	@Test
	public void emailSignIn() throws Exception {
		MyUserEntity user = newUser("Mail", WS_Enums.EnumProfileGender.Woman, 28);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// With the right password, the dialog's button leads straight to the main screen.
		Dialog dialog = logInDialog(login, user.email, "secret");
		dialog.findViewById(R.id.btnLoginNonFacebook).performClick();
		MainTabActivity main = (MainTabActivity) nextActivity(login);
		assertEquals(user.userId, main.app.CurrentUser.userId);
		// IsRegular marks an e-mail account, stored next to the token the service issued to the
		// user.
		assertTrue(prefs.getBoolean("IsRegular", false));
		assertEquals(user.accessToken, prefs.getString("access_token", null));
	}

	@Test
	public void emailSignInWantsBothFieldsAndTheRightPassword() throws Exception {
		MyUserEntity user = newUser("Wrong", WS_Enums.EnumProfileGender.Man, 40);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// A two-letter password is refused on the screen with the validation toast, before any
		// service call.
		Dialog dialog = logInDialog(login, user.email, "se");
		dialog.findViewById(R.id.btnLoginNonFacebook).performClick();
		assertEquals(text(R.string.speed_post_validation_error), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.loginTxtEmail)).setText("ab");
		((EditText) dialog.findViewById(R.id.loginTxtPassword)).setText("secret");
		dialog.findViewById(R.id.btnLoginNonFacebook).performClick();
		// A count of 2 taken right after the click shows the two-letter e-mail was refused on the
		// screen as well.
		assertEquals(2, ShadowToast.shownToastCount());

		((EditText) dialog.findViewById(R.id.loginTxtEmail)).setText(user.email);
		((EditText) dialog.findViewById(R.id.loginTxtPassword)).setText("secrets");
		// A long enough but wrong password passes the screen checks and is refused by the service;
		// the general error shows and no activity starts.
		dialog.findViewById(R.id.btnLoginNonFacebook).performClick();
		assertTrue(runUntil(() -> text(R.string.reg_error_general).equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgottenPassword() throws Exception {
		MyUserEntity user = newUser("Forgot", WS_Enums.EnumProfileGender.Man, 33);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// The password field is left empty because the forgotten-password button needs only the
		// e-mail.
		Dialog dialog = logInDialog(login, user.email, "");
		dialog.findViewById(R.id.btnForgotPwd).performClick();
		// The dialog closes once the request is done, and the alert then shows
		// retrieve_password_desc.
		assertTrue(runUntil(() -> !dialog.isShowing()));
		assertEquals(text(R.string.retrieve_password_desc), latestMessage());

		// An address with no account gets the global_err toast instead.
		logInDialog(login, "nobody@example.com", "").findViewById(R.id.btnForgotPwd).performClick();
		assertTrue(runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(text(R.string.global_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerAnEmailAccountWithAndWithoutAPicture() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String plain = "plain" + System.nanoTime() + "@example.com";
		register(registerDialog(login), "Plain", plain, "pass1", "pass1");
		// The first account is registered without a picture; success shows the finish_reg alert.
		assertTrue(runUntil(() -> text(R.string.finish_reg).equals(message())));

		Dialog dialog = registerDialog(login);
		dialog.findViewById(R.id.btnChangeProfile).performClick();
		// btnChangeProfile starts an ACTION_PICK intent; the content resolver is then given the
		// URI's stream, so the app can read an 80 by 60 PNG when the result comes back.
		Intent pick = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		byte[] png = png(80, 60);
		Uri picture = Uri.parse("content://media/external/images/media/1");
		shadowOf(login.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
		// receiveResult hands the picked URI back as the result of that pick intent.
		shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		String pictured = "pictured" + System.nanoTime() + "@example.com";
		register(dialog, "Pictured", pictured, "pass2", "pass2");
		assertTrue(runUntil(() -> !dialog.isShowing()));
		assertEquals(text(R.string.finish_reg), message());

		// Signing both accounts in through the service shows what was stored: only the account
		// with a picture has a photoGuid.
		MyUserEntity first = login(plain, "pass1");
		MyUserEntity second = login(pictured, "pass2");
		assertEquals("Plain", first.firstName);
		assertNull(first.photoGuid);
		assertEquals("Pictured", second.firstName);
		assertNotNull(second.photoGuid);
	}

	@Test
	public void registrationChecksEachFieldAndATakenEmail() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog dialog = registerDialog(login);

		// Each bad field gives its own alert; the empty name also raises the validation toast.
		register(dialog, "", "a@example.com", "pass", "pass");
		assertEquals(text(R.string.reg_vld_name_err), message());
		assertEquals(text(R.string.speed_post_validation_error), ShadowToast.getTextOfLatestToast());
		register(dialog, "Name", "a@", "pass", "pass");
		assertEquals(text(R.string.reg_vld_email_err), message());
		// A one-letter retype gives the password message, while "pasS1", long enough but not
		// equal, gives the retype message.
		register(dialog, "Name", "a@example.com", "pass", "p");
		assertEquals(text(R.string.reg_vld_pass_err), message());
		register(dialog, "Name", "a@example.com", "pass", "pasS1");
		assertEquals(text(R.string.reg_vld_passre_err), message());

		MyUserEntity taken = newUser("Taken", WS_Enums.EnumProfileGender.Man, 50);
		// A taken e-mail passes every screen check and is refused by the service; the dialog stays
		// open so it can be corrected.
		register(dialog, "Name", taken.email, "pass", "pass");
		assertTrue(runUntil(() -> text(R.string.reg_error_exists).equals(message())));
		assertTrue(dialog.isShowing());
	}

	/**
	 * Relies on the dialog the button opens being the latest one shown.
	 */
	private static Dialog registerDialog(Activity login) {
		login.findViewById(R.id.btnOpenRegister).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the registration dialog in and taps Register. */
	private static void register(Dialog dialog, String name, String email, String password, String retype) {
		((EditText) dialog.findViewById(R.id.registerTxtName)).setText(name);
		((EditText) dialog.findViewById(R.id.registerTxtEmail)).setText(email);
		((EditText) dialog.findViewById(R.id.registerTxtPwd)).setText(password);
		((EditText) dialog.findViewById(R.id.registerTxtPwdRetype)).setText(retype);
		dialog.findViewById(R.id.btnRegister).performClick();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null while no alert has been shown; String.valueOf turns the message into a String so
		// equals works.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Resolves the resource from the application, so the asserts compare against the app's own
	 * texts.
	 */
	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
