/*
 * A list adapter that draws one row per user from a shared Vector, with name, distance, gender
 * icon and photo, plus an action panel that starts hidden. The action button fades the panel in;
 * the close icon or the small photo fades it out. Block, like and favourite flip a flag on the
 * UserEntity on the UI thread, show a notice, and call the remote service on a new plain thread.
 * Message and report open a dialog and send through an AsyncTask. Tapping the row body opens the
 * profile, and the optional delegate hears about unblocks and unfavourites from worker threads.
 */
package com.galrador.android.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.EvbeVex.ODatingServices.ODResponseOfInt32;
import com.EvbeVex.ODatingServices.ODResponseOfPrivateMessageEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.ReportEntity;
import com.EvbeVex.ODatingServices.UserEntity;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator.AnimatorListener;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.view.animation.AnimatorProxy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.OneDateApplication;
import com.galrador.android.R;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.ProfileHelper;
import com.galrador.android.Utilities.RoundedImageView;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.interfaces.ISearchAdapterEvents;

import java.util.Vector;

public class SearchResultsAdapter extends BaseAdapter {
	private Activity 					activity;
	/**
	 * The caller's Vector is kept by reference, not copied, so getCount and getView read whatever
	 * the caller has put in it since construction.
	 */
	private Vector<UserEntity>		 	data;
	/**
	 * Static, so all adapter instances share one inflater, replaced by each constructor call with
	 * one from the newest activity.
	 */
	private static LayoutInflater 		inflater = null;

	/**
	 * May be null; every call site checks it. Its methods run on the background threads started by
	 * the block and favourite handlers, not on the UI thread.
	 */
	public ISearchAdapterEvents 		searchDelegate;
	
	public SearchResultsAdapter(Activity a, Vector<UserEntity> users) {
		activity = a;
		data = users;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the boxed position, not the UserEntity, so a caller wanting the user must index the
	 * data vector itself.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled, so every listener is attached again on each call; each listener captures
	 * this call's user and position, not those of the row's earlier occupant.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final OneDateApplication app = ((OneDateApplication)activity.getApplication());
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.list_row_search_results, null);
		
		TextView name=(TextView)vi.findViewById(R.id.search_name);
		TextView distance=(TextView)vi.findViewById(R.id.search_distance);
		TextView distancefrom = (TextView)vi.findViewById(R.id.search_distance_fromu);
		
		ImageView btnlike=(ImageView)vi.findViewById(R.id.action_like);
		ImageView btnmsg=(ImageView)vi.findViewById(R.id.action_send_msg);
		ImageView btnfav=(ImageView)vi.findViewById(R.id.action_fav);
		// The ImageButton casts are stored as ImageView, which works because ImageButton extends
		// ImageView.
		ImageView btnBlock=(ImageButton)vi.findViewById(R.id.profileBtnBlock);
		ImageView btnreport=(ImageButton)vi.findViewById(R.id.action_report);
		ImageView ibAction=(ImageButton)vi.findViewById(R.id.btnAction);
		
		RoundedImageView smallMe = (RoundedImageView)vi.findViewById(R.id.btnMe);
		
		//relative views
		final LinearLayout actionView=(LinearLayout)vi.findViewById(R.id.userActions);
		
		// Reset on every bind, so a recycled row whose panel was left open shows the new user with
		// the panel closed.
		actionView.setVisibility(View.GONE);
		
