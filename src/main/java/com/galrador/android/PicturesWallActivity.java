/*
 * Shows a grid of users who liked or viewed the current user, loaded page by page from a remote
 * service. onCreateView reads the "type" argument, which sets the title, the analytics name and
 * which service call is used, then wires the grid and starts a first load behind a modal progress
 * dialog. Pull-to-refresh resets PageNumber to zero and reloads, while reaching the last item
 * raises PageNumber and appends the next page. Each load runs in an AsyncTask that reads the
 * activityType and PageNumber fields in the background; its result updates data, the adapter,
 * PageNumber, isLast and isLoading on the UI thread.
 */
package com.galrador.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfUserEntity;
import com.EvbeVex.ODatingServices.UserEntity;
import com.galrador.android.Adapters.PhotoWallAdapter;
import com.galrador.android.Objects.ViewScreen;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshGridView;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.Utilities.XMLParser;

import java.util.Vector;

public class PicturesWallActivity extends BaseFragement {

	
	/**
	 * The same Vector is handed to the adapter, so it is changed in place and the adapter is
	 * notified; grid click positions index straight into it.
	 */
	Vector<UserEntity> data;
	PhotoWallAdapter adapter;
	ProgressDialog dialogLoading;
	/**
	 * Zero means the first page: a successful response at zero replaces data instead of appending
	 * to it.
	 */
	int PageNumber = 0;
	boolean isLast = false;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so at most one last-item load starts at a
	 * time.
	 */
	boolean isLoading = false;
	View v;
	PullToRefreshGridView mPullRefreshGridView;
	XMLParser parser;
	
	
	String activityType;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.activity_pictures_wall, container , false);
		data = new Vector<UserEntity>();
		
		// The arguments must hold "type"; any value other than "like" gives the watched-me screen.
		if (getArguments().getString("type").equals("like"))
		{
			activityType = "like"; 
			Title = getString(R.string.menu_like_me);
			analyticName = "/LikedMe";
		} 
		else
		{
			activityType = "view";
			Title = getString(R.string.menu_watched_me);
			analyticName = "/WatchedMe";
		}
				
		
		bindUI();
		loadXML(true);
		
		return v;
	}
	
	private void bindUI() {
		// Find the Pull To Refresh View
        mPullRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.listWall);

        mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Utils.openProfileActivityWithUserId(getActivity(), data.get(position).userId);
					}
				});
       
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                    	// Resetting to zero makes the response replace the grid's contents rather
                    	// than add to them.
                    	PageNumber = 0;
                    	// Update the LastUpdatedLabel
                    	mPullRefreshGridView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity()
        						.getApplicationContext(), System.currentTimeMillis(),
        						DateUtils.FORMAT_SHOW_TIME
        								| DateUtils.FORMAT_SHOW_DATE
        								| DateUtils.FORMAT_ABBREV_ALL));

						// Do work to refresh the list here.
						loadXML(false);
                    }
                });
        
        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// isLast comes from the last successful response. Once it is true, reaching the
				// end of the grid requests nothing more; nor does it while a request is running.
				if (!isLast && !isLoading) {
					NotifyUserHandler.ShowToastMessage(getString(R.string.loading_more), getActivity());
					mPullRefreshGridView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity()
    						.getApplicationContext(), System.currentTimeMillis(),
    						DateUtils.FORMAT_SHOW_TIME
    								| DateUtils.FORMAT_SHOW_DATE
    								| DateUtils.FORMAT_ABBREV_ALL));
					// The page number is raised before the request, because doInBackground reads
					// the field when it runs; a request that fails lowers it again.
					PageNumber++;
					loadXML(false);
				}
			}
		});
        
        
        // The grid shows this view whenever the adapter has no items; its text matches the screen
        // type.
        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        if (activityType.equals("like"))
		{
			tv.setText(getString(R.string.like_empty)); 
		} else
		{
			tv.setText(getString(R.string.views_empty));
		}
        mPullRefreshGridView.setEmptyView(tv);

    }
	
	
	/**
	 * isFirstTime decides both how progress is shown and how it is ended: a modal dialog, or the
	 * pull-to-refresh indicator.
	 */
	private void loadXML(final boolean isFirstTime) {
		
		new AsyncTask<String, Void, ODResponseOfPagedDataResponseOfUserEntity>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isLoading = true;
				if (isFirstTime) 
				{
					dialogLoading = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.downloading_data), true);
				}
			}
			@Override
			protected ODResponseOfPagedDataResponseOfUserEntity doInBackground(
					String... params) {
				
				ODResponseOfPagedDataResponseOfUserEntity result = null; 
				// When offline, the result stays null and onPostExecute takes the failure branch
				// with a toast and a page rollback.
				if (NetworkHandler.isOnline(getActivity())) 
				{
				if (activityType.equals("like"))
					result = app.service.GetWhoLikedMe(app.appCredentials, app.userCredentials, PageNumber);
				else
					result	= app.service.GetWhoWatchedMe(app.appCredentials, app.userCredentials, PageNumber);
				}
						
				return result;
			}
			
			@Override
			protected void onPostExecute(
					ODResponseOfPagedDataResponseOfUserEntity result) {
				
				super.onPostExecute(result);
				isLoading = false;
				// A page left behind by its activity (the screen turned or closed) has nothing to
				// show this on.
				if (!isAdded()) return;
				
				// A successful but empty page matches neither this branch nor the inner failure
				// check, so data, PageNumber and isLast are all left as they were and no toast is
				// shown.
				if ((result != null) && (result.isSuccess) && (result.data != null) && (!result.data.containerData.isEmpty())) {
				
					
					if (  PageNumber == 0) {data.clear();} 
					
					data.addAll(result.data.containerData);
					
					// A refresh after a first load that failed makes the adapter too.
					if (isFirstTime || adapter == null) 
					{
						
						ViewScreen viewSc = ViewScreen.ViewMe;
						if (activityType.equals("like")) viewSc = ViewScreen.LikeMe;
						adapter = new PhotoWallAdapter(getActivity(), data , viewSc);
						
						mPullRefreshGridView.setAdapter(adapter);
					}
					else 
					{
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					
					// The server's page number replaces the local counter; for example, requesting
					// page 3 and receiving currentPage 3 leaves it at 3.
					PageNumber = result.data.currentPage;
					isLast = result.data.isLast;
				} else {
					if ((result == null) || (!result.isSuccess) || (result.data == null)) 
					{
						// For example, a last-item load that raised the page from 1 to 2 and then
						// failed returns it to 1, so the next scroll asks for page 2 again.
						if (PageNumber > 0) PageNumber--;
						Toast.makeText(getActivity(), getString(R.string.unable_to_load_data), Toast.LENGTH_SHORT).show();
					}
				}
				
				// The dialog exists only on the first load; later loads end the refresh indicator
				// instead.
				if (isFirstTime) 
				{
					dialogLoading.dismiss();
				} 
				else
				{
					mPullRefreshGridView.onRefreshComplete();
				}
				
			}
		}.execute();
		
	}
		
}
