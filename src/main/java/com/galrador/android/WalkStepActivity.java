/*
 * Shows the favourites list fetched with the user's credentials in a pull-to-refresh list, and
 * lets the adapter remove entries from it. onCreateView binds the service callbacks, then the
 * list, then starts the first load, an order loadXML relies on because it uses both. Each request
 * goes through GetMyFavouritesAsync; the callbacks replace the contents of the shared data Vector
 * and either build the adapter or notify it. The isFirstTime flag set by loadXML tells the
 * callbacks whether to close the loading dialog or end the pull. The fragment registers itself as
 * the adapter's delegate, so removals come back through RemoveFromFavourite.
 */
package com.galrador.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.IWsdl2CodeEvents;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfUserEntity;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.UserEntity;
import com.galrador.android.Adapters.SearchResultsAdapter;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshListView;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.XMLParser;
import com.galrador.android.interfaces.ISearchAdapterEvents;

import java.util.Vector;

public class WalkStepActivity extends BaseFragement implements ISearchAdapterEvents{

	ProgressDialog dialogLoading;
	

	ODatingServices service;
	/**
	 * The adapter holds this same Vector, so results and removals change it in place and a notify
	 * is enough to redraw.
	 */
	Vector<UserEntity> data;
	SearchResultsAdapter adapter;
	boolean isFirstTime;
	PullToRefreshListView list;
	XMLParser parser;
	View v;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_walkstep, container, false);
		data = new Vector<UserEntity>();
		bindService();
		bindUI();
		loadXML(true);
		
		return v;
	}
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        Title = getString(R.string.menu_walkstep);
	        analyticName = "/Favourites";
	    }

	private void bindUI() {
		
		list = (PullToRefreshListView)v.findViewById(R.id.listSearch);
		// A pull starts a non-first load, so its result ends the pull rather than closing a
		// dialog.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
		{
    		@Override
    		public void onRefresh(PullToRefreshBase<ListView> refreshView) 
    		{
    			list.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
    			loadXML(false);
    	    }
    	});
		TextView tv = new TextView(getActivity());
    	tv.setGravity(Gravity.CENTER);
    	tv.setText(getString(R.string.fav_empty));
    	
    	list.setEmptyView(tv);
	}


	private void bindService() {
		
		service = new ODatingServices(new IWsdl2CodeEvents() {
			  public void Wsdl2CodeStartedRequest()
			  {
				  // The loading dialog opens only when isFirstTime is true, that is, on the first
				  // load.
				  if(isFirstTime)
					  dialogLoading = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.downloading_data), true);
			  }

			     public void Wsdl2CodeFinished(String methodName, Object Data)
			     {
			    	 // Only GetMyFavourites results are handled. A failed result shows a toast and
			    	 // leaves the current list unchanged. A refresh builds the adapter when the
			    	 // first load did not.
			    	 if(methodName.equals("GetMyFavourites")) {
			    		 ODResponseOfPagedDataResponseOfUserEntity result = (ODResponseOfPagedDataResponseOfUserEntity)Data;
			    		 if(result != null && result.isSuccess){
								data.clear();
								data.addAll(result.data.containerData);
								if(isFirstTime || adapter == null){
									adapter = new SearchResultsAdapter(getActivity(),data);
									// Set on every new adapter so that it can call back into
									// RemoveFromFavourite and RemoveFromBlock.
									adapter.searchDelegate = WalkStepActivity.this;
									list.setAdapter(adapter);
									
								}else{
									adapter.notifyDataSetChanged();
								}
							}else{
								NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian), getActivity());
							}
							// The dialog exists only on the first load, so it is dismissed only
							// then; a refresh ends the pull instead.
							if(isFirstTime){
								dialogLoading.dismiss();  
							}else{
								list.onRefreshComplete();
							}
			    	 }
			     }

			     public void Wsdl2CodeFinishedWithException(Exception ex)
			     {
			    	 // Any request error shows an error dialog and closes the indicator for the
			    	 // current load.
			    	 NotifyUserHandler.ShowDialogErrorMessage(getActivity());
			    	 if(isFirstTime)
			    		 dialogLoading.dismiss();
			    	 else
			    		 list.onRefreshComplete();
			     }

			     public void Wsdl2CodeEndedRequest()
			     {
			     }
			 }, getString(R.string.appServices));

	}


	public void loadXML(boolean p_isFirstTime){
		isFirstTime = p_isFirstTime;
		if(NetworkHandler.isOnline(getActivity())){
			try{
				// If starting the request throws, the exception is printed and the list keeps its
				// current contents.
				service.GetMyFavouritesAsync(app.appCredentials, app.userCredentials,0);
				
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			// nothing is requested offline, so a pull ends here
			list.onRefreshComplete();
		}
	}

	@Override
	public void RemoveFromFavourite(int position, int UserId) {
		data.remove(position);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
		
		
	}

	@Override
	public void RemoveFromBlock(int position, int UserId) {
	}

}
