/*
 * Runs the start screen that signs a user in, either through a Facebook session or with an email
 * and password, and sends a signed-in user on to MainTabActivity. On a Facebook sign-in the
 * session callback goes to onSessionStateChange, then getUserData, then either RegisterUser and
 * handleRegistrationStatus or WelcomeMessage and handleLoginRegistrationStatus. The email and
 * password dialogs call the web service directly from their own background tasks. Every path
 * shares the application object's access_token, loggedUserData, userCredentials and CurrentUser
 * fields, and the private "IS_MAIN" preferences keys "access_token", "UserData", "IsRegular" and
 * "shouldPost", which HandleExistsLogin reads on the next launch. Every lifecycle callback must
 * also be forwarded to uiHelper so the Facebook SDK can finish its login flow.
 */
package com.galrador.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfBoolean;
import com.EvbeVex.ODatingServices.ODResponseOfMyUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfRegistrationStatus;
import com.EvbeVex.ODatingServices.RegistrationStatus;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.gson.Gson;
import com.galrador.android.Objects.MUser;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Screen with a Facebook login button and buttons that open the email login and registration
 * dialogs; it also restores a stored login on start.
 */
public class LoginActivity extends Activity {

	/**
	 * Facebook SDK helper that gets this activity's lifecycle events and reports session changes
	 * to callback. It is built in onCreate and used in every later lifecycle method.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Most recent token, read from preferences in HandleExistsLogin or taken from the open
	 * Facebook session in getUserData; RegisterUser receives it as the user's access value.
	 */
	private String CurrentAccessToken;
	private OneDateApplication app;
	/**
	 * The "IS_MAIN" private preferences that persist a login between launches; removeClientData
	 * clears all four keys together.
	 */
	private SharedPreferences mPrefs;
	/**
	 * isSessionOpen makes only the first "opened" report fetch Facebook user data. isUserExists is
	 * set when stored user data was found, and makes getUserData log in rather than register.
	 */
	boolean isSessionOpen, isUserExists;
	/**
	 * Holds the userId returned by a successful Facebook registration.
	 */
	private int regUserId;
	/**
	 * Mirror of the stored "IsRegular" flag; it selects which branch HandleExistsLogin takes.
	 */
	Boolean regrular;
	LoginButton authButton;
	ProgressBar loader;

	/**
	 * Request code for the gallery pick, matched in onActivityResult to tell that result apart
	 * from Facebook's.
	 */
	final int RESULT_LOAD_IMAGE = 3;
	/**
	 * Content URI of the MediaStore row that openGallery inserts and passes as EXTRA_OUTPUT.
	 */
	static Uri imageUri;
	/**
	 * Assigned only when the registration dialog opens. The gallery result writes into it, and the
	 * gallery is opened only from that dialog.
	 */
	ImageView profileImage;
	/**
	 * Chosen profile photo as Base64 of a JPEG at quality 50. It lives on the activity, so a photo
	 * picked in an earlier opening of the dialog is still attached to the next registration.
	 */
	String profilePicBase64;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The cast requires the manifest's application class to be OneDateApplication, whose
		// fields carry the login state between screens.
		app = (OneDateApplication) getApplication();
		mPrefs = getSharedPreferences("IS_MAIN", MODE_PRIVATE);

		authButton = (LoginButton) findViewById(R.id.login_button);
		// Same permission list as FacebookLogin, so a button login and an automatic reopen ask for
		// the same scopes.
		authButton.setReadPermissions(Arrays.asList("public_profile", "email",
				"user_friends", "user_about_me", "user_photos",
				"user_hometown", "user_birthday"));

