/*
 * Shows a pull-to-refresh list of users and opens a user's profile when a row is tapped. The
 * fragment's arguments pick the source: either a JSON list passed in, which is shown once with no
 * refresh, or a remote query named by a type string and an asset id. Remote queries start in
 * loadXML. Their answers arrive asynchronously, either in the service callbacks set up by
 * bindService or, for chat users, in GetGroupMembersFinish. Every path fills the same data Vector
 * the adapter holds, and the shared isFirstTime flag decides between closing the loading dialog
 * and ending the pull.
 */
package com.galrador.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.IWsdl2CodeEvents;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfUserEntity;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.VectorUserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.google.gson.Gson;
import com.galrador.android.Adapters.UsersSmallResultsAdapter;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshListView;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.Utilities.XMLParser;

import java.util.Vector;

public class UserSmallResultActivity extends BaseFragement{

	ODatingServices service;
	ProgressDialog dialogLoading;
	PullToRefreshListView list;	
	/**
	 * The adapter is built over this same Vector, and each result clears and refills it in place,
	 * so notifyDataSetChanged is enough to show new rows.
	 */
	Vector<UserEntity> data;
	UsersSmallResultsAdapter adapter;
	/**
	 * Each loadXML call sets this and the async callbacks read it later, so it always reflects the
	 * most recent request.
	 */
	boolean isFirstTime;
	View v;
	String activityType;
	/**
	 * Read from the arguments and sent to the service as the asset to query; for chat users it is
	 * instead used as an index into EnumProfileGender.
	 */
	int assetId;
	XMLParser parser;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_result_small, container, false);
		data = new Vector<UserEntity>();
		
		data = new Vector<UserEntity>();
		Bundle b = getArguments();
		// A missing or empty type means the list came with the arguments as JSON, so no service is
		// bound and no request is made.
		if(Utils.IsNullOrEmptyString(b.getString("user_small_result_type"))) {
			activityType = "user_small_with_data";
			Gson gson = new Gson();
			String resultsJson = b.getString("user_small_result_data_content");
			// Replaces the Vector created above, so the adapter that bindUI builds holds the
			// parsed list.
			data = gson.fromJson(resultsJson, VectorUserEntity.class);
		
			bindUI();
		}else {
			activityType = b.getString("user_small_result_type");
			assetId = b.getInt("small_user_asset");
			// bindUI runs first so the list exists when callbacks dismiss or end a refresh, and
			// bindService must come before loadXML, which calls the service.
			bindUI();
			bindService();
			loadXML(true);
		}
		
		return v;
	}
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        Title = getString(R.string.user_small_result_title);
	        
	    }

	private void bindUI() {
		
		list = (PullToRefreshListView)v.findViewById(R.id.listUsers);
		
		// Only remote lists get pull-to-refresh and an empty view; a passed-in list never changes,
		// so its adapter is built here at once.
		if(!activityType.equalsIgnoreCase("user_small_with_data")) {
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
	    	tv.setText(getString(R.string.empty_list));
	    	list.setEmptyView(tv);
		}else {
			adapter = new UsersSmallResultsAdapter(getActivity(),data);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list header takes the first position
				Utils.openProfileActivityWithUserId(getActivity(), data.get(position-1).userId);
		          
			}
		});
		
		
	}

	/**
	 * isFirstTime tells the async callbacks whether to build the adapter and dismiss the dialog
	 * (first load) or notify and end the refresh; a refresh builds the adapter when no load has
	 * yet. Offline, nothing is requested and a refresh ends at once.
	 */
	public void loadXML(boolean p_isFirstTime){
		isFirstTime = p_isFirstTime;
		if(NetworkHandler.isOnline(getActivity())){
			try{
	    		// The type string picks the request; a type matching none of these three sends
	    		// nothing.
	    		if(activityType.equalsIgnoreCase("speed_attendings")) {
	    			service.GetSpeedDateAttendingsAsync(app.appCredentials, app.userCredentials, assetId);
	    		}else if (activityType.equalsIgnoreCase("photo_like")) {
	    			service.GetPicturesWallLikesAsync(app.appCredentials, app.userCredentials, assetId);
	    		}else if (activityType.equalsIgnoreCase("chat_users")) {
	    			// The chat hub fires no started-request callback, so the first load opens its
	    			// own dialog here; the answer comes back through GetGroupMembersFinish.
	    			app.chatHub.GetGroupMembersInvoke();
	    			if(isFirstTime) 
						dialogLoading = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.downloading_data), true);
	    			
	    		}
				
			}
			catch(Exception ex){
				ex.printStackTrace();
				list.onRefreshComplete();
			}
		}else{
			list.onRefreshComplete();
		}
	}

	private void bindService() {
		
		service = new ODatingServices(new IWsdl2CodeEvents() {
			  public void Wsdl2CodeStartedRequest()
			  {
				  // This fires for every service request, but the dialog is only opened on the
				  // first load; a refresh shows the pull indicator instead.
				  if(isFirstTime)
					  dialogLoading = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.downloading_data), true);
			  }

			     public void Wsdl2CodeFinished(String methodName, Object Data)
			     {
			    	 // Results of any other service method are ignored here.
			    	 if(methodName.equals("GetPicturesWallLikes") || methodName.equals("GetSpeedDateAttendings")) {
			    		 ODResponseOfPagedDataResponseOfUserEntity result = (ODResponseOfPagedDataResponseOfUserEntity)Data;
			    		 if(result != null && result.isSuccess){
								data.clear();
								data.addAll(result.data.containerData);
								// If a refresh arrives before any adapter exists, for example
								// after a failed first load, it builds one rather than notifying a
								// null adapter.
								if(isFirstTime || adapter == null){
									adapter = new UsersSmallResultsAdapter(getActivity(),data);
									list.setAdapter(adapter);
									
								}else{
									adapter.notifyDataSetChanged();
								}
							}else{
								NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian), getActivity());
							}
							// Dismissed (or the refresh ended) on success and failure alike, since
							// the dialog was opened at request start.
							if(isFirstTime){
								dialogLoading.dismiss();  
							}else{
								list.onRefreshComplete();
							}
			    	 }
			     }

			     public void Wsdl2CodeFinishedWithException(Exception ex)
			     {
			    	 // A request error shows an error dialog and closes whichever indicator the
			    	 // current load started.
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
	
	/**
	 * Receives the chat group's members and keeps only those whose gender equals the
	 * EnumProfileGender constant at ordinal assetId; for example, assetId 1 selects the second
	 * constant, so assetId must lie within the enum's range.
	 */
	public void GetGroupMembersFinish(Vector<UserEntity> users) {
		data.clear();
		WS_Enums.EnumProfileGender gender = WS_Enums.EnumProfileGender.values()[assetId];
		
		for (UserEntity userEntity : users) {
			if(userEntity.myGender == gender){
				// Every member kept here is marked online before being shown.
				userEntity.isOnline = true;
				data.add(userEntity);
			}
			
		}
		if(isFirstTime || adapter == null){
			adapter = new UsersSmallResultsAdapter(getActivity(),data);
			list.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		if(isFirstTime)
			dialogLoading.dismiss();
		else
			list.onRefreshComplete();
		
	}
	
}
