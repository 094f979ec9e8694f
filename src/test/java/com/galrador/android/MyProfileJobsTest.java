package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.EvbeVex.ODatingServices.AppCredentials;
import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.UserCredentials;
import com.EvbeVex.ODatingServices.VectorInt32;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.galrador.android.UIObjects.PullToRefreshGridView;
import com.galrador.android.UIObjects.PullToRefreshScrollView;
import com.galrador.android.Utilities.Utils;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubservice.LocalService;
import stubservice.ServiceReplacement;

/**
 * My own profile: viewing and refreshing it, editing it, its pictures, the password and deleting
 * the account, each from the page where the user does it.
 */
public class MyProfileJobsTest extends AppTestBase {

	@Test
	public void myProfileShowsMeAndAPullFetchesItAgain() throws Exception {
		MyUserEntity me = newUser("Mira", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = laterStart(me);
		openPage(main, R.id.item_menu_search);
		openPage(main, R.id.item_menu_my_profile);
		final ProfileActivity profile = (ProfileActivity) app(main).activeFragement;
		assertTrue(screenText(main).contains("Mira"));

		// meanwhile someone likes me
		MyUserEntity fan = newUser("Fan", WS_Enums.EnumProfileGender.Man, 33);
		service().AddUserLike(appCredentials(), credentials(fan), me.userId);
		final PullToRefreshScrollView scroll = (PullToRefreshScrollView) profile.getView().findViewById(R.id.scrollViewProfile);
		scroll.setRefreshing();
		assertTrue(runUntil(() -> !scroll.isRefreshing()));
		assertEquals(1, profile.UserProfile.likes);
		assertEquals("1", text(profile.getView(), R.id.profile_likecount));
	}

	@Test
	public void editingMyProfileSavesEveryFieldAndShowsTheProfile() throws Exception {
		MyUserEntity me = newUser("Edna", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = laterStart(me);
		main.btnTopRight1.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((EditMyProfileActivity) app(main).activeFragement).getView();
		type(page, R.id.profile_tv_slogen, "Carpe diem");
		type(page, R.id.profile_tv_who_am_i, "Baker");
		type(page, R.id.profile_tv_lookingfor, "Someone kind");
		type(page, R.id.profile_tv_age, "31");
		type(page, R.id.profile_tv_city, "Haifa");
		type(page, R.id.profile_tv_weight, "60");
		type(page, R.id.profile_tv_height, "170");
		type(page, R.id.profile_tv_occupation, "Chef");
		wheel(page, R.id.profile_tv_status, 1);
		wheel(page, R.id.profile_tv_gender, 1);
		wheel(page, R.id.profile_tv_region, 6);
		wheel(page, R.id.profile_tv_smoking, 2);
		wheel(page, R.id.profile_tv_education, 4);
		wheel(page, R.id.profile_tv_foodhabbit, 3);
		wheel(page, R.id.profile_tv_lookingfor_gender, 2);
		wheel(page, R.id.profile_tv_lookingfor_age_from, 7);
		wheel(page, R.id.profile_tv_lookingfor_age_to, 22);
		wheel(page, R.id.profile_tv_lookingfor_relationship, 5);
		assertEquals("Haifa", text(page, R.id.profile_tv_region));

		main.btnTopRight1.performClick();
		assertTrue(runUntil(() -> app(main).activeFragement instanceof ProfileActivity));
		assertTrue(screenText(main).contains("Carpe diem"));
		MyUserEntity saved = login(me);
		assertEquals("Carpe diem", saved.slogen);
		assertEquals("Baker", saved.about);
		assertEquals("Someone kind", saved.lookingFor);
		assertEquals(31, saved.age);
		assertEquals("Haifa", saved.town);
		assertEquals(60, saved.weight);
		assertEquals(170, saved.height);
		assertEquals("Chef", saved.occupation);
		assertEquals(WS_Enums.EnumProfileStatus.Single, saved.relationStatus);
		assertEquals(WS_Enums.EnumProfileGender.Man, saved.myGender);
		assertEquals(WS_Enums.EnumProfileRegion.Haifa, saved.region);
		assertEquals(WS_Enums.EnumProfileSmoking.NotSmoking, saved.smoking);
		assertEquals(WS_Enums.EnumProfileEducation.FirstDegree, saved.education);
		assertEquals(WS_Enums.EmumFoodHabbit.Vegan, saved.foodHabbit);
		assertEquals(WS_Enums.EnumProfileGender.Woman, saved.wantGender);
		assertEquals(25, saved.ageLimitMinAge);
		assertEquals(40, saved.ageLimitMaxAge);
		assertEquals(WS_Enums.EnumProfileRelation.Dating, saved.relationWanted);
	}

	@Test
	public void withoutAGenderOfMyOwnTheEditIsNotSaved() throws Exception {
		MyUserEntity me = newUser("Noa", WS_Enums.EnumProfileGender.Default, 30);
		MainTabActivity main = signIn(me);
		View page = app(main).activeFragement.getView();
		type(page, R.id.profile_tv_who_am_i, "Unsaved");

		page.findViewById(R.id.profileBtnEditProfile).performClick();
		assertEquals(main.getString(R.string.update_profile_gender_attention),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(app(main).activeFragement instanceof EditMyProfileActivity);
		assertNull(login(me).about);
	}

	@Test
	public void aPictureFromTheGalleryGoesWithTheNextSaveAndIsServedAsMyProfilePicture() throws Exception {
		MyUserEntity me = newUser("Pia", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = signIn(me);
		View page = app(main).activeFragement.getView();
		final byte[] picture = picture(48, 32);
		Uri chosen = Uri.parse("content://media/external/images/media/77");
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(chosen, () -> new ByteArrayInputStream(picture));

		page.findViewById(R.id.profileBtnChooseProfilePic).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(chosen));
		String url = Utils.getFullProfilePicFromUserId(me.userId, null);
		assertNull(download(url));
		page.findViewById(R.id.profileBtnEditProfile).performClick();
		assertTrue(runUntil(() -> app(main).activeFragement instanceof ProfileActivity));

		byte[] served = download(url);
		Bitmap shown = BitmapFactory.decodeByteArray(served, 0, served.length);
		assertEquals(48, shown.getWidth());
		assertEquals(32, shown.getHeight());
	}

	@Test
	public void facebookPicturesIChooseGoWithTheNextSave() throws Exception {
		String facebookId = "fb" + System.nanoTime();
		Session.setNextLogin(new GraphUser(new JSONObject().put("id", facebookId).put("name", "Fay Fox")
				.put("first_name", "Fay").put("email", facebookId + "@example.com").put("gender", "female")), "token");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_button).performClick();
		MainTabActivity main = (MainTabActivity) nextActivity(login);
		int userId = app(main).CurrentUser.userId;
		ServiceReplacement.setFacebookPictures(userId, picture(10, 10), picture(20, 20), picture(30, 30));
		View edit = app(main).activeFragement.getView();

		edit.findViewById(R.id.profile_btn_edit_pictures).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final SelectPicturesActivity choose = (SelectPicturesActivity) app(main).activeFragement;
		final GridView grid = ((PullToRefreshGridView) choose.getView().findViewById(R.id.listWall)).getRefreshableView();
		assertTrue(runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		choose.getView().findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app(main).activeFragement instanceof EditMyProfileActivity);
		edit.findViewById(R.id.profileBtnEditProfile).performClick();
		assertTrue(runUntil(() -> app(main).activeFragement instanceof ProfileActivity));

		VectorInt32 chosen = service().GetUser(appCredentials(), credentials(login(facebookId)), userId).data.profilePics;
		assertEquals(2, chosen.size());
		byte[] last = download(Utils.GetPictureUrl(((Number) chosen.get(1)).intValue(), null));
		assertEquals(30, BitmapFactory.decodeByteArray(last, 0, last.length).getWidth());
	}

	@Test
	public void myPicturesOpenInTheGalleryAtTheOneTapped() throws Exception {
		MyUserEntity me = newUser("Gil", WS_Enums.EnumProfileGender.Man, 30);
		ServiceReplacement.setFacebookPictures(me.userId, picture(10, 10), picture(20, 20));
		me.profilePicDataBase64 = Base64.encodeToString(picture(40, 40), Base64.DEFAULT);
		me.profilePicsUpdate = service().GetFacebookProfilePictures(appCredentials(), credentials(me)).data;
		service().UpdateMyProfile(appCredentials(), credentials(me), me);
		MyUserEntity saved = login(me);
		MainTabActivity main = laterStart(me);
		View page = app(main).activeFragement.getView();

		page.findViewById(R.id.profileImage).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(0, gallery.getIntExtra("SELECTED", -1));
		assertEquals(Utils.getFullProfilePicFromUserId(me.userId, saved.photoGuid), gallery.getStringArrayListExtra("IMAGEURL").get(0));
		GridView grid = (GridView) page.findViewById(R.id.listPictures);
		grid.performItemClick(null, 1, 1);
		gallery = shadowOf(main).getNextStartedActivity();
		String shown = gallery.getStringArrayListExtra("IMAGEURL").get(gallery.getIntExtra("SELECTED", -1));
		assertEquals(Utils.GetPictureUrl(((Number) saved.profilePics.get(1)).intValue(), saved.photoGuid), shown);
	}

	@Test
	public void iChangeMyPasswordTwiceInOneRun() throws Exception {
		MyUserEntity me = newUser("Paz", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = signIn(me);
		View page = app(main).activeFragement.getView();

		assertEquals(main.getString(R.string.change_pwd_ok), changePassword(page, "secret", "newer", "newer"));
		assertTrue(login(me.email, "newer").loginStatus.isValid);
		assertEquals(main.getString(R.string.change_pwd_ok), changePassword(page, "newer", "newest", "newest"));
		assertTrue(login(me.email, "newest").loginStatus.isValid);
	}

	@Test
	public void aNewPasswordNeedsThreeLettersTheSameRetypeAndTheCurrentPassword() throws Exception {
		MyUserEntity me = newUser("Gal", WS_Enums.EnumProfileGender.Man, 30);
		MainTabActivity main = signIn(me);
		View page = app(main).activeFragement.getView();

		assertEquals(main.getString(R.string.reg_vld_pass_err), changePassword(page, "secret", "ab", "ab"));
		assertEquals(main.getString(R.string.reg_vld_passre_err), changePassword(page, "secret", "abcd", "abce"));
		assertEquals(main.getString(R.string.change_pwd_current_err), changePassword(page, "wrong", "abcd", "abcd"));
		assertTrue(login(me.email, "secret").loginStatus.isValid);
	}

	@Test
	public void afterIDeleteMyProfileSigningInIsRefused() throws Exception {
		MyUserEntity me = newUser("Dov", WS_Enums.EnumProfileGender.Man, 30);
		MainTabActivity main = signIn(me);
		app(main).activeFragement.getView().findViewById(R.id.txtDeleteProfile).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.delete_profile_alert), shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(runUntil(() -> main.isFinishing()));

		Activity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
		start.findViewById(R.id.btnOpenLogin).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.loginTxtEmail)).setText(me.email);
		((EditText) dialog.findViewById(R.id.loginTxtPassword)).setText("secret");
		dialog.findViewById(R.id.btnLoginNonFacebook).performClick();
		assertTrue(runUntil(() -> start.getString(R.string.reg_error_user_delete).equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** Fills the change-password dialog of the edit page; the message the app answers with. */
	static String changePassword(View page, String current, String password, String retype) throws Exception {
		ShadowAlertDialog.reset();
		page.findViewById(R.id.btnChangePwd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.changePwdtxtCurrent)).setText(current);
		((EditText) dialog.findViewById(R.id.changePwdtxtNew)).setText(password);
		((EditText) dialog.findViewById(R.id.changePwdtxtRetype)).setText(retype);
		dialog.findViewById(R.id.btnChangePwd).performClick();
		assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		dialog.dismiss();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Taps the button, turns the wheel it opens to item index and sets it. */
	static void wheel(View page, int id, int index) throws Exception {
		page.findViewById(id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wheel)).setCurrentItem(index);
		dialog.findViewById(R.id.btnDialogSetWheel).performClick();
		assertFalse(dialog.isShowing());
	}

	static byte[] picture(int width, int height) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	/** The bytes served at url, null for none (404). */
	static byte[] download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection.getResponseCode() != 200)
			return null;
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		in.close();
		return bytes.toByteArray();
	}