		// callback is a field initializer, so it already exists here; the helper must get onCreate
		// with the saved state so it can restore a session after a restart.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		Button btnOpenLogin = (Button) findViewById(R.id.btnOpenLogin);
		Button btnOpenRegister = (Button) findViewById(R.id.btnOpenRegister);
		loader = (ProgressBar) findViewById(R.id.spinnerLoading);
		// The buttons are null-checked, so a layout without them still loads.
		if (btnOpenLogin != null) {
			btnOpenLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openRegLogin();
				}
			});
		}
		if (btnOpenRegister != null) {
			btnOpenRegister.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openRegularRegister();
				}
			});
		}
		// Runs last because the Facebook branch may call ShowLoading, which needs loader to be
		// bound.
		HandleExistsLogin();
	}

	private void HideLoading() {
		loader.setVisibility(View.GONE);
	}

	private void ShowLoading() {
		loader.setVisibility(View.VISIBLE);
	}

	/**
	 * This method checks if we have a stored session token. For a regular user
	 * with a token we log in to the server; for a Facebook user with a token
	 * and a closed session we start the Facebook login process.
	 */
	private void HandleExistsLogin() {
		// A missing flag reads as false, which sends first launches into the Facebook branch.
		regrular = mPrefs.getBoolean("IsRegular", false);
		if (regrular) {
			String user = mPrefs.getString("UserData", null); 
			CurrentAccessToken = mPrefs.getString("access_token", null);
			// Both the saved user JSON and the token must be non-empty; with only one of them the
			// stored login is discarded.
			if (!Utils.IsNullOrEmptyString(user)
					&& !Utils.IsNullOrEmptyString(CurrentAccessToken)) {
				// there is an access token
				app.access_token = CurrentAccessToken;
				Gson gson = new Gson();
				// Rebuilds the saved MUser so its mFacebookId, which holds the email for regular
				// users, can be sent as the login id.
				app.loggedUserData = gson.fromJson(user, MUser.class);
				app.userCredentials.facebookId = app.loggedUserData.mFacebookId;
				app.userCredentials.userAccess = CurrentAccessToken;
				isUserExists = true;
				// Logs in again with the stored email and token; the result decides between the
				// lobby and clearing data.
				WelcomeMessage(WS_Enums.EnumRegistrationType.Regular);
			} else {
				// Drops the stale flag, so the next launch goes to the Facebook branch.
				regrular = false;
				mPrefs.edit().remove("IsRegular").commit();
			}
		} else {
			String user = mPrefs.getString("UserData", null); 
			CurrentAccessToken = mPrefs.getString("access_token", null);
			if (!Utils.IsNullOrEmptyString(user)
					&& !Utils.IsNullOrEmptyString(CurrentAccessToken)) {
				// there is an access token
				app.access_token = CurrentAccessToken;

				Gson gson = new Gson();
				app.loggedUserData = gson.fromJson(user, MUser.class);
				app.userCredentials.facebookId = app.loggedUserData.mFacebookId;
				app.userCredentials.userAccess = CurrentAccessToken;
				// Marks the user as known, so an opened session later leads getUserData to
				// WelcomeMessage instead of RegisterUser.
				isUserExists = true;

				Session session = Session.getActiveSession();
				// Only a closed session is reopened here. An already open one is reported by
				// onResume, which calls onSessionStateChange, which fetches the data and logs in.
				if (session.isClosed()) {
					FacebookLogin();
				} 
			} 
		}
	}

	/**
	 * Facebook login process
	 */
	private void FacebookLogin() {
		// allowLoginUI is true, so the Facebook login screen may be shown; every state change
		// comes back through callback.
		Session.openActiveSession(this, true, Arrays.asList("public_profile",
				"email", "user_friends", "user_about_me", "user_photos",
				"user_hometown", "user_birthday"), callback);
		// The loader stays visible until a login or registration result hides it or moves on to
		// the next screen.
		ShowLoading();
	}

	/**
	 * Single entry point for session state changes from both uiHelper and openActiveSession.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Handles the session state change event, gets the user data if the session
	 * is open and the login is a new one.
	 * 
	 * @param session
	 * @param state
	 * @param exception
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			// An open Facebook session overrides any earlier email login, so the next launch takes
			// the Facebook branch.
			mPrefs.edit().remove("IsRegular").commit();
			// The SDK and onResume can each report "opened" for the same session; the flag makes
			// only the first report start the Graph request. removeClientData resets it so a later
			// session fetches again.
			if (!isSessionOpen) {
				getUserData(session, state);
			}
			isSessionOpen = true;
		} else if (state.isClosed()) {
			isSessionOpen = false;
		}
	}

	/**
	 * Makes a Graph API call to get current user's information.
	 * Gets: facebook access token, user's facebook id, email, birthday and
	 * gender Then send those values to the server to login (in case the user is
	 * already exists) or to register this new user to 'Onedate'
	 * 
	 * @param session
	 * @param state
	 */
	private void getUserData(final Session session, SessionState state) {
		if (state.isOpened()) {
			// The "me" request runs asynchronously; onCompleted runs when it finishes and receives
			// a null user if the request failed.
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					// With no user nothing is stored and no login or registration starts.
					if (user != null) {
						MUser userData = new MUser(user);
						app.access_token = session.getAccessToken();
						app.userCredentials.userAccess = session
								.getAccessToken();
						CurrentAccessToken = session.getAccessToken();
						SharedPreferences.Editor editor = mPrefs.edit();
						Gson gson = new Gson();
						app.loggedUserData = userData;
						editor.putString("access_token", session.getAccessToken());
						editor.commit();
						// The user JSON and token written here are what HandleExistsLogin reads to
						// restore this login on the next launch.
						editor.putString("UserData", gson.toJson(userData, userData.getClass()));
						editor.putString("access_token", session.getAccessToken());
						editor.putBoolean("shouldPost", true);
						editor.commit();
						
						// A known user only needs a login. A new one is registered first, and
						// handleRegistrationStatus logs them in when registration succeeds.
						if (!isUserExists) {
							RegisterUser(userData, CurrentAccessToken);
						} else {
							WelcomeMessage(WS_Enums.EnumRegistrationType.Facebook);
						}
					}
				}
			}).executeAsync();
		}
	}

	/**
	 * Empty on purpose: Back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		// just to disable the back button
	}

	@Override
	protected void onResume() {
		// A session already open or closed on return is reported again, because its callback may
		// have fired while the activity was in the background; isSessionOpen stops a second data
		// fetch.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		// Forwarding resume lets the helper finish a pending Facebook login.
		uiHelper.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful gallery pick is handled here. A cancelled pick and every other request
		// code fall through to the Facebook helper.
		if (requestCode == RESULT_LOAD_IMAGE
				&& resultCode == RESULT_OK) {
			// A pick that reports OK but carries no intent only shows the generic error toast.
			if (requestCode == RESULT_LOAD_IMAGE && null != data) {

				try {
					Uri photoUri = data.getData();

					// Tries the app's own decoder first and falls back to MediaStore when it
					// returns null.
					Bitmap bitmap = Utils.getBitmap(photoUri, this);
					if (bitmap == null) {
						bitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), photoUri);
					}

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Quality 50 keeps the Base64 payload sent with the registration smaller.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
					profilePicBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

					profileImage.setImageBitmap(bitmap);
				} catch (Exception e) {
					NotifyUserHandler.ShowToastMessage(
							getString(R.string.global_err),
							LoginActivity.this);
					return;
				}
			} else {
				NotifyUserHandler.ShowToastMessage(
						getString(R.string.global_err),
						LoginActivity.this);
			}
		}

		// Passes the result to the Facebook SDK, which completes its login from it.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	// --------------------- Non facebook user registration dialog
	// -----------------------

	/**
	 * Login dialog activity
	 */
	private void openRegLogin() {
		// Full-screen translucent dialog without a title; the views below come from its own
		// layout, not the activity's.
		final Dialog loginDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		loginDialog.setContentView(R.layout.custom_dialog_login);
		final ProgressBar progressPostMsg = (ProgressBar) loginDialog
				.findViewById(R.id.progressBtn);
		final Button btnDoLogin = (Button) loginDialog
				.findViewById(R.id.btnLoginNonFacebook);
		final Button btnForgotPwd = (Button) loginDialog
				.findViewById(R.id.btnForgotPwd);
		ImageView btnDialogCloseDialog = (ImageView) loginDialog
				.findViewById(R.id.btnCloseDialog);
		final EditText txtEmail = (EditText) loginDialog
				.findViewById(R.id.loginTxtEmail);
		final EditText txtPass = (EditText) loginDialog
				.findViewById(R.id.loginTxtPassword);
		btnDialogCloseDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginDialog.dismiss();
			}
		});
		btnDoLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String email = txtEmail.getText().toString(); 
				final String password = txtPass.getText().toString();
				// Both fields need at least 3 characters. For example, email "a@b" with password
				// "abc" passes, while password "ab" shows the validation toast.
				if (email.length() > 2 && password.length() >2) {
					// The password is sent only as a SHA-1 hash. The token stored afterwards is
					// the server's accessToken, not this hash.
					final String pwd = Utils.sha1Hash(password);
					// The button is swapped for a spinner so the login can't be sent twice while a
					// request is running.
					btnDoLogin.setVisibility(View.GONE);
					progressPostMsg.setVisibility(View.VISIBLE);

					new AsyncTask<Void, Void, ODResponseOfMyUserEntity>() {

						@Override
						protected void onPreExecute() {
						}

						@Override
						protected ODResponseOfMyUserEntity doInBackground(
								Void... params) {
							// When the device is offline the task returns null, which
							// onPostExecute treats like a failed request.
							return NetworkHandler.isOnline(LoginActivity.this) ? app.service
									.Login(app.appCredentials, email, pwd,
											WS_Enums.EnumRegistrationType.Regular) : null;
						}

						@Override
						protected void onPostExecute(
								ODResponseOfMyUserEntity result) {
							super.onPostExecute(result);
							if (result != null && result.isSuccess) {
								// isSuccess covers the transport; loginStatus.isValid is the
								// server's verdict on the account.
								if (result.data.loginStatus.isValid) {
									// all ok. we shall go
									// to lobby
									app.CurrentUser = result.data;
									app.userCredentials.appRegion = result.data.appRegion;
									app.userCredentials.lat = app.CurrentUser.lat;
									app.userCredentials.longt = app.CurrentUser.longt;
									// For email users the email fills the facebookId slot, which
									// the service uses as the login id.
									app.userCredentials.facebookId = result.data.email;
									app.userCredentials.userAccess = result.data.accessToken;
									app.userCredentials.userId = result.data.userId;
									app.loggedUserData = new MUser();
									app.loggedUserData.mFacebookId = result.data.email;
									app.loggedUserData.about = result.data.about;
									app.loggedUserData.age= String.valueOf(result.data.age);
									// The server result gives no birth date, so an empty string is
									// saved.
									app.loggedUserData.birthDate= "";
									app.loggedUserData.currentAddress= result.data.currentAddress;
									
									app.loggedUserData.mEmail= result.data.email;
									Gson gson = new Gson();
									// This local variable hides the field but opens the same
									// "IS_MAIN" preferences.
									SharedPreferences mPrefs =  getSharedPreferences("IS_MAIN", MODE_PRIVATE);
									SharedPreferences.Editor editor = mPrefs.edit();
									editor.putString("access_token", result.data.accessToken);
									// Setting IsRegular makes the next launch restore this login
									// through the regular branch of HandleExistsLogin.
									editor.putBoolean("IsRegular", true);
									editor.putString("UserData", gson.toJson(app.loggedUserData, app.loggedUserData.getClass()));
									editor.commit();
									// This activity stays on the stack here.
									// handleLoginRegistrationStatus is the one that calls finish.
									Intent loby = new Intent(LoginActivity.this, MainTabActivity.class);
									startActivity(loby);
								} else {
									// Inactive is checked first, so an account that is both
									// inactive and deleted shows the inactive message.
									if (!result.data.loginStatus.isActive) {
										NotifyUserHandler
												.ShowToastMessage(
														getString(R.string.reg_error_user_notactive),
														LoginActivity.this);

									} else if (result.data.loginStatus.deleteType == WS_Enums.EnumDeleteType.AdminDelete) {
										NotifyUserHandler
												.ShowToastMessage(
														getString(R.string.reg_error_admin_delete),
														LoginActivity.this);

									} else if (result.data.loginStatus.deleteType == WS_Enums.EnumDeleteType.UserDelete) {
										NotifyUserHandler
												.ShowToastMessage(
														getString(R.string.reg_error_user_delete),
														LoginActivity.this);

									} else {
										NotifyUserHandler
												.ShowToastMessage(
														getString(R.string.reg_error_general),
														LoginActivity.this);
									}
								}
								// The dialog closes after any server answer. It stays open after a
								// null or failed response so the user can retry.
								loginDialog.dismiss();
							} else {
								Toast.makeText(
										LoginActivity.this,
										getString(R.string.reg_error_general),
										Toast.LENGTH_LONG).show();
							}
							// The button comes back in every outcome, ready for another attempt.
							btnDoLogin.setVisibility(View.VISIBLE);
							progressPostMsg.setVisibility(View.GONE);
							Utils.AnalyticEvent("Login Regular");
						}

					}.execute();

				} else {
					Toast.makeText(LoginActivity.this, 
							getString(R.string.speed_post_validation_error),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		/**
		 * Forgot password button
		 */
		btnForgotPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String email = txtEmail.getText().toString();

				// Only the email is needed, with the same minimum of 3 characters as login.
				if (email.length() > 2) {
					btnForgotPwd.setVisibility(View.GONE);
					progressPostMsg.setVisibility(View.VISIBLE);

					new AsyncTask<Void, Void, ODResponseOfBoolean>() {

						@Override
						protected void onPreExecute() {
						}

						@Override
						protected ODResponseOfBoolean doInBackground(
								Void... params) {
							return NetworkHandler.isOnline(LoginActivity.this) ? app.service
									.ForgotPassword(app.appCredentials,
											email) : null;
						}

						@Override
						protected void onPostExecute(
								ODResponseOfBoolean result) {
							super.onPostExecute(result);
							// On success the dialog is dismissed, so the button isn't restored; on
							// failure it is restored for a retry.
							if (result != null && result.isSuccess) {
								loginDialog.dismiss();
								NotifyUserHandler.ShowDialogMessage(
										getString(R.string.app_title),
										getString(R.string.retrieve_password_desc),
										LoginActivity.this);

							} else {
								btnForgotPwd
										.setVisibility(View.VISIBLE);
								progressPostMsg
										.setVisibility(View.GONE);
								Toast.makeText(
										LoginActivity.this,
										getString(R.string.global_err),
										Toast.LENGTH_LONG).show();
							}
							Utils.AnalyticEvent("Forgot Password");
						}
					}.execute();

				} else {
					Toast.makeText(LoginActivity.this, 
							getString(R.string.speed_post_validation_error),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		loginDialog.show();
		// The keyboard is forced visible because the dialog opens straight onto text fields.
		loginDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Regular non-facebook user registration dialog
	 */
	private void openRegularRegister() {

		final Dialog registerDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		registerDialog.setContentView(R.layout.custom_dialog_register);

		final ProgressBar progressPostMsg = (ProgressBar) registerDialog
				.findViewById(R.id.progressBtn);
		final Button btnDoRegister = (Button) registerDialog
				.findViewById(R.id.btnRegister);
		Button btnChoosePhoto = (Button) registerDialog
				.findViewById(R.id.btnChangeProfile);
		ImageView btnDialogCloseDialog = (ImageView) registerDialog
				.findViewById(R.id.btnCloseDialog);
		final EditText txtEmail = (EditText) registerDialog
				.findViewById(R.id.registerTxtEmail);
		final EditText txtName = (EditText) registerDialog
				.findViewById(R.id.registerTxtName);
		final EditText txtPass = (EditText) registerDialog
				.findViewById(R.id.registerTxtPwd);
		final EditText txtPassRetype = (EditText) registerDialog
				.findViewById(R.id.registerTxtPwdRetype);
		// Stored on the activity so onActivityResult can show the photo picked from the gallery in
		// this dialog.
		profileImage = (ImageView) registerDialog
				.findViewById(R.id.profileImage);

		/**
		 * On close dialog
		 */
		btnDialogCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerDialog.dismiss();
			}
		});

		/**
		 * Register a new user button
		 */
		btnDoRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// validation data

				String name = txtName.getText().toString();
				final String email = txtEmail.getText().toString();
				String pass = txtPass.getText().toString();
				String rePass = txtPassRetype.getText().toString();

				// checkValidation shows its own message dialog for the first failing field; the
				// toast below adds a generic validation notice.
				Boolean isValid = checkValidation(email, pass, rePass, name);

				if (isValid) {
					// The credentials are set before the request because RegisterNewUser sends
					// them next to the entity; the password hash also becomes the entity's
					// accessToken.
					app.userCredentials.facebookId = email;
					app.userCredentials.userAccess = Utils.sha1Hash(pass);
					btnDoRegister.setVisibility(View.GONE);
					progressPostMsg.setVisibility(View.VISIBLE);

					final MyUserEntity user = new MyUserEntity();
					user.email = email;
					user.accessToken = app.userCredentials.userAccess ;
					user.registrationType = WS_Enums.EnumRegistrationType.Regular;
					user.deviceType = WS_Enums.EnumDeviceType.Android;

					user.firstName = name;
					// A new email account starts with age 0 and Default enum values for every
					// profile choice, including both genders.
					user.age = 0;
					user.education = WS_Enums.EnumProfileEducation.Default;
					user.smoking = WS_Enums.EnumProfileSmoking.Default;
					user.relationWanted = WS_Enums.EnumProfileRelation.Default;
					user.relationStatus = WS_Enums.EnumProfileStatus.Default;
					user.region = WS_Enums.EnumProfileRegion.Default;
					user.foodHabbit = WS_Enums.EmumFoodHabbit.Default;
					user.myGender= WS_Enums.EnumProfileGender.Default;
					user.wantGender = WS_Enums.EnumProfileGender.Default;
					// Dates the server needs; each is the current time in the service's format
					// from Utils.getWSDateString.
					user.watchedMeDate = Utils.getWSDateString();
					user.likedMeDate = Utils.getWSDateString(); 
					user.lastUpdate = Utils.getWSDateString();
					user.joinedAt = Utils.getWSDateString();
					// The photo is attached only when one was picked, so the field is never set to
					// an empty string.
					if (!Utils.IsNullOrEmptyString(profilePicBase64)) {
						user.profilePicDataBase64 = profilePicBase64;
					}

					new AsyncTask<Void, Void, ODResponseOfRegistrationStatus>() {

						@Override
						protected void onPreExecute() {
						}

						@Override
						protected ODResponseOfRegistrationStatus doInBackground(
								Void... params) {
							return NetworkHandler.isOnline(LoginActivity.this) ? app.service
									.RegisterNewUser(app.appCredentials,
											app.userCredentials,
											user) : null;
						}

						@Override
						protected void onPostExecute(
								ODResponseOfRegistrationStatus result) {
							super.onPostExecute(result);
							// The button is restored before branching, so every outcome, including
							// the offline null, leaves the form usable.
							btnDoRegister.setVisibility(View.VISIBLE);
							progressPostMsg.setVisibility(View.GONE);
							if (result != null && result.isSuccess
									&& result.data != null) {
								// A new account gets the warning alert and the welcome dialog, and
								// its dialog closes. No login happens here; the user signs in
								// through the login dialog.
								if (!result.data.alreadyExists) {
									AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
									builder.setMessage(getString(R.string.msg_spam_warning));
									AlertDialog alert = builder.create();
									alert.show();
									
									NotifyUserHandler.ShowDialogMessage(
											getString(R.string.welcome),
											getString(R.string.finish_reg),
											LoginActivity.this);

									registerDialog.dismiss();
								} else {

									// An existing email keeps the dialog open so the user can
									// change it.
									NotifyUserHandler.ShowDialogMessage(
											getString(R.string.app_name),
											getString(R.string.reg_error_exists),
											LoginActivity.this);
								}
							} else {
								Toast.makeText(
										LoginActivity.this,
										getString(R.string.global_err),
										Toast.LENGTH_LONG).show();
							}
							Utils.AnalyticEvent("Register");
						}

					}.execute();
				} else {
					Toast.makeText(LoginActivity.this, 
							getString(R.string.speed_post_validation_error),
							Toast.LENGTH_LONG).show();
				}

			}

			/**
			 * Validates the registration fields
			 * 
			 * @param email
			 * @param pass
			 * @param rePass
			 * @param name
			 * @return
			 */
			private Boolean checkValidation(String email, String pass,
					String rePass, String name) {
				// Checks run in order (name at least 1 character, email at least 3, retyped
				// password at least 2, then equality) and only the first failure is reported. For
				// example, name "A" with email "ab" shows only the email error. Because the
				// passwords must match, the length rule also applies to the first password.
				Boolean isValid = true;

				if (name.length() < 1) {
					NotifyUserHandler.ShowDialogMessage(
							getString(R.string.app_name),
							getString(R.string.reg_vld_name_err),
							LoginActivity.this);
					isValid = false;
				} else if (email.length() < 3) {
					NotifyUserHandler.ShowDialogMessage(
							getString(R.string.app_name),
							getString(R.string.reg_vld_email_err),
							LoginActivity.this);
					isValid = false;
				} else if (rePass.length() < 2) {
					NotifyUserHandler.ShowDialogMessage(
							getString(R.string.app_name),
							getString(R.string.reg_vld_pass_err),
							LoginActivity.this);
					isValid = false;
				} else if (!rePass.equals(pass)) {
					NotifyUserHandler.ShowDialogMessage(
							getString(R.string.app_name),
							getString(R.string.reg_vld_passre_err),
							LoginActivity.this);
					isValid = false;
				}
				return isValid;
			}
		});

		/**
		 * Opening the gallery to choose profile image
		 */
		btnChoosePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked image comes back through onActivityResult with RESULT_LOAD_IMAGE.
				openGallery();
			}
		});
		registerDialog.show();
		registerDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * opening the intent to get image from gallery
	 */
	private void openGallery() {
		try {
			// Inserts an empty MediaStore entry and passes its URI as EXTRA_OUTPUT.
			// onActivityResult reads the picked photo from data.getData(), not from this URI.
			String fileName = "new-photo-name.jpg";
			ContentValues values = new ContentValues();

			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.DESCRIPTION,
					"Image capture by camera");

			imageUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			// ACTION_PICK limited to images lets the user choose an existing photo.
			Intent captureIntent = new Intent(Intent.ACTION_PICK);
			captureIntent.setType("image/*");
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			captureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1000);

			startActivityForResult(captureIntent, RESULT_LOAD_IMAGE);
		} catch (ActivityNotFoundException ce) {
			String errorMessage = getString(R.string.no_gallery);
			Toast toast = Toast.makeText(this, errorMessage,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	// ------------------- end of non facebook user registration dialog
	// ------------------------

	public void doRegularLogin(final String email, final String pwd) {
		// Same request and result handling as the login dialog's button, but pwd is sent as given,
		// so the caller must pass the SHA-1 hash. There is no dialog or button to restore.
		new AsyncTask<Void, Void, ODResponseOfMyUserEntity>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ODResponseOfMyUserEntity doInBackground(Void... params) {
				return NetworkHandler.isOnline(LoginActivity.this) ? app.service
						.Login(app.appCredentials, email, pwd,
								WS_Enums.EnumRegistrationType.Regular) : null;
			}

			@Override
			protected void onPostExecute(ODResponseOfMyUserEntity result) {
				super.onPostExecute(result);
				if (result != null && result.isSuccess) {
					if (result.data.loginStatus.isValid) {
						// all ok. we shall go
						// to lobby
						app.CurrentUser = result.data;
						app.userCredentials.appRegion = result.data.appRegion;
						app.userCredentials.lat = app.CurrentUser.lat;
						app.userCredentials.longt = app.CurrentUser.longt;
						app.userCredentials.facebookId = result.data.email;
						app.userCredentials.userAccess = result.data.accessToken;
						app.userCredentials.userId = result.data.userId;
						app.loggedUserData = new MUser();
						app.loggedUserData.mFacebookId = result.data.email;
						app.loggedUserData.about = result.data.about;
						app.loggedUserData.age= String.valueOf(result.data.age);
						app.loggedUserData.birthDate= "";
						app.loggedUserData.currentAddress= result.data.currentAddress;
						
						app.loggedUserData.mEmail= result.data.email;
						Gson gson = new Gson();
						SharedPreferences mPrefs =  getSharedPreferences("IS_MAIN", MODE_PRIVATE);
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString("access_token", result.data.accessToken);
						editor.putBoolean("IsRegular", true);
						editor.putString("UserData", gson.toJson(app.loggedUserData, app.loggedUserData.getClass()));
						editor.commit();
						Intent loby = new Intent(LoginActivity.this, MainTabActivity.class);
						startActivity(loby);
					} else {
						if (!result.data.loginStatus.isActive) {
							NotifyUserHandler
									.ShowToastMessage(
											getString(R.string.reg_error_user_notactive),
											LoginActivity.this);

						} else if (result.data.loginStatus.deleteType == WS_Enums.EnumDeleteType.AdminDelete) {
							NotifyUserHandler
									.ShowToastMessage(
											getString(R.string.reg_error_admin_delete),
											LoginActivity.this);

						} else if (result.data.loginStatus.deleteType == WS_Enums.EnumDeleteType.UserDelete) {
							NotifyUserHandler
									.ShowToastMessage(
											getString(R.string.reg_error_user_delete),
											LoginActivity.this);

						} else {
							NotifyUserHandler.ShowToastMessage(
									getString(R.string.reg_error_general),
									LoginActivity.this);
						}
					}
				} else {
					Toast.makeText(LoginActivity.this,
							getString(R.string.reg_error_general),
							Toast.LENGTH_LONG).show();
				}
				Utils.AnalyticEvent("Login Regular");
			}
		}.execute();
	}

	/*
	 * Check the user and keep the data in case this user is really exists
	 * (means going to the lobby according to the data from the server)
	 */
	private void WelcomeMessage(final WS_Enums.EnumRegistrationType regType) {

		// Logs in with whatever app.userCredentials holds at that moment. HandleExistsLogin,
		// getUserData and RegisterUser set those values before this is called.
		new AsyncTask<String, Void, ODResponseOfMyUserEntity>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// onPreExecute runs on the UI thread before doInBackground, so the loader can be
				// shown here.
				ShowLoading();
			}

			@Override
			protected ODResponseOfMyUserEntity doInBackground(
					String... params) {
				return NetworkHandler.isOnline(LoginActivity.this) ? app.service
						.Login(app.appCredentials, app.userCredentials.facebookId,
								app.userCredentials.userAccess,
								regType) : null;
			}

			@Override
			protected void onPostExecute(ODResponseOfMyUserEntity result) {
				super.onPostExecute(result);
				// data is checked here as well, because handleLoginRegistrationStatus reads
				// loginStatus from it.
				if (result != null && result.data != null && result.isSuccess) {
					Utils.AnalyticEvent("Login Success");
					handleLoginRegistrationStatus(result.data);
				} else { 
					// On failure the stored login and the Facebook token are cleared, so the next
					// launch starts from the login choices instead of retrying a broken token.
					removeClientData();
					NotifyUserHandler.ShowDialogMessage("",
							getString(R.string.reg_error_general),
							LoginActivity.this);
					if (Session.getActiveSession() != null) {
						Session.getActiveSession()
								.closeAndClearTokenInformation();
					}
				}
			}

		}.execute();

	}
	 
	/**
	 * Clears all four persisted keys together, so HandleExistsLogin finds no partial login. It
	 * also resets isSessionOpen so the next opened session fetches user data again.
	 */
	private void removeClientData() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove("access_token").remove("UserData").remove("shouldPost"); 
		editor.remove("IsRegular");
		editor.commit();
		isSessionOpen = false;
		HideLoading();
	}

	/**
	 * Register facebook user
	 * 
	 * @param user
	 * @param access
	 */
	@SuppressLint("DefaultLocale")
	private void RegisterUser(final MUser user, final String access) {
		// The MyUserEntity is built inside doInBackground, so the online check comes first and
		// nothing is prepared while offline.
		new AsyncTask<String, Void, ODResponseOfRegistrationStatus>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ShowLoading();
			}

			@Override
			protected ODResponseOfRegistrationStatus doInBackground(
					String... params) {
				if (NetworkHandler.isOnline(LoginActivity.this)) {
					MyUserEntity myUser = new MyUserEntity();
					myUser.about = user.about;
					myUser.accessToken = access;
					// An empty age leaves the entity's default; otherwise the Facebook age text is
					// parsed as a whole number.
					if (!Utils.IsNullOrEmptyString(user.age)) {
						myUser.age = Integer.parseInt(user.age);
					}
					myUser.registrationType = WS_Enums.EnumRegistrationType.Facebook;
					myUser.deviceType = WS_Enums.EnumDeviceType.Android;
					myUser.email = user.mEmail;
					myUser.firstName = user.mFirstName;
					myUser.lastName = user.mLastName;
					myUser.facebookId = user.mFacebookId;
					myUser.town = user.from;
					// Default values
					myUser.education = WS_Enums.EnumProfileEducation.Default;
					myUser.smoking = WS_Enums.EnumProfileSmoking.Default;
					myUser.relationWanted = WS_Enums.EnumProfileRelation.Default;
					myUser.relationStatus = WS_Enums.EnumProfileStatus.Default;
					myUser.region = WS_Enums.EnumProfileRegion.Default;
					myUser.foodHabbit = WS_Enums.EmumFoodHabbit.Default;
					myUser.watchedMeDate = Utils.getWSDateString();
					myUser.likedMeDate = Utils.getWSDateString(); 
					myUser.lastUpdate = Utils.getWSDateString();
					myUser.joinedAt = Utils.getWSDateString(); 
					// "male" in any letter case gives Man wanting Woman. Any other value,
					// including a missing one, gives Woman wanting Man.
					if (!Utils.IsNullOrEmptyString(user.mGender)
							&& user.mGender.toLowerCase().equals("male")) {
						myUser.myGender = WS_Enums.EnumProfileGender.Man;
						myUser.wantGender = WS_Enums.EnumProfileGender.Woman;
					} else {
						myUser.myGender = WS_Enums.EnumProfileGender.Woman;
						myUser.wantGender = WS_Enums.EnumProfileGender.Man;
					}
					// These credentials are the ones WelcomeMessage later logs in with after
					// handleRegistrationStatus accepts the registration.
					app.userCredentials.facebookId = user.mFacebookId;
					app.userCredentials.userAccess = access;
					return app.service.RegisterNewUser(
							app.appCredentials,
							app.userCredentials, myUser);
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(ODResponseOfRegistrationStatus result) {
				super.onPostExecute(result);
				if (result != null && result.data != null && result.isSuccess) {
					// The userId is copied to the credentials only when the status is valid,
					// inside handleRegistrationStatus.
					regUserId = result.data.userId;
					handleRegistrationStatus(result.data);
				} else {
					// A failed registration clears stored data and the Facebook token, just like a
					// failed login.
					removeClientData();
					NotifyUserHandler.ShowToastMessage(
							getString(R.string.reg_error_general),
							LoginActivity.this);
					if (Session.getActiveSession() != null) {
						Session.getActiveSession()
								.closeAndClearTokenInformation();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Handles the login result
	 * 
	 * @param data
	 */
	private void handleLoginRegistrationStatus(MyUserEntity data) {
		// A valid login takes region, location, id and token from the server and persists the
		// token. finish removes this screen, so Back from the lobby doesn't return to it.
		if (data.loginStatus.isValid) {
			// all ok. we shall go to lobby
			app.CurrentUser = data;
			app.userCredentials.appRegion = data.appRegion;
			app.userCredentials.lat = app.CurrentUser.lat;
			app.userCredentials.longt = app.CurrentUser.longt;
			// facebookId is taken from the server's entity here, unlike the email login paths,
			// which put the email in this slot.
			app.userCredentials.facebookId = data.facebookId;
			app.userCredentials.userAccess = data.accessToken;
			app.userCredentials.userId = data.userId;
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("access_token", data.accessToken);
			editor.commit();
			Intent loby = new Intent(this, MainTabActivity.class);
			startActivity(loby);
			finish();
		} else {
			// Any refusal wipes the stored login before the message, so the next launch doesn't
			// retry it.
			removeClientData();
			if (!data.loginStatus.isActive) {
				NotifyUserHandler.ShowToastMessage(
						getString(R.string.reg_error_user_notactive),
						this);

			} else if (data.loginStatus.deleteType == WS_Enums.EnumDeleteType.AdminDelete) {
				NotifyUserHandler.ShowToastMessage(
						getString(R.string.reg_error_admin_delete), this);

			} else if (data.loginStatus.deleteType == WS_Enums.EnumDeleteType.UserDelete) {
				NotifyUserHandler.ShowToastMessage(
						getString(R.string.reg_error_user_delete), this);

			} else {
				NotifyUserHandler.ShowToastMessage(
						getString(R.string.reg_error_general), this);

			}
			// Closing and clearing the token stops the SDK from reopening the refused Facebook
			// session automatically.
			if (Session.getActiveSession() != null) {
				Session.getActiveSession().closeAndClearTokenInformation();
			}
		}
	}

	/**
	 * Handles the registration status
	 * 
	 * @param data
	 */
	private void handleRegistrationStatus(RegistrationStatus data) {
		// isValid is checked before alreadyExists. A valid registration goes straight to a
		// Facebook login, and the loader stays up until that login finishes.
		if (data.isValid) {
			app.userCredentials.userId = data.userId;
			WelcomeMessage(WS_Enums.EnumRegistrationType.Facebook);

		} else if (data.alreadyExists) {
			// Each refusal hides the loader itself, because no further request follows to do it.
			HideLoading();
			NotifyUserHandler
					.ShowToastMessage(getString(R.string.reg_error_exists), this);

		} else if (!data.isActive) {
			HideLoading();
			NotifyUserHandler.ShowToastMessage(
					getString(R.string.reg_error_user_notactive), this);

		} else if (data.deleteType == WS_Enums.EnumDeleteType.AdminDelete) {
			HideLoading();
			NotifyUserHandler.ShowToastMessage(
					getString(R.string.reg_error_admin_delete), this);

		} else if (data.deleteType == WS_Enums.EnumDeleteType.UserDelete) {
			HideLoading();
			NotifyUserHandler.ShowToastMessage(
					getString(R.string.reg_error_user_delete), this);

		} else {
			HideLoading();
			NotifyUserHandler.ShowToastMessage(
					getString(R.string.reg_error_general), this);

		}
	}
}
