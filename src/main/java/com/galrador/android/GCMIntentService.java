/*
 * Handles Google Cloud Messaging events for the app. On registration the id is sent to the dating
 * service as an Android device. On a message the extras become a PushMessage serialized to JSON.
 * When another package's activity is on top, that JSON is parsed back in generateNotification to
 * build a status bar notification whose title and text depend on the push type. Otherwise it is
 * broadcast as "com.galrador.android.DISPLAY_MESSAGE" for the running app.
 */
package com.galrador.android;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.EvbeVex.ODatingServices.WS_Enums;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrador.android.Objects.PushMessage;
import com.galrador.android.Utilities.NetworkHandler;

import java.lang.reflect.Type;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
	 /**
	  * Passed to the base class constructor as the GCM sender.
	  */
	 public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	 
	 
	 private static final String TAG = "GCMIntentService";
	
	 public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		 // Registrations that arrive while offline are only logged; the id is not sent to the
		 // service here.
		 if(NetworkHandler.isOnline(context))
         {
			OneDateApplication app = ((OneDateApplication)context.getApplicationContext());
			app.service.UpdateUserDeviceId(app.appCredentials, app.userCredentials, registrationId, WS_Enums.EnumDeviceType.Android);
         }

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}
	
	
	 /**
     * Method called when the server sends a message to the device.
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        PushMessage pm = new PushMessage();
        pm.content = intent.getExtras().getString("content");
        pm.name = intent.getExtras().getString("name");
        
        // pid, uid and type are optional. A value that is not a whole number makes
        // Integer.parseInt throw NumberFormatException.
        if(intent.getExtras().containsKey("pid"))
           pm.pid = Integer.parseInt(intent.getExtras().getString("pid"));
        
        if(intent.getExtras().containsKey("uid"))
        	pm.uid = Integer.parseInt(intent.getExtras().getString("uid"));
        
        if(intent.getExtras().containsKey("type"))
            pm.type = Integer.parseInt(intent.getExtras().getString("type"));
        
        Gson gson = new Gson();
        // Both delivery paths carry this one JSON string.
        final String message = gson.toJson(pm);
        
        Intent showintent = new Intent("com.galrador.android.DISPLAY_MESSAGE");
        showintent.putExtra("message", message);
        
        if ( isApplicationSentToBackground(context) )
        	generateNotification(context,message);
        else
        	context.sendBroadcast(showintent);
    }
	 
    @Override
    protected void onDeletedMessages(Context context, int total) {
           Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
    	Log.i(TAG, "Received error: " + errorId);
    	
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	Log.i(TAG, "Received recoverable error: " + errorId);
           
    	return super.onRecoverableError(context, errorId);
    }
    
    
    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        
        // The TypeToken gives Gson the target type for reading the JSON back.
        final Type DATA_TYPE = new TypeToken<PushMessage>(){}.getType();
		
		final Gson gson = new Gson();
		
		PushMessage push = null;
		
		try{
			push = gson.fromJson(message, DATA_TYPE);
		}catch (Exception e) {
		}

        String content = "";
        String title;
        String tickerText;
        // Type 1 (message): title and ticker are the push_msg text plus the sender name, and the
        // body stays empty. Type 2 (like): title and ticker are the received content, and the body
        // is the name plus push_like. Any other type uses the received content for all three.
        switch (push.type) {
            case 1:
            	push.content =  context.getString(R.string.push_msg)+push.name;
            	title = push.content;
            	tickerText = push.content;
                break;
            case 2:
                title = push.content;
            	push.content =  push.name+context.getString(R.string.push_like);
            	content = push.content;
            	tickerText = title;
                break;

            default:
                title = push.content;
                tickerText = title;
                content = title;
        }
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        Intent notificationIntent = new Intent(context, SplashActivity.class);
        // If SplashActivity is already in the task, the activities above it are closed and it
        // receives this intent instead of a new instance being created.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        if( push.type==1)
        	notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(title).setContentText(content).setContentIntent(intent).build();
        else
        	notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(title).setContentText(content).setContentIntent(intent).build();
        
        
        // Tapping the notification removes it, and it plays the default sound and vibration.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        
        // With the fixed id 0, a new push replaces any notification from this service still on
        // display.
        notificationManager.notify(0, notification);
    }
    
	/**
	 * Looks only at the top activity of the most recent task. Returns true when it belongs to
	 * another package, and false when it is this app's or the task list is empty.
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    
}
