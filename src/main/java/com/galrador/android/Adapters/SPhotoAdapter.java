/*
 * Binds a list of user photos to list rows, filling each row with the uploader, upload time, like
 * count, title, description and two images loaded through the shared image loader. Each row also
 * shows up to four avatars of users who liked the photo, plus a count button that opens a fragment
 * listing every liker. Tapping the like button or long-pressing the photo adds the signed-in user
 * to the photo's local liker lists at once and sends the like on a background task. The task's
 * result then raises the count, shows an error or takes the local like back. Owners and admins
 * also get a delete button that calls the service on a separate thread.
 */
package com.galrador.android.Adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfBoolean;
import com.EvbeVex.ODatingServices.UserPictureEntity;
import com.EvbeVex.ODatingServices.VectorInt32;
import com.EvbeVex.ODatingServices.VectorString;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.Objects.MUser;
import com.galrador.android.OneDateApplication;
import com.galrador.android.R;
import com.galrador.android.UserSmallResultActivity;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.RoundedImageView;
import com.galrador.android.Utilities.Utils;

import java.util.Vector;

public class SPhotoAdapter extends BaseAdapter {

	/**
	 * Photo entities behind the rows; the adapter reads them and also changes their liker lists
	 * and like counts in place.
	 */
	private Vector<UserPictureEntity> data;
	/**
	 * Static, so all instances share it and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;
	private FragmentActivity activity;

	public SPhotoAdapter(FragmentActivity a, Vector<UserPictureEntity> photos) {
		activity = a;
		data = photos;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {

		return data.size();
	}

	/**
	 * Returns the position itself rather than the entity, so callers that want the photo must
	 * index into the vector.
	 */
	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row keeps its old views and listeners, so every field below is set again
		// rather than assumed empty.
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_row_photos, null);

		TextView userName = (TextView) vi.findViewById(R.id.photo_username);
		TextView Time = (TextView) vi.findViewById(R.id.photo_time);

		final TextView likeCount = (TextView) vi.findViewById(R.id.photo_likecount);
		TextView title = (TextView) vi.findViewById(R.id.photo_title);
		TextView desc = (TextView) vi.findViewById(R.id.photo_description);
		ImageView current_image = (ImageView) vi.findViewById(R.id.image_photo);
		ImageButton imgLike = (ImageButton) vi.findViewById(R.id.btnImgLike);

		RoundedImageView imguserPic = (RoundedImageView) vi.findViewById(R.id.imgUserPhoto);

		final UserPictureEntity sphoto = data.get(position);
		
		userName.setText(activity.getString(R.string.upload_by) + " " + sphoto.senderName);
		String postTime;
		// An insert time equal to the localized "now" text is shown as it is; any other value goes
		// through the date formatter.
		if (sphoto.insertTime.equalsIgnoreCase(activity.getString(R.string.now)))
			postTime = sphoto.insertTime;
		else
			postTime = Utils.getStrDate2(sphoto.insertTime);

		Time.setText(activity.getString(R.string.upload_date) + " " + postTime);
		likeCount.setText(String.valueOf(sphoto.likes));
		title.setText(sphoto.title);
		desc.setText(sphoto.description);

		// The avatar URL is built from the uploader's ID and the photo's GUID, and the main image
		// URL from the photo ID and the same GUID.
		ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(sphoto.userId, sphoto.photoGuid), imguserPic);
		ImageLoader.getInstance().displayImage(Utils.GetPictureUrl(sphoto.id, sphoto.photoGuid), current_image);

		// Signed-in data is read once per bind; me being null means no user is signed in, which
		// the like listeners below check.
		final OneDateApplication app = (OneDateApplication) activity.getApplication();
		final MUser currentUser = app.loggedUserData;
		final MyUserEntity me = app.CurrentUser;
		final LinearLayout viewsLayout = (LinearLayout) vi.findViewById(R.id.userViews);

		if (sphoto.usersLikes != null) {
			showAllUsers(viewsLayout, sphoto);
		} else {
			// create empty userlikes list to support the add calls below
			sphoto.usersLikes = new VectorInt32();
			sphoto.usersLikesGuids = new VectorString();
			// the slots of a recycled row are emptied for this photo, which has no likers yet
			showAllUsers(viewsLayout, sphoto);
		}

		imguserPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.openProfileActivityWithUserId(activity, sphoto.userId);
			}
		});

		current_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Utils.openImageActivity(activity, Utils.GetPictureUrl(sphoto.id, sphoto.photoGuid),
						String.format("%s - %s", sphoto.title, sphoto.description));

			}
		});

		current_image.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// The ID check stops the same user from being added to the local like lists twice.
				// With no user signed in, the like helper only says so.
				if (me == null)
					LikePhotoAsync(sphoto, likeCount, null);
				else if (!sphoto.usersLikes.contains(me.userId)) {

					LikePhotoAsync(sphoto, likeCount, currentUser);
					// The like is added at index 0 before the task finishes, which is what lets
					// onPostExecute take it back by removing index 0. That callback runs on the
					// main thread after this handler has returned.
					sphoto.usersLikes.add(0, me.userId);
					sphoto.usersLikesGuids.add(0, me.photoGuid);
					showAllUsers(viewsLayout, sphoto);

				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		imgLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same flow as the long press, with the same check keeping one local like per
				// user.
				if (me == null)
					LikePhotoAsync(sphoto, likeCount, null);
				else if (!sphoto.usersLikes.contains(me.userId)) {

					LikePhotoAsync(sphoto, likeCount, currentUser);
					sphoto.usersLikes.add(0, me.userId);
					sphoto.usersLikesGuids.add(0, me.photoGuid);
					showAllUsers(viewsLayout, sphoto);

				}

			}
		});

		Button btnDeleteAdmin = (Button) vi.findViewById(R.id.btn_admindelete);
		// Hidden first, so a recycled row that showed the button for another photo does not keep
		// it.
		btnDeleteAdmin.setVisibility(View.GONE);
		// Shown to admins for any photo and to the uploader for their own photo.
		if (app.CurrentUser != null && (app.CurrentUser.isAdmin || app.CurrentUser.userId == sphoto.userId)) {
			btnDeleteAdmin.setVisibility(View.VISIBLE);
			btnDeleteAdmin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The service call runs off the main thread, and nothing is sent while the
					// device is offline.
					Thread UpdateThread = new Thread() {

						public void run() {
							if (NetworkHandler.isOnline(app.getApplicationContext())) {
								// Admins use the admin delete call even on their own photos;
								// owners use the plain delete.
								if (app.CurrentUser.isAdmin)
									app.service.AdminDeletePhoto(app.appCredentials, app.userCredentials, sphoto.id);
								else
									app.service.DeletePicture(app.appCredentials, app.userCredentials, sphoto.id);
							}
						}
					};
					UpdateThread.start();
				}
			});
		}
		return vi;
	}

	/**
	 * Fills the four liker avatar slots in list order and shows the more button when the local
	 * list holds more than four. usersLikes and usersLikesGuids are read as parallel lists, so
	 * they must keep the same length and order.
	 */
	private void showAllUsers(LinearLayout views, final UserPictureEntity currentPhoto) {

		Button btnMoreViews = (Button) views.findViewById(R.id.btnMore);

		RoundedImageView img1 = (RoundedImageView) views.findViewById(R.id.img1);
		RoundedImageView img2 = (RoundedImageView) views.findViewById(R.id.img2);
		RoundedImageView img3 = (RoundedImageView) views.findViewById(R.id.img3);
		RoundedImageView img4 = (RoundedImageView) views.findViewById(R.id.img4);

		// Every slot starts hidden, so slots filled by an earlier bind or a longer list do not
		// stay visible.
		btnMoreViews.setVisibility(View.GONE);
		img1.setVisibility(View.GONE);
		img2.setVisibility(View.GONE);
		img3.setVisibility(View.GONE);
		img4.setVisibility(View.GONE);

		int current_index = 0;
		if (currentPhoto.usersLikes != null && currentPhoto.usersLikes.size() > 0) {
			final Number userId = currentPhoto.usersLikes.get(current_index);
			// The post-increment moves current_index to the next liker only after both lists have
			// been read at the same index.
			String userGuid = currentPhoto.usersLikesGuids.get(current_index++);
			img1.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), userGuid), img1);
			img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.openProfileActivityWithUserId(activity, userId.intValue());
				}
			});
		}

		// Each following block fills one slot only if the list still has an unread liker. With two
		// likers, img1 and img2 show while img3 and img4 stay hidden.
		if (currentPhoto.usersLikes.size() > current_index) {
			final Number userId = currentPhoto.usersLikes.get(current_index);
			String userGuid = currentPhoto.usersLikesGuids.get(current_index++);
			img2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), userGuid), img2);
			img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.openProfileActivityWithUserId(activity, userId.intValue());
				}
			});
		}

		if (currentPhoto.usersLikes.size() > current_index) {
			final Number userId = currentPhoto.usersLikes.get(current_index);
			String userGuid = currentPhoto.usersLikesGuids.get(current_index++);
			img3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), userGuid), img3);
			img3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.openProfileActivityWithUserId(activity, userId.intValue());
				}
			});
		}

		if (currentPhoto.usersLikes.size() > current_index) {
			final Number userId = currentPhoto.usersLikes.get(current_index);
			String userGuid = currentPhoto.usersLikesGuids.get(current_index++);
			img4.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), userGuid), img4);
			img4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.openProfileActivityWithUserId(activity, userId.intValue());
				}
			});
		}

		if (currentPhoto.usersLikes.size() > current_index) {
			// The count comes from the likes total, not the list size; with likes at 9 the button
			// reads +5.
			int remainingUsers = currentPhoto.likes - 4;
			btnMoreViews.setVisibility(View.VISIBLE);
			btnMoreViews.setText(String.format("+%d", remainingUsers));
			btnMoreViews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager fragmentManager = activity.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					OneDateApplication app = ((OneDateApplication) (activity.getApplication()));
					// The active fragment is hidden, not removed, so popping this back stack entry
					// shows it again.
					fragmentTransaction.hide(app.activeFragement);
					// The tag includes the photo ID, so a liker list already open for the same
					// photo is removed and replaced rather than added twice.
					final String fragId = String.format("UserSmallResultActivityPhoto_%d", currentPhoto.id);
					UserSmallResultActivity fragment = (UserSmallResultActivity) fragmentManager.findFragmentByTag(fragId);
					if (fragment != null) {
						/*
						 * same fragment is exist, lets remove it from stack
						 * first.
						 */
						fragmentTransaction.remove(fragment);
					}

					fragment = new UserSmallResultActivity();
					Bundle b = new Bundle();

					// The list type and the photo ID are passed to the fragment as its arguments.
					b.putString("user_small_result_type", "photo_like");
					b.putInt("small_user_asset", currentPhoto.id);

					fragment.setArguments(b);
					fragmentTransaction.add(R.id.fragment_container, fragment, fragId);
					fragmentTransaction.addToBackStack(fragId);
					fragmentTransaction.commit();
					// The application's active fragment is updated after the commit, so the next
					// switch of this kind hides this fragment in turn.
					app.activeFragement = fragment;
					app.CurrentPage = 0;
					Utils.addToNavigationStack(fragment, activity);

				}
			});
		}

	}

	/**
	 * Sends one like for the photo on an AsyncTask when a user is given; when user is null it only
	 * shows the not-signed-in message. The caller has already added the user to the liker lists,
	 * and this method raises the count only after the service confirms the like.
	 */
	private void LikePhotoAsync(final UserPictureEntity currentPhoto, final TextView txtLike, MUser user) {
		final OneDateApplication app = (OneDateApplication) activity.getApplication();

		if (user != null) {

			AsyncTask<String, Void, ODResponseOfBoolean> LikeTask = new AsyncTask<String, Void, ODResponseOfBoolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected ODResponseOfBoolean doInBackground(String... params) {

					// Runs on a background thread; the response, or null, is handed to
					// onPostExecute on the main thread.
					return app.service.AddPhotoLike(app.appCredentials, app.userCredentials, currentPhoto.id);
				}

				@Override
				protected void onPostExecute(ODResponseOfBoolean result) {
					super.onPostExecute(result);

					// A failed result shows the server's error text. A null result (no answer)
					// shows no message and takes the like shown at once (index 0) back, so it can
					// be tried again.
					if (result != null && result.isSuccess) {
						currentPhoto.likes = currentPhoto.likes + 1;
						txtLike.setText(String.valueOf(currentPhoto.likes));
						NotifyUserHandler.ShowToastMessage(activity.getString(R.string.likes_msg), activity);
					} else if (result != null) {
						NotifyUserHandler.ShowToastMessage(result.errorMessage, activity);
					} else {
						currentPhoto.usersLikes.remove(0);
						currentPhoto.usersLikesGuids.remove(0);
						// Rebinding every row redraws the avatars without the removed liker.
						notifyDataSetChanged();
					}

				}
			};
			// No parameters are passed; doInBackground uses the captured photo and application.
			LikeTask.execute();
		} else {
			NotifyUserHandler.ShowToastMessage(activity.getString(R.string.not_login_vote), activity);

		}
	}
}