		ImageView ivCloseAction=(ImageView)vi.findViewById(R.id.action_close);
		ImageView imggender = (ImageView)vi.findViewById(R.id.icon_gender);
		
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image); // thumb image

		// Setting all values in listview



		final UserEntity user = data.get(position);

		// Set Name
		name.setText(Utils.getUserTitle(user, activity));
		
		// Set Distance
		String disStr = Utils.GetDistanceStr(user.distance, activity);
		distance.setText(disStr);
		
		// The "from you" label is hidden only when the distance text is exactly the no-location
		// string, and shown again for a recycled row.
		if (disStr.equals(activity.getString(R.string.no_location)))
		{
			distancefrom.setVisibility(View.GONE);
		}
		else
			distancefrom.setVisibility(View.VISIBLE);
		
		// Set Gender
		imggender.setImageDrawable(Utils.getGenderResource(user, activity));
		
		// Set Image
		ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(user.userId, user.photoGuid), thumb_image);
		
		
		// The same picture URL feeds both the list thumbnail and the round image inside the action
		// panel.
		ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(user.userId, user.photoGuid), smallMe);
		
		// Draws the panel from the user's current flags. Each toggle below calls this again after
		// changing a flag, so the panel matches the new state without a rebind.
		ProfileHelper.SetActionViewStatus(user, actionView, activity);
		
		
		ivCloseAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActionView(false, actionView);
			}
		});
		
		// The small photo sits inside the panel and closes it like the close icon does.
		smallMe.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				openActionView(false, actionView);
			}
		});
		
		ibAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.AnalyticEvent("ProfileAction");
				openActionView(true, actionView);
			}
		});	
		
		// One button toggles the block. The branch is picked from isIgnoreI before the flip on the
		// flip line below, and the notice is shown before the service call, whatever the call's
		// outcome.
		btnBlock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				
				if(user.isIgnoreI == true)
				{
					NotifyUserHandler.ShowDialogMessage(activity.getString(R.string.app_title), String.format(activity.getString(R.string.blocked_remove_success), user.firstName),  activity);
					
					Thread unblockThread = new Thread(){
						public void run()
						{						
							// The service's return value is not read, so a failed unblock is not
							// reported and the local flag stays flipped.
							app.service.RemoveUserBlock(app.appCredentials, app.userCredentials, user.userId);
							Utils.AnalyticEvent("Remove Block Profile");
							// Runs on the worker thread after the service call, passing the
							// position captured when this row was bound.
							if (searchDelegate != null)
								searchDelegate.RemoveFromBlock(position, user.userId);
						}
					};
					unblockThread.start();
								
				}
				else
				{		
					
				
					NotifyUserHandler.ShowDialogMessage(activity.getString(R.string.app_title), String.format(activity.getString(R.string.blocked_success), user.firstName),  activity);
					
					Thread blockThread = new Thread(){
						public void run()
						{						
							app.service.AddUserBlock(app.appCredentials, app.userCredentials, user.userId);
							Utils.AnalyticEvent("Block Profile");
					
						}
					};
					blockThread.start();
				}
				
				// Flipped on the UI thread right after the thread starts. The thread never reads
				// this flag, so this order does not matter: true becomes false, false becomes
				// true.
				user.isIgnoreI = !user.isIgnoreI ? true : false;	
				ProfileHelper.SetActionViewStatus(user, actionView, activity);	
			}
		});
		
		btnlike.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// There is no unlike path; each tap shows the notice and sends another like
				// request.
				NotifyUserHandler.ShowDialogMessage(activity.getString(R.string.app_title), String.format(activity.getString(R.string.action_notify_like), user.firstName),  activity);
					
				Thread likeThread = new Thread(){
					public void run()
					{						
						app.service.AddUserLike(app.appCredentials, app.userCredentials, user.userId);
						// Runs on the worker thread after the service call returns; ++ then
						// assignment adds exactly one, so 4 likes become 5.
						user.likes = ++user.likes;
						Utils.AnalyticEvent("Liked Profile");
					}
				};
				likeThread.start();
				
				// Set on the UI thread at once, before the service call has finished.
				user.isILike = true;
				ProfileHelper.SetActionViewStatus(user, actionView, activity);

				
			}
		});
		
		btnfav.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				// state before the toggle below, read by the background thread
				final boolean wasFav = user.isFav;
				
				Thread favThread = new Thread(){
					public void run()
					{						
						// Uses the captured pre-toggle value, because the UI thread flips
						// user.isFav before this thread may run.
						if (wasFav == false)
						{
							app.service.AddUserFav(app.appCredentials, app.userCredentials, user.userId);
							Utils.AnalyticEvent("Favourite Profile");
						}
						else
						{
							app.service.RemoveUserFav(app.appCredentials, app.userCredentials, user.userId);
							Utils.AnalyticEvent("Remove Favourite Profile");
							// Only removals tell the delegate; adding a favourite does not call
							// it.
							if (searchDelegate != null)
								searchDelegate.RemoveFromFavourite(position, user.userId);
						}
					}
				};
				favThread.start();
				
				// The notice also reads the pre-toggle value: a user who was a favourite gets the
				// removal text.
				if (user.isFav)
					NotifyUserHandler.ShowDialogMessage(activity.getString(R.string.app_title), String.format(activity.getString(R.string.action_notify_fav_remove), user.firstName),  activity);
				else
					NotifyUserHandler.ShowDialogMessage(activity.getString(R.string.app_title), String.format(activity.getString(R.string.action_notify_fav), user.firstName),  activity);
					
				user.isFav = !user.isFav ? true : false;		
				ProfileHelper.SetActionViewStatus(user, actionView, activity);
			}
		});
		
		btnmsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap, so nothing typed earlier carries over.
				final Dialog pmDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
				pmDialog.setContentView(R.layout.custom_send_pm);

				final ProgressBar progressPostMsg = (ProgressBar) pmDialog.findViewById(R.id.progressDialogSendMessage);
				final Button btnDialogPostMessage = (Button) pmDialog.findViewById(R.id.btnDialogWallPostSendMessage);
				final ImageView btnDialogCloseDialog = (ImageView)pmDialog.findViewById(R.id.btnDialogWallPostClose);
				final EditText txtDialogComment = (EditText)pmDialog.findViewById(R.id.txtDialogWallPost);
				final Button btnCancel = (Button)pmDialog.findViewById(R.id.btnCancelDialog);
				
				final TextView userPlace = (TextView)pmDialog.findViewById(R.id.tvPostDialogAddress);
				// The dialog's address line shows the recipient's first name.
				userPlace.setText(user.firstName);
				
				btnCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pmDialog.dismiss();
						
					}
				});

				btnDialogCloseDialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						txtDialogComment.setText("");
						pmDialog.dismiss();
					}
				});

				btnDialogPostMessage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						final String comment = txtDialogComment.getText().toString();

						// Any non-empty text is accepted and it is not trimmed, so a single space
						// passes.
						if (comment.length() > 0) {

							// Hiding the send button while the request runs stops a second send
							// from the same dialog; both outcomes restore it at the end of
							// onPostExecute.
							btnDialogPostMessage.setVisibility(View.GONE);
							progressPostMsg.setVisibility(View.VISIBLE);
							new AsyncTask<Void, Void, ODResponseOfPrivateMessageEntity>() {

								PrivateMessageEntity pm = null;

								@Override
								protected void onPreExecute() {

								}

								@Override
								protected ODResponseOfPrivateMessageEntity doInBackground(
										Void... params) {
									// Built on the background thread from the sender's credentials
									// and the row's user; the text was read on the UI thread
									// before the task started.
									pm = new PrivateMessageEntity();
									pm.fromUser = app.userCredentials.userId;
									pm.toUser = user.userId;
									pm.senderName = app.CurrentUser.firstName;
									pm.message = comment;
									pm.sentTime = Utils.getWSDateString();
									pm.isAutoDelete = false;
									pm.messageType = 0;

									return app.service
											.SendPrivateMessage2(
													app.appCredentials,
													app.userCredentials, pm);

								}

								@Override
								protected void onPostExecute(
										ODResponseOfPrivateMessageEntity result) {
									super.onPostExecute(result);

									// Success needs a response, isSuccess, returned data and a
									// positive msgId; a msgId of 0 counts as failure and leaves
									// the dialog open with an error toast.
									if (result != null && result.isSuccess
											&& result.data != null
											&& result.data.msgId > 0) {
										//Message sent successfully. add into Vector				        				
										app.AddNewMessage(result.data, false);

										pmDialog.dismiss();
										Utils.AnalyticEvent("Sent Private Message");
										// Set only after a confirmed send, unlike block and
										// favourite, which flip their flags before the service
										// call.
										user.isMsg = true;

									} else {
										Toast.makeText(activity,
												activity.getString(R.string.global_err), Toast.LENGTH_LONG).show();
									}

									btnDialogPostMessage.setVisibility(View.VISIBLE);
									progressPostMsg.setVisibility(View.GONE);
								}

							}.execute();
						} else {
							Toast.makeText(activity, activity.getString(R.string.speed_post_validation_error),
									Toast.LENGTH_LONG).show();
						}

					}
				});
				
				
				pmDialog.show();		
				// Set after show so the keyboard opens with the dialog.
				pmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
		
		btnreport.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				// Reuses the message layout and retitles it for a report.
				final Dialog pmDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
				pmDialog.setContentView(R.layout.custom_send_pm);
				
				
				final ProgressBar progressPostMsg = (ProgressBar) pmDialog.findViewById(R.id.progressDialogSendMessage);
				final Button btnDialogPostMessage = (Button) pmDialog.findViewById(R.id.btnDialogWallPostSendMessage);
				final ImageView btnDialogCloseDialog = (ImageView)pmDialog.findViewById(R.id.btnDialogWallPostClose);
				final EditText txtDialogComment = (EditText)pmDialog.findViewById(R.id.txtDialogWallPost);
				final TextView txtTitle = (TextView)pmDialog.findViewById(R.id.txtDialogTitle);
				final TextView txtSecondTitle = (TextView)pmDialog.findViewById(R.id.txtDialogSecondTitle);
				
				// Text is joined directly; any spacing before the name must come from the string
				// resource.
				txtTitle.setText(activity.getString(R.string.report_user) + user.firstName);
				txtSecondTitle.setText(activity.getString(R.string.report_reason));
				txtDialogComment.setHint(activity.getString(R.string.report_min_5));
				
				Button btnCancel = (Button)pmDialog.findViewById(R.id.btnCancelDialog);
				btnCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pmDialog.dismiss();
						
					}
				});

				btnDialogCloseDialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						txtDialogComment.setText("");
						pmDialog.dismiss();
					}
				});

				btnDialogPostMessage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						final String comment = txtDialogComment.getText().toString();

						// Needs at least five characters, matching the report_min_5 hint: "spam"
						// (4) is rejected, "spams" is sent. Shorter text gets the same validation
						// toast as the message dialog.
						if (comment.length() > 4) {

							btnDialogPostMessage.setVisibility(View.GONE);
							progressPostMsg.setVisibility(View.VISIBLE);
							new AsyncTask<Void, Void, ODResponseOfInt32>() {

								@Override
								protected void onPreExecute() {

								}

								@Override
								protected ODResponseOfInt32 doInBackground(
										Void... params) {
								
									// When offline, no report is sent and null is returned.
									// onPostExecute then keeps the dialog open and shows the
									// generic error.
									if (NetworkHandler.isOnline(activity))
							    	{
								
								
								    	ReportEntity input = new ReportEntity();
								
								    	// The reporter id comes from CurrentUser, while the
								    	// message path takes the sender id from userCredentials.
								    	input.fromUserId = app.CurrentUser.userId;
								    	input.reason = comment;
								    	input.onUserId = user.userId;
								    	input.reportTime = Utils.getWSDateString();
								
									 	return app.service.ReportOnUser(app.appCredentials, app.userCredentials, input);
							    	}
									
									
									return null;
								}

								@Override
								protected void onPostExecute(
										ODResponseOfInt32 result) {
									super.onPostExecute(result);

									// Only isSuccess is checked; the returned number is not read.
									// The button and spinner are restored only on failure, because
									// on success the dialog is gone.
									if (result != null && result.isSuccess)
										pmDialog.dismiss();
									else {
										Toast.makeText(activity,
												activity.getString(R.string.global_err), Toast.LENGTH_LONG).show();
										btnDialogPostMessage.setVisibility(View.VISIBLE);
										progressPostMsg.setVisibility(View.GONE);
									}
								}

							}.execute();
						} else {
							Toast.makeText(activity, activity.getString(R.string.speed_post_validation_error),
									Toast.LENGTH_LONG).show();
						}

					}
				});
				
				
				pmDialog.show();		
				pmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				
				// Shown after the report dialog opens, as an explanation of reporting.
				NotifyUserHandler.ShowDialogMessage(activity.getString(R.string.report_title), activity.getString(R.string.report_desc), activity);
			}
		});
		
		
		
		// Taps on the row body open the profile; the panel buttons keep their own handlers.
		LinearLayout mainLayout = (LinearLayout)vi.findViewById(R.id.rltSearchMain);
		mainLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				OpenProfile(user);
			}
		});
		
		
		
		return vi;
	}
	
	private void OpenProfile(UserEntity user)
	{
		// The cast needs the constructor's activity to be a FragmentActivity, or tapping a row
		// throws ClassCastException.
		Utils.openProfileActivityWithUserId((FragmentActivity)activity, user.userId);
		
	}
	
	/**
	 * Shows or hides the panel with a one-second animation. Below Honeycomb, View has no alpha or
	 * rotation properties, so the view is wrapped in AnimatorProxy and only alpha is animated;
	 * newer versions also rotate a full turn.
	 */
	private void openActionView(Boolean isOpen, final LinearLayout actionView)
	{
		if (isOpen)
		{
			AnimatorSet actionViewBounce = new AnimatorSet();
			
			ObjectAnimator instantFadeOut;

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				// A zero-length fade to alpha 0 runs before the view is made visible, so the panel
				// fades in from nothing instead of flashing at full opacity.
				instantFadeOut = ObjectAnimator.ofFloat(AnimatorProxy.wrap(actionView), "alpha", 0);

			}
			else
			{
				instantFadeOut =  ObjectAnimator.ofFloat(actionView, "alpha", 0);
			}
			
			instantFadeOut.setDuration(0l);		
			instantFadeOut.start();
			
			actionView.setVisibility(View.VISIBLE);
	     	actionViewBounce.setDuration(0l).start();

	     	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
	     		
	     		actionViewBounce.playTogether(
	     				ObjectAnimator.ofFloat(AnimatorProxy.wrap(actionView), "alpha", 1)
	     				);
	     		
	     		actionViewBounce.setDuration(1000l).start();
			}
			else
			{
		     	// With a single target value the animator starts from the current rotation, so a
		     	// first open turns 0 to 360 degrees.
		     	actionViewBounce.playTogether(
		     			ObjectAnimator.ofFloat(actionView, "rotation", 360),
		     			ObjectAnimator.ofFloat(actionView, "alpha", 1)
		     		);
		     	actionViewBounce.setDuration(1000l).start();
			}


		}
		else
		{
			AnimatorSet actionViewBounce = new AnimatorSet();

			// Kept visible while fading out; only the end listener hides it.
			actionView.setVisibility(View.VISIBLE);
	     	actionViewBounce.setDuration(0l).start();

	     	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
	     		
	     		actionViewBounce.playTogether(
	     				ObjectAnimator.ofFloat(AnimatorProxy.wrap(actionView), "alpha", 0)
	     				);
	     	
			}
			else
			{
	     	
		     	// After an open, rotation sits at 360, so this animates 360 to -360, two full
		     	// turns; the next open then goes from -360 back to 360.
		     	actionViewBounce.playTogether(
		     			ObjectAnimator.ofFloat(actionView, "rotation", -360),
		     			ObjectAnimator.ofFloat(actionView, "alpha", 0)

		     		);
			}
	     	
		     actionViewBounce.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// Without GONE the panel would stay in the layout at alpha 0 and still take
					// space and touches.
					actionView.setVisibility(View.GONE);
					
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
		     
	     	actionViewBounce.setDuration(1000l).start();
		}
	}

	    
}
