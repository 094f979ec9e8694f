/*
 * Base class for the tab pages. Each page hands itself to the host activity for its title and
 * toolbar buttons, and logs an analytics page. It also starts a location request on the network
 * and GPS providers through a single listener. The first fix is written into the app's credentials
 * and current user and turned into an address with the geocoder. It is then sent on through
 * Utils.UpdateUserCoordinates, and the listener removes itself. Subclasses fill Title,
 * analyticName, ToolBarEvents and the two top drawables before the page is shown.
 */
package com.galrador.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrador.android.Utilities.Utils;
import com.galrador.android.interfaces.IFrgamentNavBarEvents;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Base for the tab fragments: the host activity must be a MainTabActivity, since onResume casts to
 * it. Each onCreate and each re-show starts a one-shot location request that updates the shared
 * user coordinates; onDestroy cancels one still waiting.
 */
public class BaseFragement extends Fragment {
	public OneDateApplication app;
	public String Title;
	public String analyticName;
	public IFrgamentNavBarEvents ToolBarEvents;
	public Drawable TopImg1Drawable;
	public Drawable TopImg2Drawable;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the fragment to be attached here, because the application is reached through
		// getActivity().
		app = (OneDateApplication) this.getActivity().getApplication();
		try {
			geocoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
		} catch (Exception e) {
		}
		// Runs after the geocoder is created, since the listener uses the geocoder when a fix
		// arrives.
		setLocationUpdates();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainTabActivity)getActivity()).setMainTitle(this);
		((MainTabActivity)getActivity()).setButtonsAndEvent(this);
		// Subclasses set analyticName in their own onCreate after calling super, so it is already
		// set when onResume reads it.
		Utils.AnalyticPage(analyticName);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Exceptions from the host calls are swallowed, so the location request and the
			// analytics call below still run.
			try {
				((MainTabActivity)getActivity()).setMainTitle(this);
				((MainTabActivity)getActivity()).setMainTitle(this);
				((MainTabActivity)getActivity()).setButtonsAndEvent(this);
			} catch (Exception e) {
			}
			
			// Each re-show registers the listener again, and the listener drops every registration
			// after its first callback.
			setLocationUpdates();
			Utils.AnalyticPage(analyticName);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A request still waiting for its fix goes with the page.
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
	}
	
	Geocoder geocoder;
	/**
	 * Both providers get the same listener with zero minimum time and distance, so the first fix
	 * from either one answers. Each registration has its own try, so if one provider throws, the
	 * other can still register. The last known location read below only seeds lastKnowLocation for
	 * the comparison in onLocationChanged; it changes no app coordinates.
	 */
	public void setLocationUpdates(){
		this.locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		try { locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, locationListener); } catch(Exception ex) {}
        try { locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locationListener); } catch(Exception ex) {}
        
        // Only read the last known location when a provider is enabled
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (enabled) {
        	// First Try GPS
	        try
	        {
	        	// GPS is tried first and network is the fallback. Both may return null, which
	        	// leaves lastKnowLocation null.
	        	this.lastKnowLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	            if(this.lastKnowLocation == null) {
	                this.lastKnowLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	            }
	        }
	        catch (Exception ex) {
	        }	
        }
	}
	private LocationManager locationManager;
	private Location lastKnowLocation;
	
	/**
	 * This single final instance is passed to both providers, so one removeUpdates call drops both
	 * registrations.
	 */
	private final LocationListener locationListener = new LocationListener()
	{
	    @Override
	    public void onLocationChanged(Location location)
	    {
	        // Passes for any non-null fix when nothing is stored yet, or when no address is known.
	        // Because != compares references, a fix is also treated as new when it is a different
	        // object with the same coordinates as the stored one.
	        if ((location != null && BaseFragement.this.lastKnowLocation == null) ||
	            (location != null && BaseFragement.this.lastKnowLocation != location) ||
	            (Utils.IsNullOrEmptyString(app.loggedUserData.currentAddress) && location != null))
	        {
	            BaseFragement.this.lastKnowLocation = location;
	            app.userCredentials.lat = location.getLatitude();
	            app.userCredentials.longt = location.getLongitude();
	            app.CurrentUser.lat = location.getLatitude();
	            app.CurrentUser.longt = location.getLongitude();
	            try {
	            	   // Asks for at most one result, so only the nearest address is used.
	            	   List<Address> 	 addresses = geocoder.getFromLocation(app.userCredentials.lat, app.userCredentials.longt, 1);
			            if(addresses != null && addresses.size() > 0){
			               Address address = addresses.get(0);
			               if(addresses.size() > 0){
			            	   // Up to three lines, as many as the address has (often one), with no "null".
			            	   String place = address.getAddressLine(0);
			            	   for (int line = 1; line <= Math.min(2, address.getMaxAddressLineIndex()); line++)
			            		   place += ", " + address.getAddressLine(line);
			            	   app.loggedUserData.currentAddress = place;
			               }
			            }
	            } catch (IOException e) {
					// On a geocoder I/O failure the address stays as it was, but the new
					// coordinates are still sent on below.
					e.printStackTrace();
				}
	            Utils.UpdateUserCoordinates(app);
	        }
	        
	        // Removal happens after every callback, including one that failed the test above, so
	        // each setLocationUpdates call yields at most one fix.
	        if(locationManager != null && BaseFragement.this.locationListener != null) {
	        	locationManager.removeUpdates(BaseFragement.this.locationListener);
	        }
	    }

	    @Override
	    public void onProviderDisabled(String provider) {
	    	
	    	
	    	// The flag is stored in a shared preferences file that every page uses. It is cleared
	    	// before the dialog is built, so the prompt appears only once, not once per page or
	    	// per disabled provider.
	    	SharedPreferences mPrefs = BaseFragement.this.getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
	    	boolean showProvider=mPrefs.getBoolean("SHOWPROVIDER", true);
	    	if(showProvider){
	    		SharedPreferences.Editor editor = mPrefs.edit();
	        	editor.putBoolean("SHOWPROVIDER", false);
	        	editor.commit(); 
	    		final AlertDialog.Builder builder = new AlertDialog.Builder(BaseFragement.this.getActivity());
	               // The dialog cannot be cancelled, so the user has to choose. The positive
	               // button opens the system location settings.
	               builder.setMessage(BaseFragement.this.getString(R.string.gps_enable_title)).setCancelable(false).setPositiveButton(BaseFragement.this.getString(R.string.gps_enable_yes), new DialogInterface.OnClickListener() {
	                   @Override
	                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                       final Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                       BaseFragement.this.startActivity(gpsOptionsIntent);
	                   }
	               });
	               builder.setNegativeButton(BaseFragement.this.getString(R.string.gps_enable_no), new DialogInterface.OnClickListener(){
	                   @Override
	                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                           // The negative button only closes the dialog, and the flag stays
	                           // cleared.
	                           dialog.cancel();
	                   }
	               });
	               final AlertDialog alert = builder.create();
	               alert.show();
	    	}
	    
	    }

	    // Enabling a provider triggers nothing here; a new request comes only from onCreate or
	    // from a re-show.
	    @Override
	    public void onProviderEnabled(String provider)
	    {
	    
	    }

	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras)
	    {
	        
	    }
	    
	};
}
