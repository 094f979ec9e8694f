/*
 * Lets the signed-in user edit their profile, change their photo and password, open picture
 * management or delete the profile, with edits saved to the dating service. bindUI copies the
 * shared current-user object into text fields and choice buttons, and the choice buttons open a
 * wheel dialog that writes the chosen label back onto the button. doEdit reads the fields back
 * into that same object, turning each label into an enum by its position in the matching string
 * array, and SaveUser sends it on a background task. A gallery result is stored as base64 JPEG on
 * the profile and goes out with the next save.
 */
package com.galrador.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfBoolean;
import com.EvbeVex.ODatingServices.WS_Enums.EmumFoodHabbit;
import com.EvbeVex.ODatingServices.WS_Enums.EnumProfileEducation;
import com.EvbeVex.ODatingServices.WS_Enums.EnumProfileGender;
import com.EvbeVex.ODatingServices.WS_Enums.EnumProfileRegion;
import com.EvbeVex.ODatingServices.WS_Enums.EnumProfileRelation;
import com.EvbeVex.ODatingServices.WS_Enums.EnumProfileSmoking;
import com.EvbeVex.ODatingServices.WS_Enums.EnumProfileStatus;
import com.EvbeVex.ODatingServices.WS_Enums.EnumRegistrationType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.ProfileHelper;
import com.galrador.android.Utilities.RightJustifyAlertDialog;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.interfaces.IFrgamentNavBarEvents;

import java.io.ByteArrayOutputStream;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Fragment shown inside the host activity's fragment_container; it switches to other screens by
 * hiding app.activeFragement and recording the new one there.
 */
public class EditMyProfileActivity extends BaseFragement implements IFrgamentNavBarEvents {

