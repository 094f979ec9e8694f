/*
 * Shows the splash screen, waits one second on a background thread, then fetches app settings from
 * the web service and decides where to go. If the application already has an active fragment, it
 * skips all this and opens MainTabActivity directly. On a successful settings call it stores the
 * settings and reads the Version, AdMob and WebBanner entries. It then either shows an update
 * prompt, when the server version is newer, or moves on to LoginActivity; any other outcome shows
 * an error dialog.
 */
package com.galrador.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.EvbeVex.ODatingServices.AppSettingsEntity;
import com.EvbeVex.ODatingServices.ODResponseOfListOfAppSettingsEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.google.analytics.tracking.android.EasyTracker;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.UnCaughtException;
import com.galrador.android.Utilities.Utils;

public class SplashActivity extends Activity {

	private Thread mSplashThread;

	final int RESULT_LOAD_IMAGE = 3;
	static Uri imageUri;
	ImageView profileImage;
	ProgressBar loading;
	String profilePicBase64;
	OneDateApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (OneDateApplication) getApplication();
		// Installed before any other work, so uncaught exceptions from this point on go to
		// UnCaughtException.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		
		// init GA
		EasyTracker.getInstance().setContext(this);
		
		// When an active fragment is already set, the splash and the settings call are skipped.
		if (app.activeFragement != null) {

			Intent loby = new Intent(this, MainTabActivity.class);
			startActivity(loby);
			finish();

		} else {

			setContentView(R.layout.splash_activity);
			loading = (ProgressBar) findViewById(R.id.spinnerLoading);

			mSplashThread = new Thread() {
				@Override
				public void run() {
					try {
						// wait needs the monitor of the object it is called on, so without this
						// block it would throw IllegalMonitorStateException. If the thread is
						// interrupted, the settings load never starts.
						synchronized (this) {

							// Wait given period of time
							wait(1000);
							// GetAppSettings creates and executes its AsyncTask and touches the
							// spinner, so it is posted to the UI thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										GetAppSettings();
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}

								}
							});

						}
					} catch (InterruptedException ex) {
					}
				}
			};

			mSplashThread.start();
		}

	}

	private void GetAppSettings() throws PackageManager.NameNotFoundException {

		final String currentVersion = getPackageManager().getPackageInfo(
				getPackageName(), 0).versionName;

		new AsyncTask<String, Void, ODResponseOfListOfAppSettingsEntity>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			protected ODResponseOfListOfAppSettingsEntity doInBackground(
					String... params) {
				ODResponseOfListOfAppSettingsEntity result = null;

				// Offline, the null result has onPostExecute show the error.
				if (NetworkHandler.isOnline(SplashActivity.this)) {
					result = app.service.GetSettings(app.appCredentials,
							app.userCredentials, WS_Enums.EnumDeviceType.Android);

				}
				return result;
			}

			@Override
			protected void onPostExecute(
					ODResponseOfListOfAppSettingsEntity result) {
				super.onPostExecute(result);

				// A successful response with null data skips storing the settings and the version
				// check, but it still reaches StartApplication below.
				if (result != null && result.data != null && result.isSuccess) {

					app.appSettings = result.data;
					
					AppSettingsEntity versionEntity = Utils.GetSettingByKey("Version",
								app);
					
					app.adMob = Utils.GetSettingByKey("AdMob",
							app);
					
					app.banner = Utils.GetSettingByKey("WebBanner",
							app);
					
					if (versionEntity != null) {
						// The versions are compared part by part as numbers, a missing part
						// counting as 0. For example, a server value of "1.10" against an
						// installed "1.9" or "1.9.1" shows the update prompt.
						String[] newVersion = versionEntity.value.trim().split("\\.");
						String[] installedVersion = currentVersion.trim().split("\\.");
						int compared = 0;
						for (int i = 0; compared == 0 && i < Math.max(newVersion.length, installedVersion.length); i++)
							compared = Integer.compare(i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0,
									i < installedVersion.length ? Integer.parseInt(installedVersion[i]) : 0);

						// Returning here leaves the user on the splash with the update prompt, and
						// the app is never started.
						if (compared > 0) {
							NotifyUserHandler.ShowDialogMessageForUpdateVersion(
									versionEntity.extra,
									getString(R.string.update_version_title),
									getString(R.string.update_version_msg),
									SplashActivity.this);

							return;
						}
					}

				}

				if (result != null && result.isSuccess) {

					StartApplication();

				} else {
					// Covers a null result, whether from being offline or from the call itself,
					// and any unsuccessful response.
					loading.setVisibility(View.GONE);
					NotifyUserHandler
							.ShowDialogErrorMessage(SplashActivity.this);
				}

			}

		}.execute();

	}

	private void StartApplication() {
		// Connectivity is checked again because it may have dropped after the settings call.
		if (NetworkHandler.isOnline(SplashActivity.this)) {
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else
			NotifyUserHandler.ShowDialogMessageForFinish(
					getString(R.string.app_title),
					getString(R.string.connection_error_msg),
					SplashActivity.this);

	}

	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Tells EasyTracker this activity stopped, pairing with the context set in onCreate.
		EasyTracker.getInstance().activityStop(this);

	}
}
