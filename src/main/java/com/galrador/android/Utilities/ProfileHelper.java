/*
 * Static helpers for profile screens that set the like, message and favourite buttons and the
 * status icon from a UserEntity's flags, keep the search filter as Gson JSON in the private
 * "IS_MAIN" preferences, call the application's service to delete the profile or update the device
 * id, and copy a MyUserEntity into a UserEntity. SaveSearchData and GetSavedSearchData share one
 * preferences file and key. RemoveProfile clears that whole file, so the saved search goes too and
 * the next GetSavedSearchData builds the default filter again.
 */
package com.galrador.android.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.NewSearchInput;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.galrador.android.OneDateApplication;
import com.galrador.android.R;

public class ProfileHelper 
{	
	/**
	 * Blocking in either direction disables all three action buttons found inside actionView.
	 * Otherwise message and favourite are enabled and Like follows isILike, staying disabled once
	 * the user is already liked. The favourite background shows the remove drawable while isFav is
	 * true, whatever the block state.
	 */
	public  static void SetActionViewStatus(UserEntity user,LinearLayout actionView,Context ctx) 
	{
		ImageView btnlike = (ImageView)actionView.findViewById(R.id.action_like);	
		ImageView btnmsg = (ImageView)actionView.findViewById(R.id.action_send_msg);	
		ImageView  btnfav = (ImageView)actionView.findViewById(R.id.action_fav);	
		ImageButton buttonBlock = (ImageButton)actionView.findViewById(R.id.profileBtnBlock);
	
		if (user.isFav) 
		{
			btnfav.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.layout_action_fav_remove));
		}
		else
		{
			btnfav.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.layout_action_fav));
		}
		
		if(user.isIgnoreI || user.isIgnoreMe)
		{
			btnmsg.setEnabled(false);
			btnlike.setEnabled(false);
			btnfav.setEnabled(false);
		}
		else
		{
			btnmsg.setEnabled(true);
			// For example, isILike true with no block gives Like disabled while message and
			// favourite stay enabled.
			btnlike.setEnabled(!user.isILike);
			btnfav.setEnabled(true);
		}
	}
	
	/**
	 * Blocking in either direction wins, so the blocked icon shows even on the user's own profile;
	 * otherwise isMyProfile forces the online icon regardless of isOnline.
	 */
	public  static void RefreshOnlineIcon(UserEntity user,boolean isMyProfile,Context ctx,ImageView v) 
	{								
		if(user.isIgnoreI || user.isIgnoreMe)
		{			
			v.setImageResource(R.drawable.blocked);					
		}
		else
		{
			if(user.isOnline || isMyProfile)
			{									
				v.setImageResource(R.drawable.online);					
			}else
			{								
				v.setImageResource(R.drawable.offline);					
			}			
		}	
	}
	
	
	/**
	 * The whole search object goes under one key, and commit writes synchronously, so a following
	 * GetSavedSearchData reads the new value.
	 */
	public static  void SaveSearchData(NewSearchInput search,Context ctx)
    {

		SharedPreferences settings = ctx.getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String stringSearch = gson.toJson(search,search.getClass());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("SEARCH_INPUT_NEW_5", stringSearch);
		editor.commit();
    }
	
	
	public static NewSearchInput GetSavedSearchData(Context ctx)
    {
		NewSearchInput search = null;
		SharedPreferences settings = ctx.getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		
		// A missing key yields the empty-string default, which sends control to the default filter
		// below.
		String searchString = settings.getString("SEARCH_INPUT_NEW_5", "");
		
		if(Utils.IsNullOrEmptyString(searchString))
		{
			search = new NewSearchInput();
			//default filter
			
			
			search.ageLimitMax = 0;			
			search.ageLimitMin = 0;			
			search.distance = 0;		
			search.foodHabbit = WS_Enums.EmumFoodHabbit.Default;
			search.wantGender = WS_Enums.EnumProfileGender.Default;			
			search.langType = WS_Enums.EnumSupportedLang.Default;
			search.name = "";
			search.region = WS_Enums.EnumProfileRegion.Default;
			search.regionType = WS_Enums.EnumRegionType.MyRegion;
			search.relation = WS_Enums.EnumProfileRelation.Default;
			search.searchType = WS_Enums.EnumSearchType.JoinLately;
			search.showOnline = false;
			search.status = WS_Enums.EnumProfileStatus.Default;
			search.userId = 0;			
			// The application context must be OneDateApplication with CurrentUser set. The default
			// target gender is the opposite of the user's own, so Man gives Woman and Woman gives
			// Man; any other value gives Default.
			OneDateApplication app = (OneDateApplication)ctx.getApplicationContext();
			if(app.CurrentUser.myGender == WS_Enums.EnumProfileGender.Man)
				search.gender = WS_Enums.EnumProfileGender.Woman;
			else if (app.CurrentUser.myGender == WS_Enums.EnumProfileGender.Woman)
				search.gender = WS_Enums.EnumProfileGender.Man;
			else
				search.gender = WS_Enums.EnumProfileGender.Default;
			
		}
		else 
		{
			// Malformed stored JSON makes Gson throw, and nothing here catches it.
			search = gson.fromJson(searchString, NewSearchInput.class);	
		}
		
		return search;
    }

	
	/**
	 * The delete call runs on a background thread. Only after it returns does onPostExecute, on
	 * the UI thread, unregister GCM, wipe "IS_MAIN" and finish the activity, so ctx must be an
	 * Activity or the final cast throws ClassCastException.
	 */
	public static void RemoveProfile(final Context ctx,final OneDateApplication app)
	{
		new AsyncTask<Void, Void, Void> ()
	    {     
			@Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
	        
	        @Override
	        protected Void doInBackground(Void... params) {
	               
	        	app.service.DeleteMyProfile(app.appCredentials,app.userCredentials);
	                
	            return null;
	        }
	        
	        @Override
	        protected void onPostExecute (Void s)
	        {   	
	        	Utils.AnalyticEvent("Removed Profile");
	        	//UNREGISTER GCM
	    		// Clean up
	    		GCMRegistrar.checkDevice(ctx);
	    		GCMRegistrar.checkManifest(ctx);
	    		GCMRegistrar.unregister(ctx);
	    		
	    		SharedPreferences settings = ctx.getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.clear();
	    		editor.commit();
	    			    	
	        	Activity activity = ((Activity)ctx);
	        	activity.finish();
	        }        
	    }.execute();    
	}
	
	
	/**
	 * Runs the update on a new plain thread so the caller never blocks. Nothing is sent when
	 * offline, when no user is logged in or when deviceId is null or empty. Any exception from the
	 * service call is discarded, so the caller learns nothing of the outcome.
	 */
	public static  void SaveDeviceId(final String deviceId, final OneDateApplication app)
	{
		Thread UpdateThread = new Thread()   
		{
			@Override				
			public void run() 
			{				
				if(NetworkHandler.isOnline(app.getApplicationContext()))
				{
					try
					{	
						
						if(app != null && app.loggedUserData != null && !Utils.IsNullOrEmptyString(deviceId))
							app.service.UpdateUserDeviceId(app.appCredentials,app.userCredentials,deviceId,WS_Enums.EnumDeviceType.Android);																			
					}

					catch (Exception e) 
					{
					}	
				}
			}
		};

		UpdateThread.start();
	}
	
	/**
	 * Builds a new UserEntity by assigning each listed field from the current user one at a time;
	 * a field added to both classes must also be added here or it is not carried over.
	 */
	public static UserEntity GetUserEntityFromMyUser(MyUserEntity currentUser)
	{
		UserEntity ue = new UserEntity();
		ue.userId = currentUser.userId;
		ue.firstName = currentUser.firstName;
		ue.age = currentUser.age;
		ue.profilePicUrl = currentUser.profilePicUrl;
		ue.photoGuid = currentUser.photoGuid;
		ue.profilePics = currentUser.profilePics;
		ue.height = currentUser.height;
		ue.weight = currentUser.weight;
		ue.isOnline = currentUser.isOnline;
		ue.isILike = currentUser.isILike;
		ue.isLikeMe = currentUser.isLikeMe;
		ue.isIgnoreMe = currentUser.isIgnoreMe;
		ue.isIgnoreI = currentUser.isIgnoreI;
		ue.isMsg = currentUser.isMsg;
		ue.isFav = currentUser.isFav;
		ue.isWatchedMe = currentUser.isWatchedMe;
		ue.isIWatched = currentUser.isIWatched;
		ue.isNew = currentUser.isNew;
		ue.isPopular = currentUser.isPopular;
		ue.watchedMeDate = currentUser.watchedMeDate;
		ue.likedMeDate = currentUser.likedMeDate;
		ue.distance = currentUser.distance;
		ue.about = currentUser.about;
		ue.lookingFor = currentUser.lookingFor;
		ue.slogen = currentUser.slogen;
		ue.town = currentUser.town;
		ue.occupation = currentUser.occupation;
		ue.lastUpdate = currentUser.lastUpdate;
		ue.joinedAt = currentUser.joinedAt;
		ue.likes = currentUser.likes;
		ue.views= currentUser.views;
		ue.ageLimitMinAge= currentUser.ageLimitMinAge;
		ue.ageLimitMaxAge= currentUser.ageLimitMaxAge;
		ue.education= currentUser.education;
		ue.myGender= currentUser.myGender;
		ue.wantGender= currentUser.wantGender;
		ue.region= currentUser.region;
		ue.relationWanted= currentUser.relationWanted;
		ue.smoking= currentUser.smoking;
		ue.relationStatus= currentUser.relationStatus;
		ue.foodHabbit= currentUser.foodHabbit;
		ue.registrationType = currentUser.registrationType;
		
		return ue;
	}
}
