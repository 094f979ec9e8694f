/*
 * Base screen for the app's fragment-hosting activities. It inflates the subclass's layout, wires
 * up a slide menu, asks for a single location fix, and preloads an interstitial ad when one is
 * configured. The location callback writes coordinates and a reverse-geocoded address into shared
 * application state and then stops listening. Menu clicks show or create one tagged fragment per
 * page inside fragment_container and record it as app.activeFragement and on the app's navigation
 * stack; back presses unwind that stack through Utils. Most state (current page, active fragment,
 * user data, ad flag) lives in OneDateApplication, so this activity and its fragments share it.
 */
package com.galrador.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.EvbeVex.ODatingServices.ODResponseOfBoolean;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.lorrorix.slidemenu.SlideMenu;
import com.lorrorix.slidemenu.SlideMenuInterface;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galrador.android.Objects.Consts;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends FragmentActivity implements
		SlideMenuInterface.OnSlideMenuItemClickListener {
	public OneDateApplication app;
	/**
	 * Subclasses must assign layoutId before calling super.onCreate, because onCreate passes it
	 * straight to setContentView. That layout must contain the slideMenu, buttonMenu and
	 * fragment_container views the code looks up.
	 */
	public int layoutId;

	Geocoder geocoder;
	/**
	 * Seeded from the providers' cached fixes in setLocationUpdates and replaced by each accepted
	 * fix. onLocationChanged compares it by reference, so a new Location object with the same
	 * coordinates still counts as a change.
	 */
	private Location lastKnowLocation;
	private LocationManager locationManager;

	private SlideMenu slidemenu;

	/**
	 * One listener instance is registered with both the network and GPS providers. Whichever
	 * provider reports first drives the update, and removing the listener ends both requests at
	 * once.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// A fix is accepted when it is non-null and is either a different object from the last
			// one or arrives while no address has been resolved yet. A null location is ignored
			// but still reaches the unregistering step below.
			if ((lastKnowLocation != location && location != null)
					|| (Utils.IsNullOrEmptyString(app.loggedUserData.currentAddress) && location != null)) {
				lastKnowLocation = location;

				// Both copies are kept in step; the userCredentials values are then the input for
				// the reverse geocoding below.
				app.userCredentials.lat = location.getLatitude();
				app.userCredentials.longt = location.getLongitude();
				app.CurrentUser.lat = location.getLatitude();
				app.CurrentUser.longt = location.getLongitude();
				List<Address> addresses;
				try {
					// Asks for at most one result. A network or service failure surfaces as
					// IOException, which is only logged, leaving currentAddress unchanged while
					// the coordinates are still sent below.
					addresses = geocoder.getFromLocation(app.userCredentials.lat,
							app.userCredentials.longt, 1);
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						// Up to three lines, as many as the address has (often one), with no "null".
						String place = address.getAddressLine(0);
						for (int line = 1; line <= Math.min(2, address.getMaxAddressLineIndex()); line++)
							place += ", " + address.getAddressLine(line);
						app.loggedUserData.currentAddress = place;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Runs after every accepted fix, even when geocoding failed or found nothing, so
				// the coordinate update does not depend on the address.
				Utils.UpdateUserCoordinates(app);
			}
										
			// Unregistering after the first callback makes this a single-fix request. No further
			// locations arrive until setLocationUpdates runs again, and only onCreate calls it.
			if (locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		}

		public void onProviderDisabled(String provider) {
			// Offer the location settings only once
			SharedPreferences mPrefs = getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
			// The flag defaults to true and is set to false before the dialog appears, so
			// declining still counts. It lives in the "IS_MAIN" preferences file and survives
			// restarts; commit() writes it synchronously.
			boolean showProvider = mPrefs.getBoolean("SHOWPROVIDER", true);
			if (showProvider) {
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("SHOWPROVIDER", false);
				editor.commit();
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				// The dialog cannot be dismissed with back or an outside touch, so the user must
				// pick a button. The positive button opens the system location-source settings.
				builder.setMessage(getString(R.string.gps_enable_title)).setCancelable(false).setPositiveButton(getString(R.string.gps_enable_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(gpsOptionsIntent);
					}
				});
				builder.setNegativeButton(getString(R.string.gps_enable_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		// Set after setContentView but before anything that reads it; the location listener and
		// the menu handlers both dereference app.
		app = (OneDateApplication)getApplication();

		try {
			// Uses the device locale so reverse-geocoded address lines come back in the user's
			// language.
			geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		}
		catch (Exception e) {

		}

		// Requested on the main thread, so the callbacks are delivered through its looper once
		// onCreate has returned.
		setLocationUpdates();

		//Init SlideMenu 
		ArrayList<SlideMenu.SlideMenuItem> items = app.getMenuItems();
		slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
		// This activity is passed both as the context and as the click listener, so every item
		// click lands in onSlideMenuItemClick. The items come from the application, so every
		// subclass shows the same menu.
		slidemenu.init(
				this,
				R.menu.slide, //menu layout resoure!  
				this, 
				300, 
				items 
				);  
		// The button only opens the menu; onBackPressed is one of the paths that closes it.
		Button b = (Button) findViewById(R.id.buttonMenu);
		b.setOnClickListener(new View.OnClickListener() 
		{  
			public void onClick(View v) {  
				slidemenu.show();//use show and hide to open/close  
			}  
		});

		setAdmob();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // Starts the analytics activity tracking that onStop ends.
	    EasyTracker.getInstance().activityStart(this);
	  }
	  
	  @Override
	  protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still waiting for its fix goes with the screen.
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
	}

  /**
   * Created and loading only when setAdmob finds an ad unit id; otherwise it stays null and
   * displayInterstitial does nothing.
   */
  private InterstitialAd interstitial;

  private void setAdmob() {
	  // The ad unit id comes from app.adMob.extra. A missing configuration or an empty id skips
	  // ads entirely.
	  if(app.adMob != null && !Utils.IsNullOrEmptyString(app.adMob.extra)) {
		  // Create the interstitial.
		  interstitial = new InterstitialAd(this);
		  interstitial.setAdUnitId(app.adMob.extra);
		  
			// Create the ad request.
		  AdRequest adRequest;
		  // Targeting follows the current user's gender: Man maps to male and Woman to female. A
		  // null user or any other value sends an untargeted request.
		  if(app.CurrentUser != null && app.CurrentUser.myGender == WS_Enums.EnumProfileGender.Man) {
			  adRequest = new AdRequest.Builder().setGender(AdRequest.GENDER_MALE).build();
		  }
		  else if(app.CurrentUser != null && app.CurrentUser.myGender == WS_Enums.EnumProfileGender.Woman) {
			  adRequest = new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build();
		  }
		  else {
			  adRequest = new AdRequest.Builder().build();
		  }
			  
			    

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);
	  }	
	}

	// Invoke displayInterstitial() when you are ready to display an interstitial.
	public void displayInterstitial() {
		// The flag lives on the application, so while it stays true this method shows nothing from
		// any activity. It is set before show(), so a second menu click cannot show the ad again;
		// nothing happens while the ad is still loading.
		if (interstitial != null && interstitial.isLoaded() && app.alreadyShowedInterstital == false) {
			app.alreadyShowedInterstital = true;
			interstitial.show();
		}
	}


	private void setLocationUpdates() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Each request sits in its own try, so a provider that is missing or not permitted does
		// not stop the other from registering. A minTime and minDistance of 0 ask for the first
		// fix as soon as possible.
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					0, 0, locationListener);
		}
		catch(Exception e) {

		}
		
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					locationListener);
		}
		catch(Exception e) {

		}

		// isGPS is true when either provider is enabled. The cached fix is then read from GPS
		// first and from the network second, and stays null if neither has one.
		boolean isGPS = (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

		if (isGPS) {
			try {
				lastKnowLocation = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (lastKnowLocation == null) {
					lastKnowLocation = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
			catch(Exception e) {
				
			}
		}
	}

	public void onSlideMenuItemClick(int id) {
		
		// Every click first gets a chance to show the interstitial, including one that re-selects
		// the current page.
		displayInterstitial();
		
		// Re-selecting the current page does nothing and leaves the fragment state unchanged.
		// Share, log-off and the Facebook link (another app) do not become the current page, so
		// they can be chosen again.
		if(id != app.CurrentPage) {
			// Each page follows the same steps in one transaction. It hides the active fragment,
			// shows the fragment already added under the page's tag or adds a new one with a
			// back-stack entry of the same name, records it as app.activeFragement, pushes it with
			// Utils.addToNavigationStack, and commits. Tags must stay distinct per page because
			// the lookup depends on them.
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// The hide is queued for every item. However, the share and log-off cases never
			// commit, and the Facebook case commits only when it falls back to the web page, so
			// for those items the current page stays visible.
			fragmentTransaction.hide(app.activeFragement);
			
			if (id != R.id.item_menu_share && id != R.id.item_menu_logoff && id != R.id.item_menu_facebook)
				app.CurrentPage = id;
				
			switch (id) {
			case R.id.item_menu_search: {
				// change to current search fragment
				SearchActivity fragmentsearch = (SearchActivity) fragmentManager
						.findFragmentByTag("fragsearch");
				if (fragmentsearch != null) {
					fragmentTransaction.show(fragmentsearch);
				} else {
				  fragmentsearch = new SearchActivity();
					// Only a newly created fragment gets a back-stack entry; showing an existing
					// one adds none.
					fragmentTransaction.add(R.id.fragment_container, fragmentsearch, "fragsearch");
		    		fragmentTransaction.addToBackStack("fragsearch");
				}
				
				this.app.activeFragement = fragmentsearch;
				Utils.addToNavigationStack(fragmentsearch, this);
				fragmentTransaction.commit();
			}
			break;

			case R.id.item_menu_inbox: {
				
				MessagesActivity fragmentmsgs = (MessagesActivity) fragmentManager
						.findFragmentByTag("fragmsg");
				if (fragmentmsgs != null) {
					fragmentTransaction.show(fragmentmsgs);
				} else {
					fragmentmsgs = new MessagesActivity();
					fragmentTransaction.add(R.id.fragment_container, fragmentmsgs, "fragmsg");
		    		fragmentTransaction.addToBackStack("fragmsg");
				}
					
				this.app.activeFragement = fragmentmsgs;
				Utils.addToNavigationStack(fragmentmsgs, this);
				fragmentTransaction.commit();
			}
			break;

			case R.id.item_menu_questions: {
				
				QuestionsActivity fragmentquestions = (QuestionsActivity) fragmentManager
						.findFragmentByTag("fragquestions");
				if (fragmentquestions != null) {
					fragmentTransaction.show(fragmentquestions);
				} else {
					fragmentquestions = new QuestionsActivity();
					fragmentTransaction.add(R.id.fragment_container, fragmentquestions, "fragquestions");
		    		fragmentTransaction.addToBackStack("fragquestions");
				}
					
				this.app.activeFragement = fragmentquestions;
				Utils.addToNavigationStack(fragmentquestions, this);
				fragmentTransaction.commit();
			}
			break;

			case R.id.item_menu_ratearound: {
				
				RateAroundActivity fragmentrate = (RateAroundActivity) fragmentManager
						.findFragmentByTag("fragrate");
				if (fragmentrate != null) {
					fragmentTransaction.show(fragmentrate);
				} else {
					fragmentrate = new RateAroundActivity();
					fragmentTransaction.add(R.id.fragment_container, fragmentrate, "fragrate");
		    		fragmentTransaction.addToBackStack("fragrate");
				}
				
				this.app.activeFragement = fragmentrate;
				Utils.addToNavigationStack(fragmentrate, this);
				fragmentTransaction.commit();
			}
			break;

			case R.id.item_menu_near_me: {
				
				NearMeActivity fragmentnear = (NearMeActivity) fragmentManager
						.findFragmentByTag("fragnear");
				if (fragmentnear != null) {
					fragmentTransaction.show(fragmentnear);
				} else {
					fragmentnear = new NearMeActivity();
					fragmentTransaction.add(R.id.fragment_container, fragmentnear, "fragnear");
		    		fragmentTransaction.addToBackStack("fragnear");
				}
						
				this.app.activeFragement = fragmentnear;
				Utils.addToNavigationStack(fragmentnear, this);
				fragmentTransaction.commit();
			}
			break;
			
			case R.id.item_menu_speed_dating: {
				
				DatingWallActivity fragmentspeed = (DatingWallActivity) fragmentManager
						.findFragmentByTag("fragspeed");
				if (fragmentspeed != null) {
					fragmentTransaction.show(fragmentspeed);
				} else {
					fragmentspeed = new DatingWallActivity();
					fragmentTransaction.add(R.id.fragment_container, fragmentspeed, "fragspeed");
		    		fragmentTransaction.addToBackStack("fragspeed");
				}
						
				this.app.activeFragement = fragmentspeed;
				Utils.addToNavigationStack(fragmentspeed, this);
				fragmentTransaction.commit();
			}
			break;

			case R.id.item_menu_pictures: {
				
				PhotosActivity fragmentphoto = (PhotosActivity) fragmentManager
						.findFragmentByTag("fragphoto");
				if (fragmentphoto != null) {
					fragmentTransaction.show(fragmentphoto);
					this.app.activeFragement = fragmentphoto;
				} else {
					fragmentphoto = new PhotosActivity();
					fragmentTransaction.add(R.id.fragment_container, fragmentphoto, "fragphoto");
		    		fragmentTransaction.addToBackStack("fragphoto");
				}
						
				this.app.activeFragement = fragmentphoto;
				Utils.addToNavigationStack(fragmentphoto, this);
				fragmentTransaction.commit();
			}
			break;

			case R.id.item_menu_watched_me: {
				
				PicturesWallActivity fragviews = (PicturesWallActivity) fragmentManager
						.findFragmentByTag("fragviews");
				if (fragviews != null) {
					fragmentTransaction.show(fragviews);
				} else {
					fragviews = new PicturesWallActivity();
					Bundle b = new Bundle();
			    	// The watched-me and like-me pages both use PicturesWallActivity, told apart
			    	// by the "type" argument ("view" or "like") and by separate tags, so each
			    	// keeps its own instance. Arguments are set only at creation, before the
			    	// fragment is added.
			    	b.putString("type", "view");
			    	fragviews.setArguments(b);
					fragmentTransaction.add(R.id.fragment_container, fragviews, "fragviews");
		    		fragmentTransaction.addToBackStack("fragviews");
				}
						
				this.app.activeFragement = fragviews;
				Utils.addToNavigationStack(fragviews, this);
				fragmentTransaction.commit();
			}
			break;

			case R.id.item_menu_like_me: {
				
				PicturesWallActivity fragmentlikes = (PicturesWallActivity) fragmentManager
						.findFragmentByTag("fraglikes");
				if (fragmentlikes != null) {
					fragmentTransaction.show(fragmentlikes);
				} else {
					fragmentlikes = new PicturesWallActivity();
					Bundle b = new Bundle();
			    	b.putString("type", "like");
			    	fragmentlikes.setArguments(b);
					fragmentTransaction.add(R.id.fragment_container, fragmentlikes, "fraglikes");
		    		fragmentTransaction.addToBackStack("fraglikes");
				}					

				this.app.activeFragement = fragmentlikes;
				Utils.addToNavigationStack(fragmentlikes, this);
				fragmentTransaction.commit();
			}
			break;

			case R.id.item_menu_walkedstep: {
				
				WalkStepActivity fragmentwalkstep = (WalkStepActivity) fragmentManager
						.findFragmentByTag("fragwalkstep");
				if (fragmentwalkstep != null) {
					fragmentTransaction.show(fragmentwalkstep);
					this.app.activeFragement = fragmentwalkstep;
				} else {
					fragmentwalkstep = new WalkStepActivity();
					fragmentTransaction.add(R.id.fragment_container, fragmentwalkstep, "fragwalkstep");
		    		fragmentTransaction.addToBackStack("fragwalkstep");
				}
						
				this.app.activeFragement = fragmentwalkstep;
				Utils.addToNavigationStack(fragmentwalkstep, this);				
				fragmentTransaction.commit();
			}
			break;

			case R.id.item_menu_block: {
				
				BlockActivity fragmentblock = (BlockActivity) fragmentManager
						.findFragmentByTag("frageblock");
				if (fragmentblock != null) {
					fragmentTransaction.show(fragmentblock);
					this.app.activeFragement = fragmentblock;
				} else {
					fragmentblock = new BlockActivity();
					fragmentTransaction.add(R.id.fragment_container, fragmentblock, "frageblock");
		    		fragmentTransaction.addToBackStack("frageblock");
				}
						
				this.app.activeFragement = fragmentblock;
				Utils.addToNavigationStack(fragmentblock, this);
				fragmentTransaction.commit();
			}
			break;

			case R.id.item_menu_chat: {
				
				ChatActivity fragmentchat = (ChatActivity) fragmentManager
						.findFragmentByTag("fragechat");
				if (fragmentchat != null) {
					fragmentTransaction.show(fragmentchat);
					this.app.activeFragement = fragmentchat;
				} else {
					fragmentchat = new ChatActivity();
					fragmentTransaction.add(R.id.fragment_container, fragmentchat, "fragechat");
		    		fragmentTransaction.addToBackStack("fragechat");
				}
						
				this.app.activeFragement = fragmentchat;
				Utils.addToNavigationStack(fragmentchat, this);
				fragmentTransaction.commit();
			}
			break;

			case R.id.item_menu_phone: {
				
				PhoneChatActivity fragphone = (PhoneChatActivity) fragmentManager
						.findFragmentByTag("fragphonechat");
				if (fragphone != null) {
					fragmentTransaction.show(fragphone);
				}
				else {
					fragphone = new PhoneChatActivity();
					fragmentTransaction.add(R.id.fragment_container, fragphone, "fragphonechat");
		    		fragmentTransaction.addToBackStack("fragphonechat");
				}
				
				this.app.activeFragement = fragphone;
				Utils.addToNavigationStack(fragphone, this);
				fragmentTransaction.commit();
			}
			break;
			
			case R.id.item_menu_contact: {
				
				WebViewActivity fragSite = (WebViewActivity) fragmentManager
						.findFragmentByTag("fragcontact");
				if (fragSite != null) {
					fragmentTransaction.show(fragSite);
				} else {
					fragSite = new WebViewActivity();
			    	Bundle b = new Bundle();
			    	// The contact page is a fixed address passed to WebViewActivity as its "url"
			    	// argument.
			    	b.putString("url", "http://www.app-site.example/%D7%A6%D7%95%D7%A8-%D7%A7%D7%A9/");
			    	fragSite.setArguments(b);
					fragmentTransaction.add(R.id.fragment_container, fragSite, "fragcontact");
		    		fragmentTransaction.addToBackStack("fragcontact");
				}
						
				this.app.activeFragement = fragSite;
				Utils.addToNavigationStack(fragSite, this);
				fragmentTransaction.commit();
			}
			break;
			
			case R.id.item_menu_facebook: {
				try {
				  // First tries an installed app that handles the fb scheme. When none does,
				  // startActivity throws and the catch shows the page in a WebViewActivity under
				  // the tag "fragfb", loading Consts.FB_URL.
				  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
				  startActivity(intent);
				}
				catch (Exception e) {
					WebViewActivity fragFB = (WebViewActivity) fragmentManager
							.findFragmentByTag("fragfb");
					if (fragFB != null) {
						fragmentTransaction.show(fragFB);
					} else {
						fragFB = new WebViewActivity();
				    	Bundle b = new Bundle();
				    	b.putString("url", Consts.FB_URL);
				    	fragFB.setArguments(b);
						fragmentTransaction.add(R.id.fragment_container, fragFB, "fragfb");
			    		fragmentTransaction.addToBackStack("fragfb");
					}
							
					this.app.activeFragement = fragFB;
					Utils.addToNavigationStack(fragFB, this);
					fragmentTransaction.commit();
				}
			}
			break;
			
			case R.id.item_menu_site: {
				WebViewActivity fragSite = (WebViewActivity) fragmentManager
						.findFragmentByTag("fragsite");
				if (fragSite != null) {
					fragmentTransaction.show(fragSite);
				} else {
					fragSite = new WebViewActivity();
			    	Bundle b = new Bundle();
			    	// The site page and the share text both take their address from
			    	// R.string.site_url.
			    	b.putString("url", this.getString(R.string.site_url));
			    	fragSite.setArguments(b);
					fragmentTransaction.add(R.id.fragment_container, fragSite, "fragsite");
		    		fragmentTransaction.addToBackStack("fragsite");
				}
						
				this.app.activeFragement = fragSite;
				Utils.addToNavigationStack(fragSite, this);
				fragmentTransaction.commit();
		  }
			break;
			
			case R.id.item_menu_my_profile: {
				
				ProfileActivity fragmentprofile = (ProfileActivity) fragmentManager
						.findFragmentByTag("fragprofile");
				
				// Unlike the other pages, the profile is never reused. Any earlier instance is
				// removed and a fresh ProfileActivity is added in the same transaction, so the
				// page is rebuilt each time it is chosen.
				if(fragmentprofile != null)
					fragmentTransaction.remove(fragmentprofile);
								
				fragmentprofile = new ProfileActivity();
				fragmentTransaction.add(R.id.fragment_container, fragmentprofile, "fragprofile");
	    		fragmentTransaction.addToBackStack("fragprofile");
				
				this.app.activeFragement = fragmentprofile;
				Utils.addToNavigationStack(fragmentprofile, this);
				fragmentTransaction.commit();
			}
			
			break;
	        case R.id.item_menu_share: {
	        	
				// Records the analytics event, then opens the system chooser with the site address
				// as plain text and share_msg as the subject; no fragment changes.
				Utils.AnalyticEvent("MenuShare");
				
	            Intent sendIntent = new Intent();
	            sendIntent.setAction(Intent.ACTION_SEND);
	            String url = this.getString(R.string.site_url);
	            
	            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_msg));
	            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
	            sendIntent.setType("text/plain");
	            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
	        }
	        break;

			case R.id.item_menu_logoff: {
				// Only shows the confirmation; nothing is cleared until the user confirms.
				LogOff();
			}
				break;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A menu-key press opens the slide menu when it is closed, and the base result is still
		// returned.
		if(!slidemenu.menuIsShown)
			slidemenu.show();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override  
	public void onBackPressed() {  
		// An open slide menu takes the back press first; only a closed one lets it reach fragment
		// navigation.
		if(slidemenu.menuIsShown)  
			slidemenu.hide();      
		else {
			Boolean isEditProfile = false;
			OneDateApplication app = (OneDateApplication) getApplication();  
			// With no navigation stack, or no fragment on top of it, back offers to exit the app
			// instead of going back.
			if(app.fragmentStack == null) {
	            NotifyUserHandler.showExitDialog(this);  
	            return;
			}
			
			Fragment top = app.fragmentStack.peek();  
		    
			  if(top == null) {
		         NotifyUserHandler.showExitDialog(this);  
		         return;
			  }
		    // The edit-profile page is matched by its tag, ignoring case. Leaving it asks first:
		    // the negative button goes back, and the positive one only closes the dialog and stays
		    // on the page.
		    if(top != null && top.getTag() != null && top.getTag().equalsIgnoreCase("frageditprofile")) {
	    		  isEditProfile = true;
		    }
		    
	    	if(isEditProfile == false)
	    		Utils.showPreviousFragement(this);
	    	else {
		  	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  builder.setMessage(getString(R.string.alet_profile_update_description)).setNegativeButton(getString(R.string.alet_profile_update_no), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   Utils.showPreviousFragement(BaseActivity.this);
				   }
			  }).setPositiveButton(getString(R.string.alet_profile_update_yes), new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {   
			    	 }});
			AlertDialog alert = builder.create();
			alert.show();
	    	}
		}  
	}  
	
	/**
	 * The cancel button only closes the dialog; the log-off button starts DoLogOff.
	 */
	public void LogOff() {
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setMessage(getString(R.string.msg_logoff)).setNegativeButton(getString(R.string.cancel_str), new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				   
			   }
		   }).setPositiveButton(getString(R.string.menu_logoff), new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int id) {
		        	 DoLogOff();
		    	 }});
			
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void DoLogOff() {
		// The service call runs off the main thread, between a progress dialog and the cleanup.
		// When offline the call is skipped and result stays null. onPostExecute ignores the
		// result, so local cleanup and process exit happen whether or not the call ran or
		// succeeded.
		new AsyncTask<String, Void, ODResponseOfBoolean>() {  
			ProgressDialog dialog;  
			
			protected void onPreExecute() {  
				super.onPreExecute();
		        // Indeterminate dialog shown on the main thread before the background work starts.
		        dialog = ProgressDialog.show(BaseActivity.this, getString(R.string.please_wait),  getString(R.string.downloading_data), true);  
			};
			@Override  
			protected ODResponseOfBoolean doInBackground(String... params) {   
				ODResponseOfBoolean result = null;
				if(NetworkHandler.isOnline(BaseActivity.this))  
					result = app.service.LogOff(app.appCredentials, app.userCredentials);
	  
				return result;  
			}  
	  
			@Override  
			protected void onPostExecute(ODResponseOfBoolean result) {  
				super.onPostExecute(result);
				// Clears client data first, then finishes and kills this process, which also ends
				// any other activity of the app and the progress dialog still on screen.
				app.RemoveClientData();
				
				finish();
			    android.os.Process.killProcess(android.os.Process.myPid());
			}  
		}.execute();  
	}

}
