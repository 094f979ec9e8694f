/*
 * Binds one inbox row per message thread, showing the thread's latest message: sender name, text
 * in bold when unread, a read or unread envelope, a sent or received time label and the other
 * party's avatar. Recycled rows are reused, and every field is set again on each bind so no
 * content from an earlier row remains. Tapping the avatar opens that user's profile.
 */
package com.galrador.android.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.Objects.MessagesData;
import com.galrador.android.OneDateApplication;
import com.galrador.android.R;
import com.galrador.android.Utilities.Utils;

import java.util.Vector;

public class InboxAdapter extends BaseAdapter {

    private FragmentActivity activity;
    private Vector<MessagesData> data;
    /**
     * Static, so every constructor call replaces it and all instances use the most recently
     * assigned inflater.
     */
    private static LayoutInflater inflater=null;
    OneDateApplication app;

    public InboxAdapter(FragmentActivity a,Vector<MessagesData> threads) {
        activity = a;
        data=threads;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = (OneDateApplication)activity.getApplication();
    }

    public int getCount() {
        return data.size();
    }

    public MessagesData getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The row id is simply the position in the vector.
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_row_inbox, null);
        
        final MessagesData md = getItem(position);
        final Vector<PrivateMessageEntity> messageThread = md.messages; 
        
        TextView speed_name = (TextView)vi.findViewById(R.id.speed_name);
        TextView desc = (TextView)vi.findViewById(R.id.speed_desc);
        TextView time = (TextView)vi.findViewById(R.id.speed_time);
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image);
        final ImageView envImg = (ImageView) vi.findViewById(R.id.row_inbox_envelope);

		// The row shows the latest message of the thread
		PrivateMessageEntity message = messageThread.get(messageThread.size()-1);
		// An empty thread would make the index -1 and throw ArrayIndexOutOfBoundsException, so
		// each thread needs at least one message.
		desc.setText(message.message);
		speed_name.setText(message.senderName);
		if (message.isRead)
		{
			envImg.setImageResource(R.drawable.readnew);
			desc.setTypeface(Typeface.DEFAULT);
		}
		else
		{
			envImg.setImageResource(R.drawable.unreadnew);
			desc.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
		final String photoGuid;
		OneDateApplication app = (OneDateApplication) activity.getApplication();
		// For a sent message the photo guid comes from the current user; otherwise it comes from
		// the message itself.
		if (message.isSent) {
			photoGuid = app.CurrentUser.photoGuid;
		} else {
			photoGuid = message.photoGuid;
		}
		
		final int userId;
		// Sent messages label the time with msg_sent plus a space and use the recipient; received
		// ones append the date to msg_income with no space and use the sender.
		if (message.isSent)
		{
			
			time.setText(activity.getString(R.string.msg_sent) + " " + Utils.getStrDate(message.sentTime));
			ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(message.toUser, photoGuid), thumb_image);
			userId = message.toUser;
		}
    	else
    	{
			time.setText(activity.getString(R.string.msg_income) + Utils.getStrDate(message.sentTime));
			ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(message.fromUser, photoGuid), thumb_image);
			userId = message.fromUser;
    	}

		 // A new listener is set on every bind, so a recycled avatar opens the user of its current
		 // row, captured in the final userId.
		 thumb_image.setOnClickListener(new View.OnClickListener()
         {
			@Override
			public void onClick(View v) {
				Utils.openProfileActivityWithUserId(activity, userId);
			}
         });
	
        return vi;
    }
 
}
