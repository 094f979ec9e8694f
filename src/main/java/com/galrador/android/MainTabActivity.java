/*
 * Hosts the app's main screen. On create it installs a crash handler, sets up the chat hub with
 * itself as event listener and loads an ad banner; when online it also registers for push
 * messages, fills the inbox cache and puts the first profile fragment in the container. The
 * fragment on show is kept in app.activeFragement, and its tag decides where chat-hub results and
 * incoming messages go: into the open thread or chat fragment, or into a pop-up over
 * linearNotification. The top-bar buttons forward clicks to whatever listener setButtonsAndEvent
 * last took from a fragment. Push broadcasts arrive through a receiver registered during GCM setup
 * and removed in onDestroy.
 */
package com.galrador.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfPrivateMessageEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.VectorPrivateMessageEntity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrador.android.Objects.ChatResponse;
import com.galrador.android.Objects.PushMessage;
import com.galrador.android.Utilities.ChatHub;
import com.galrador.android.Utilities.FacebookConnector;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.UnCaughtException;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.Utilities.WakeLocker;
import com.galrador.android.Utilities.XMLParser;
import com.galrador.android.interfaces.IChatHubEvents;
import com.galrador.android.interfaces.IFrgamentNavBarEvents;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;

public class MainTabActivity extends BaseActivity implements
		IChatHubEvents {
	
	/**
	 * Listener for the two top-right buttons, replaced by setButtonsAndEvent; while it is null,
	 * button clicks do nothing.
	 */
	public IFrgamentNavBarEvents navrBarEvents;

	/**
	 * Only read in bindUI; while false, the first fragment is added there.
	 */
	Boolean returnedFromtheDead = false;
	LinearLayout linearNotification;
	public Button btnTopRight1, btnTopRight2;
	EditText txtPassword, txtUserName;
	ProgressBar loadingLogin;
	ProgressDialog dialog;
	AlertDialog alertDialog;
	XMLParser parser;
	TextView txtTitle;
	RelativeLayout rltBanner;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Installed before anything else, so failures during the rest of setup also reach the
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		layoutId = R.layout.activity_main;
		super.onCreate(savedInstanceState);
		// Each creation of this activity replaces the shared hub, and setting chatHubEvents routes
		// hub callbacks to InvokeFinishSuccess, RecivedDataSuccess and InvokeFinishError below.
		app.chatHub  = new ChatHub(this, "");
		app.chatHub.chatHubEvents = this;
		Utils.IsFragementAlive(this, app);

		rltBanner = (RelativeLayout) findViewById(R.id.rltBanner);
		// rltBanner has to be found first, since setAdMob skips the ad when it is null.
		setAdMob();
		
		//check internet before register for gcm
		// Without network, GCM, the inbox and the UI binding are all skipped and only the dialog
		// is shown.
		if (NetworkHandler.isOnline(this)) {
			RegisterWithGCM();
			Utils.CreateMainShorcut(this);
			loadInbox();
			bindUI();
			Utils.HandleRating(this);
		} else {
			NotifyUserHandler.ShowDialogMessageForFinish(
					getString(R.string.app_name),
					getString(R.string.connection_error_msg), this);
		}

	}


	/**
	 * Adds a smart banner only when an ad unit id is set and the banner container exists; the
	 * container is shown once an ad loads and hidden if loading fails, so it takes no room without
	 * an ad.
	 */
	public void setAdMob() {
		if (app.adMob != null && !Utils.IsNullOrEmptyString(app.adMob.value)) {
			if (rltBanner != null) {

				
				AdView adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(app.adMob.value);
				rltBanner.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						rltBanner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAdFailedToLoad(int errorcode) {
						rltBanner.setVisibility(View.GONE);
					}

				});
				adView.loadAd(adRequest);

			}
		}

	}

	/**
	 * Returns true only on the first call for this app's stored preferences: the default true is
	 * read, then false is committed, so later calls and later launches get false.
	 */
	private boolean IsNeedToShowUpdateProfile() {
		boolean res = false;
		SharedPreferences settings = getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);

		if (settings.getBoolean("isFirstTime", true)) {

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isFirstTime", false);
			editor.commit();
			res = true;
		} else {
			res = false;
		}

		return res;
	}

	/**
	 * Shares the app until one share succeeds: shouldPost defaults to true and is committed as
	 * false only after ShareApplicationOnFacebook returns. Without an active session nothing
	 * happens.
	 */
	private void shareOnFacebook() {

		SharedPreferences settings = getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
		boolean shouldPost = settings.getBoolean("shouldPost", true);

		if (shouldPost) {

			Session session = Session.getActiveSession();
			if (session != null) {
				List<String> permissions = session.getPermissions();
				List<String> postpermissions = Arrays.asList("publish_stream");
				// Without publish_stream the share waits for the permission callback, which runs
				// it only if the session is open and no error came back.
				if (!permissions.containsAll(postpermissions)) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							this, postpermissions)
							.setCallback(new Session.StatusCallback() {

								@Override
								public void call(Session session,
										SessionState state, Exception exception) {
									if (session != null
											&& session.isOpened()
											&& state != SessionState.CLOSED_LOGIN_FAILED
											&& exception == null) {

										SharedPreferences settings = getSharedPreferences(
												"IS_MAIN", Context.MODE_PRIVATE);
										FacebookConnector.ShareApplicationOnFacebook(
												app.access_token,
												app.CurrentUser.facebookId,
												MainTabActivity.this);
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putBoolean("shouldPost", false);
										editor.commit();
									}
								}
							});
					session.requestNewPublishPermissions(newPermissionsRequest);
				} else {

					// Any exception here is swallowed and shouldPost stays true, so a later call
					// tries again.
					try {

						FacebookConnector
								.ShareApplicationOnFacebook(app.access_token,
										app.CurrentUser.facebookId,
										MainTabActivity.this);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("shouldPost", false);
						editor.commit();

					} catch (Exception e) {
					}

				}
			}

		}
	}

	/**
	 * Must run before setButtonsAndEvent, which uses the two buttons found here; it also finds
	 * txtTitle, without which setMainTitle does nothing.
	 */
	private void bindUI() {

		linearNotification = (LinearLayout) findViewById(R.id.notificationdialog);

		txtTitle = (TextView) findViewById(R.id.txtMainTitle);

		// fill the first fragement
		if (returnedFromtheDead == false) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			// Calling this uses up the first-launch flag, so the edit-profile fragment is shown
			// only once.
			if (IsNeedToShowUpdateProfile()) {

				// first start: let the user bring the profile up to date
				EditMyProfileActivity fragment = new EditMyProfileActivity();

				fragmentTransaction.add(R.id.fragment_container, fragment,
						"frageditprofile");
				fragmentTransaction.addToBackStack("frageditprofile");
				fragmentTransaction.commit();

				// Both branches mark the my-profile menu item as current and push the new fragment
				// onto the app's navigation stack.
				app.activeFragement = fragment;
				app.CurrentPage = R.id.item_menu_my_profile;
				Utils.addToNavigationStack(fragment, this);

			} else {
				ProfileActivity fragment = new ProfileActivity();

				fragmentTransaction.add(R.id.fragment_container, fragment,
						"fragprofile");
				fragmentTransaction.addToBackStack("fragprofile");
				fragmentTransaction.commit();

				app.activeFragement = fragment;
				app.CurrentPage = R.id.item_menu_my_profile;
				Utils.addToNavigationStack(fragment, this);

				// The custom banner can open only on this plain profile path, not on the
				// first-launch edit path.
				checkBanner();

			}

		}

		btnTopRight1 = (Button) findViewById(R.id.button1Right);
		btnTopRight2 = (Button) findViewById(R.id.button2Right);
		btnTopRight1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (navrBarEvents != null) {
					navrBarEvents.buttonRight1ClickedEvent();
				}
			}
		});

		btnTopRight2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (navrBarEvents != null) {
					navrBarEvents.buttonRight2ClickedEvent();
				}
			}
		});

	}

	/**
	 * A null fragment or a missing title view leaves the title unchanged.
	 */
	public void setMainTitle(BaseFragement frag) {

		if (frag != null) {

			if (txtTitle != null) {
				txtTitle.setText(frag.Title);
			}
		}
	}

	/**
	 * A null fragment clears the listener and hides both buttons; otherwise each button is shown
	 * only if the fragment gives it a drawable, e.g. TopImg1Drawable set and TopImg2Drawable null
	 * shows button 1 only.
	 */
	public void setButtonsAndEvent(BaseFragement frag) {

		navrBarEvents = frag != null ? frag.ToolBarEvents : null;

		if (frag != null && frag.TopImg1Drawable != null) {
			btnTopRight1.setBackgroundDrawable(frag.TopImg1Drawable);
			btnTopRight1.setVisibility(View.VISIBLE);
		} else {
			btnTopRight1.setVisibility(View.GONE);
		}

		if (frag != null && frag.TopImg2Drawable != null) {
			btnTopRight2.setBackgroundDrawable(frag.TopImg2Drawable);
			btnTopRight2.setVisibility(View.VISIBLE);
		} else {
			btnTopRight2.setVisibility(View.GONE);
		}

	}

	/**
	 * Fetches the inbox only when the cache comes back null or empty; then it is requested with
	 * paging arguments 0, 0 behind a blocking progress dialog.
	 */
	private void loadInbox() {
		app.loadInboxFromCache();

		// if already downloaded
		if (app.appInbox != null && app.appInbox.size() > 0) {
		} else {
			AsyncTask<String, Void, ODResponseOfPagedDataResponseOfPrivateMessageEntity> task = new AsyncTask<String, Void, ODResponseOfPagedDataResponseOfPrivateMessageEntity>() {

				protected void onPreExecute() {
					super.onPreExecute();
					dialog = ProgressDialog.show(MainTabActivity.this,
							getString(R.string.please_wait),
							getString(R.string.downloading_data), true);

				};

				@Override
				protected ODResponseOfPagedDataResponseOfPrivateMessageEntity doInBackground(
						String... params) {
					ODResponseOfPagedDataResponseOfPrivateMessageEntity response = null;
					// Checked again because the network can drop between the check in onCreate and
					// this background run; offline gives a null result.
					if (NetworkHandler.isOnline(MainTabActivity.this)) {
						response = app.service.GetInbox(app.appCredentials,
								app.userCredentials, 0, 0);
					}

					return response;
				}

				@Override
				protected void onPostExecute(
						ODResponseOfPagedDataResponseOfPrivateMessageEntity result) {
					super.onPostExecute(result);

					// Only a successful, non-empty page replaces the inbox and its cache; a failed
					// or empty one leaves them as they were, and the dialog is closed either way.
					if (result != null && result.isSuccess
							&& result.data != null
							&& result.data.containerData != null
							&& result.data.containerData.size() > 0) {
						app.appInbox = result.data.containerData;
						app.saveInboxCache();
					}

					dialog.dismiss();
				}

			};

			task.execute();
		}
	}

	// for push notification

	private void RegisterWithGCM() {
		try {

			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			if (regId.equals("")) {
				GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
			} else {

				GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
				Log.v("Registration", "Already registered, regId: " + regId);
			}
			// The permission argument limits senders of this broadcast to apps holding
			// C2D_MESSAGE.
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.galrador.android.DISPLAY_MESSAGE"),
					Manifest.permission.C2D_MESSAGE, null);
		} catch (Exception ex) {
			Log.v("Registration", ex.getMessage());
		}

	}

	@Override
	protected void onDestroy() {

		// The empty catch covers the offline case, where the receiver was never registered and
		// unregisterReceiver throws.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	/**
	 * Turns a push broadcast's message extra into a PushMessage and shows it as a pop-up.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("broadcast", "waking up");

			String newMessage = intent.getExtras().getString("message");
			// The wake lock is held over the parse and the dialog; parse errors are caught inside,
			// so the release below still runs.
			WakeLocker.acquire(getApplicationContext());

			Type DATA_TYPE = new TypeToken<PushMessage>() {
			}.getType();
			Gson gson = new Gson();

			try {
				PushMessage push = gson.fromJson(newMessage, DATA_TYPE);

				// pushes of type 1 are not shown here
				if (push.type != 1) {
					// Chat-hub private messages reach this same dialog with type 1 from
					// RecivedDataSuccess.
					Utils.ShowMessageDialog(MainTabActivity.this, push.content,
							push.name, push.type, push.uid, linearNotification);
				}

			} catch (Exception e) {
			}
			WakeLocker.release();

		}
	};

	/**
	 * Handles chat-hub call results by method name; SendPM results are ignored, and any name other
	 * than the two below does nothing.
	 */
	@Override
	public void InvokeFinishSuccess(String method, String response) {

		if (!method.equalsIgnoreCase("SendPM")) {
			if (method.equalsIgnoreCase("GetGroupMembers")) {

				// A null response, bad JSON or a null active fragment all end in the empty catch
				// with no effect.
				if (response != null) {
					try {

						Type DATA_TYPE = new TypeToken<Vector<UserEntity>>() {
						}.getType();
						Gson gson = new Gson();

						Vector<UserEntity> groupusers = gson.fromJson(response,
								DATA_TYPE);

						// only if current fragement is chat small
						if (app.activeFragement.getTag().equalsIgnoreCase(
								"fragmchatusers")) {
							UserSmallResultActivity fragment = (UserSmallResultActivity) app.activeFragement;
							fragment.GetGroupMembersFinish(groupusers);
						}

					} catch (Exception e) {
					}
				}

			} else if (method.equalsIgnoreCase("GetGroupCount")) {

				if (response != null) {
					try {

						Type DATA_TYPE = new TypeToken<ChatResponse>() {
						}.getType();
						Gson gson = new Gson();

						ChatResponse gcount = gson
								.fromJson(response, DATA_TYPE);
						// Stored before the fragment check, so the count is kept even when no chat
						// fragment is open.
						app.chatCount = gcount;
						
						if (app.activeFragement.getTag().equalsIgnoreCase(
						"fragechat")) {
							ChatActivity fragment = (ChatActivity) app.activeFragement;

							fragment.updateChatOnline();
						}

					} catch (Exception e) {
					}

				}

			}
		}

	}

	/**
	 * Routes hub pushes by method name; each handled method reads only the first element of args
	 * as a PrivateMessageEntity.
	 */
	@Override
	public void RecivedDataSuccess(String method, JSONArray args) {
		if (method.equalsIgnoreCase("newMessageRecived")) {
			if (args != null) {
				// convert to private message object
				PrivateMessageEntity pm = null;

				try {

					Type DATA_TYPE = new TypeToken<PrivateMessageEntity>() {
					}.getType();
					Gson gson = new Gson();

					pm = gson.fromJson(args.get(0).toString(), DATA_TYPE);

				} catch (Exception e) {
				}

				if (pm != null && pm != null) {

					// also add user to inbox
					app.AddNewMessage(pm, true);

					// Thread fragments are tagged by sender, e.g. a message from user 42 matches
					// the tag fragthread42.
					String fragId = "fragthread" + pm.fromUser;
					String fragInbox = "fragmsg";
					// if current active fragement is this thread
					FragmentManager fragmentManager = getSupportFragmentManager();
					if (app.activeFragement.getTag().equalsIgnoreCase(fragId)) {
						ThreadActivity fragment = (ThreadActivity) app.activeFragement;
						VectorPrivateMessageEntity pushVector = new VectorPrivateMessageEntity();
						pushVector.add(pm);
						// The message is appended and the list refreshed and scrolled to the end,
						// then a 300 ms vibration is used in place of the pop-up.
						fragment.addNewMsgs(pushVector);
						fragment.adapter.notifyDataSetChanged();
						fragment.list.onRefreshComplete();
						fragment.list.getRefreshableView().setSelection(
								fragment.data.size());

						// vibrate
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(300);

					} else {

						// also show dialog pop up
						Utils.ShowMessageDialog(this, pm.message, pm.senderName,
								1, pm.fromUser, linearNotification);

						// If active fragment is inbox then reload data

						if (app.activeFragement.getTag().equalsIgnoreCase(
								fragInbox)) {
							MessagesActivity inboxFrag = (MessagesActivity) fragmentManager
									.findFragmentByTag(fragInbox);
							inboxFrag.loadDataFromCache(false);
						}

					}

				}
			}

		} else if (method.equalsIgnoreCase("newChatMessage")) {

			if (args != null) {
				// convert to pm

				PrivateMessageEntity pm = null;

				try {

					Type DATA_TYPE = new TypeToken<PrivateMessageEntity>() {
					}.getType();
					Gson gson = new Gson();

					pm = gson.fromJson(args.get(0).toString(), DATA_TYPE);

				} catch (Exception e) {
				}
				// Chat messages are dropped unless the chat fragment is active; unlike private
				// messages, they are not passed to AddNewMessage.
				if (pm != null) {

					// add it if current fragement is chat
					if (app.activeFragement.getTag().equalsIgnoreCase(
							"fragechat")) {
						ChatActivity fragment = (ChatActivity) app.activeFragement;

						VectorPrivateMessageEntity pushVector = new VectorPrivateMessageEntity();
						
						
						//mark sent or received
						if (pm.fromUser == app.CurrentUser.userId){
				        	 // Messages whose sender is the current user are flagged as sent; the
				        	 // rest keep the isSent value they were parsed with.
				        	 pm.isSent = true; 
				         }  
						
						
						pushVector.add(pm);
						fragment.addNewMsgs(pushVector);
						fragment.adapter.notifyDataSetChanged();
						fragment.list.onRefreshComplete();
						fragment.list.getRefreshableView().setSelection(
								fragment.data.size());
					}

				}
			}

		}

	}

	/**
	 * Errors from hub calls are ignored.
	 */
	@Override
	public void InvokeFinishError(String method, Exception ex) {

	}
	
	/**
	 * Opens the custom banner once per flag: isNeedshowCustomBanner is cleared before the thread
	 * starts, so later calls do nothing.
	 */
	private void checkBanner(){
		if (app.banner != null && app.isNeedshowCustomBanner == true){
			app.isNeedshowCustomBanner = false;
			// show the banner after a short delay
			 Thread bannerThread = new Thread() {
			 @Override
			 public void run() {
			 try {
			 synchronized (this) {
			 // Waits 2000 ms on the thread's own monitor, away from the UI thread; an interrupt
			 // skips the banner.
			 wait(2000);
			
			 
			 // Posts the banner launch back to the UI thread.
			 runOnUiThread(new Runnable(){
				 public void run() {
						Intent intent = new Intent(MainTabActivity.this,
								ActivityBannerWebView.class);

						startActivity(intent);

				 	}
			 });
			 }
			 }
			 catch (InterruptedException ex) {
			 }

			 }
			 };

			 bannerThread.start();
		}
	}
	

}
