package com.galrador.android.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galrador.android.R;

public class NotifyUserHandler {
	

    /**
     * Shows an dialog with ERROR message, if exists then the optional message,
     * otherwise fallback to default message from resources.
     * @param context application context
     * @param MsgOptional optional message, only the first one is used
     */
    public static void ShowDialogErrorMessage(final Context context, String...MsgOptional) {
    	// With no message the global_err text is used; any messages after the first are ignored.
    	String p_message = MsgOptional.length > 0 ? MsgOptional[0] : context.getString(R.string.global_err);
    	ShowDialogMessage(context.getString(R.string.global_error_title), p_message, context);
	}

    /**
     * The OK listener is empty; the dialog closes by itself when its button is tapped.
     */
    public static void ShowDialogMessage(String p_title, String p_message, final Context p_context) {
    	RightJustifyAlertDialog alertDialog = new RightJustifyAlertDialog(p_context);
    	
		alertDialog.setTitle(p_title);
		alertDialog.setMessage(p_message);
		alertDialog.setButton(p_context.getString(R.string.ok_str), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { } }); 
		alertDialog.show();
	   }
    
    public static void ShowDialogMessageRegular(String p_message, final Context p_context) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(p_context);
    	builder.setMessage(p_message)
    	       .setPositiveButton(p_context.getString(R.string.ok_str), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.dismiss();
    	           }
    	       });    	
    	AlertDialog alert = builder.create();
    	alert.show();
    }

    
    public static void ShowDialogMessageForFinish(String p_title, String p_message, final Context p_context) {
    	RightJustifyAlertDialog alertDialog = new RightJustifyAlertDialog(p_context);
    	
		alertDialog.setTitle(p_title);
		alertDialog.setMessage(p_message);			
		alertDialog.setButton(p_context.getString(R.string.close), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which){
				try{
					// Finish the activity
					final Activity activity = (Activity)p_context;
				    activity.finish();
				}catch(Exception ex){
					//nothing to do
				}
			} 
		}); 
		alertDialog.show();
	}
    
    public static void ShowDialogMessageForUpdateVersion(final String p_link, String p_title, String p_message, final Context p_context) {
    	RightJustifyAlertDialog alertDialog = new RightJustifyAlertDialog(p_context);
    	
		alertDialog.setTitle(p_title);
		// Not cancelable, so the button is the only way out of this dialog.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(p_message);			
		alertDialog.setButton(p_context.getString(R.string.submit_edit), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which){
				try{
					String url = "";
					// A null or empty link falls back to the store URL from resources.
					if(Utils.IsNullOrEmptyString(p_link))
						url = p_context.getString(R.string.google_play_url);
					else
						url = p_link;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					p_context.startActivity(i);
					
					// Finish the activity
					final Activity activity = (Activity)p_context;
				    activity.finish();
				}catch(Exception ex) {
					//nothing to do
				}
			} 
		}); 			
		alertDialog.show();
	}

    
    /**
     * Shows a long toast with this message
     * @param message message to show
     * @param context application context
     */    
    public static void ShowToastMessage(String message,Context context) {
    	Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

    public static void showExitDialog(final Context p_context) {
    	RightJustifyAlertDialog dialog = new RightJustifyAlertDialog(p_context);
    	// sets a title for the dialog
    	dialog.setTitle(p_context.getString(R.string.app_title));

    	// Adds response button for the dialog  
    	dialog.setButton(p_context.getString(R.string.ok_str),
    			new DialogInterface.OnClickListener() {
    		// This listener has no catch, so p_context must be an Activity here.
    		public void onClick(DialogInterface dialog, int id) {
    			 // Finish the activity
        		 final Activity activity = (Activity)p_context;
        		 activity.finish();
        		 // Ends the whole process, not just this activity.
        		 android.os.Process.killProcess(android.os.Process.myPid());	   			
    		}
    	});    

    	// Adds a cancel button for the dialog  
    	dialog.setButton2(p_context.getString(R.string.cancel_str),
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			// Cancel only closes the dialog; the app keeps running.
    			dialog.cancel();				
    		}
    	});

    	// Sets a message for the dialog  
    	dialog.setMessage(p_context.getString(R.string.close_app_alert));  

    	// Dialog Action time ...
    	dialog.show();
	}

	
}
