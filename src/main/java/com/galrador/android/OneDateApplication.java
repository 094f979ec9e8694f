/*
 * Holds the process-wide state of the app in its single Application object: credentials and the
 * service endpoint read from resources, the logged-in user, a fragment stack, chat counts and a
 * private-message inbox. onCreate has to run before the other members are used, because it builds
 * the credential objects, the service client and the fragment stack, and it initializes the shared
 * ImageLoader. The inbox is kept in memory and also stored as JSON under "appinboxcache" in the
 * "IS_MAIN" preferences. Its add and mark-read methods are synchronized and save the inbox after
 * changing it, and loadInboxFromCache restores it. getMenuItems builds the slide menu, and
 * RemoveClientData wipes the same preferences file and the Facebook session.
 */
package com.galrador.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.EvbeVex.ODatingServices.AppCredentials;
import com.EvbeVex.ODatingServices.AppSettingsEntity;
import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.UserCredentials;
import com.EvbeVex.ODatingServices.VectorAppSettingsEntity;
import com.EvbeVex.ODatingServices.VectorPrivateMessageEntity;
import com.lorrorix.slidemenu.SlideMenu.SlideMenuItem;
import com.facebook.Session;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galrador.android.Objects.ChatResponse;
import com.galrador.android.Objects.Consts;
import com.galrador.android.Objects.MUser;
import com.galrador.android.Utilities.ChatHub;
import com.galrador.android.Utilities.Utils;

import java.util.ArrayList;
import java.util.Stack;

