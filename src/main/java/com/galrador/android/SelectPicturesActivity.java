/*
 * Shows a grid of the user's Facebook profile pictures fetched from the web service and lets the
 * user pick some of them. onCreate sets the nav bar handler, icon, title and analytics name.
 * onCreateView then inflates the layout, wires the grid in bindUI and starts the first load
 * through loadXML. Each tap toggles a picture's isSelected flag and keeps
 * app.CurrentUser.profilePicsUpdate in step with it, and that list is emptied whenever a load
 * replaces the pictures. Pull gestures rerun the load without the blocking dialog, and both the OK
 * button and the first right toolbar button go back.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvbeVex.ODatingServices.FBPictureEntity;
import com.EvbeVex.ODatingServices.ODResponseOfListOfFBPictureEntity;
import com.EvbeVex.ODatingServices.VectorFBPictureEntity;
import com.galrador.android.Adapters.ChoosePhotosAdapter;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshGridView;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.XMLParser;
import com.galrador.android.interfaces.IFrgamentNavBarEvents;

import java.util.Vector;

public class SelectPicturesActivity extends BaseFragement implements
		IFrgamentNavBarEvents {

	/**
	 * Backing list shared by the adapter and the click handler; reloads fill it in place, so an
	 * existing adapter keeps pointing at the same list.
	 */
	Vector<FBPictureEntity> data;
	ChoosePhotosAdapter adapter;
	PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Created only on the first load, and dismissed only then.
	 */
	ProgressDialog dialogLoading;
	XMLParser parser;
	View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.activiy_choose_pictures, container, false);
		// Created before bindUI and loadXML run, since the click handler and the adapter both read
		// this list.
		data = new Vector<FBPictureEntity>();

		bindUI();
		loadXML(true);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands this fragment to the base class as the nav bar event handler, along with the save
		// icon, analytics name and title.
		ToolBarEvents =  this;
		TopImg1Drawable = getResources().getDrawable(R.drawable.save_icon);	
		analyticName = "/ChoosePictures";
		
		Title = getString(R.string.menu_choose_pictures);

	}


	private void bindUI() {

		// Each visit starts with an empty selection, replacing whatever list the shared user
		// object held.
		app.CurrentUser.profilePicsUpdate = new VectorFBPictureEntity();
		mPullRefreshGridView = (PullToRefreshGridView) v
				.findViewById(R.id.listWall);

		mPullRefreshGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is used directly as an index into data. Selecting adds the
						// picture to the update list and deselecting removes it, so tapping the
						// same picture twice leaves the list unchanged.
						FBPictureEntity selected = data.get(position);
						selected.isSelected = !selected.isSelected;
						if (selected.isSelected)
							app.CurrentUser.profilePicsUpdate.add(selected);
						else
							app.CurrentUser.profilePicsUpdate.remove(selected);

						// Redraws the grid so the adapter can show the new selection state.
						adapter.notifyDataSetChanged();
					}
				});

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {

						// Update the LastUpdatedLabel
						mPullRefreshGridView.setLastUpdatedLabel(DateUtils
								.formatDateTime(
										getActivity().getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));
						loadXML(false);

					}

				});

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							final PullToRefreshBase<GridView> refreshView) {

						mPullRefreshGridView.setLastUpdatedLabel(DateUtils
								.formatDateTime(
										getActivity().getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));

						loadXML(false);
					}

					@Override
					public void onPullUpToRefresh(
							final PullToRefreshBase<GridView> refreshView) {

						mPullRefreshGridView.setLastUpdatedLabel(DateUtils
								.formatDateTime(
										getActivity().getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));
						loadXML(false);

					}
				});

		// AdapterView shows this view while the adapter is null or empty, so the message covers
		// the time before a successful load.
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText(getString(R.string.profile_pics_fb_err));
		mPullRefreshGridView.setEmptyView(tv);

		Button btnOk = (Button) v.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves through the activity's back handling; the picks already sit in
				// profilePicsUpdate.
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * When isFirstTime is true, the load shows a blocking progress dialog and builds the adapter.
	 * When false, it relies on the pull-to-refresh indicator and completes that indicator at the
	 * end.
	 */
	private void loadXML(final boolean isFirstTime) {
		new AsyncTask<String, Void, ODResponseOfListOfFBPictureEntity>() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();

				if (isFirstTime)
					dialogLoading = ProgressDialog.show(getActivity(),
							getString(R.string.please_wait),
							getString(R.string.downloading_data), true);
			}

			@Override
			protected ODResponseOfListOfFBPictureEntity doInBackground(
					String... params) {

				// Offline, the task returns null, and onPostExecute reports that with the
				// unable-to-load toast.
				if (NetworkHandler.isOnline(getActivity())) {

					return app.service.GetFacebookProfilePictures(
							app.appCredentials, app.userCredentials);
				}

				return null;
			}

			@Override
			protected void onPostExecute(
					ODResponseOfListOfFBPictureEntity result) {
				super.onPostExecute(result);

				// Only a successful, non-empty list replaces the pictures. A successful empty list
				// falls to the toast branch and keeps the old pictures and selections.
				if (result != null && result.isSuccess && result.data != null
						&& !result.data.isEmpty()) {
					data.clear();
					// picks were made on the pictures replaced here, so they go with them, as on a new visit
					app.CurrentUser.profilePicsUpdate.clear();
					data.addAll(result.data);

					// The adapter is missing if the first load failed
					if (isFirstTime || adapter == null) {

						adapter = new ChoosePhotosAdapter(getActivity(), data);
						mPullRefreshGridView.setAdapter(adapter);
					} else
						adapter.notifyDataSetChanged();

				} else {
					// A failed response that still carries a data list is passed over silently. A
					// null result, or a response without data, shows the toast.
					if (result != null && !result.isSuccess
							&& result.data != null) {

					} else
						Toast.makeText(getActivity(),
								getString(R.string.unable_to_load_data),
								Toast.LENGTH_SHORT).show();

				}
				// Runs whatever the outcome, so neither the dialog nor the pull indicator stays
				// up.
				if (isFirstTime)
					dialogLoading.dismiss();
				else
					mPullRefreshGridView.onRefreshComplete();

			}

		}.execute();

	}

	@Override
	public void buttonRight1ClickedEvent() {
		getActivity().onBackPressed();
	}

	@Override
	public void buttonRight2ClickedEvent() {
		
	}
}
