/*
 * Works the signed-in user's own profile through its screens: viewing and refreshing it, the edit
 * page and its wheels, profile and Facebook pictures, the change-password dialog and deleting the
 * account. Each test makes a user on the service and signs in with signIn, laterStart or
 * facebookSignIn, then acts on the views. It then reads the saved user back with login or GetUser
 * to check what reached the service. The static helpers at the end fill in fields, pick on wheels,
 * drive the password dialog, download served bytes and log in by Facebook id, and are
 * package-visible for other tests.
 */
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
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.VectorInt32;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.facebook.model.GraphUser;
import com.galrador.android.UIObjects.PullToRefreshGridView;
import com.galrador.android.UIObjects.PullToRefreshScrollView;
import com.galrador.android.Utilities.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
		// Leaves for the search page and comes back through the menu.
		openPage(main, R.id.item_menu_my_profile);
		final ProfileActivity profile = (ProfileActivity) main.app.activeFragement;
		assertTrue(screenText(main).contains("Mira"));

		// meanwhile I choose two Facebook pictures on another device, and someone likes me
		ServiceReplacement.setFacebookPictures(me.userId, png(10, 10), png(20, 20));
		me.profilePicsUpdate = service().GetFacebookProfilePictures(appCredentials(), credentials(me)).data;
		// Saved through the service as another device would, so the app learns of the pictures
		// only by fetching again.
		service().UpdateMyProfile(appCredentials(), credentials(me), me);
		MyUserEntity fan = newUser("Fan", WS_Enums.EnumProfileGender.Man, 33);
		service().AddUserLike(appCredentials(), credentials(fan), me.userId);
		final PullToRefreshScrollView scroll = (PullToRefreshScrollView) profile.getView().findViewById(R.id.scrollViewProfile);
		scroll.setRefreshing();
		// The pull must finish before the refreshed profile is read.
		assertTrue(runUntil(() -> !scroll.isRefreshing()));
		assertEquals(1, profile.UserProfile.likes);
		// Fan's like shows both in the fetched profile and in its counter.
		assertEquals("1", text(profile.getView(), R.id.profile_likecount));
		GridView pictures = (GridView) profile.getView().findViewById(R.id.listPictures);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		// The grid appears with the two Facebook pictures.
		assertEquals(2, pictures.getAdapter().getCount());
	}

	@Test
	public void editingMyProfileSavesEveryFieldAndShowsTheProfile() throws Exception {
		MyUserEntity me = newUser("Edna", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = laterStart(me);
		// From the profile, btnTopRight1 opens the edit page.
		main.btnTopRight1.performClick();
		idle();
		View page = ((EditMyProfileActivity) main.app.activeFragement).getView();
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
		// Wheel index 6 on region is Haifa, as the label shows and the saved region confirms.
		assertEquals("Haifa", text(page, R.id.profile_tv_region));

		// Pressed again on the edit page, the same button saves and returns to the profile.
		main.btnTopRight1.performClick();
		assertTrue(runUntil(() -> main.app.activeFragement instanceof ProfileActivity));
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
		// The age wheels count from 18: index 7 saves 25 and index 22 saves 40.
		assertEquals(25, saved.ageLimitMinAge);
		assertEquals(40, saved.ageLimitMaxAge);
		assertEquals(WS_Enums.EnumProfileRelation.Dating, saved.relationWanted);
	}

	@Test
	public void aClearedAgeKeepsMineAndSeventyPlusIsSavedAsSeventy() throws Exception {
		MyUserEntity me = newUser("Orly", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = laterStart(me);
		main.btnTopRight1.performClick();
		idle();
		View page = ((EditMyProfileActivity) main.app.activeFragement).getView();
		// An emptied age field must leave the stored age, 30, unchanged.
		type(page, R.id.profile_tv_age, "");
		wheel(page, R.id.profile_tv_lookingfor_age_from, 7);
		wheel(page, R.id.profile_tv_lookingfor_age_to, 52);
		// Index 52 would be 18 + 52 = 70 and is labelled "70+".
		assertEquals("70+", text(page, R.id.profile_tv_lookingfor_age_to));

		main.btnTopRight1.performClick();
		assertTrue(runUntil(() -> main.app.activeFragement instanceof ProfileActivity));
		MyUserEntity saved = login(me);
		assertEquals(30, saved.age);
		assertEquals(25, saved.ageLimitMinAge);
		assertEquals(70, saved.ageLimitMaxAge);
	}

	@Test
	public void withoutAGenderOfMyOwnTheEditIsNotSaved() throws Exception {
		MyUserEntity me = newUser("Noa", WS_Enums.EnumProfileGender.Default, 30);
		MainTabActivity main = signIn(me);
		// With no gender of her own, this sign-in lands on the edit page.
		View page = main.app.activeFragement.getView();
		type(page, R.id.profile_tv_who_am_i, "Unsaved");

		page.findViewById(R.id.profileBtnEditProfile).performClick();
		assertEquals(main.getString(R.string.update_profile_gender_attention), latestMessage());
		assertTrue(main.app.activeFragement instanceof EditMyProfileActivity);
		// The typed text never reached the service.
		assertNull(login(me).about);
	}

	@Test
	public void aPictureFromTheGalleryGoesWithTheNextSaveAndIsServedAsMyProfilePicture() throws Exception {
		MyUserEntity me = newUser("Pia", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = signIn(me);
		View page = main.app.activeFragement.getView();
		final byte[] picture = png(48, 32);
		Uri chosen = Uri.parse("content://media/external/images/media/77");
		// A supplier gives a fresh stream on every open, so the picture can be read more than
		// once.
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(chosen, () -> new ByteArrayInputStream(picture));

		page.findViewById(R.id.profileBtnChooseProfilePic).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(chosen));
		String url = Utils.getFullProfilePicFromUserId(me.userId, null);
		// Nothing is served before the save, since the chosen picture waits for it.
		assertNull(download(url));
		page.findViewById(R.id.profileBtnEditProfile).performClick();
		assertTrue(runUntil(() -> main.app.activeFragement instanceof ProfileActivity));

		byte[] served = download(url);
		Bitmap shown = BitmapFactory.decodeByteArray(served, 0, served.length);
		assertEquals(48, shown.getWidth());
		// The served picture keeps its 48 by 32 size.
		assertEquals(32, shown.getHeight());
	}

	@Test
	public void facebookPicturesIChooseGoWithTheNextSave() throws Exception {
		// A unique Facebook id per run keeps users apart on the service.
		String facebookId = "fb" + System.nanoTime();
		MainTabActivity main = facebookSignIn(new GraphUser(new JSONObject().put("id", facebookId).put("name", "Fay Fox")
				.put("first_name", "Fay").put("email", facebookId + "@example.com").put("gender", "female")), "token");
		int userId = main.app.CurrentUser.userId;
		ServiceReplacement.setFacebookPictures(userId, png(10, 10), png(20, 20), png(30, 30));
		View edit = main.app.activeFragement.getView();

		edit.findViewById(R.id.profile_btn_edit_pictures).performClick();
		idle();
		final SelectPicturesActivity choose = (SelectPicturesActivity) main.app.activeFragement;
		final GridView grid = ((PullToRefreshGridView) choose.getView().findViewById(R.id.listWall)).getRefreshableView();
		assertTrue(runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
		grid.performItemClick(null, 0, 0);
		// Positions 0 and 2 are the 10- and 30-pixel pictures.
		grid.performItemClick(null, 2, 2);
		choose.getView().findViewById(R.id.btn_ok).performClick();
		idle();
		// Confirming returns to the edit page, and only its save sends the choice.
		assertTrue(main.app.activeFragement instanceof EditMyProfileActivity);
		edit.findViewById(R.id.profileBtnEditProfile).performClick();
		assertTrue(runUntil(() -> main.app.activeFragement instanceof ProfileActivity));

		VectorInt32 chosen = service().GetUser(appCredentials(), credentials(login(facebookId)), userId).data.profilePics;
		assertEquals(2, chosen.size());
		byte[] last = download(Utils.GetPictureUrl(((Number) chosen.get(1)).intValue(), null));
		// Two are saved, and the second is the 30-pixel one, so order follows the grid.
		assertEquals(30, BitmapFactory.decodeByteArray(last, 0, last.length).getWidth());
	}

	@Test
	public void facebookPicturesPickedAgainAfterAPullGoOnce() throws Exception {
		MainTabActivity main = facebookSignIn(new GraphUser(new JSONObject().put("id", "fb" + System.nanoTime()).put("name", "Ora Fox")
				.put("first_name", "Ora").put("gender", "female")), "token");
		ServiceReplacement.setFacebookPictures(main.app.CurrentUser.userId, png(10, 10), png(20, 20));
		main.app.activeFragement.getView().findViewById(R.id.profile_btn_edit_pictures).performClick();
		idle();
		final PullToRefreshGridView pull = (PullToRefreshGridView) main.app.activeFragement.getView().findViewById(R.id.listWall);
		final GridView grid = pull.getRefreshableView();
		assertTrue(runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
		grid.performItemClick(null, 0, 0);
		pull.setRefreshing();
		assertTrue(runUntil(() -> !pull.isRefreshing()));
		// Position 0 is picked, the grid reloaded by a pull, and picked again; the choice must
		// stay one selected entry rather than two.
		grid.performItemClick(null, 0, 0);

		assertEquals(1, main.app.CurrentUser.profilePicsUpdate.size());
		assertTrue(main.app.CurrentUser.profilePicsUpdate.get(0).isSelected);
	}

	@Test
	public void myPicturesOpenInTheGalleryAtTheOneTapped() throws Exception {
		MyUserEntity me = newUser("Gil", WS_Enums.EnumProfileGender.Man, 30);
		ServiceReplacement.setFacebookPictures(me.userId, png(10, 10), png(20, 20));
		// A 40 by 40 profile picture goes with the two Facebook ones.
		me.profilePicDataBase64 = Base64.encodeToString(png(40, 40), Base64.DEFAULT);
		me.profilePicsUpdate = service().GetFacebookProfilePictures(appCredentials(), credentials(me)).data;
		service().UpdateMyProfile(appCredentials(), credentials(me), me);
		MyUserEntity saved = login(me);
		MainTabActivity main = laterStart(me);
		View page = main.app.activeFragement.getView();

		page.findViewById(R.id.profileImage).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(0, gallery.getIntExtra("SELECTED", -1));
		// Tapping the main picture opens the gallery at index 0, whose first URL is the full
		// profile picture with the saved photoGuid.
		assertEquals(Utils.getFullProfilePicFromUserId(me.userId, saved.photoGuid), gallery.getStringArrayListExtra("IMAGEURL").get(0));
		GridView grid = (GridView) page.findViewById(R.id.listPictures);
		grid.performItemClick(null, 1, 1);
		gallery = shadowOf(main).getNextStartedActivity();
		String shown = gallery.getStringArrayListExtra("IMAGEURL").get(gallery.getIntExtra("SELECTED", -1));
		// Grid position 1 must open at the URL of the second saved picture.
		assertEquals(Utils.GetPictureUrl(((Number) saved.profilePics.get(1)).intValue(), saved.photoGuid), shown);
	}

	@Test
	public void iChangeMyPasswordTwiceInOneRun() throws Exception {
		MyUserEntity me = newUser("Paz", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = signIn(me);
		View page = main.app.activeFragement.getView();

		assertEquals(main.getString(R.string.change_pwd_ok), changePassword(page, "secret", "newer", "newer"));
		assertTrue(login(me.email, "newer").loginStatus.isValid);
		// The second change gives the first new password as current, so the app must hold the
		// updated one.
		assertEquals(main.getString(R.string.change_pwd_ok), changePassword(page, "newer", "newest", "newest"));
		assertTrue(login(me.email, "newest").loginStatus.isValid);
	}

	@Test
	public void aNewPasswordNeedsThreeLettersTheSameRetypeAndTheCurrentPassword() throws Exception {
		MyUserEntity me = newUser("Gal", WS_Enums.EnumProfileGender.Man, 30);
		MainTabActivity main = signIn(me);
		View page = main.app.activeFragement.getView();

		// Two letters are too few.
		assertEquals(main.getString(R.string.reg_vld_pass_err), changePassword(page, "secret", "ab", "ab"));
		// The retype differs in its last letter.
		assertEquals(main.getString(R.string.reg_vld_passre_err), changePassword(page, "secret", "abcd", "abce"));
		// A wrong current password is refused.
		assertEquals(main.getString(R.string.change_pwd_current_err), changePassword(page, "wrong", "abcd", "abcd"));
		// None of the refused changes took effect.
		assertTrue(login(me.email, "secret").loginStatus.isValid);
	}

	@Test
	public void afterIDeleteMyProfileSigningInIsRefused() throws Exception {
		MyUserEntity me = newUser("Dov", WS_Enums.EnumProfileGender.Man, 30);
		MainTabActivity main = signIn(me);
		main.app.activeFragement.getView().findViewById(R.id.txtDeleteProfile).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.delete_profile_alert), shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the deletion ends the main activity.
		assertTrue(runUntil(() -> main.isFinishing()));

		Activity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logInDialog(start, me.email, "secret").findViewById(R.id.btnLoginNonFacebook).performClick();
		assertTrue(runUntil(() -> start.getString(R.string.reg_error_user_delete).equals(ShadowToast.getTextOfLatestToast())));
		// A fresh login activity with the old password gets reg_error_user_delete and starts
		// nothing.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** Fills the change-password dialog of the edit page; the message the app answers with. */
	static String changePassword(View page, String current, String password, String retype) throws Exception {
		// Reset so the wait below sees only the alert this call raises.
		ShadowAlertDialog.reset();
		page.findViewById(R.id.btnChangePwd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.changePwdtxtCurrent)).setText(current);
		((EditText) dialog.findViewById(R.id.changePwdtxtNew)).setText(password);
		((EditText) dialog.findViewById(R.id.changePwdtxtRetype)).setText(retype);
		// The dialog's button shares the id btnChangePwd with the page's button, so it is looked
		// up on the dialog.
		dialog.findViewById(R.id.btnChangePwd).performClick();
		assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Dismissed so the next call opens a new dialog.
		dialog.dismiss();
		return latestMessage();
	}

	static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Picks index on the wheel of the page's button id; the wheel closes. */
	static void wheel(View page, int id, int index) {
		// pick returns the wheel dialog, which must have closed after choosing.
		assertFalse(pick(page.findViewById(id), index).isShowing());
	}

	/** The bytes served at url, null for none (404). */
	static byte[] download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Any status but 200 counts as none.
		if (connection.getResponseCode() != 200)
			return null;
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		in.close();
		return bytes.toByteArray();
	}

	static MyUserEntity login(String facebookId) throws Exception {
		// Always logs in with the token "token", the one the Facebook sign-ins in these tests use.
		return service().Login(appCredentials(), facebookId, "token", WS_Enums.EnumRegistrationType.Facebook).data;
	}
}