public class OneDateApplication extends Application
{
	public AppCredentials appCredentials;
	public UserCredentials userCredentials;
	public String access_token;
	public MyUserEntity CurrentUser;
	public MUser loggedUserData = null;
	public ChatHub chatHub;
	public Stack<Fragment> fragmentStack;
	public Fragment activeFragement;
	public boolean isNeedshowCustomBanner;
	public boolean alreadyShowedInterstital;
	public VectorAppSettingsEntity appSettings; 
	public ODatingServices service;
	/**
	 * Starts on the my-profile item's id, which is the same id getMenuItems looks up by the name
	 * "item_menu_my_profile".
	 */
	public int CurrentPage=R.id.item_menu_my_profile;
	public ChatResponse chatCount;
	public VectorPrivateMessageEntity appInbox;
	/**
	 * Holds the msgId of the inbox's last element, not its highest id: for ids stored in the order
	 * 5, 9, 7 it ends up as 7. It stays 0 until a message is added or a non-empty inbox is saved
	 * or loaded.
	 */
	public int AppInboxLastMessage=0;
	AppSettingsEntity adMob;
	AppSettingsEntity banner;
	@Override
	public void onCreate()
	{
		super.onCreate();
		// These objects are created first because the following lines write their fields.
		chatCount=new ChatResponse();
		appCredentials = new AppCredentials();
		userCredentials = new UserCredentials();

		appCredentials.user = getResources().getString(R.string.appUser);
		appCredentials.pwd = getResources().getString(R.string.appPwd);
		service = new ODatingServices();
		// The endpoint is also copied into a static field on Utils, so helpers without access to
		// this object reach the same service URL.
		service.url = getResources().getString(R.string.appServices);
		Utils.appServices = service.url;
		userCredentials.language = getString(R.string.lang);
		Consts.IS_DEV_AREA = getResources().getBoolean(R.bool.isDebugMode);
		
		fragmentStack = new Stack<Fragment>();
		// Create global configuration and initialize ImageLoader with this config
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showStubImage(R.drawable.ic_launcher).build();

		// Messages are cached both on disc and in memory, and the launcher icon is shown as a stub
		// while an image loads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).build();
		// The ImageLoader singleton is set up here so that any later display call finds its
		// configuration ready.
		ImageLoader.getInstance().init(config);
		isNeedshowCustomBanner=true;
	
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
	/**
	 * Builds a new list on every call, and the list order is the menu order. Ids are resolved by
	 * resource name, and getIdentifier returns 0 when no such id exists. Because the phone item is
	 * optional, every item after the chat entry moves down one position when it is left out.
	 */
	public ArrayList<SlideMenuItem> getMenuItems()
	{
		// create Items
		ArrayList<SlideMenuItem> menuItems = new ArrayList<SlideMenuItem>();

		SlideMenuItem menu_share = new SlideMenuItem();
		menu_share.icon = getResources().getDrawable(R.drawable.menu_odating);
		// The share item uses the same menu_odating icon as the site item further down.
		menu_share.id = this.getResources().getIdentifier("item_menu_share", "id", this.getPackageName());
		menu_share.label = this.getString(R.string.menu_share);
		menuItems.add(menu_share);

		SlideMenuItem myProfile = new SlideMenuItem();
		myProfile.icon = this.getResources().getDrawable(R.drawable.menu_me);
		myProfile.id = this.getResources().getIdentifier("item_menu_my_profile", "id", this.getPackageName());
		myProfile.label = this.getString(R.string.menu_my_profile);
		menuItems.add(myProfile);

		SlideMenuItem menu_search = new SlideMenuItem();
		menu_search.icon = this.getResources().getDrawable(R.drawable.menu_search);
		menu_search.id = this.getResources().getIdentifier("item_menu_search", "id", this.getPackageName());
		menu_search.label = this.getString(R.string.menu_search);
		menuItems.add(menu_search);
		
		SlideMenuItem menu_chat = new SlideMenuItem();
		menu_chat.icon = this.getResources().getDrawable(R.drawable.menu_group_chat);
		menu_chat.id = this.getResources().getIdentifier("item_menu_chat", "id", this.getPackageName());
		menu_chat.label = this.getString(R.string.chat_title);
		menuItems.add(menu_chat);
		
		// The phone chat is offered only where the settings name a line for the user's region.
		if (Utils.GetSettingByKeyWithRegion("ChatPhone", this) != null) {
			SlideMenuItem menu_phone= new SlideMenuItem();
			menu_phone.icon =this.getResources().getDrawable(R.drawable.menu_phone);
			menu_phone.id = this.getResources().getIdentifier("item_menu_phone", "id", this.getPackageName());
			menu_phone.label = this.getString(R.string.menu_phone);
			menuItems.add(menu_phone);
		}
		
		SlideMenuItem menu_inbox = new SlideMenuItem();
		menu_inbox.icon = this.getResources().getDrawable(R.drawable.menu_inbox);
		menu_inbox.id = this.getResources().getIdentifier("item_menu_inbox", "id", this.getPackageName());
		menu_inbox.label = this.getString(R.string.menu_inbox);
		menuItems.add(menu_inbox);
		
		SlideMenuItem menu_questions = new SlideMenuItem();
		menu_questions.icon = this.getResources().getDrawable(R.drawable.menu_questions);
		menu_questions.id = this.getResources().getIdentifier("item_menu_questions", "id", this.getPackageName());
		menu_questions.label = this.getString(R.string.menu_questions);
		menuItems.add(menu_questions);
		
		SlideMenuItem menu_ratearound = new SlideMenuItem();
		menu_ratearound.icon = this.getResources().getDrawable(R.drawable.menu_ratearound);
		menu_ratearound.id = this.getResources().getIdentifier("item_menu_ratearound", "id", this.getPackageName());
		menu_ratearound.label = this.getString(R.string.menu_ratearound);
		menuItems.add(menu_ratearound);
		
		SlideMenuItem menu_nearmenew = new SlideMenuItem();
		menu_nearmenew.icon = this.getResources().getDrawable(R.drawable.menu_nearmenew);
		menu_nearmenew.id = this.getResources().getIdentifier("item_menu_near_me", "id", this.getPackageName());
		menu_nearmenew.label = this.getString(R.string.menu_near_me);
		menuItems.add(menu_nearmenew);

		SlideMenuItem menu_speeddate = new SlideMenuItem();
		menu_speeddate.icon = this.getResources().getDrawable(R.drawable.menu_speeddate);
		menu_speeddate.id = this.getResources().getIdentifier("item_menu_speed_dating", "id", this.getPackageName());
		menu_speeddate.label = this.getString(R.string.menu_speed_dating);
		menuItems.add(menu_speeddate);

		SlideMenuItem menu_pics = new SlideMenuItem();
		menu_pics.icon = this.getResources().getDrawable(R.drawable.menu_pics);
		menu_pics.id = this.getResources().getIdentifier("item_menu_pictures", "id", this.getPackageName());
		menu_pics.label = this.getString(R.string.menu_pictures);
		menuItems.add(menu_pics);

		SlideMenuItem menu_watchme = new SlideMenuItem();
		menu_watchme.icon = this.getResources().getDrawable(R.drawable.menu_watchme);
		menu_watchme.id = this.getResources().getIdentifier("item_menu_watched_me", "id", this.getPackageName());
		menu_watchme.label = this.getString(R.string.menu_watched_me);
		menuItems.add(menu_watchme);

		SlideMenuItem menu_like_me = new SlideMenuItem();
		menu_like_me.icon = this.getResources().getDrawable(R.drawable.menu_likeme);
		menu_like_me.id = this.getResources().getIdentifier("item_menu_like_me", "id", this.getPackageName());
		menu_like_me.label = this.getString(R.string.menu_like_me);
		menuItems.add(menu_like_me);

		SlideMenuItem menu_walkstep = new SlideMenuItem();
		menu_walkstep.icon = this.getResources().getDrawable(R.drawable.menu_favs);
		menu_walkstep.id = this.getResources().getIdentifier("item_menu_walkedstep", "id", this.getPackageName());
		menu_walkstep.label = this.getString(R.string.menu_walkstep);
		menuItems.add(menu_walkstep);

		SlideMenuItem menu_blocks = new SlideMenuItem();
		menu_blocks.icon = this.getResources().getDrawable(R.drawable.menu_blocklist);
		menu_blocks.id = this.getResources().getIdentifier("item_menu_block", "id", this.getPackageName());
		menu_blocks.label = this.getString(R.string.menu_blocks);
		menuItems.add(menu_blocks);

		SlideMenuItem menu_contact = new SlideMenuItem();
		menu_contact.icon = this.getResources().getDrawable(R.drawable.menu_contact);
		menu_contact.id = this.getResources().getIdentifier("item_menu_contact", "id", this.getPackageName());
		menu_contact.label = this.getString(R.string.menu_contact);
		menuItems.add(menu_contact);

		SlideMenuItem menu_facebook = new SlideMenuItem();
		menu_facebook.icon = this.getResources().getDrawable(R.drawable.menu_fb);
		menu_facebook.id = this.getResources().getIdentifier("item_menu_facebook", "id", this.getPackageName());
		menu_facebook.label = this.getString(R.string.menu_facebook);
		menuItems.add(menu_facebook);

		SlideMenuItem menu_site = new SlideMenuItem();
		menu_site.icon = this.getResources().getDrawable(R.drawable.menu_odating);
		menu_site.id = this.getResources().getIdentifier("item_menu_site", "id", this.getPackageName());
		menu_site.label = this.getString(R.string.menu_site);
		menuItems.add(menu_site);
		
		SlideMenuItem menu_loggoff = new SlideMenuItem();
		menu_loggoff.icon = this.getResources().getDrawable(R.drawable.menu_logoff);
		menu_loggoff.id = this.getResources().getIdentifier("item_menu_logoff", "id", this.getPackageName());
		menu_loggoff.label = this.getString(R.string.menu_logoff);
		menuItems.add(menu_loggoff);
		return menuItems;
	}

	/**
	 * Clears every key in "IS_MAIN", including the inbox cache. The in-memory inbox and the other
	 * fields keep their values until they are reset elsewhere.
	 */
	public void RemoveClientData()
	{
		// clear all stored client preferences and the facebook session
		final SharedPreferences mPrefs = getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.clear();
		// commit writes the file synchronously, so the data is gone before the session is closed.
		editor.commit();

		// The active session is fetched again for the close call, and that call is made only when
		// a session exists.
		if (Session.getActiveSession()!=null)
		{
			Session.getActiveSession().closeAndClearTokenInformation();
		}

	}
	/**
	 * A message whose msgId is already in the inbox makes the method return at once, without
	 * marking anything read or saving. Otherwise the message is appended and the inbox is saved on
	 * both branches, because setRead ends with saveInboxCache. The nested call to the synchronized
	 * setRead works because Java monitors are reentrant.
	 */
	public synchronized void AddNewMessage(PrivateMessageEntity pm,Boolean setAsRead)
	{
		if (appInbox==null) appInbox=new VectorPrivateMessageEntity();
		for (PrivateMessageEntity ipm:appInbox)
		{

			if (pm.msgId==ipm.msgId) return;
			

		}
		appInbox.add(pm);
		AppInboxLastMessage=pm.msgId;
		if (setAsRead)
		{
			// This passes isSent as true together with the sender's id, so setRead marks read the
			// messages whose toUser equals pm.fromUser.
			this.setRead( true, pm.fromUser);
		}
		else
		{
			this.saveInboxCache();
		}
	}
	/**
	 * Each incoming message is checked against the inbox as it grows, so a msgId repeated inside
	 * pms is added only once. The method expects pms to hold at least one message, because it
	 * reads pms.lastElement().
	 */
	public synchronized void AddNewMessages(VectorPrivateMessageEntity pms)
	{
		if (appInbox==null) appInbox=new VectorPrivateMessageEntity();
		for (PrivateMessageEntity newpm:pms)
		{
			Boolean isExists=false;
			for (PrivateMessageEntity existspm:appInbox)
			{
				// The loop does not stop at the first match, but the result is the same: any match
				// marks the message as already present.
				if (existspm.msgId==newpm.msgId)  isExists=true;

			}
			if (!isExists) appInbox.add(newpm);
			
		}
		// saveInboxCache then sets this field again from the inbox's own last element, which
		// cannot be empty at that point.
		AppInboxLastMessage=pms.lastElement().msgId;
		saveInboxCache();
	}
	/**
	 * A null inbox writes nothing; an empty one is stored empty and leaves AppInboxLastMessage as
	 * it was. This method is not synchronized itself, so it relies on its synchronized callers.
	 */
	public void saveInboxCache()
	{
		// A null inbox leaves the stored cache untouched, so an older copy on disc survives.
		if (appInbox!=null)
		{
			SharedPreferences settings = getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			Gson gson = new Gson();
			// The runtime class is passed in so Gson serializes the concrete vector type.
			String inboxstr=gson.toJson(appInbox, appInbox.getClass());
			editor.putString("appinboxcache", inboxstr);
			editor.commit();
			if (appInbox.size()>0)
				AppInboxLastMessage=appInbox.lastElement().msgId;
		}
	}
	/**
	 * Replaces appInbox completely with the stored copy, which drops any message held only in
	 * memory since the last save. A missing or empty cache string leaves the current inbox as it
	 * is. Unlike the writers, this method is not synchronized.
	 */
	public void loadInboxFromCache()
	{
		
		Gson gson = new Gson();
		SharedPreferences mPrefs = getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
		String inboxstr = mPrefs.getString("appinboxcache","");
		if (!Utils.IsNullOrEmptyString(inboxstr))
		{
			// Gson returns null for a stored JSON null, which the next check guards against.
			appInbox=gson.fromJson(inboxstr,VectorPrivateMessageEntity.class);
			if (appInbox!=null) 
			{
				if (appInbox.size()>0)
				{
					AppInboxLastMessage=appInbox.lastElement().msgId;
				}
			}
		}
	}
	/**
	 * With isSent set, messages to threadUserid are marked read; otherwise messages from
	 * threadUserid are marked read.
	 */
	public synchronized void setRead(boolean isSent,int threadUserid)
	{
		// The inbox is created lazily, so marking messages before anything has loaded gives an
		// empty inbox that is then saved.
		if (appInbox==null) appInbox=new VectorPrivateMessageEntity();
		for (PrivateMessageEntity pm:appInbox)
		{
			// && binds tighter than ||, so the isRead test applies only to the toUser branch. For
			// example, with isSent false and threadUserid 42, every message from user 42 is set
			// read, whether or not it was read already. The end result is the same either way.
			if (
					(pm.fromUser==threadUserid && isSent==false)|| 
					(pm.toUser==threadUserid && isSent==true ) && pm.isRead==false
				)
			{
				pm.isRead=true;
			}
		}
		// The inbox is saved even when no message changed.
		saveInboxCache();
	}


}
