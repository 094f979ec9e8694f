/*
 * Shows the speed-date wall as a paged, pull-to-refresh list loaded from the dating service, and
 * lets the user narrow it by region and publish a new post. Every load goes through loadXML. Its
 * background task requests the page in PageNumber with the current filter, then either replaces or
 * extends the shared data vector that the adapter renders. PageNumber, isLast and isLoading
 * together decide when a pull or reaching the list end may start another request. The filter index
 * is kept in the "IS_MAIN" preferences under "SPEED_DATE_FILTER" and read back in bindUI; changing
 * it resets paging and reloads the list. Posting checks the stored location, asks for
 * confirmation, then sends the entry and inserts it at the top of the list locally.
 */
package com.galrador.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.EvbeVex.ODatingServices.ODResponseOfInt32;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfSpeedDateEntity;
import com.EvbeVex.ODatingServices.SpeedDateEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.galrador.android.Adapters.SpeedWallAdapter;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshListView;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.Utilities.XMLParser;

import java.util.Vector;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DatingWallActivity extends BaseFragement {

	/**
	 * Backing rows for the adapter. Loads and posts change this vector in place and then notify
	 * the adapter, so the adapter must be built on this same instance.
	 */
	Vector<SpeedDateEntity> data;
	PullToRefreshListView list;
	SpeedWallAdapter adapter;
	Button postWallbtn;
	View v;
	Button btnSearchOptions;
	/**
	 * Index into both filterData and WS_Enums.ResultFilter.values(). It stays 0 until bindUI
	 * restores it from preferences.
	 */
	int filter=0;
	String[] filterData;
	boolean isFirstTime;
	/**
	 * Page sent with the next request. A value of 0 makes the reply replace every row, and any
	 * other value makes it append; after each successful reply it takes the reply's currentPage.
	 */
	int PageNumber=0;
	ProgressDialog dialogLoading;
	/**
	 * Copied from each successful reply. While true, reaching the list end requests nothing, and
	 * only a later successful reply can set it back.
	 */
	boolean isLast;
	/**
	 * True while a page is on its way; reaching the list end or a pull then asks for nothing more.
	 */
	boolean isLoading;
	XMLParser parser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.dating_wall_activity, container, false);
		data = new Vector<SpeedDateEntity>();

		// bindUI must run first: the load reads filter, which bindUI restores, and its reply
		// writes into list.
		bindUI();
		loadXML(true);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Title = getString(R.string.menu_speed_dating);
		analyticName = "/SpeedDating";
	}
	
	private void bindUI() {
		postWallbtn = (Button) v.findViewById(R.id.speed_btn);
		list = (PullToRefreshListView) v.findViewById(R.id.listWall);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// position is offset by one for the list header
					Utils.openProfileActivityWithUserId(getActivity(), data.get(position-1).userId);
			}
		});
		
		// Set a listener to be invoked when the list should be refreshed.
				list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// the page on its way ends this pull when it comes (onRefreshComplete)
						if (isLoading)
							return;
						PageNumber=0;
						// Do work to refresh the list here.
						list.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
						// Passing false means no progress dialog, and a new adapter is built only
						// if none exists; the reply ends the pull with onRefreshComplete.
						loadXML(false);
					}
				});
				
				
				list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					
					@Override
					public void onLastItemVisible() {
						// Example: after a reply with isLast false and no request running,
						// scrolling to the end fetches the page in PageNumber and appends it.
						if(!isLast && !isLoading)
						{
							NotifyUserHandler.ShowToastMessage(getString(R.string.loading_more), getActivity());
							
							list.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
							loadXML(false);	
						}
					}
				});
				
		postWallbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickSpeedDate(v);
			}
		});
		
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText(getString(R.string.empty_speed));
		// The list shows this text whenever the adapter has no rows, e.g. when a filter matches
		// nothing.
		list.setEmptyView(tv);
		
		btnSearchOptions = (Button) v.findViewById(R.id.btn_filter);
		btnSearchOptions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFilterDialog(v);
				
			}
		});
		
		
		filterData = getResources().getStringArray(R.array.region_filter);
		// The saved index sets the button label here and selects the service filter on every later
		// load.
		filter = getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE).getInt("SPEED_DATE_FILTER", 0);
		btnSearchOptions.setText(getString(R.string.speed_showing)+" "+filterData[filter]);
	}
	
	/**
	 * isFirstTime picks the feedback. True shows a blocking progress dialog and always builds a
	 * fresh adapter; false relies on the pull-to-refresh indicator and only notifies the existing
	 * adapter.
	 */
	private void loadXML(final boolean isFirstTime) {
		AsyncTask<String, Void, ODResponseOfPagedDataResponseOfSpeedDateEntity> task = new AsyncTask<String, Void, ODResponseOfPagedDataResponseOfSpeedDateEntity>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Set before the task starts so the scroll and pull listeners ignore events until
				// the reply arrives.
				isLoading = true;
				if (isFirstTime) {
					dialogLoading = ProgressDialog.show(getActivity(),
							getString(R.string.please_wait),
							getString(R.string.downloading_data), true);
				}
			}

			protected ODResponseOfPagedDataResponseOfSpeedDateEntity doInBackground(String... args) {

				// Offline yields null, which the reply handler treats like a failed call and
				// answers with the try-again toast.
				if (!NetworkHandler.isOnline(getActivity())) {
					return null;
				}
				
				// PageNumber and filter are read here on the worker thread, so the request uses
				// their values when the task runs, not when it was created.
				return app.service.GetSpeedDates(
						app.appCredentials, app.userCredentials,PageNumber,WS_Enums.ResultFilter.values()[filter]);

			}

			protected void onPostExecute(
					ODResponseOfPagedDataResponseOfSpeedDateEntity result) {
				super.onPostExecute(result);
				isLoading = false;
				
				if(result!=null && result.isSuccess && result.data!=null)
				{
					// Page 0 means a refresh or a new filter, so the old rows are removed before
					// the new ones are added.
					if(PageNumber==0)
						data.clear();
					
					data.addAll(result.data.containerData);
					
					// A new adapter is also needed when an earlier first load failed and left
					// adapter null.
					if(isFirstTime || adapter==null)
					{
						adapter = new SpeedWallAdapter(getActivity(), data);
						list.setAdapter(adapter);
					}
					else
						adapter.notifyDataSetChanged();
					
					// Example: a reply with currentPage 1 and isLast false makes the next
					// end-of-list load send page 1.
					PageNumber = result.data.currentPage;
					isLast = result.data.isLast;
				}
				else
				{
					NotifyUserHandler.ShowToastMessage(getString(R.string.try_agian), getActivity());
				}
				// Whatever the outcome, this closes the indicator that the start of the load
				// showed.
				if (isFirstTime)
					dialogLoading.dismiss();
				else
					list.onRefreshComplete();
			}

		};

		task.execute();
	}
	
	/**
	 * Posting needs a non-zero latitude, a non-zero longitude and a non-empty address. A
	 * coordinate of exactly 0 counts as missing and stops here with a toast.
	 */
	public void clickSpeedDate(View sender)
	{
			
		if(app.userCredentials.lat==0 || app.userCredentials.longt==0 || Utils.IsNullOrEmptyString(app.loggedUserData.currentAddress))
		{
			NotifyUserHandler.ShowToastMessage(getString(R.string.speed_no_location_err), getActivity());
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(getString(R.string.attention))
    	.setMessage(getString(R.string.speed_post_alert))
    	.setCancelable(false)
		.setNegativeButton(getString(R.string.ok_str), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			// The confirmation's only button continues to the compose dialog once it is pressed.
			SpeedDateClick();}});					
    	AlertDialog alert = builder.create();
    	alert.show();						

	}
	
	/**
	 * Builds a new compose dialog on each call. A successful post appears at once because it is
	 * added to data rather than fetched by a reload.
	 */
	public void SpeedDateClick()
	{
		final Dialog commentDialog;
		
		commentDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		commentDialog.setContentView(R.layout.custom_dialog_speed_date_post);

		final ProgressBar progressPostMsg = (ProgressBar) commentDialog.findViewById(R.id.progressDialogSendMessage);
		final Button btnDialogPostMessage = (Button) commentDialog.findViewById(R.id.btnDialogWallPostSendMessage);
		final ImageView btnDialogCloseDialog = (ImageView) commentDialog.findViewById(R.id.btnDialogWallPostClose);
		final EditText txtDialogComment = (EditText) commentDialog.findViewById(R.id.txtDialogWallPost);
		final EditText txtDialogTitle = (EditText) commentDialog.findViewById(R.id.txtDialogWallPostTitle);
		Button btnCancel = (Button) commentDialog.findViewById(R.id.btnCancelDialog);
		TextView userPlace = (TextView) commentDialog.findViewById(R.id.tvPostDialogAddress);
		userPlace.setText(app.loggedUserData.currentAddress);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commentDialog.dismiss();
			}
		});
		
		btnDialogCloseDialog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				txtDialogComment.setText("");
				txtDialogTitle.setText("");
				commentDialog.dismiss();
			}
		});

		btnDialogPostMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String comment = txtDialogComment.getText().toString();
				final String title = txtDialogTitle.getText().toString();
				// The comment must be at least 3 characters and the title at least 2; e.g. title
				// "Hi" with comment "ok" is rejected with a toast.
				if (comment.length() > 2 && title.length()>1) {

					// Hiding the button while the request runs keeps the post from being sent
					// twice; both outcomes restore it below.
					btnDialogPostMessage.setVisibility(View.GONE);
					progressPostMsg.setVisibility(View.VISIBLE);

					AsyncTask<Void, Void, ODResponseOfInt32> task = new AsyncTask<Void, Void, ODResponseOfInt32>() {
						@Override
						protected void onPreExecute() {
						}

						@Override
						protected ODResponseOfInt32 doInBackground(
								Void... params) {
							ODResponseOfInt32 response = null;
							if (NetworkHandler.isOnline(getActivity())) {

								SpeedDateEntity req = new SpeedDateEntity();
								req.address=app.loggedUserData.currentAddress;
								req.description = comment;
								req.title=title;
								req.latitude=app.userCredentials.lat;
								req.longt=app.userCredentials.longt;
								// The service gets a formatted time, while the local copy below
								// shows the localized "now" text instead.
								req.postTime = Utils.getWSDateString();
								
								response = app.service.PostSpeedDate(
										app.appCredentials,
										app.userCredentials,
										req);
							}
							return response;
						}

						@Override
						protected void onPostExecute(ODResponseOfInt32 result) {
							super.onPostExecute(result);

							if (result!=null && result.isSuccess) {
								SpeedDateEntity newWall = new SpeedDateEntity();								
								newWall.address=app.loggedUserData.currentAddress;
								newWall.description = comment;
								newWall.title=title;
								newWall.postTime = getString(R.string.now);
								newWall.latitude=app.userCredentials.lat;
								newWall.longt=app.userCredentials.longt;
								// The id returned by the service becomes the local entry's id.
								newWall.speedDateId = result.data;
								newWall.senderName = app.CurrentUser.firstName;
								newWall.userId = app.CurrentUser.userId;
								newWall.photoGuid = app.CurrentUser.photoGuid;
								
								txtDialogComment.setText("");
								txtDialogTitle.setText("");
								// Index 0 puts the new post first. PageNumber is unchanged, so
								// paging continues where it was.
								data.add(0, newWall);
								// no adapter yet when the list never loaded (e.g. offline at first)
								if (adapter == null)
								{
									adapter = new SpeedWallAdapter(getActivity(), data);
									list.setAdapter(adapter);
								}
								else
									adapter.notifyDataSetChanged();
								// The dialog closes only on success, so after an error the typed
								// text stays available to retry.
								commentDialog.dismiss();
							} else {
								
								Toast.makeText(getActivity(), getString(R.string.speed_error), Toast.LENGTH_LONG).show();
							}

							btnDialogPostMessage.setVisibility(View.VISIBLE);
							progressPostMsg.setVisibility(View.GONE);
							// Logged after every attempt, whether it failed or not.
							Utils.AnalyticEvent("Posted SpeedDate");
						}
					};
					task.execute();

				}
			

				else
					Toast.makeText(getActivity(), getString(R.string.speed_post_validation_error), Toast.LENGTH_LONG).show();
			}
		});
		commentDialog.show();
		// Set after show so the keyboard opens together with the dialog.
		commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Shows a non-cyclic wheel of region names that starts at the current filter. Confirming
	 * stores the choice and reloads from the first page.
	 */
	private void showFilterDialog(final View sender)
	{
		final Dialog pmDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		pmDialog.setContentView(R.layout.custom_wheel);
		TextView txtTitle = (TextView) pmDialog.findViewById(R.id.txtWheelTitle);
		txtTitle.setText(getString(R.string.speed_filter_options));
		
		Button btnDialogSetWheel = (Button) pmDialog.findViewById(R.id.btnDialogSetWheel);
		ImageView btnDialogCloseDialog = (ImageView) pmDialog.findViewById(R.id.btnDialogWallPostClose);
		
		final WheelView wheel = (WheelView)pmDialog.findViewById(R.id.wheel);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), filterData));				
		wheel.setCyclic(false);							
		wheel.setCurrentItem(filter);
		
		btnDialogCloseDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pmDialog.dismiss();
			}
		});
		
		btnDialogSetWheel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.AnalyticEvent("Speed Date filter");
				final String selectedValue = filterData[wheel.getCurrentItem()];
				filter = wheel.getCurrentItem();									
				((Button)sender).setText(getString(R.string.speed_showing) + selectedValue);
				pmDialog.dismiss();
				
				// Save to settings
				SharedPreferences settings = getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("SPEED_DATE_FILTER", filter);
				// commit writes synchronously, so bindUI reads the new value the next time the
				// view is created.
				editor.commit();
				
				// Page 0 makes the reload replace all rows, and loadXML(true) also builds a fresh
				// adapter.
				PageNumber=0;
				
				loadXML(true);
				
				}
		});	
		
		pmDialog.show();
	}

}
