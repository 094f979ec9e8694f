/*
 * Robolectric tests of the picture wall page (PhotosActivity): paging, the three filters and the
 * remembered choice, uploads from the gallery and the camera, likes and the likers list, and
 * deletion by the owner or an admin. Data is set up directly through service() calls. The app is
 * driven through its views, and the results are read from the page's PhotosData and adapter or
 * again from the service. The private helpers chain together: openWall waits for the page's
 * loading dialog to go, choose and fromGallery answer the picker through the activity shadow,
 * publish fills the upload form, and row, shownRow and shownWidth read what a row displays.
 */
package com.galrador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.UserPictureEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.galrador.android.Utilities.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubservice.ServiceReplacement;

/**
 * The picture wall: browsing with its filters and pages, uploading from the gallery and the
 * camera, liking and the likers, deleting.
 */
public class PicturesJobsTest extends AppTestBase {

	@Test
	public void theWallLoadsTheNextPageWhenItsEndComesIntoSight() throws Exception {
		MyUserEntity owner = newUser("Omer", WS_Enums.EnumProfileGender.Man, 33);
		// Posts 21 pictures, P0 to P20, one more than the 20 the first page holds. The newest,
		// P20, comes first, and P0 is left for the second page.
		for (int i = 0; i <= 20; i++)
			postPicture(owner, "P" + i);
		PhotosActivity page = openWall(signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30)));
		assertEquals(20, page.PhotosData.size());
		assertEquals("P20", page.PhotosData.get(0).title);

		ListView list = page.list.getRefreshableView();
		// Selecting the last row brings the end of the list into sight, which must load the next
		// page and show the loading-more toast.
		list.setSelection(list.getCount() - 1);
		assertTrue(runUntil(() -> titles(page.PhotosData).contains("P0")));
		assertEquals(page.getString(R.string.pics_loading_more), ShadowToast.getTextOfLatestToast());

		// the end comes into sight again, and the wall is pulled, while the next page is on its way
		PhotosActivity again = openWall(signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30)));
		// The checks below read this same list object, so they pass only if the page adds the next
		// page into it instead of replacing it.
		List<UserPictureEntity> shown = again.PhotosData;
		reachTheEndTwiceAndPull(again.list);
		assertTrue(runUntil(() -> titles(shown).contains("P0")));
		assertEquals("P20", shown.get(0).title);
		// The next page must arrive once, even though the end was reached twice and a pull
		// happened while it was pending. A set of ids the same size as the list means no picture
		// is repeated.
		assertEquals(new HashSet<Integer>(ids(shown)).size(), shown.size());
	}

	@Test
	public void eachFilterOrdersTheWallAndIsKept() throws Exception {
		MyUserEntity near = newUser("Near", WS_Enums.EnumProfileGender.Man, 33);
		MyUserEntity far = newUser("Far", WS_Enums.EnumProfileGender.Man, 33);
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		// These wall requests give each user a position: the viewer at 10, 10, one user at 10.01,
		// 10 and the other at 12, 10.
		service().GetPicturesWallWithFilter(appCredentials(), credentials(near, 10.01, 10), 0, WS_Enums.ResultFilter.Default);
		service().GetPicturesWallWithFilter(appCredentials(), credentials(far, 12, 10), 0, WS_Enums.ResultFilter.Default);
		service().GetPicturesWallWithFilter(appCredentials(), credentials(me, 10, 10), 0, WS_Enums.ResultFilter.Default);
		int nearest = postPicture(near, "nearest"), popular = postPicture(far, "popular");
		int newest = postPicture(newUser("Nowhere", WS_Enums.EnumProfileGender.Man, 33), "newest");
		for (int i = 0; i < 2; i++)
			service().AddPhotoLike(appCredentials(), credentials(newUser("Fan", WS_Enums.EnumProfileGender.Man, 40)), popular);
		MainTabActivity main = signIn(me);
		PhotosActivity page = openWall(main);
		// With the default filter, the wall is in reverse posting order.
		assertEquals(newest, page.PhotosData.get(0).id);
		assertEquals(popular, page.PhotosData.get(1).id);
		assertEquals(nearest, page.PhotosData.get(2).id);

		// Item 1 is the near-me filter, and the button's label shows the chosen filter. Item 2
		// puts the most liked picture before the newest.
		chooseFilter(page, 1);
		assertEquals(page.getString(R.string.speed_showing) + "Near me",
				((Button) page.v.findViewById(R.id.btn_search_options)).getText().toString());
		assertTrue(before(page.PhotosData, nearest, popular));

		chooseFilter(page, 2);
		assertTrue(before(page.PhotosData, popular, newest));

		// the next visit shows the wall by the filter chosen last
		page = openWall(signIn(me));
		assertEquals(page.getString(R.string.speed_showing) + " Most popular",
				((Button) page.v.findViewById(R.id.btn_search_options)).getText().toString());
		assertTrue(before(page.PhotosData, popular, newest));
	}

	@Test
	public void aPictureFromTheGalleryGoesToTheTopWithItsPicture() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		// A 10 by 30 profile picture for the uploader, so the uploader has a face to show.
		me.profilePicDataBase64 = Base64.encodeToString(png(10, 30), 0);
		service().UpdateMyProfile(appCredentials(), credentials(me), me);
		int liked = postPicture(newUser("Omer", WS_Enums.EnumProfileGender.Man, 33), "Liked");
		service().AddPhotoLike(appCredentials(), credentials(newUser("Fan", WS_Enums.EnumProfileGender.Man, 40)), liked);
		MainTabActivity main = signIn(me);
		PhotosActivity page = openWall(main);
		assertEquals(liked, page.PhotosData.get(0).id);
		// The top row shows the liker's face in img1.
		assertEquals(View.VISIBLE, shownRow(page, 0).findViewById(R.id.img1).getVisibility());

		// The gallery bitmap is 41 pixels wide, so the uploaded picture can be recognised in its
		// row later.
		Intent picker = fromGallery(main, page, 41);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// the picker fills no row of the media store, so the one made for it goes again
		assertTrue(shadowOf(main.getContentResolver()).getDeletedUris().contains(picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		publish(page, "Sea", "At dawn");
		// the row that showed the liked picture's liker shows mine, which no one liked yet
		idle();
		// The top row now holds the new picture, which has no likes, so its first face is hidden.
		assertEquals(View.GONE, shownRow(page, 0).findViewById(R.id.img1).getVisibility());

		UserPictureEntity top = page.PhotosData.get(0), served = null;
		// The top entry must carry the id and photo guid the service gave the uploaded picture,
		// found by its title and owner.
		for (UserPictureEntity picture : wall(me))
			if (picture.title.equals("Sea") && picture.userId == me.userId)
				served = picture;
		assertEquals(served.id, top.id);
		assertEquals(served.photoGuid, top.photoGuid);
		assertEquals(41, shownWidth(row(page.adapter, page.list.getRefreshableView(), 0), R.id.image_photo));
	}

	@Test
	public void aPictureFromTheCameraGoesToTheTop() throws Exception {
		MainTabActivity main = signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30));
		PhotosActivity page = openWall(main);
		// a capture given up leaves no empty row in the media store
		Intent cancelled = choose(main, page.v.findViewById(R.id.btnCapture));
		shadowOf(main).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
		assertTrue(shadowOf(main.getContentResolver()).getDeletedUris().contains(cancelled.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));

		Intent camera = choose(main, page.v.findViewById(R.id.btnCapture));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera stores its photo where the app asked it to
		OutputStream out = main.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		bitmap(42).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		publish(page, "Hills", "By night");

		assertEquals("Hills", page.PhotosData.get(0).title);
		assertEquals(42, shownWidth(row(page.adapter, page.list.getRefreshableView(), 0), R.id.image_photo));
		// After a successful capture, that media-store row is kept.
		assertFalse(shadowOf(main.getContentResolver()).getDeletedUris().contains(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
	}

	@Test
	public void anEmptyWallSaysSoAndCanBeRefreshed() throws Exception {
		MyUserEntity admin = newUser("Ada", WS_Enums.EnumProfileGender.Woman, 30);
		ServiceReplacement.makeAdmin(admin.userId);
		// The wall returns one page at a time, so the admin deletes pages until a request comes
		// back empty.
		for (List<UserPictureEntity> left = wall(admin); !left.isEmpty(); left = wall(admin))
			for (UserPictureEntity picture : left)
				service().AdminDeletePhoto(appCredentials(), credentials(admin), picture.id);
		MyUserEntity owner = newUser("Omer", WS_Enums.EnumProfileGender.Man, 33);
		int only = postPicture(owner, "Only");
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = signIn(me);
		PhotosActivity page = openWall(main);
		assertEquals(1, page.adapter.getCount());

		// its only picture is deleted: a pull empties the wall, which says so
		service().DeletePicture(appCredentials(), credentials(owner), only);
		// setRefreshing starts a pull, which reloads the wall from the service.
		page.list.setRefreshing();
		assertTrue(runUntil(() -> page.adapter.getCount() == 0));
		assertTrue(screenText(main).contains(main.getString(R.string.pics_empty)));

		// a wall empty from the start says so too, and a pull brings what was posted since
		MainTabActivity later = signIn(me);
		PhotosActivity empty = openWall(later);
		assertTrue(screenText(later).contains(later.getString(R.string.pics_empty)));
		postPicture(owner, "Later");
		empty.list.setRefreshing();
		// On a wall that was empty from the start, the adapter may still be null, so the poll
		// checks for that first.
		assertTrue(runUntil(() -> empty.adapter != null && empty.adapter.getCount() == 1));
	}

	@Test
	public void aPictureNeedsATitleAndADescription() throws Exception {
		MainTabActivity main = signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30));
		PhotosActivity page = openWall(main);
		fromGallery(main, page, 40);
		idle();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		// PhotosData may be null on an empty wall, in which case 0 is counted.
		int shown = page.PhotosData == null ? 0 : page.PhotosData.size();

		// Both an empty title and a description of only spaces must fail. The toast is reset
		// before each click so the check reads that click's own toast.
		for (String[] fields : new String[][] { { "", "At dawn" }, { "Sea", "  " } }) {
			((EditText) form.findViewById(R.id.txtUploadImageTitle)).setText(fields[0]);
			((EditText) form.findViewById(R.id.txtUploadImageDescription)).setText(fields[1]);
			ShadowToast.reset();
			form.findViewById(R.id.btnUploadPhoto).performClick();
			assertEquals(main.getString(R.string.fill_all_error), ShadowToast.getTextOfLatestToast());
			assertTrue(form.isShowing());
		}
		idle();
		// The refused uploads added nothing to the wall.
		assertEquals(shown, page.PhotosData == null ? 0 : page.PhotosData.size());
	}

	@Test
	public void likeAPictureOnceAndSeeWhoLikedIt() throws Exception {
		MyUserEntity owner = newUser("Omer", WS_Enums.EnumProfileGender.Man, 33);
		int picture = postPicture(owner, "Liked");
		List<MyUserEntity> likers = new ArrayList<MyUserEntity>();
		for (int i = 0; i < 4; i++) {
			likers.add(newUser("Fan" + i, WS_Enums.EnumProfileGender.Man, 40));
			service().AddPhotoLike(appCredentials(), credentials(likers.get(i)), picture);
		}
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		MainTabActivity main = signIn(me);
		PhotosActivity page = openWall(main);
		// The picture's row is found by its index in PhotosData.
		View row = row(page.adapter, page.list.getRefreshableView(), ids(page.PhotosData).indexOf(picture));

		likeAsTheFifth(main, row);
		// once: a second tap asks nothing
		row.findViewById(R.id.btnImgLike).performClick();
		assertEquals(5, page.PhotosData.get(ids(page.PhotosData).indexOf(picture)).usersLikes.size());

		// my face comes first, the others follow; a face opens its profile
		for (int id : new int[] { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.btnMore })
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		// The second face belongs to the fourth fan, the last to like before me, so the faces
		// after mine run from the newest liker back.
		row.findViewById(R.id.img2).performClick();
		assertTrue(runUntil(() -> main.app.activeFragement instanceof ProfileActivity));
		assertEquals("fraguserprofile" + likers.get(3).userId, main.app.activeFragement.getTag());

		UserSmallResultActivity list = more(main, row);
		assertEquals(5, list.data.size());
		// The likers list holds all five, with the current user first.
		assertEquals(me.userId, list.data.get(0).userId);
	}

	@Test
	public void whoLikedAPictureLoadsOnARefreshAfterAFailedFirstLoadAndEachRefreshEnds() throws Exception {
		int picture = postPicture(newUser("Omer", WS_Enums.EnumProfileGender.Man, 33), "Liked");
		for (int i = 0; i < 5; i++)
			service().AddPhotoLike(appCredentials(), credentials(newUser("Fan" + i, WS_Enums.EnumProfileGender.Man, 40)), picture);
		MainTabActivity main = signIn(newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30));
		PhotosActivity page = openWall(main);
		row(page.adapter, page.list.getRefreshableView(), ids(page.PhotosData).indexOf(picture)).findViewById(R.id.btnMore).performClick();
		UserSmallResultActivity likers = (UserSmallResultActivity) main.app.activeFragement;
		failing(() -> likers.service);
		// The failing first load must still close the loading dialog.
		assertTrue(runUntil(() -> likers.dialogLoading != null && !likers.dialogLoading.isShowing()));
		likers.list.setRefreshing();
		// A refresh after the failure must end, and an offline refresh must end at once.
		assertTrue(runUntil(() -> !likers.list.isRefreshing()));
		offline(main, () -> likers.list.setRefreshing());
		assertFalse(likers.list.isRefreshing());

		// Putting back the app's own services url lets the next refresh succeed and load all five
		// likers.
		likers.service.url = main.getString(R.string.appServices);
		likers.list.setRefreshing();
		assertTrue(runUntil(() -> likers.adapter != null && !likers.list.isRefreshing()));
		assertEquals(5, likers.data.size());
	}

	@Test
	public void aLikeTheServiceHasAlreadyGivesItsMessage() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		int picture = postPicture(newUser("Omer", WS_Enums.EnumProfileGender.Man, 33), "Liked");
		MainTabActivity main = signIn(me);
		PhotosActivity page = openWall(main);
		View row = row(page.adapter, page.list.getRefreshableView(), ids(page.PhotosData).indexOf(picture));
		// liked meanwhile on another device
		service().AddPhotoLike(appCredentials(), credentials(me), picture);

		row.findViewById(R.id.btnImgLike).performClick();
		assertTrue(runUntil(() -> ShadowToast.getLatestToast() != null));
		// The service's refusal shows its own text, and the shown count stays "0".
		assertEquals("You like this picture already", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(row, R.id.photo_likecount));
	}

	@Test
	public void deleteMyPicture() throws Exception {
		MyUserEntity me = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		int other = postPicture(newUser("Omer", WS_Enums.EnumProfileGender.Man, 33), "Other");
		int mine = postPicture(me, "Mine");
		MainTabActivity main = signIn(me);
		PhotosActivity page = openWall(main);
		ListView list = page.list.getRefreshableView();
		// For a normal user, the delete button is hidden on other users' pictures.
		assertEquals(View.GONE, row(page.adapter, list, ids(page.PhotosData).indexOf(other))
				.findViewById(R.id.btn_admindelete).getVisibility());

		row(page.adapter, list, ids(page.PhotosData).indexOf(mine)).findViewById(R.id.btn_admindelete).performClick();
		// The deletion is first checked at the service; the page drops the picture only after a
		// refresh.
		assertTrue(runUntil(() -> !ids(wall(me)).contains(mine)));
		page.list.setRefreshing();
		assertTrue(runUntil(() -> !ids(page.PhotosData).contains(mine)));
	}

	@Test
	public void anAdminDeletesAnotherUsersPicture() throws Exception {
		MyUserEntity admin = newUser("Dana", WS_Enums.EnumProfileGender.Woman, 30);
		// The admin flag allows deleting another user's picture.
		ServiceReplacement.makeAdmin(admin.userId);
		int other = postPicture(newUser("Omer", WS_Enums.EnumProfileGender.Man, 33), "Other");
		PhotosActivity page = openWall(signIn(admin));

		row(page.adapter, page.list.getRefreshableView(), ids(page.PhotosData).indexOf(other))
				.findViewById(R.id.btn_admindelete).performClick();
		assertTrue(runUntil(() -> !ids(wall(admin)).contains(other)));
	}

	/** The row the wall's list shows for position, as laid out. */
	private static View shownRow(PhotosActivity page, int position) {
		ListView list = page.list.getRefreshableView();
		// Child index = position + header rows − first visible position; for example, position 0
		// with one header and first visible 0 is child 1.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** A blank picture; its width tells it apart. */
	static Bitmap bitmap(int width) {
		// The height is fixed at 30, so only the width differs between bitmaps.
		return Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
	}

	private static int postPicture(MyUserEntity owner, String title) throws Exception {
		UserPictureEntity picture = new UserPictureEntity();
		picture.title = title;
		picture.description = title;
		picture.insertTime = Utils.getWSDateString();
		picture.base64Data = Base64.encodeToString(png(20, 30), 0);
		// The description repeats the title, the data is a 20 by 30 PNG, and the service's answer
		// is the new picture's id.
		return service().PostUserPicture(appCredentials(), credentials(owner), picture).data;
	}

	private static List<UserPictureEntity> wall(MyUserEntity user) throws Exception {
		// Only the first page of the wall, with the default filter.
		return service().GetPicturesWallWithFilter(appCredentials(), credentials(user), 0, WS_Enums.ResultFilter.Default).data.containerData;
	}

	private static PhotosActivity openWall(MainTabActivity main) throws Exception {
		openPage(main, R.id.item_menu_pictures);
		// The page is found by its tag, and the helper waits until its loading dialog field is
		// cleared.
		PhotosActivity page = (PhotosActivity) main.getSupportFragmentManager().findFragmentByTag("fragphoto");
		assertTrue(runUntil(() -> page.dialog == null));
		return page;
	}

	private static void chooseFilter(PhotosActivity page, int item) throws Exception {
		pick(page.v.findViewById(R.id.btn_search_options), item);
		assertTrue(runUntil(() -> page.dialog == null));
	}

	/** Taps the button, agrees to the pictures notice and gives the picker the app starts. */
	private static Intent choose(MainTabActivity main, View button) {
		button.performClick();
		// The notice's negative button is the one that goes on to the picker.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		ShadowActivity.IntentForResult started;
		// Entries with request code -1 were not started for a result and are skipped; the loop
		// expects one started for a result to follow.
		do
			started = shadowOf(main).getNextStartedActivityForResult();
		while (started.requestCode == -1);
		return started.intent;
	}

	/** Picks a picture of that width in the gallery the wall's button opens; the picker's intent. */
	private static Intent fromGallery(MainTabActivity main, PhotosActivity page, int width) {
		Intent picker = choose(main, page.v.findViewById(R.id.btnGallery));
		// A real media-store row holds the chosen bitmap, and its uri is returned as the picker's
		// data.
		Uri picked = Uri.parse(MediaStore.Images.Media.insertImage(main.getContentResolver(), bitmap(width), "sea", "sea"));
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		return picker;
	}

	private static void publish(PhotosActivity page, String title, String description) throws Exception {
		idle();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.txtUploadImageTitle)).setText(title);
		((EditText) form.findViewById(R.id.txtUploadImageDescription)).setText(description);
		form.findViewById(R.id.btnUploadPhoto).performClick();
		// Valid fields close the form at once; the upload then runs until the page clears its
		// loading dialog.
		assertFalse(form.isShowing());
		assertTrue(runUntil(() -> page.dialog == null));
	}

	private static List<String> titles(List<UserPictureEntity> pictures) {
		List<String> titles = new ArrayList<String>();
		for (UserPictureEntity picture : pictures)
			titles.add(picture.title);
		return titles;
	}

	/** Whether the wall shows picture first, and second after it. */
	private static boolean before(List<UserPictureEntity> pictures, int first, int second) {
		// The first picture must be present. If the second is missing, its index is -1 and the
		// result is false.
		return 0 <= ids(pictures).indexOf(first) && ids(pictures).indexOf(first) < ids(pictures).indexOf(second);
	}

	private static List<Integer> ids(List<UserPictureEntity> pictures) {
		List<Integer> ids = new ArrayList<Integer>();
		for (UserPictureEntity picture : pictures)
			ids.add(picture.id);
		return ids;
	}
}
