/*
 * Binds one photo-wall row per user: name, distance, gender icon, avatar and four indicators for
 * liked me, viewed me, favourite and messaged. The viewScreen value picks which date the row
 * shows: the viewed date, the liked date, or none. An indicator that applies is at full opacity
 * and opens a dialog naming the user when tapped; otherwise it is dimmed and clicks fall to the
 * row, which opens the user's profile. Every indicator is reset on each bind because rows are
 * recycled.
 */
package com.galrador.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.UserEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.Objects.ViewScreen;
import com.galrador.android.R;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;

import java.util.Vector;

public class PhotoWallAdapter extends BaseAdapter {

    private Activity activity;
    private Vector<UserEntity> data;
    /**
     * Static, so each new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater=null;

     
    public PhotoWallAdapter(Activity a, Vector<UserEntity> users, ViewScreen viewType) {
    	viewScreen = viewType;
        activity = a;
        data=users;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the user; rows read users from data directly.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    /**
     * Read on every bind; a null value makes the switch below throw NullPointerException.
     */
    public ViewScreen viewScreen;
    public View getView(final int position, View convertView, ViewGroup parent) {
            View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_row_photo_wall, null);

        TextView name = (TextView)vi.findViewById(R.id.search_name);
        TextView date = (TextView)vi.findViewById(R.id.search_date);
        TextView distance = (TextView)vi.findViewById(R.id.search_distance);
         
        ImageView imglike = (ImageView)vi.findViewById(R.id.search_img_like);
        ImageView imggender = (ImageView)vi.findViewById(R.id.search_img_gender);
        ImageView imgview = (ImageView)vi.findViewById(R.id.search_img_view);
        ImageView imgfav = (ImageView)vi.findViewById(R.id.search_img_fav);
        ImageView imginbox = (ImageView)vi.findViewById(R.id.search_img_msg);
        
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image);

        final UserEntity user = data.get(position);
        
        // Inactive indicators are dimmed and leave a click to the row; active ones are at full
        // strength and explain themselves on click (a recycled row may bring either)
        if (Utils.IsNullOrEmptyString(user.likedMeDate))
        {
        	// Alpha runs from 0 to 255, so 50 is about one fifth opacity.
        	imglike.setAlpha(50);
        	imglike.setOnClickListener(null);
        	// Setting any click listener, even null, makes a view clickable, so clickable is
        	// turned off afterwards to let the tap reach the row.
        	imglike.setClickable(false);
        }
        else
        {
        	imglike.setVisibility(View.VISIBLE);
        	imglike.setAlpha(255);
        	imglike.setOnClickListener(new View.OnClickListener()
            {

				@Override
				public void onClick(View v) {
					
					// The notify_like text is formatted with the user's first name and shown with
					// the app title as heading.
					NotifyUserHandler.ShowDialogMessage(activity.getString(R.string.app_title), String.format(activity.getString(R.string.notify_like), user.firstName), activity);
				}
            	
            });
        }
        if (Utils.IsNullOrEmptyString(user.watchedMeDate))
        {
        	imgview.setAlpha(50);
        	imgview.setOnClickListener(null);
        	imgview.setClickable(false);
        }
        else
        {
        	imgview.setVisibility(View.VISIBLE);
        	imgview.setAlpha(255);
        	imgview.setOnClickListener(new View.OnClickListener()
            {

				@Override
				public void onClick(View v) {
					NotifyUserHandler.ShowDialogMessage(activity.getString(R.string.app_title), String.format(activity.getString(R.string.notify_view), user.firstName), activity);
				}
            	
            });
        }
        if (!user.isFav)
        {
        	imgfav.setAlpha(50);
        	imgfav.setOnClickListener(null);
        	imgfav.setClickable(false);
        }
        else
        {
        	imgfav.setVisibility(View.VISIBLE);
        	imgfav.setAlpha(255);
        	imgfav.setOnClickListener(new View.OnClickListener()
            {

				@Override
				public void onClick(View v) {
					NotifyUserHandler.ShowDialogMessage(activity.getString(R.string.app_title), String.format(activity.getString(R.string.notify_fav), user.firstName), activity);
				}
            	
            });
        }
        
        if (!user.isMsg)
        {
        	imginbox.setAlpha(50);
        	imginbox.setOnClickListener(null);
        	imginbox.setClickable(false);
        }
        else
        {
        	imginbox.setVisibility(View.VISIBLE);
        	imginbox.setAlpha(255);
        	
        	imginbox.setOnClickListener(new View.OnClickListener()
            {

				@Override
				public void onClick(View v) {
					NotifyUserHandler.ShowDialogMessage(activity.getString(R.string.app_title), String.format(activity.getString(R.string.notify_msg), user.firstName), activity);
				}
            	
            });
        }
         
     
        name.setText(Utils.getUserTitle(user,activity));

        distance.setText(Utils.GetDistanceStr(user.distance, activity));
        
        imggender.setImageDrawable(Utils.getGenderResource(user,activity));
        
        ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(user.userId, user.photoGuid), thumb_image);
   
        LinearLayout mainLayout = (LinearLayout) vi.findViewById(R.id.rltSearchMain);
        
        // Active indicators consume their own clicks, so this profile listener fires for taps
        // anywhere else on the row.
        mainLayout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				OpenProfile(user);
			}
        });
        // ViewMe and LikeMe format the matching date string, and NearMe hides the date view; no
        // case makes it visible again.
        switch (viewScreen)
        {
	    	case ViewMe:
	    		// Show I viewed you
	    		date.setText(Utils.getStrDate2(user.watchedMeDate));
	    		break;
	    	case LikeMe:
	    		date.setText(Utils.getStrDate2(user.likedMeDate));
	    		break;
	    	case NearMe:
	    		date.setVisibility(View.GONE);
	    		break;
        }
        
        return vi;
    }
    
    private void OpenProfile(UserEntity user)
    {
    	// The cast requires the adapter's activity to be a FragmentActivity; any other Activity
    	// throws ClassCastException when a row is tapped.
    	Utils.openProfileActivityWithUserId((FragmentActivity)activity, user.userId);
    }
}
