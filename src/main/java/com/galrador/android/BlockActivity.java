/*
 * Shows the user's blocked list in a pull-to-refresh list. onCreateView builds the service and its
 * callbacks, binds the list, and starts a first load that shows a progress dialog. A pull calls
 * loadXML(false), which ends with the list's own refresh indicator instead. Results are copied
 * into the data vector that the adapter also holds. When the adapter reports a removal, the row is
 * taken out of that same vector.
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

public class BlockActivity extends BaseFragement implements ISearchAdapterEvents {
	PullToRefreshListView list;
	ODatingServices service;
	SearchResultsAdapter adapter;
	/**
	 * The same instance is handed to the adapter, so it is cleared and refilled in place, never
	 * replaced.
	 */
	Vector<UserEntity> data;
	
	XMLParser parser;
	View v;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_walkstep, container, false);
		data=new Vector<UserEntity>();
		bindService();
		bindUI();
		// The service and the list must exist before this call, because loadXML sends through the
		// service and the refresh path touches the list.
		loadXML(true);

		return v;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate and before onResume reads them.
		Title=getString(R.string.menu_blocks);
		analyticName="/BlackList";
	}
	
	private void bindUI() {
		
		list = (PullToRefreshListView)v.findViewById(R.id.listSearch);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				 // Labels the pull with the current date and time in abbreviated form.
				 list.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				 loadXML(false);
			}
		});
		
		TextView tv=new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText(getString(R.string.empty_blocks));
		// Shown in place of the rows while the adapter holds no users.
		list.setEmptyView(tv);
	}

	private void bindService() {
		service = new ODatingServices(
				new IWsdl2CodeEvents() {
					@Override
					public void Wsdl2CodeStartedRequest() {
						// Only the first load shows the modal dialog; a pull relies on the list's
						// indicator.
						if(isFirstTime){
							dialogLoading = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.downloading_data), true);	
						}
					}	
					@Override
					public void Wsdl2CodeFinishedWithException(Exception ex) {
						// A page left behind by its activity has nothing to show this on.
						if(!isAdded()) return;
						// Which indicator is closed depends on isFirstTime as it stands when the
						// callback runs.
						if(isFirstTime){
							dialogLoading.dismiss();
						}else{
							list.onRefreshComplete();
						}
						NotifyUserHandler.ShowDialogErrorMessage(getActivity());
					}

					@Override
					public void Wsdl2CodeFinished(String methodName, Object Data) {
						if(!isAdded()) return;
						// Only this method name is handled; for any other name no indicator is
						// closed.
						if(methodName.equals("GetBlockedList")){
							ODResponseOfPagedDataResponseOfUserEntity result =(ODResponseOfPagedDataResponseOfUserEntity)Data;
		
							if(result!=null && result.isSuccess){
								data.clear();
								data.addAll(result.data.containerData);
								// The adapter is created on the first load, or on the first refresh that
								// succeeds after it failed. Other refreshes reuse it and only notify it,
								// because data was refilled in place.
								if(isFirstTime || adapter==null){
									adapter=new SearchResultsAdapter(getActivity(), data);
									adapter.searchDelegate=BlockActivity.this;
									list.setAdapter(adapter);		
								}else{
									adapter.notifyDataSetChanged();
								}
								
							}else{
								// An unsuccessful or null response keeps the old rows; the
								// indicator is still closed below.
								NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian), getActivity());
							}
							if(isFirstTime){
								dialogLoading.dismiss();
							}else{
								list.onRefreshComplete();
							}
						}
					}
					@Override
					public void Wsdl2CodeEndedRequest() {
					
					}
				}, getString(R.string.appServices));
	}
	
	ProgressDialog dialogLoading;
	boolean isFirstTime;
	public void loadXML(boolean p_isFirstTime){
		// The flag is stored before sending, so the callbacks can tell a first load from a pull.
		isFirstTime=p_isFirstTime;
		if(NetworkHandler.isOnline(getActivity())){
			try {
				// Always asks for page 0, so only the first page of blocked users is loaded.
				service.GetBlockedListAsync(app.appCredentials,app.userCredentials,0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else if(!isFirstTime){
			// No request is sent offline, so the pull ends here.
			list.onRefreshComplete();
			NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian), getActivity());
		}
	}


	@Override
	public void RemoveFromFavourite(int position, int UserId) {}


	@Override
	public void RemoveFromBlock(int position, int UserId) {
		// The position indexes the shared vector directly. The adapter is then notified on the UI
		// thread, since the caller's thread is not known.
		data.remove(position);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
}
