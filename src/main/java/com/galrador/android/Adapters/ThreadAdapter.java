/*
 * Binds chat messages to list rows. Each row holds a sent half and a received half, and the
 * message's isSent flag picks which one is shown. Message type 1 shows a picture thumbnail that
 * opens full size. Type 2 replaces the text with an auto-delete notice, and on received messages a
 * tap opens the picture in auto-delete mode. Both picture paths go through openGallery, which
 * starts FullScreenViewActivity; the auto-delete tap first calls handlePicAttchMsg, which shows a
 * one-time notice remembered in shared preferences.
 */
package com.galrador.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.FullScreenViewActivity;
import com.galrador.android.Objects.Consts;
import com.galrador.android.OneDateApplication;
import com.galrador.android.R;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.RoundedImageView;
import com.galrador.android.Utilities.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class ThreadAdapter extends BaseAdapter {

	private Activity activity;
	private Vector<PrivateMessageEntity> data;
	private static LayoutInflater inflater = null;
	/**
	 * Cast once in the constructor and used for the picture URLs; getView also declares a local
	 * holding the same application object further down.
	 */
	OneDateApplication app;
	public ThreadAdapter(Activity a, Vector<PrivateMessageEntity> messages) {
		activity = a;
		data = messages;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = (OneDateApplication) activity.getApplication();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Looks up the views of whichever half the message belongs to, so the later steps (photo,
	 * text, time, ticks) write only to the visible half.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
		{
			vi = inflater.inflate(R.layout.list_row_chat, null);
			
		}

		final PrivateMessageEntity message = data.get(position);

		LinearLayout me = (LinearLayout) vi.findViewById(R.id.linearme);
																								
		LinearLayout him = (LinearLayout) vi.findViewById(R.id.linearhim);
		

		
		TextView content;
		
		RoundedImageView thumb_image;
		
		ImageView seanV, readV;
		
		TextView time;
		

		
		if (message.isSent)
		{
			
			me.setVisibility(View.VISIBLE);
			him.setVisibility(View.GONE);
			
			 //me
			content = (TextView) vi.findViewById(R.id.message_text_me);
			thumb_image = (RoundedImageView) vi.findViewById(R.id.list_image_me);
        	seanV = (ImageView) vi.findViewById(R.id.v_i_sent);
        	readV = (ImageView) vi.findViewById(R.id.v_i_read);
			time = (TextView) vi.findViewById(R.id.chat_me_time);
			ImageView imgSendPic = (ImageView) vi.findViewById(R.id.message_image_me_imageview);
			LinearLayout linearSendPic = (LinearLayout) vi.findViewById(R.id.message_image_me_linear);
			
			// Picture messages hide the text and load a small thumbnail. Both URLs are built from
			// the message id and the user's credentials, and a tap opens the full-size one with
			// auto-delete off.
			if (message.messageType == 1)
			{
				content.setVisibility(View.GONE);
				linearSendPic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(Utils.getMessagePicFromMessageIdSmall(message.msgId, app.userCredentials), imgSendPic);
				final String fullUrl = Utils.getMessagePicFromMessageIdFull(message.msgId, app.userCredentials);
				imgSendPic.setOnClickListener(new OnClickListener() {
					
	            @Override
	            public void onClick(View v) {
	           	 openGallery(fullUrl, activity, false);
	            }});
				
				
			}else
			{
				content.setVisibility(View.VISIBLE);
				linearSendPic.setVisibility(View.GONE);
			}
			
			// Type 2 overwrites the entity's text. It is rebuilt from resources each time, so
			// repeated binding gives the same string rather than a growing one. The sender gets no
			// tap handler, only the notice.
			if (message.messageType == 2)
			{
				message.message = String.format("%s %s", activity.getString(R.string.msg_autodelete_pic_content), String.format(activity.getString(R.string.msg_autodelete_cant_open, Consts.TIMER_AUTODELETE)));
				
			}
		}
		else
		{
		
			me.setVisibility(View.GONE);
			him.setVisibility(View.VISIBLE);
			
	
			 //him
			content = (TextView) vi.findViewById(R.id.message_text_him);
			thumb_image = (RoundedImageView) vi.findViewById(R.id.list_image_him);
        	seanV = (ImageView) vi.findViewById(R.id.v_him_sent);
        	readV = (ImageView) vi.findViewById(R.id.v_him_read);
			time = (TextView) vi.findViewById(R.id.chat_him_time);
			ImageView imgReceivePic = (ImageView) vi.findViewById(R.id.message_image_him_imageview);
			LinearLayout linearRecievePic = (LinearLayout) vi.findViewById(R.id.message_image_him_linear);
			
			if (message.messageType == 1)
			{
				content.setVisibility(View.GONE);
				linearRecievePic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(Utils.getMessagePicFromMessageIdSmall(message.msgId, app.userCredentials), imgReceivePic);
				final String fullUrl = Utils.getMessagePicFromMessageIdFull(message.msgId, app.userCredentials);
				imgReceivePic.setOnClickListener(new OnClickListener() {
					
	            @Override
	            public void onClick(View v) {
	           	 openGallery(fullUrl, activity, false);
	            }});
				
				
				
			}else
			{
				content.setVisibility(View.VISIBLE);
				linearRecievePic.setVisibility(View.GONE);
			}
			
			if (message.messageType == 2)
			{
				
				// Received auto-delete messages get a "click to open" text. On a tap, the
				// first-time notice is shown before the viewer starts in auto-delete mode.
				message.message = String.format("%s %s", activity.getString(R.string.msg_autodelete_pic_content), activity.getString(R.string.msg_autodelete_click_to_open));
				
				 final String fullUrl = Utils.getMessagePicFromMessageIdFullAutoDelete(message.msgId, app.userCredentials);

		            content.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            handlePicAttchMsg();
		           	 openGallery(fullUrl, activity, true);
		            }});
            
				
			}
			else
			{
				// a recycled row may still hold an auto-delete message's tap handler
				content.setOnClickListener(null);
				content.setClickable(false);
			}
		}

	
		OneDateApplication app = (OneDateApplication) activity.getApplication();
		//load picture
		String photoGuid;
		// For a sent message the photo guid comes from the signed-in user, so CurrentUser must be
		// set; in both cases the picture is keyed by message.fromUser.
		if (message.isSent)
			photoGuid = app.CurrentUser.photoGuid;
		else
			photoGuid = message.photoGuid;
		
		ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(message.fromUser, photoGuid), thumb_image);
		
		content.setText(message.message);
		
		String senttime;
		// A null or empty time shows the localized "now"; a time already equal to "now" is kept;
		// any other time is formatted by Utils.getStrDate.
		if (message.sentTime != null && message.sentTime.length() >0)
		{
			if (message.sentTime.equalsIgnoreCase(activity.getString(R.string.now)))
			{
				senttime = message.sentTime;
			} else
			{
				senttime = Utils.getStrDate(message.sentTime);
			}
		} else
		{
			senttime = activity.getString(R.string.now);
		}
		
		time.setText(senttime);
		
		 // The read tick follows isRead while the sent tick is always shown; both are set on each
		 // bind so recycled rows don't keep an old state.
		 if (message.isRead)
		 {
			 
			 readV.setVisibility(View.VISIBLE);
			 
		 } else
		 {
			 readV.setVisibility(View.GONE);
		 }
		 seanV.setVisibility(View.VISIBLE);

			
		return vi;
	}
	
	/**
	 * Passes one image with an empty caption and a selected index of 0 to the viewer; these extra
	 * keys are the names the viewer activity has to read.
	 */
	private void openGallery(String imageUrl, Activity activity, Boolean isAutoDelete) {
		
		 ArrayList<String> galleryImages = new ArrayList<String>();
     	 ArrayList<String> captions = new ArrayList<String>();
     	 
     	 galleryImages.add(imageUrl);
   		 captions.add("");
   		
        
		Intent i = new Intent(activity, FullScreenViewActivity.class);
		i.putExtra("ISAUTODELETE", isAutoDelete);
		i.putStringArrayListExtra("IMAGEURL", galleryImages);
		i.putStringArrayListExtra("IMAGECAPTION", captions);
		i.putExtra("SELECTED", 0);
		activity.startActivity(i);
		
	}
	
	 /**
	  * The notice is shown only while the stored flag under this key is empty. Storing "1" right
	  * after means later taps skip it, and commit writes synchronously, so the flag is saved
	  * before the viewer starts.
	  */
	 public void handlePicAttchMsg() {
	    	
	    	//check if its first time the user clicked on picture
	    	SharedPreferences settings = activity.getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
	    	String noticeShown = settings.getString("shared_pic_attach_msg_remove_1", "");
	    	if (Utils.IsNullOrEmptyString(noticeShown))
	    	{
	    		//its first time show alert msg
	    		 NotifyUserHandler.ShowDialogMessageRegular(String.format(activity.getString(R.string.msg_autodelete_first_time), Consts.TIMER_AUTODELETE), activity);

	    		 SharedPreferences.Editor editor = settings.edit();
	    		 editor.putString("shared_pic_attach_msg_remove_1", "1");
	    		 editor.commit();
	    	}
	    }  

}
