/*
 * Binds speed-date posts to list rows. Each row shows the post's text, place, time, distance and
 * poster photo, an attend button with its count, up to four attendee thumbnails with a "+N"
 * button, and a delete button for admins or the poster. getView fills a row from the shared vector
 * and wires the clicks. The attend click calls AddAttendingAsync, which sends the request on a
 * background task and updates the count on the UI thread. getView and the attend click both redraw
 * the attendee strip through showAllUsers. The entities in the vector are changed in place: their
 * attendee vectors, lists and counts.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfBoolean;
import com.EvbeVex.ODatingServices.SpeedDateEntity;
import com.EvbeVex.ODatingServices.VectorInt32;
import com.EvbeVex.ODatingServices.VectorString;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.OneDateApplication;
import com.galrador.android.R;
import com.galrador.android.UserSmallResultActivity;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.RoundedImageView;
import com.galrador.android.Utilities.Utils;

import java.util.Vector;

/**
 * Adapter over a vector owned by the caller; getCount and getView read it live by position, so
 * entries the caller adds or removes show on the next refresh.
 */
public class SpeedWallAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private Vector<SpeedDateEntity> data;
	/**
	 * Static, so every adapter instance shares it and each constructor replaces it with one from
	 * its own activity.
	 */
	private static LayoutInflater inflater = null;

	/**
	 * The activity must be a FragmentActivity because the "+N" button uses its support fragment
	 * manager, and its application is cast to OneDateApplication for the user, credentials and
	 * service.
	 */
	public SpeedWallAdapter(FragmentActivity a, Vector<SpeedDateEntity> SpeedWallData) {
		activity = a;
		data = SpeedWallData;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the entity; rows read the entity from data directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when given, so every piece of view state set below has to be set on each
	 * call, not only on inflate; that is why the delete button and the attendee slots are reset
	 * every time.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_row_speeddate, null);

		TextView title = (TextView) vi.findViewById(R.id.speed_title); 
		TextView speed_name = (TextView) vi.findViewById(R.id.speed_name);
		TextView desc = (TextView) vi.findViewById(R.id.speed_desc);
		TextView time = (TextView) vi.findViewById(R.id.speed_time);
		TextView place = (TextView) vi.findViewById(R.id.speed_place);
		TextView distance = (TextView) vi.findViewById(R.id.speed_distance); 
		
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image); // thumb
																				// image
		
		final TextView likeCount =  (TextView) vi.findViewById(R.id.photo_likecount);
		ImageButton imgLike =  (ImageButton) vi.findViewById(R.id.btnImgLike); 
		
		final SpeedDateEntity wall = data.get(position);

		// Setting all values in listview
		title.setText(wall.title);
		desc.setText(wall.description);
		speed_name.setText(wall.senderName);
		
		// The place and time labels are a localized prefix joined straight to the value, with no
		// space added here.
		place.setText(activity.getString(R.string.inregion) + wall.address);

		String postTime = wall.postTime;
		// A post time equal to the localized "now" text is shown as it is; any other value is
		// formatted for display by Utils.getStrDate2.
		if (postTime.equalsIgnoreCase(activity.getString(R.string.now))) {
			postTime = wall.postTime;
		} else {
			postTime = Utils.getStrDate2(wall.postTime);
		}

		time.setText(activity.getString(R.string.atdate) + postTime);
		distance.setText(Utils.GetDistanceStr(wall.distance, activity));
 
		ImageLoader.getInstance().displayImage(
				Utils.getProfilePicFromUserId(wall.userId, wall.photoGuid), thumb_image);
		final OneDateApplication app = (OneDateApplication) activity
				.getApplication();
		
		
		
		
		// Hidden on every bind so a recycled row that showed it for another post doesn't keep it;
		// it is made visible again below only for an admin or the poster.
		final Button btnDeleteAdmin = (Button) vi.findViewById(R.id.btn_admindelete);
		// Hide delete button
		btnDeleteAdmin.setVisibility(View.GONE);

		// Copied into a final local so the delete thread can still read it after getView returns.
		final int wallId = wall.speedDateId;
			
		
		//show votes count
		likeCount.setText(String.valueOf(wall.interstedCount));
		
		//SHOW viewes list

		final LinearLayout viewsLayout = (LinearLayout) vi.findViewById(R.id.userViews);
		// Without an attendee list from the server, empty vectors are attached to the entity so
		// the attend click can call contains and add; the slots are drawn (emptied) either way.
		if (wall.usersAttending != null) {
			showAllUsers(viewsLayout, wall);
		} else {
			//dummy vector data
			wall.usersAttending = new VectorInt32();
			wall.usersAttendingGuids = new VectorString();
			showAllUsers(viewsLayout, wall);
		}
		
		imgLike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user attends only once: a tap when the id is already listed does nothing. The
				// server call starts first and the local list is updated at once, without waiting
				// for the result, while the count rises only after the call succeeds. With no user
				// signed in, the helper only says so.
				if (app.CurrentUser == null)
					AddAttendingAsync(wall, likeCount, null);
				else if (!wall.usersAttending.contains(app.CurrentUser.userId)) {
					AddAttendingAsync(wall, likeCount, app.CurrentUser);
					//add local list
					wall.usersAttending.add(0,app.CurrentUser.userId);
					wall.usersAttendingGuids.add(0,app.CurrentUser.photoGuid);
					
					//update attending views
					showAllUsers(viewsLayout, wall);
					
				} 
			}
		});
				
				
		// Delete is offered to any admin, or to the signed-in user whose id equals the poster's
		// id.
		if (app.CurrentUser != null && (app.CurrentUser.isAdmin || app.CurrentUser.userId == wall.userId)) {
			
			
			// Show delete button
			btnDeleteAdmin.setVisibility(View.VISIBLE);

			btnDeleteAdmin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The service call runs on a new plain thread, off the UI thread, and only
					// when NetworkHandler reports the device online. An admin always takes the
					// admin delete call, even on their own post.
					Thread UpdateThread = new Thread() {
						@Override
						public void run() {
							if (NetworkHandler.isOnline(app
									.getApplicationContext())) {
								if (app.CurrentUser.isAdmin) {
									app.service.AdminDeleteSpeedDate(
											app.appCredentials,
											app.userCredentials, wallId);
								} else {
									app.service.DeleteSpeedDate(
											app.appCredentials,
											app.userCredentials, wallId);

								}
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
	 * With a null user, only the not-signed-in toast is shown. Otherwise an AsyncTask sends the
	 * attend request in doInBackground and handles the reply in onPostExecute on the UI thread. A
	 * successful reply adds one to interstedCount and writes it to txtLike; a reply with isSuccess
	 * false shows its errorMessage; a null reply shows nothing. Example: a count of 3 and a
	 * successful reply shows 4.
	 */
	private void AddAttendingAsync(final SpeedDateEntity speed, final TextView txtLike, final MyUserEntity user) {
    	final OneDateApplication app = (OneDateApplication) activity.getApplication();
        if (user != null)
        {
        	 new AsyncTask<String, Void, ODResponseOfBoolean>() {
                 @Override
                 protected void onPreExecute() {
                     super.onPreExecute();
                     
                 }

                 @Override
                 protected ODResponseOfBoolean doInBackground(String... params) {
                     return app.service.AddSpeedDateAttending(app.appCredentials,
 									app.userCredentials, speed.speedDateId);
                 }

                 @Override
                 protected void onPostExecute(ODResponseOfBoolean result) {
                     super.onPostExecute(result);
                    
                     if (result != null && result.isSuccess) {
                    	 speed.interstedCount = speed.interstedCount + 1;
                    	 txtLike.setText(String.valueOf(speed.interstedCount ));
                    	 NotifyUserHandler.ShowToastMessage(activity.getString(R.string.likes_msg), activity);
                     } else if (result != null) {
                         NotifyUserHandler.ShowToastMessage(result.errorMessage, activity);
                     }

                 }
                 
             }.execute();

        }
        else
        {
            NotifyUserHandler.ShowToastMessage(activity.getString(R.string.not_login_vote), activity);
        }
    }
	
	/**
	 * Draws up to four attendee thumbnails in list order, then a "+N" button when more remain.
	 * Each slot reads both vectors at the same index i and then advances it, so the guid vector
	 * must run parallel to the id vector and be at least as long.
	 */
	private void showAllUsers(LinearLayout views, SpeedDateEntity speed) {
        int i =0;
        final Button btnMoreViews = (Button) views.findViewById(R.id.btnMore);
        RoundedImageView img1 = (RoundedImageView) views.findViewById(R.id.img1);
        RoundedImageView img2 = (RoundedImageView) views.findViewById(R.id.img2);
        RoundedImageView img3 = (RoundedImageView) views.findViewById(R.id.img3);
        RoundedImageView img4 = (RoundedImageView) views.findViewById(R.id.img4);
 
 
        // Everything starts hidden so a recycled row doesn't keep slots or the button from a post
        // with more attendees.
        btnMoreViews.setVisibility(View.GONE);
        img1.setVisibility(View.GONE);
        img2.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);
        img4.setVisibility(View.GONE);

        // Only this first check tests for null; the later checks call size directly and rely on
        // getView having set both vectors.
        if (speed.usersAttending != null && speed.usersAttending.size() > 0)
        {

        	Number userId = speed.usersAttending.get(i);
        	String photoGuid = speed.usersAttendingGuids.get(i++);

        	img1.setVisibility(View.VISIBLE);

                // A slot whose id is zero or below is still made visible but gets no picture and
                // no click handler.
                if (userId != null && userId.intValue() > 0 && img1 != null) {
                    ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), photoGuid), img1);
                    img1.setOnClickListener(new OnClickListener() {

    					@Override
    					public void onClick(View v) {
    						Utils.openProfileActivityWithUserId(activity,
    								userId.intValue());
    					}
    				});
                }
              

        }

        if (speed.usersAttending.size() > i)
        {

        	Number userId = speed.usersAttending.get(i);
        	String photoGuid = speed.usersAttendingGuids.get(i++);

        	img2.setVisibility(View.VISIBLE);

                if (userId != null && userId.intValue() > 0) {
                    ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), photoGuid), img2);
                    img2.setOnClickListener(new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						Utils.openProfileActivityWithUserId(activity,
    								userId.intValue());
    					}
    				});
                   
                }
              

        }
        

        if (speed.usersAttending.size() > i)
        {
        	Number userId = speed.usersAttending.get(i);
        	String photoGuid = speed.usersAttendingGuids.get(i++);

        	img3.setVisibility(View.VISIBLE);

                if (userId != null && userId.intValue() > 0) {
                    ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), photoGuid), img3);
                    img3.setOnClickListener(new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						Utils.openProfileActivityWithUserId(activity,
    								userId.intValue());
    					}
    				});

                }
              

        }
        
        if (speed.usersAttending.size() > i)
        {
        	Number userId = speed.usersAttending.get(i);
        	String photoGuid = speed.usersAttendingGuids.get(i++);

        	img4.setVisibility(View.VISIBLE);

                if (userId != null && userId.intValue() > 0) {
                    ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), photoGuid), img4);
                    img4.setOnClickListener(new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						Utils.openProfileActivityWithUserId(activity,
    								userId.intValue());
    					}
    				});

                }
              

        }
        
        // Reached only when the list holds a fifth attendee. The number comes from interstedCount,
        // not the list size: with a count of 9 and six listed ids, the button reads "+5".
        if (speed.usersAttending.size() > i) {
        	
        	int left = speed.interstedCount -4;
        	
        	btnMoreViews.setVisibility(View.VISIBLE);
        	btnMoreViews.setText(String.format("+%d", left));  	
        	btnMoreViews.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
						// Opens the attendee list as a fragment over the current one. The active
						// fragment is hidden, and any earlier fragment with the same tag is
						// removed so the tag stays unique. The new fragment is then added and put
						// on the back stack under that tag; for post 42 the tag is
						// UserSmallResultActivitySpeed_42.
						FragmentManager fragmentManager = activity.getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						
						OneDateApplication app = (OneDateApplication) activity.getApplication();
						 fragmentTransaction.hide(app.activeFragement);
						 String fragId = String.format("UserSmallResultActivitySpeed_%d", speed.speedDateId);
						 UserSmallResultActivity fragment = (UserSmallResultActivity)fragmentManager.findFragmentByTag(fragId);
						 if (fragment != null) {
						        fragmentTransaction.remove(fragment);
						  }
						
						 fragment = new UserSmallResultActivity();
						 
			      	   	Bundle b = new Bundle();
			      	   	
			      	   	// These two arguments tell the fragment what to load: the list type and
			      	   	// the post id.
			      	   	b.putString("user_small_result_type", "speed_attendings");
			      	   	b.putInt("small_user_asset", speed.speedDateId);
			      	   	
			      	   	fragment.setArguments(b);
			      	   	fragmentTransaction.add(R.id.fragment_container, fragment, fragId);

    					fragmentTransaction.addToBackStack(fragId);

    					fragmentTransaction.commit();
    					
    					//set Active fragment
    					app.activeFragement = fragment;
    					// Set only after the commit, since the hide above needed the previous
    					// active fragment.
    					app.CurrentPage=0;
    					Utils.addToNavigationStack(fragment, activity);
					
				}
        		
			});

        }

    }

}
