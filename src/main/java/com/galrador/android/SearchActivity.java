/*
 * Shows a searchable list of user profiles. A search form of wheel-picker buttons and text fields
 * fills a saved NewSearchInput, which is sent with a page number to the dating web service. The
 * paged results are collected into a Vector and shown through a pull-to-refresh list. onCreate
 * loads the saved search before onCreateView builds the UI from it, binds the service callbacks
 * and starts the first load. Every load goes through loadXML, whose isFirstTime flag tells the
 * callbacks whether to close a progress dialog or end the list's refresh animation, while
 * PageNumber, isLast and data are shared between the list listeners and the callbacks.
 */
package com.galrador.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.IWsdl2CodeEvents;
import com.EvbeVex.ODatingServices.NewSearchInput;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfUserEntity;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.galrador.android.Adapters.SearchResultsAdapter;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshListView;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.ProfileHelper;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.Utilities.XMLParser;

import java.util.Vector;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SearchActivity extends BaseFragement {
	/**
	 * Set by each loadXML call and read by the service callbacks. True means a blocking progress
	 * dialog is used and the adapter is rebuilt; false means the list's own refresh indicator is
	 * ended instead.
	 */
	boolean isFirstTime;
	ScrollView frameOptions;
	TextView txtDistance, txtUserName;
	Button btnSearchOptions,btnSearch,btnSearch2,btnStatus,btnRelation,btnGender,btnFromAge,btnToAge,btnRegionType,btnFoodHabbit,toggleSearchType;
	ImageView imgClose;
	/**
	 * Result rows in display order. They are cleared when a reply arrives while PageNumber is 0
	 * and extended otherwise, and the adapter is given this same Vector.
	 */
	Vector<UserEntity> data;
	SearchResultsAdapter adapter;
	PullToRefreshListView  list;
	String userName;
	View v;
	XMLParser parser;
	ODatingServices service;
	/**
	 * Page sent with the next request. Refresh and search reset it to 0, and each successful reply
	 * replaces it with the page number the reply reports.
	 */
	int PageNumber=0;
	/**
	 * Set from the last successful reply; while true, reaching the end of the list requests
	 * nothing more.
	 */
	boolean isLast;
	/**
	 * Whether the advanced options panel is expanded; it is set to false only after the first load
	 * has been started in onCreateView.
	 */
	Boolean isOpen;
	ProgressDialog dialogLoading;
	/**
	 * Holds the current criteria: read from saved data in onCreate, shown by setSearchInputStage,
	 * rewritten and saved by doSearch, and sent by loadXML.
	 */
	NewSearchInput searchInput;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_search, container, false);
		
		data = new Vector<UserEntity>();
		
		// The service must exist before loadXML below sends the first request, and bindUI must run
		// first too, because the offline path touches the button and the list.
		bindService();
		bindUI();
		
		try {
			loadXML(true);
		} catch (Exception e1) {
			NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian),getActivity());
		}
		
		isOpen = false;
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Title = getString(R.string.menu_search);
		// onCreate runs before onCreateView, so the saved criteria are present when bindUI fills
		// the form from them.
		searchInput = ProfileHelper.GetSavedSearchData(getActivity());
		analyticName="/Search";
	}

	/**
	 * bind to XML view and set listeners
	 */
	private void bindUI() {
		btnSearchOptions = (Button)v.findViewById(R.id.btn_search_options);
		frameOptions = (ScrollView)v.findViewById(R.id.frame_search);
		btnSearch = (Button)v.findViewById(R.id.btn_search);
		btnSearch2 = (Button)v.findViewById(R.id.btn_search2);
		btnStatus = (Button)v.findViewById(R.id.profile_tv_status);
		btnRelation = (Button)v.findViewById(R.id.profile_tv_lookingfor_relationship);
		txtDistance = (TextView)v.findViewById(R.id.profile_tv_distance);
		txtUserName = (TextView)v.findViewById(R.id.profile_tv_username);
		btnGender = (Button)v.findViewById(R.id.profile_tv_gender);
		btnFromAge = (Button)v.findViewById(R.id.profile_tv_lookingfor_age_from);
		btnToAge = (Button)v.findViewById(R.id.profile_tv_lookingfor_age_to);
		btnRegionType = (Button)v.findViewById(R.id.profile_tv_region);
		btnFoodHabbit = (Button)v.findViewById(R.id.profile_tv_foodhabbit);
		imgClose = (ImageView)v.findViewById(R.id.search_img_options_close);
		list = (PullToRefreshListView )v.findViewById(R.id.listSearch);
		toggleSearchType = (Button)v.findViewById(R.id.btn_search_type);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				        // List positions run one ahead of the data indexes, so the row at position
				        // 1 opens the profile of data[0].
				        Utils.openProfileActivityWithUserId(getActivity(),data.get(position-1).userId);
					}
			    });
		
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				 // Update the LastUpdatedLabel
				list.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(),
			            System.currentTimeMillis(),
			            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				 
				 // Restarting at page 0 makes the reply replace the current rows rather than
				 // append to them.
				 PageNumber=0;
				 //refresh data (reset it)
				 try {
					 loadXML(false);
				 } catch (Exception e) {
					 NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian),getActivity());
				 }
			}
		 });
		
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {  
            @Override  
            public void onLastItemVisible() {  
            	// Once the last page has arrived, scrolling to the end does nothing. Otherwise the
            	// next page is requested with isFirstTime false, so no progress dialog appears.
            	if(!isLast){
	            		NotifyUserHandler.ShowToastMessage(getString(R.string.loading_more),getActivity());
	            		list.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(),
	      		            System.currentTimeMillis(),
	      		            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
	            		//load next
		            	try{loadXML(false);}
		            	catch(Exception ex){
		            		NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian),getActivity());
		            	}
            	}
            	
            }  
        });  
				
		setButtonsListeners();
		setSearchInputStage();

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void setSearchInputStage() {
		Resources res = getResources();
		// A distance of 0 leaves the field blank, and doSearch turns a blank or non-numeric field
		// back into 0.
		if(searchInput.distance==0){
			txtDistance.setText("");
		}
		else{
			txtDistance.setText(String.valueOf(searchInput.distance));	
		}
			
		// An age of 0 means no limit. The button then keeps its layout text, which doSearch turns
		// into 0 if it is not numeric.
		if(searchInput.ageLimitMin>0)
			btnFromAge.setText(String.valueOf(searchInput.ageLimitMin));
		
		if(searchInput.ageLimitMax>0)
			btnToAge.setText(String.valueOf(searchInput.ageLimitMax));
		
		// Each enum's code indexes the matching string array, and getIdFromArray maps the button
		// text back to that same position in doSearch.
		toggleSearchType.setText(res.getStringArray(R.array.search_type)[searchInput.searchType.getCode()]);
		
		// If the lookup throws, the gender button keeps its current text.
		try{btnGender.setText(res.getStringArray(R.array.profile_gender)[searchInput.gender.getCode()]);}catch(Exception ex){}
		
		btnRegionType.setText(res.getStringArray(R.array.region_filter)[searchInput.regionType.getCode()]);
		btnFoodHabbit.setText(res.getStringArray(R.array.profile_food_habbit)[searchInput.foodHabbit.getCode()]);
		btnStatus.setText(res.getStringArray(R.array.profile_status)[searchInput.status.getCode()]);
		btnRelation.setText(res.getStringArray(R.array.profile_relation)[searchInput.relation.getCode()]);
		// doSearch reads a number in the name field as a user id.
		txtUserName.setText(searchInput.userId > 0 ? String.valueOf(searchInput.userId) : searchInput.name);
	}
	
	/**
	 * Bind listeners to UI buttons
	 */
	private void setButtonsListeners() {
		// The close image and the options button both call the same toggle, so either one opens or
		// closes the panel.
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSearchOptions();
			}
		});
		btnSearchOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSearchOptions();
			}
		});
		
		// All picker buttons share clickOpenWheel, which chooses the list of choices by the
		// button's view id.
		btnStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOpenWheel(v);
			}
		});
		
		btnRelation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOpenWheel(v);
			}
		});
		
		btnGender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOpenWheel(v);
			}
		});
		
		btnFromAge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOpenWheel(v);
			}
		});
		
		btnToAge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOpenWheel(v);
			}
		});
		
		btnRegionType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOpenWheel(v);
			}
		});
		
		btnFoodHabbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOpenWheel(v);
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doSearch(v);
			}
		});
		
		btnSearch2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doSearch(v);
			}
		});
		
		toggleSearchType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOpenWheel(v);
			}
		});
	}

	/**
	 * perform user search after clicking search button
	 */
	private void doSearch(View sender){
		// A new search restarts at page 0 so its reply replaces the old rows.
		PageNumber=0;
		if(isOpen)
			toggleSearchOptions();
		
		// Re-enabled by the service callbacks, on success, failure or exception, or by loadXML when
		// offline.
		btnSearch.setEnabled(false);
		//get search input data
		Resources res = getResources();
		
		//get search input values from UI
		if(Utils.IsNullOrEmptyString(txtDistance.getText().toString()) || !Utils.isNumeric(txtDistance.getText().toString()))
			searchInput.distance = 0;
		else
			searchInput.distance = Integer.parseInt(txtDistance.getText().toString());
			
		// A picked "never mind" entry is not numeric, so it becomes a limit of 0.
		if(Utils.isNumeric(btnFromAge.getText().toString()))
			searchInput.ageLimitMin = Integer.parseInt(btnFromAge.getText().toString());
		else
			searchInput.ageLimitMin = 0;
		
		if(Utils.isNumeric(btnToAge.getText().toString()))
			searchInput.ageLimitMax = Integer.parseInt(btnToAge.getText().toString());
		else
			searchInput.ageLimitMax = 0;
		
		// Each button's text is mapped to its array index and then to the enum constant at that
		// ordinal. Text not found in the array maps to index 0, the first constant.
		searchInput.gender = WS_Enums.EnumProfileGender.values()[getIdFromArray(res.getStringArray(R.array.profile_gender),btnGender.getText().toString())];
		searchInput.regionType = WS_Enums.EnumRegionType.values()[getIdFromArray(res.getStringArray(R.array.region_filter),btnRegionType.getText().toString())];
		searchInput.status = WS_Enums.EnumProfileStatus.values()[getIdFromArray(res.getStringArray(R.array.profile_status),btnStatus.getText().toString())];
		searchInput.relation = WS_Enums.EnumProfileRelation.values()[getIdFromArray(res.getStringArray(R.array.profile_relation),btnRelation.getText().toString())];
		searchInput.foodHabbit = WS_Enums.EmumFoodHabbit.values()[getIdFromArray(res.getStringArray(R.array.profile_food_habbit),btnFoodHabbit.getText().toString())];
		searchInput.searchType = WS_Enums.EnumSearchType.values()[getIdFromArray(res.getStringArray(R.array.search_type),toggleSearchType.getText().toString())];
		
		//default values
		searchInput.userId = 0;
		searchInput.name = "";
		// Digits are taken as a user id and anything else as a name. For example, "1234" sets
		// userId 1234 with an empty name, while "abc" sets the name and leaves userId 0.
		String name = txtUserName.getText().toString();
		if(!Utils.IsNullOrEmptyString(name))
		{
			if(Utils.isNumeric(name))
				searchInput.userId = Integer.parseInt(name);
			else
				searchInput.name = name;
		}
	
		// Saved before the request, so the next onCreate restores these criteria.
		ProfileHelper.SaveSearchData(searchInput, getActivity());
		//set end of list action again (we might have break it)
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {  
	            @Override  
	            public void onLastItemVisible() {  
	            	if(!isLast){
		            		NotifyUserHandler.ShowToastMessage(getString(R.string.loading_more),getActivity());
		            		list.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(),
		      		            System.currentTimeMillis(),
		      		            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
		            		//load next
			            	try{loadXML(false);}
			            	catch(Exception ex){
			            		NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian),getActivity());
			            	}
	            	}
	            	
	            }  
	        });
		
		Utils.AnalyticEvent("Search");
		
		//load data from services
		try{
			// Passes isFirstTime true, so the reply rebuilds the adapter and the progress dialog
			// is shown and dismissed. Exceptions thrown here are ignored.
			loadXML(true);
		}
		catch(Exception ex){
		}
	}	
	
	/**
	 * click action to open the wheel data hint
	 */
	public void clickOpenWheel(final View sender){
		// Builds a fresh picker dialog on each click. The chosen entry is written back as the
		// sender's text, and closing with the X leaves that text unchanged.
		final Dialog pmDialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
		pmDialog.setContentView(R.layout.custom_wheel);
		
		final Button btnDialogSetWheel = (Button)pmDialog.findViewById(R.id.btnDialogSetWheel);
		final ImageView btnDialogCloseDialog = (ImageView)pmDialog.findViewById(R.id.btnDialogWallPostClose);
		
		final WheelView wheel = (WheelView) pmDialog.findViewById(R.id.wheel);
		
		// Captured by the set button below, so the selected wheel index is read from the same
		// array the wheel shows.
		final String[] data = getDataArrayById(sender);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), data));
		wheel.setCyclic(false);
	
		//Close dialog (X)
		btnDialogCloseDialog.setOnClickListener( new View.OnClickListener() {               
			@Override
			public void onClick(View v) {
				pmDialog.dismiss();
			}
		});
	
		btnDialogSetWheel.setOnClickListener( new View.OnClickListener() {               
			@Override
			public void onClick(View v) {
				// The wheel index maps straight into data, so the button shows exactly one of the
				// array's strings, which doSearch later finds by string equality.
				String selectedValue = data[wheel.getCurrentItem()];
				((Button)sender).setText(selectedValue);
				pmDialog.dismiss();
			}
		});
		
		pmDialog.show();
	}

	/**
	 * Get data array relative to sender view id
	 */
	private String[] getDataArrayById(View sender) {
		Resources res = getResources();
		String[] data=null;
		// Ids without a case return null.
		switch(sender.getId()){
		case R.id.profile_tv_status:
			data = res.getStringArray(R.array.profile_status);
			break;
		case R.id.profile_tv_lookingfor_relationship:
			data = res.getStringArray(R.array.profile_relation);
			break;
		case R.id.profile_tv_gender:
		case R.id.profile_tv_lookingfor_gender:
			data = res.getStringArray(R.array.profile_gender);
			break;
		case R.id.profile_tv_smoking:
			data = res.getStringArray(R.array.profile_smoking);
			break;
		case R.id.profile_tv_lookingfor_age_from:
		case R.id.profile_tv_lookingfor_age_to:
			// ages 18..82, then 99; the first entry is replaced by "never mind"
			data = new String[66];
			int j=0;
			for (int i = 18; i < 83; i++) {
				data[j++] = String.valueOf(i);
			}
			data[j] = "99";
			data[0] = getString(R.string.never_mind);
			break;
		case R.id.profile_tv_region:
			data = res.getStringArray(R.array.region_filter);
			break;
		case R.id.btn_search_type:
			data = res.getStringArray(R.array.search_type);
			break;
		case R.id.profile_tv_foodhabbit:
			data = res.getStringArray(R.array.profile_food_habbit);
			break;
		case R.id.profile_tv_education:
			data = res.getStringArray(R.array.profile_education);
			break;
		}
		return data;
	}	
	
	/**
	 * Convert text value to its index in the array
	 */
	private int getIdFromArray(String[] dataArray,String valueText){
		// Linear search by exact string equality. With no match or an empty array it returns 0,
		// and with duplicates the first match wins.
		int result = 0;
		
		for (int i = 0; i < dataArray.length; i++) {
			if(dataArray[i].equals(valueText)){
				result = i;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Toggle 'Advance search' options view
	 */
	private void toggleSearchOptions() {
		// These lines read isOpen before it is flipped, so opening disables the list under the
		// panel and closing enables it again.
		list.setClickable(isOpen);
		list.setEnabled(isOpen);
		if(!isOpen)
		{
			txtDistance.setVisibility(View.VISIBLE);
			// The options button stays disabled while the panel is open, so from then on only the
			// close image or a search collapses it.
			btnSearchOptions.setEnabled(false);
			Utils.expand(frameOptions);
			isOpen=true;
			Utils.AnalyticEvent("Search Advanced");
		}
		else 
		{
			Utils.collapse(frameOptions);
			txtDistance.setVisibility(View.GONE);
			isOpen=false;
			btnSearchOptions.setEnabled(true);
			list.setClickable(true);
		}
	}
	
	/**
	 * Bind service for search results
	 */
	private void bindService(){
		service = new ODatingServices(new IWsdl2CodeEvents() {
			@Override
			public void Wsdl2CodeStartedRequest() {
				// Only first loads get a blocking dialog; refreshes and page loads rely on the
				// list's refresh indicator.
				if(isFirstTime)
					dialogLoading = ProgressDialog.show(getActivity(),getString(R.string.please_wait), getString(R.string.downloading_data), true);
			}
			
			@Override
			public void Wsdl2CodeFinishedWithException(final Exception ex) {
				// Posted to the UI thread because it touches views and the dialog.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NotifyUserHandler.ShowDialogErrorMessage(getActivity());
						btnSearch.setEnabled(true);
						// Mirrors the finished callback: it dismisses the dialog for a first load
						// and otherwise ends the refresh.
						if(isFirstTime)
							dialogLoading.dismiss();
						else
							list.onRefreshComplete();
					}
				});
			}
			@Override
			public void Wsdl2CodeFinished(String methodName, Object Data) {
				
				// Only replies to GetSearchResults are handled; any other reply leaves the button
				// and the dialog untouched.
				if(methodName.equals("GetSearchResults") )
				{
					ODResponseOfPagedDataResponseOfUserEntity result = (ODResponseOfPagedDataResponseOfUserEntity)Data;
					
					if(result != null && result.isSuccess)
					{
						// PageNumber still holds the page that was sent, so 0 here means a refresh
						// or a new search, and the old rows are dropped before the new ones are
						// added.
						if(PageNumber==0)data.clear();
						
						data.addAll(result.data.containerData);
						
						// A first load, or any load while there is no adapter yet, replaces the
						// adapter. Later loads only notify the existing one about the changed data.
						if(isFirstTime || adapter == null){
							adapter = new SearchResultsAdapter(getActivity(), data);
							list.setAdapter(adapter);
						}
						else{
							adapter.notifyDataSetChanged();
						}
						//show message for empty result
						if(result.data.containerData.isEmpty())
							NotifyUserHandler.ShowToastMessage(getString(R.string.search_no_results),getActivity());
						//save current page number
						PageNumber = result.data.currentPage;
						// isLast stops further end-of-list loads. A failed reply leaves both
						// PageNumber and isLast as they were.
						isLast = result.data.isLast;
					}
					else{
						NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian),getActivity());
					}
					
					// The button is re-enabled and the loading indicator ended whether or not the
					// reply succeeded.
					if(isFirstTime){
						dialogLoading.dismiss();
						
					}
					else
						list.onRefreshComplete();
					
					btnSearch.setEnabled(true);
				}
			}
			@Override
			public void Wsdl2CodeEndedRequest() {
			}
		}, getString(R.string.appServices));
	}
	
	/**
	 * load data from server
	 */
	public void loadXML(boolean isFirstTime) {
		// Stored in the field so the asynchronous callbacks know which indicator to close.
		this.isFirstTime = isFirstTime;
		// When offline, no request is sent and no callback fires, so the screen ends the load here
		// as an unsuccessful reply would.
		if( NetworkHandler.isOnline(getActivity())){
			try {
				// Sends the current criteria and PageNumber; the outcome arrives through the
				// callbacks set in bindService.
				service.GetSearchResultsAsync(app.appCredentials,app.userCredentials,searchInput,PageNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian),getActivity());
			btnSearch.setEnabled(true);
			list.onRefreshComplete();
		}
	}
}