	Button btnEditProfile;
	/**
	 * Set in bindUI to the very object held in app.CurrentUser, so doEdit's assignments change the
	 * shared user directly, before and whether or not the save succeeds.
	 */
	MyUserEntity UserProfile;
	ImageView profileImage;
	TextView tvName;
	TextView txtDeleteProfile;
	EditText tvSlogen, tvAboutMe, tvAge, tvCity, tvWeight, tvHeight,
			tvOccupation, tvLookingForText;
	Button tvStatus, tvGender, tvRegion, tvSmoking, tvEducation,
			tvFoodHbbit,  tvWantGender, tvAgeRangeFrom,
			tvAgeRangeTo, tvRelationTypeRange;
	Button btnChoosePictures,btnChooseProfilePic;
	/**
	 * Request code that onActivityResult checks to know the result came from openGallery.
	 */
	final int RESULT_LOAD_IMAGE = 3;
	/**
	 * Row created in MediaStore by openGallery and handed to the picker as EXTRA_OUTPUT.
	 */
	static Uri imageUri;
	/**
	 * Base64 JPEG of the last picked photo; reset to empty on every bindUI.
	 */
	String profilePicBase64;
	/**
	 * Root of the inflated layout; bindUI finds every view through it, so it must be set before
	 * bindUI runs.
	 */
	View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate first, then bind, because bindUI dereferences v.
		v = inflater.inflate(R.layout.activity_profile_edit, container, false);
		bindUI();
		return v;

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the values the base fragment uses for analytics and the toolbar: the save icon goes
		// in the first right-hand slot, and this fragment is its event handler.
		super.onCreate(savedInstanceState);
		analyticName = "/EditProfile";
		ToolBarEvents = this;
		TopImg1Drawable = getResources().getDrawable(R.drawable.save_icon);
		Title = getString(R.string.menu_edit_profile);
	}

	/**
	 * Fills every view from the current user; called on each onCreateView, so returning to the
	 * screen shows the current values again.
	 */
	private void bindUI() {
		profilePicBase64 = "";
		Resources res = getResources();
		UserProfile = this.app.CurrentUser;
		profileImage = (ImageView) v.findViewById(R.id.profileImage);
		ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(UserProfile.userId, UserProfile.photoGuid), profileImage);

		tvName = (TextView) v.findViewById(R.id.tv_user_name);
		txtDeleteProfile = (TextView) v.findViewById(R.id.txtDeleteProfile);

		tvSlogen = (EditText) v.findViewById(R.id.profile_tv_slogen);
		tvAboutMe = (EditText) v.findViewById(R.id.profile_tv_who_am_i);
		tvLookingForText = (EditText) v
				.findViewById(R.id.profile_tv_lookingfor);
		tvAge = (EditText) v.findViewById(R.id.profile_tv_age);
		tvCity = (EditText) v.findViewById(R.id.profile_tv_city);
		tvWeight = (EditText) v.findViewById(R.id.profile_tv_weight);
		tvHeight = (EditText) v.findViewById(R.id.profile_tv_height);
		tvOccupation = (EditText) v.findViewById(R.id.profile_tv_occupation);

		btnEditProfile = (Button) v.findViewById(R.id.profileBtnEditProfile);
		tvStatus = (Button) v.findViewById(R.id.profile_tv_status);
		tvGender = (Button) v.findViewById(R.id.profile_tv_gender);
		tvRegion = (Button) v.findViewById(R.id.profile_tv_region);
		tvSmoking = (Button) v.findViewById(R.id.profile_tv_smoking);
		tvEducation = (Button) v.findViewById(R.id.profile_tv_education);
		tvFoodHbbit = (Button) v.findViewById(R.id.profile_tv_foodhabbit);

		tvWantGender = (Button) v.findViewById(R.id.profile_tv_lookingfor_gender);
		tvAgeRangeFrom = (Button) v.findViewById(R.id.profile_tv_lookingfor_age_from);
		tvAgeRangeTo = (Button) v.findViewById(R.id.profile_tv_lookingfor_age_to);
		tvRelationTypeRange = (Button) v.findViewById(R.id.profile_tv_lookingfor_relationship);
		btnChoosePictures = (Button) v.findViewById(R.id.profile_btn_edit_pictures);
		btnChooseProfilePic = (Button) v.findViewById(R.id.profileBtnChooseProfilePic);
		setClickListeners();

		Button btnChangePwd = (Button) v.findViewById(R.id.btnChangePwd);
		TextView txtNoMorePics = (TextView) v.findViewById(R.id.txtNoMorePics);
		// Regular registrations get the change-password button and the no-more-pictures note
		// instead of the pictures button; every other registration type gets the reverse.
		if (app.CurrentUser.registrationType == EnumRegistrationType.Regular){
			btnChangePwd.setVisibility(View.VISIBLE);
			txtNoMorePics.setVisibility(View.VISIBLE);
			btnChoosePictures.setVisibility(View.GONE);
			btnChangePwd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					actionChangePassword();
				}
			});
		}else {
			btnChangePwd.setVisibility(View.GONE);
			txtNoMorePics.setVisibility(View.GONE);
			btnChoosePictures.setVisibility(View.VISIBLE);
		}

		tvName.setText(UserProfile.firstName);
		tvAboutMe.setText(UserProfile.about);
		tvLookingForText.setText(UserProfile.lookingFor);
		tvAge.setText(String.valueOf(UserProfile.age));
		tvCity.setText(UserProfile.town);
		// A weight or height of 0 or less counts as unset and leaves the field empty; the age
		// limits below follow the same rule.
		if (UserProfile.weight>0)
			tvWeight.setText(String.valueOf(UserProfile.weight));
		if (UserProfile.height>0)
			tvHeight.setText(String.valueOf(UserProfile.height));
		tvOccupation.setText(UserProfile.occupation);

		if (UserProfile.ageLimitMinAge > 0)
			tvAgeRangeFrom.setText(String.format("%d", UserProfile.ageLimitMinAge));
		if (UserProfile.ageLimitMaxAge > 0)
			tvAgeRangeTo.setText(String.format("%d", UserProfile.ageLimitMaxAge));

		tvSlogen.setText(UserProfile.slogen);

		// Each enum's getCode() is used as an index into its string array, so the arrays must list
		// labels in code order; doEdit relies on the same order when it maps labels back through
		// values().
		tvStatus.setText(res.getStringArray(R.array.profile_status)[UserProfile.relationStatus.getCode()]);
		tvRegion.setText(res.getStringArray(R.array.profile_region)[UserProfile.region.getCode()]);
		tvSmoking.setText(res.getStringArray(R.array.profile_smoking)[UserProfile.smoking.getCode()]);
		tvEducation.setText(res.getStringArray(R.array.profile_education)[UserProfile.education.getCode()]);
		tvFoodHbbit.setText(res.getStringArray(R.array.profile_food_habbit)[UserProfile.foodHabbit.getCode()]);

		tvWantGender.setText(res.getStringArray(R.array.profile_gender)[UserProfile.wantGender.getCode()]);
		tvRelationTypeRange.setText(res.getStringArray(R.array.profile_relation)[UserProfile.relationWanted.getCode()]);

		// With the Default gender the button keeps its layout text, which matches no array entry;
		// doEdit then resolves it to index 0.
		if (UserProfile.myGender != EnumProfileGender.Default)
			tvGender.setText(res.getStringArray(R.array.profile_gender)[UserProfile.myGender.getCode()]);	
	}

	private void setClickListeners() {
		// Buttons that pick their value from a wheel dialog
		OnClickListener openWheelListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOpenWheel(v);
			}
		};
		// All of these buttons share one listener; clickOpenWheel tells them apart by the view id
		// it receives.
		tvAgeRangeTo.setOnClickListener(openWheelListener);
		tvAgeRangeFrom.setOnClickListener(openWheelListener);
		tvStatus.setOnClickListener(openWheelListener);
		tvGender.setOnClickListener(openWheelListener);
		tvRegion.setOnClickListener(openWheelListener);
		tvRegion.setOnClickListener(openWheelListener);
		tvSmoking.setOnClickListener(openWheelListener);
		tvEducation.setOnClickListener(openWheelListener);
		tvFoodHbbit.setOnClickListener(openWheelListener);
		tvWantGender.setOnClickListener(openWheelListener);
		tvRelationTypeRange.setOnClickListener(openWheelListener);
		profileImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the photo opens the full-size server image, not a newly picked photo.
				Utils.openImageActivity(getActivity(),Utils.getProfilePicFromUserId(UserProfile.userId, UserProfile.photoGuid),UserProfile.firstName);
			}
		});

		btnChoosePictures.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the pictures fragment if one already exists under its tag; only a newly
				// created one is added to the back stack, so repeated taps do not stack copies.
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		    	fragmentTransaction.hide(app.activeFragement);
		    	SelectPicturesActivity fragmentchoose = (SelectPicturesActivity) fragmentManager.findFragmentByTag("fragechoosepictures");
		    	if (fragmentchoose!=null)
		    		fragmentTransaction.show(fragmentchoose);
		    	else{
			    	fragmentchoose = new SelectPicturesActivity() ;    	
			    	fragmentTransaction.add(R.id.fragment_container,fragmentchoose , "fragechoosepictures");
			    	fragmentTransaction.addToBackStack("fragechoosepictures");
		    	}
		    	app.activeFragement = fragmentchoose;
		    	// CurrentPage 0 means no menu item is marked as current while the pictures screen
		    	// is shown.
		    	app.CurrentPage = 0;
				Utils.addToNavigationStack(fragmentchoose, getActivity());	
		    	fragmentTransaction.commit();
			}
		});
		
		btnEditProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doEdit();
			}
		});

		btnChooseProfilePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openGallery();
			}
		});
		txtDeleteProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Not cancelable, so the dialog closes only through Delete or Cancel; Delete hands
				// removal to ProfileHelper.RemoveProfile.
				AlertDialog alertDialog = new RightJustifyAlertDialog(getActivity());
				alertDialog.setTitle(getString(R.string.delete_profile));
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getString(R.string.delete_profile_alert));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ProfileHelper.RemoveProfile(getActivity(), app);
							}
						});

				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.cancel), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				alertDialog.show();

			}
		}); 		
	}

	/**
	 * Shows a full-screen translucent wheel dialog filled from the array for the tapped button;
	 * Set writes the chosen label onto that button and closes, while Close drops the choice. The
	 * label is only copied back into the profile when doEdit runs.
	 */
	public void clickOpenWheel(View sender) {

		final Dialog pmDialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
		pmDialog.setContentView(R.layout.custom_wheel);
		Button btnDialogSetWheel = (Button) pmDialog.findViewById(R.id.btnDialogSetWheel);
		ImageView btnDialogCloseDialog = (ImageView) pmDialog.findViewById(R.id.btnDialogWallPostClose);

		final WheelView wheel = (WheelView) pmDialog.findViewById(R.id.wheel);
		final String[] data = getDataArrayById(sender);

		wheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), data));
		// Non-cyclic, so the wheel stops at its first and last entries instead of wrapping around.
		wheel.setCyclic(false);
		btnDialogCloseDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pmDialog.dismiss();
			}
		});

		btnDialogSetWheel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCurrentItem indexes the same array that fed the adapter, so the text always
				// matches one of the labels doEdit looks up.
				String selectedValue =  data[wheel.getCurrentItem()];
				((Button) sender).setText(selectedValue);
				pmDialog.dismiss();
			}
		});
		pmDialog.show();
	}

	/**
	 * Returns the labels for the tapped button: resource arrays for the enum fields, and a built
	 * list for both age-range buttons. Every button wired to the wheel in setClickListeners has a
	 * case here.
	 */
	private String[] getDataArrayById(View sender) {
		String[] data = null;
		Resources res = getResources();
		int i = 0;
		int viewId = sender.getId();
		switch (viewId) {
		case R.id.profile_tv_gender:
		case R.id.profile_tv_lookingfor_gender:
			data = res.getStringArray(R.array.profile_gender);break;
		case R.id.profile_tv_status:
			data = res.getStringArray(R.array.profile_status);break;
		case R.id.profile_tv_region:
			data = res.getStringArray(R.array.profile_region);break;
		case R.id.profile_tv_smoking:
			data = res.getStringArray(R.array.profile_smoking);break;
		case R.id.profile_tv_education:
			data = res.getStringArray(R.array.profile_education);break;
		case R.id.profile_tv_foodhabbit:
			data = res.getStringArray(R.array.profile_food_habbit);break;
		case R.id.profile_tv_lookingfor_relationship:
			data = res.getStringArray(R.array.profile_relation);break;
		case R.id.profile_tv_lookingfor_age_from:
		case R.id.profile_tv_lookingfor_age_to:
			// Ages 18..69 followed by "70+"
			data = new String[53];
			for (int age = 18; age < 70; age++) {
				data[i] = String.valueOf(age);
				i++;
			}
			data[i] = "70+";
			
			break;

		}
		return data;
	}

	/**
	 * Copies every field back into UserProfile, then saves only if a gender is chosen; otherwise a
	 * tip dialog appears and nothing is sent.
	 */
	public void doEdit(){
		Resources res =getResources();
		UserProfile.about = tvAboutMe.getText().toString();
		// Empty age, weight and height fields are skipped, so the earlier values stay on the
		// profile.
		if (!Utils.IsNullOrEmptyString(tvAge.getText().toString()))
			UserProfile.age = Integer.parseInt(tvAge.getText().toString());
		// getIdFromArray finds the button's label in the array, and that index is used as the enum
		// ordinal; e.g. the third label in profile_education gives values()[2].
		UserProfile.education =EnumProfileEducation.values()[getIdFromArray(res.getStringArray(R.array.profile_education),tvEducation.getText().toString())];
		UserProfile.foodHabbit = EmumFoodHabbit.values()[getIdFromArray(res.getStringArray(R.array.profile_food_habbit),tvFoodHbbit.getText().toString())];
		UserProfile.myGender = EnumProfileGender.values()[getIdFromArray(res.getStringArray(R.array.profile_gender),tvGender.getText().toString())];
		if (!Utils.IsNullOrEmptyString(tvWeight.getText().toString()))
			UserProfile.weight = Integer.parseInt(tvWeight.getText().toString());
		if (!Utils.IsNullOrEmptyString(tvHeight.getText().toString()))
			UserProfile.height = Integer.parseInt(tvHeight.getText().toString());
		UserProfile.wantGender = EnumProfileGender.values()[getIdFromArray(res.getStringArray(R.array.profile_gender),tvWantGender.getText().toString())];
		UserProfile.town = tvCity.getText().toString();
		UserProfile.relationStatus = EnumProfileStatus.values()[getIdFromArray(res.getStringArray(R.array.profile_status),tvStatus.getText().toString())];
		UserProfile.smoking = EnumProfileSmoking.values()[getIdFromArray(res.getStringArray(R.array.profile_smoking),tvSmoking.getText().toString())];
		UserProfile.slogen = tvSlogen.getText().toString();
		UserProfile.occupation = tvOccupation.getText().toString();
		UserProfile.region  =EnumProfileRegion.values()[getIdFromArray(res.getStringArray(R.array.profile_region),tvRegion.getText().toString())];
		UserProfile.relationWanted  = EnumProfileRelation.values()[getIdFromArray(res.getStringArray(R.array.profile_relation),tvRelationTypeRange.getText().toString())];
		UserProfile.lookingFor = tvLookingForText.getText().toString();
		
		// the wheels' last entry, "70+", is kept as 70
		if (Utils.isNumeric(tvAgeRangeFrom.getText().toString().replace("+", "")) && Utils.isNumeric(tvAgeRangeTo.getText().toString().replace("+", ""))) {
			// Both limits are updated together or not at all; if either button still shows
			// non-numeric layout text, the stored range stays unchanged. With "25" and "70+", min
			// becomes 25 and max 70.
			UserProfile.ageLimitMinAge = Integer.parseInt(tvAgeRangeFrom.getText().toString().replace("+", ""));
			UserProfile.ageLimitMaxAge = Integer.parseInt(tvAgeRangeTo.getText().toString().replace("+", ""));
		}
		if (UserProfile.myGender== EnumProfileGender.Default)
			NotifyUserHandler.ShowDialogMessage(getString(R.string.tip),getString(R.string.update_profile_gender_attention), getActivity());
		else{
			// The button stays disabled until onPostExecute runs, which blocks a second submit
			// while the request is in flight.
			btnEditProfile.setEnabled(false);
			SaveUser();
		}
			
	}
	
	
	/**
	 * Sends UserProfile to UpdateMyProfile off the UI thread. On success it opens a new profile
	 * fragment; on failure, including no network, it shows an error toast.
	 */
	private void SaveUser() {
		AsyncTask<String, Void, ODResponseOfBoolean> task = new AsyncTask<String, Void, ODResponseOfBoolean>() {

			@Override
			protected void onPreExecute() {
			};

			@Override
			protected ODResponseOfBoolean doInBackground(String... params) {
				ODResponseOfBoolean response = null;
				// When offline the service is not called and null is returned; onPostExecute
				// treats that the same as a failed response.
				if (NetworkHandler.isOnline(getActivity())) {
					response = app.service.UpdateMyProfile(
							app.appCredentials, app.userCredentials,
							UserProfile);
				}
				return response;
			}

			@Override
			protected void onPostExecute(ODResponseOfBoolean result) {
				super.onPostExecute(result);
				app.CurrentUser  =UserProfile;
				if (result != null && result.isSuccess) {
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			    	fragmentTransaction.hide(app.activeFragement);
			    	// Any existing profile fragment is removed and a new one added, so the profile
			    	// screen is rebuilt and shows the saved values.
			    	ProfileActivity fragment = (ProfileActivity) fragmentManager.findFragmentByTag("fragprofile");
			    	if (fragment!=null)
			    		fragmentTransaction.remove(fragment);
			    	fragment = new ProfileActivity() ;    	
			    	fragmentTransaction.add(R.id.fragment_container,fragment , "fragprofile");
			    	fragmentTransaction.addToBackStack("fragprofile");
					Utils.addToNavigationStack(fragment, getActivity());	
			    	fragmentTransaction.commit();	
					app.CurrentPage = R.id.item_menu_my_profile;
					app.activeFragement = fragment;
				} else {
					NotifyUserHandler.ShowToastMessage(getString(R.string.update_profile_err), getActivity());
				}
				// Runs on both success and failure, so the edit button is always enabled again
				// after a save attempt.
				btnEditProfile.setEnabled(true);
				Utils.AnalyticEvent("Edit Profile Click");
				
			}

		};
		task.execute();

	}
	
	/**
	 * Linear search for the label's index; returns 0 if nothing matches, so unknown text maps to
	 * the first enum constant.
	 */
	private int getIdFromArray(String[] dataArray, String valueText) {
		int result = 0;
		for (int i = 0; i < dataArray.length; i++) {
			if (dataArray[i].equals(valueText)) {
				result = i;
				break;
			}
		}
		return result;
	}

	
	/**
	 * Opens an image picker that returns its result under RESULT_LOAD_IMAGE; if no app can handle
	 * ACTION_PICK, it shows a short no-gallery toast instead.
	 */
	private void openGallery() {
		try {
			String photoName = "new-photo-name.jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, photoName);
			values.put(MediaStore.Images.Media.DESCRIPTION,
					"Image capture by camera");
			// Inserting into MediaStore creates a new, empty image entry and returns its uri,
			// which is then passed as EXTRA_OUTPUT.
			imageUri = getActivity().getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			photoPickerIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
					1);

			photoPickerIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1000);
			startActivityForResult(photoPickerIntent, RESULT_LOAD_IMAGE);
		} catch (ActivityNotFoundException anfe) {
			String errorMessage = getString(R.string.no_gallery);
			Toast.makeText(getActivity(), errorMessage,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick does nothing; an OK result with a different request code or
		// no data shows the generic error.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RESULT_LOAD_IMAGE && data != null) {
				try {

					Uri takenphotoUri = data.getData();

					// Tries the app's own decoder first and falls back to MediaStore when it
					// returns null.
					Bitmap photo = Utils.getBitmap(takenphotoUri, getActivity());
					if (photo == null)
						photo = MediaStore.Images.Media.getBitmap(getActivity()
								.getContentResolver(), takenphotoUri);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Re-encodes at JPEG quality 50 to keep the upload small; Base64.DEFAULT adds
					// line breaks to the encoded text.
					photo.compress(Bitmap.CompressFormat.JPEG, 50, baos);
					byte[] byteArray = baos.toByteArray();
					profilePicBase64 = Base64.encodeToString(byteArray,
							Base64.DEFAULT);
					profileImage.setImageBitmap(photo);
					// The photo is only attached to the profile here; it is uploaded when the user
					// next saves.
					UserProfile.profilePicDataBase64 = profilePicBase64;
				} catch (Exception e1) {
					NotifyUserHandler.ShowToastMessage(getString(R.string.global_err), getActivity());
				}
			} else {
				NotifyUserHandler.ShowToastMessage(getString(R.string.global_err), getActivity());
			}
		}
	}

	/**
	 * Shows a dialog with current, new and retyped password fields; valid input sends the SHA-1
	 * hash of the new password to the service.
	 */
	public void actionChangePassword(){
		final Dialog commentDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		commentDialog.setContentView(R.layout.custom_dialog_change_pwd);
		final ProgressBar progressPostMsg = (ProgressBar) commentDialog
				.findViewById(R.id.progressBtn);

		final Button btnChangePwd = (Button) commentDialog
				.findViewById(R.id.btnChangePwd);
		ImageView btnDialogCloseDialog = (ImageView) commentDialog
				.findViewById(R.id.btnCloseDialog);
		final EditText txtCurrentPass = (EditText) commentDialog.findViewById(R.id.changePwdtxtCurrent);
		final EditText txtNewPass = (EditText) commentDialog.findViewById(R.id.changePwdtxtNew);
		final EditText txtNewPassRetype = (EditText) commentDialog.findViewById(R.id.changePwdtxtRetype);
		
		btnDialogCloseDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentDialog.dismiss();
			}
		});

		btnChangePwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final String current =txtCurrentPass.getText().toString();
				final String newpass = txtNewPass.getText().toString();
				final String retype = txtNewPassRetype.getText().toString();

				// If validation fails, checkValidation has already shown a dialog for the first
				// failed check, and this branch adds a toast on top of it.
				final Boolean isValid = checkValidation(current,newpass,retype);
				if (isValid) {
					AsyncTask<Void, Void, ODResponseOfBoolean> task = new AsyncTask<Void, Void, ODResponseOfBoolean>() {

						@Override
						protected void onPreExecute() {
					
						};

						@Override
						protected ODResponseOfBoolean doInBackground(Void... params) {
							ODResponseOfBoolean response = null;
							if (NetworkHandler.isOnline(getActivity())) {
								// Only the hash is sent; the plain new password never leaves this
								// listener.
								response = app.service.UpdateUserPassword((app.appCredentials), app.userCredentials,Utils.sha1Hash(newpass));
							}
							return response;

						}

						@Override
						protected void onPostExecute(ODResponseOfBoolean result) {
							super.onPostExecute(result);
							if (result != null && result.isSuccess) {
								// The new hash replaces the credential in every place that holds
								// it: the request credentials, the app token, the user object and
								// the IS_MAIN preferences. It must reach
								// userCredentials.userAccess because the next checkValidation
								// compares the current password against it.
								String newpasssha = Utils.sha1Hash(newpass);
								app.userCredentials.userAccess = newpasssha;
								app.access_token = newpasssha ;
								app.CurrentUser.accessToken = newpasssha ;
								SharedPreferences mPrefs = getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = mPrefs.edit();
								editor.putString("access_token", newpasssha);
								editor.commit();
								commentDialog.dismiss();
								NotifyUserHandler.ShowDialogMessage(getString(R.string.app_title), getString(R.string.change_pwd_ok),getActivity());
								
							} else {
								Toast.makeText(getActivity(),getString(R.string.reg_error_general), Toast.LENGTH_LONG).show();
							}
							// Reset on both outcomes; nothing shown here hides these, so the calls
							// only make sure the button is visible and the spinner hidden.
							btnChangePwd.setVisibility(View.VISIBLE);
							progressPostMsg.setVisibility(View.GONE);	
							Utils.AnalyticEvent("Change Password");
						}

					};		
					task.execute();

				
				} else {
					Toast.makeText(getActivity(),getString(R.string.speed_post_validation_error), Toast.LENGTH_LONG).show();
				}
				
			}
		});

		commentDialog.show();// Showing the dialog  
		// Keeps the keyboard open while the dialog is up, so the password fields can be typed into
		// at once.
		commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}
	
	/**
	 * Checks in order and reports only the first failure: new password shorter than 3 characters,
	 * retype mismatch, then the hash of the current password against the stored access value. For
	 * example, "ab" fails the length check before the other two are tested.
	 */
	private Boolean checkValidation(String current,String newpass,String retype){
		Boolean result = true;
		if (newpass.length()<3){
			NotifyUserHandler.ShowDialogMessage(getString(R.string.app_name), getString(R.string.reg_vld_pass_err),getActivity());
			result = false;
		}
		else if (!newpass.equalsIgnoreCase(retype)){
			NotifyUserHandler.ShowDialogMessage(getString(R.string.app_name), getString(R.string.reg_vld_passre_err),getActivity());
			result = false;
		}
		else if (!Utils.sha1Hash(current).equalsIgnoreCase(app.userCredentials.userAccess)){
			NotifyUserHandler.ShowDialogMessage(getString(R.string.app_name), getString(R.string.change_pwd_current_err),getActivity());
			result = false;
		}
		return result;
	}
	
	
	@Override
	public void buttonRight1ClickedEvent() {
		doEdit();
	}

	@Override
	public void buttonRight2ClickedEvent() {	}
}