	static MyUserEntity login(MyUserEntity user) throws Exception {
		return service().Login(appCredentials(), user.email, user.accessToken, WS_Enums.EnumRegistrationType.Regular).data;
	}

	static MyUserEntity login(String email, String password) throws Exception {
		return service().Login(appCredentials(), email, Utils.sha1Hash(password), WS_Enums.EnumRegistrationType.Regular).data;
	}

	static MyUserEntity login(String facebookId) throws Exception {
		return service().Login(appCredentials(), facebookId, "token", WS_Enums.EnumRegistrationType.Facebook).data;
	}

	/** Signs in as at a start after the first, which opens my profile rather than the edit page. */
	static MainTabActivity laterStart(MyUserEntity me) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("IS_MAIN", 0).edit().putBoolean("isFirstTime", false).commit();
		return signIn(me);
	}

	static OneDateApplication app(Activity activity) {
		return (OneDateApplication) activity.getApplication();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The service replacement, called directly, for what others do meanwhile and what it keeps. */
	static ODatingServices service() throws Exception {
		ODatingServices service = new ODatingServices();
		service.url = LocalService.start();
		return service;
	}

	static AppCredentials appCredentials() {
		AppCredentials app = new AppCredentials();
		app.user = RuntimeEnvironment.getApplication().getString(R.string.appUser);
		app.pwd = RuntimeEnvironment.getApplication().getString(R.string.appPwd);
		return app;
	}

	static UserCredentials credentials(MyUserEntity user) {
		UserCredentials credentials = new UserCredentials();
		credentials.userId = user.userId;
		credentials.userAccess = user.accessToken;
		return credentials;
	}
}
