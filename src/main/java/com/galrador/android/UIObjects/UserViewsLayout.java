/*
 * Shows up to four round profile thumbnails of users, plus a "+N" button for any others, and
 * reports a tap on a thumbnail to userEvents as a UserEntity that carries only that user's id. The
 * child views are looked up and hidden each time the layout is attached to a window. setUIWith
 * then posts work to the main thread that reveals one slot per id, in order. It loads each picture
 * through ImageLoader from the address Utils.getProfilePicFromUserId builds and gives each slot a
 * click handler for that user.
 */
package com.galrador.android.UIObjects;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.VectorInt32;
import com.EvbeVex.ODatingServices.VectorString;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.R;
import com.galrador.android.Utilities.RoundedImageView;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.interfaces.IUserViewEvents;

public class UserViewsLayout extends LinearLayout{
	Button btnMoreViews;
	RoundedImageView img1;
	RoundedImageView img2;
	RoundedImageView img3;
	RoundedImageView img4;
	/**
	 * Called by every thumbnail click handler with a new UserEntity whose userId is the tapped
	 * user's id.
	 */
	public IUserViewEvents userEvents;
	
	public UserViewsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		dataBind();
	}
	
	/**
	 * Runs on each attach: finds the button and the four images among this layout's children and
	 * hides all five, so nothing shows until setUIWith reveals slots.
	 */
	private void dataBind(){
		btnMoreViews = (Button) findViewById(R.id.btnMore);
		img1 = (RoundedImageView) findViewById(R.id.img1);
		img2 = (RoundedImageView) findViewById(R.id.img2);
		img3 = (RoundedImageView) findViewById(R.id.img3);
		img4 = (RoundedImageView) findViewById(R.id.img4);		
		
		btnMoreViews.setVisibility(View.GONE);
		img1.setVisibility(View.GONE);
		img2.setVisibility(View.GONE);
		img3.setVisibility(View.GONE);
		img4.setVisibility(View.GONE);
	}	

	public void setUIWith(final VectorInt32 userIds,final VectorString usersGuids){
			 // Posting to the main looper means callers on any thread can use this method, because
			 // the views are touched only on the UI thread. The image fields are set only in
			 // dataBind, so the posted runnable relies on the layout having been attached by the
			 // time it runs.
			 Handler refresh = new Handler(Looper.getMainLooper());
	         refresh.post(new Runnable() {
	             public void run()
	             {
			 			if(userIds == null)
			 				return;
			 			// item is the index of the next id. Each filled slot reads userIds and
			 			// usersGuids at that same index and then advances it, so usersGuids needs
			 			// at least as many entries as there are slots filled.
			 			int item = 0;
			 			if(userIds != null && userIds.size() > 0){
			 				// userId and photoGuid are final so that the click listener below
			 				// captures this slot's own values.
			 				final Number userId = userIds.get(item);
			            	final String photoGuid = usersGuids.get(item++);
			            	img1.setVisibility(View.VISIBLE);
			            	ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), photoGuid), img1);
			            	img1.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									UserEntity userClicked = new UserEntity();
									userClicked.userId = userId.intValue();	
					            	userEvents.userSelectedEvent(userClicked);
								}
							});
			            }
			            // Each later slot is filled only if an id remains at the current index;
			            // with two ids, only img1 and img2 become visible.
			            if(userIds.size() > item){
			            	final Number userId = userIds.get(item);
			            	final String photoGuid = usersGuids.get(item++);
			            	img2.setVisibility(View.VISIBLE);
			            	ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), photoGuid), img2);
			            	img2.setOnClickListener(new View.OnClickListener() {					
								@Override
								public void onClick(View v) {
									UserEntity userClicked = new UserEntity();
									userClicked.userId = userId.intValue();	
									userEvents.userSelectedEvent(userClicked);
								}
							});
			            }
			            if(userIds.size() > item){
			            	final Number userId = userIds.get(item);
			            	final String photoGuid = usersGuids.get(item++);
			            	img3.setVisibility(View.VISIBLE);
			            	ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), photoGuid), img3);
			            	img3.setOnClickListener(new View.OnClickListener() {					
								@Override
								public void onClick(View v) {
									UserEntity userClicked = new UserEntity();
									userClicked.userId = userId.intValue();	
									userEvents.userSelectedEvent(userClicked);
								}
							});
			            }
			            if(userIds.size() > item){
			            	final Number userId = userIds.get(item);
			            	final String photoGuid = usersGuids.get(item++);
			            	img4.setVisibility(View.VISIBLE);
			            	ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), photoGuid), img4);
			            	img4.setOnClickListener(new View.OnClickListener() {					
								@Override
								public void onClick(View v) {
									UserEntity userClicked = new UserEntity();
									userClicked.userId = userId.intValue();
									userEvents.userSelectedEvent(userClicked);
								}
							});
			            }
			            // After four slots item is 4, so this is true only when there are more
			            // than four ids. For example, 6 ids show img1 to img4 and the button text
			            // "+2".
			            if(userIds.size() > item){
			            	btnMoreViews.setVisibility(View.VISIBLE);
			            	btnMoreViews.setText(String.format("+%d", userIds.size()-4));
			            }
	             }
	         });
			
		
	}
}
