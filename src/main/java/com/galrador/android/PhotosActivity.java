package com.galrador.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvbeVex.ODatingServices.ODResponseOfInt32;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfUserPictureEntity;
import com.EvbeVex.ODatingServices.UserPictureEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.galrador.android.Adapters.SPhotoAdapter;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshListView;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.Utilities.XMLParser;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Picture wall screen: pages through pictures with pull-to-refresh and load-on-scroll, filters
 * them, and uploads camera or gallery photos.
 */
public class PhotosActivity extends BaseFragement {

	View v;

	ProgressDialog dialog;

	boolean isFirstTime;
	// check if we have all photos
	static boolean finishedLoad = false;

	Button btnCapture, btnGallery, btnSearchOptions;

	SPhotoAdapter adapter;

	Vector<UserPictureEntity> PhotosData;

	PullToRefreshListView list;

	boolean isLast;

	XMLParser parser;

	static boolean isloadingpictures = false;

	// Capture camera result
	final int CAMERA_CAPTURE = 1;
	// cropping image result
	final int PIC_CROP = 2;
	// Gallery result
	final int RESULT_LOAD_IMAGE = 3;

	// pager number
	int PageNumber = 0;
	// last captured pic
	static Uri imageUri;

	// filter data
	String[] filterData;
	// defaul value of filter
	int filter = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_photos, container, false);

		// Must run before loadPhotos, which reads filter and list, both set up in bindUI.
		bindUI();

		loadPhotos(true);

		return v;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Title = getString(R.string.menu_pictures);
		analyticName = "/Pictures";
	}

	/**
	 * load pictures by specific page number
	 * 
	 * @param isFirst
	 */
	private void loadPhotos(final boolean isFirst) {
		new AsyncTask<String, Void, ODResponseOfPagedDataResponseOfUserPictureEntity>() {

			protected void onPreExecute() {
				super.onPreExecute();

				isloadingpictures = true;

				if (isFirst) {
					dialog = ProgressDialog.show(getActivity(),
							getString(R.string.please_wait),
							getString(R.string.downloading_data), true);
				}
			};

			@Override
			protected ODResponseOfPagedDataResponseOfUserPictureEntity doInBackground(
					String... params) {

				if (NetworkHandler.isOnline(getActivity()))
					return app.service.GetPicturesWallWithFilter(
							app.appCredentials, app.userCredentials,
							PageNumber,WS_Enums.ResultFilter.values()[filter]);
				else
					return null;
			}

			protected void onPostExecute(
					ODResponseOfPagedDataResponseOfUserPictureEntity result) {
				super.onPostExecute(result);
				/*
				 * check the result we got back from webservice and display the
				 * data on ui; a first page replaces the list even when it is empty
				 */
				if (result != null && result.isSuccess
						&& result.data != null
						&& (isFirst || PageNumber == 0)) {

					PhotosData = result.data.containerData;

					BindPhotosData();

				} else if (result != null && result.isSuccess
						&& result.data != null
						&& !result.data.containerData.isEmpty()
						&& result.data.containerData.size() > 0) {
					// update our photos list
					PhotosData.addAll(result.data.containerData);
					// update our list adapter
					adapter.notifyDataSetChanged();
					// notify user for new data
					NotifyUserHandler.ShowToastMessage(
							getString(R.string.pics_loading_more),
							getActivity());

				} else {

					// last page loaded notification
					// notify user
					NotifyUserHandler.ShowToastMessage(getString(R.string.all_pics_loaded), getActivity());

					// A failed call, an offline device (null result) and an empty later page all
					// end up here and are reported as "all loaded".
					finishedLoad = true;

				}

				isloadingpictures = false;

				// Called in every outcome so the pull-to-refresh indicator always stops.
				list.onRefreshComplete();

				// dismiss dialog
				if (isFirst) {
					// The dialog field is shared with uploadPhoto. Dismiss errors, such as a null
					// field or a detached window, are swallowed.
					try {
						dialog.dismiss();
						dialog = null;
					} catch (Exception e) {
					}
				}

				// Page state changes only on success, so a failed request retries the same page.
				// The next request sends whatever page number the server reported back.
				if (result != null && result.isSuccess
						&& result.data != null) {
					// set current page number
					PageNumber = result.data.currentPage;
					// any more pages to load
					isLast = result.data.isLast;
				}

			};

		}.execute();
	}

	/**
	 * Posts one picture and, on success, inserts a locally built entry at the top without
	 * reloading the wall.
	 */
	private void uploadPhoto(final UserPictureEntity req) {
		new AsyncTask<String, Void, ODResponseOfInt32>() {

			protected void onPreExecute() {
				super.onPreExecute();

				dialog = ProgressDialog.show(getActivity(),
						getString(R.string.please_wait),
						getString(R.string.downloading_data), true);
			}

			@Override
			protected ODResponseOfInt32 doInBackground(String... params) {

				if (NetworkHandler.isOnline(getActivity()))
					return app.service.PostUserPicture(app.appCredentials,
							app.userCredentials, req);
				else

					return null;
			}

			protected void onPostExecute(ODResponseOfInt32 result) {
				super.onPostExecute(result);
				/*
				 * check the result we got back from webservice and display the
				 * data on ui
				 */
				if (result != null && result.isSuccess) {

					// create a new picture entry from the uploaded data
					UserPictureEntity curretPhoto = new UserPictureEntity();

					curretPhoto.description = req.description;
					curretPhoto.likes = 0;
					
					// The new entry is built from the request fields plus the id in result.data;
					// no picture list is fetched again.
					curretPhoto.id = result.data;
					curretPhoto.photoGuid = app.CurrentUser.photoGuid;
					curretPhoto.title = req.title;
					curretPhoto.insertTime = getString(R.string.now);
					curretPhoto.userId = app.userCredentials.userId;
					curretPhoto.senderName = app.CurrentUser.firstName;

					if (PhotosData == null) {

						PhotosData = new Vector<UserPictureEntity>();
						PhotosData.add(curretPhoto);

					} else {

						// Index 0 puts the newest upload at the top of the list.
						PhotosData.add(0, curretPhoto);

					}

					// update our list adapter, creating it if no photos were shown yet
					if (adapter == null)
						BindPhotosData();
					else
						adapter.notifyDataSetChanged();

				} else {

					// connection error notification
					// notify user
					NotifyUserHandler.ShowToastMessage(getString(R.string.connection_err), getActivity());

				}

				// dismiss dialog
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
				}
			};

		}.execute();
	}

	private void bindUI() {
		list = (PullToRefreshListView) v.findViewById(R.id.list_photos);
		// Clears the static flag, which may still be set from an earlier instance.
		finishedLoad = false;

		btnCapture = (Button) v.findViewById(R.id.btnCapture);
		btnGallery = (Button) v.findViewById(R.id.btnGallery);

		btnSearchOptions = (Button) v.findViewById(R.id.btn_search_options);

		btnCapture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(getString(R.string.attention))
						.setMessage(getString(R.string.pics_alert))
						.setCancelable(false)
						.setNegativeButton(getString(R.string.ok_str),
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
										CaptureClick();
									}
								});
				AlertDialog alert = builder.create();

				alert.show();

			}
		});
		btnGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(getString(R.string.attention))
						.setMessage(getString(R.string.pics_alert))
						.setCancelable(false)
						.setNegativeButton(getString(R.string.ok_str),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
										GalleryClick();
									}
								});
				AlertDialog alert = builder.create();

				alert.show();

			}
		});

		btnSearchOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFilterDialog(v);
			}
		});

		// filter data
		filterData = getResources().getStringArray(R.array.gallery_filter);
		// get filter value
		filter = getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE).getInt(
				"GALLERY_FILTER", 0);

		btnSearchOptions.setText(getString(R.string.speed_showing) + " "
				+ filterData[filter]);

	}

	/*
	 * Connect our adapter with our ui controller
	 */
	private void BindPhotosData() {
		// An empty list is bound too, so its empty message shows and it can be refreshed.
		if (PhotosData != null) {
			// our adapter
			adapter = new SPhotoAdapter(getActivity(), PhotosData);
			list.setAdapter(adapter);

			list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {

					// while a page is on its way this pull asks for nothing more; that page's
					// answer ends the refresh (onRefreshComplete)
					if (isloadingpictures)
						return;
					list.setLastUpdatedLabel(DateUtils.formatDateTime(
							getActivity().getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL));

					// Resetting to page 0 makes the next result replace the list rather than
					// append to it.
					PageNumber = 0;
					finishedLoad = false;
					loadPhotos(false);
				}
			});

			list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {

					// isLast comes from the last successful response. Until a response arrives it
					// is false, so reaching the end triggers a load, unless a page is on its way.
					if (!isLast && !isloadingpictures) {
						list.setLastUpdatedLabel(DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL));

						loadPhotos(false);
					}

				}
			});

			TextView tv = new TextView(getActivity());
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tv.setText(getString(R.string.pics_empty));
			list.setEmptyView(tv);
		}
	}

	// capture photo control
	public void CaptureClick() {
		try {
			// define the file-name to save photo taken by Camera activity
			String fileName = "new-photo-name.jpg";
			// create parameters for Intent with filename
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.DESCRIPTION,
					"Image capture by camera");
			// imageUri is the current activity attribute, define and save it
			// for later usage
			imageUri = getActivity().getContentResolver().insert(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			// quality extra
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// size limit extra
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1000);

			startActivityForResult(intent, CAMERA_CAPTURE);

		} catch (ActivityNotFoundException anfe) {
			// display an error message

			String errorMessage = getString(R.string.no_capture);
			Toast.makeText(getActivity(), errorMessage,
					Toast.LENGTH_SHORT).show();

		}
	}

	// from gallery click
	public void GalleryClick() {
		try {
			// define the file-name to save photo taken by Camera activity
			String fileName = "new-photo-name.jpg";
			// create parameters for Intent with filename
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.DESCRIPTION,
					"Image capture by camera");
			// imageUri is the current activity attribute, define and save it
			// for later usage
			imageUri = getActivity().getContentResolver().insert(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);

			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			// quality extra
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// size limit extra
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1000);

			startActivityForResult(intent, RESULT_LOAD_IMAGE);

		} catch (ActivityNotFoundException anfe) {
			// display an error message

			String errorMessage = getString(R.string.no_gallery);
			Toast.makeText(getActivity(), errorMessage,
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Call back method for specific user selection status
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Bitmap bitmap = null;

		UserPictureEntity request = new UserPictureEntity();

		Uri capturedImageUri = null;

		// the media store row made at the click goes where nothing was stored in it: after a
		// gallery pick (the picker fills no row) or a cancelled capture
		if (imageUri != null && (requestCode == RESULT_LOAD_IMAGE
				|| (requestCode == CAMERA_CAPTURE && resultCode != Activity.RESULT_OK)))
			getActivity().getContentResolver().delete(imageUri, null, null);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAMERA_CAPTURE) {

				try { // get pic from camera

					// The camera result is read from the uri saved at launch, not from the
					// returned intent.
					capturedImageUri = imageUri;

					bitmap = Utils.getBitmap(capturedImageUri, getActivity());

					// convert bitmap to byte array output stream
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					request.base64Data = Base64.encodeToString(
							baos.toByteArray(), Base64.DEFAULT);

				} catch (Exception e) {

					NotifyUserHandler.ShowToastMessage(
							getString(R.string.global_err), getActivity());

					// On a decode or encode failure the preview dialog is not shown.
					return;

				}
			} else if (requestCode == RESULT_LOAD_IMAGE && data != null) {

				try {

					Uri selectedImage = data.getData();

					bitmap = Utils.getBitmap(selectedImage, getActivity());

					// convert bitmap to byte array output stream
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					request.base64Data = Base64.encodeToString(
							baos.toByteArray(), Base64.DEFAULT);

				} catch (Exception e) {

					NotifyUserHandler.ShowToastMessage(
							getString(R.string.global_err), getActivity());

					return;
				}

			}

			// inflate custom dialog view
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater.inflate(R.layout.upload_image_result_activity, null);

			// get our image holder
			ImageView image = (ImageView) mView
					.findViewById(R.id.image_upload_photo);
			image.setImageBitmap(bitmap);

			// image title and description
			final EditText txtTitle = (EditText) mView
					.findViewById(R.id.txtUploadImageTitle);

			final EditText txtDesc = (EditText) mView
					.findViewById(R.id.txtUploadImageDescription);

			// user name
			TextView UserName = (TextView) mView.findViewById(R.id.lblUserName);
			UserName.setText(app.loggedUserData.mFullName);

			Button btnPublish = (Button) mView.findViewById(R.id.btnUploadPhoto);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(mView);

			final AlertDialog alertDialog = builder.create();

			btnPublish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both fields must contain more than whitespace, but the untrimmed text is
					// what gets sent.
					boolean isFilled = (txtDesc.getText().toString().trim()
							.length() > 0)
							&& (txtTitle.getText().toString().trim().length() > 0);

					if (isFilled) {

						request.description = txtDesc.getText().toString();

						request.title = txtTitle.getText().toString();

						request.userId = app.CurrentUser.userId;

						request.insertTime = Utils.getWSDateString();
						
						try {
							// Closed before the upload starts, because uploadPhoto shows its own
							// progress dialog.
							alertDialog.dismiss();
						} catch (Exception e) {
						}
						
						uploadPhoto(request);
					} else {
						NotifyUserHandler.ShowToastMessage(
								getString(R.string.fill_all_error),
								getActivity());
					}
				}
			});

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					alertDialog.show();
				}
			});

		}
	}

	/**
	 * Wheel dialog for choosing the picture filter. The choice is saved under the same preference
	 * key that bindUI reads, and the wall then reloads from page 0.
	 */
	private void showFilterDialog(final View sender) {

		// custom dialog
		final Dialog pmDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);

		pmDialog.setContentView(R.layout.custom_wheel);

		// title
		TextView txtTitle = (TextView) pmDialog
				.findViewById(R.id.txtWheelTitle);
		txtTitle.setText(getString(R.string.speed_filter_options));

		// dialog buttons
		Button btnDialogSetWheel = (Button) pmDialog
				.findViewById(R.id.btnDialogSetWheel);
		ImageView btnDialogCloseDialog = (ImageView) pmDialog
				.findViewById(R.id.btnDialogWallPostClose);

		final WheelView wheel = (WheelView) pmDialog.findViewById(R.id.wheel);

		wheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				filterData));
		wheel.setCyclic(false);
		wheel.setCurrentItem(filter);

		// close dialog
		btnDialogCloseDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pmDialog.dismiss();
			}
		});

		// go dialog
		btnDialogSetWheel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Utils.AnalyticEvent("Picture filter");

				String lblFilter = filterData[wheel.getCurrentItem()];
				// set the current filter
				filter = wheel.getCurrentItem();
				// set button text
				((Button) sender).setText(getString(R.string.speed_showing)
						+ lblFilter);
				// dismiss dialog
				pmDialog.dismiss();

				// save to shared preferences
				SharedPreferences settings = getActivity()
						.getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = settings.edit();

				editor.putInt("GALLERY_FILTER", filter);
				// commit writes synchronously, so the value is stored before the reload starts.
				editor.commit();

				// load new data
				PageNumber = 0;
				// isFirst is true so a progress dialog shows and the result (even empty) replaces the
				// current list.
				loadPhotos(true);

			}
		});

		pmDialog.show();
	}
};
