/*
 * Shows a grid of nearby users fetched page by page through ODatingServices.GetNearMeAsync,
 * filtered by a gender choice saved under "NEAR_ME_GENDER" in the "IS_MAIN" preferences. Each
 * loadXML call sets isFirstTime, which the service callbacks in bindService read to choose between
 * a blocking progress dialog and the pull-to-refresh indicator. Replies for page 0 replace data;
 * other pages are appended, and each reply stores currentPage and isLast for the next request.
 * Pull-to-refresh restarts from page 0, reaching the last visible cell asks for more while isLast
 * and isLoading are false, and the gender dialog restarts the list as a first load.
 */
package com.galrador.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvbeVex.ODatingServices.IWsdl2CodeEvents;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfUserEntity;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.galrador.android.Adapters.PhotoWallAdapter;
import com.galrador.android.Objects.ViewScreen;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshGridView;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.Utilities.XMLParser;

import java.util.Vector;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class NearMeActivity extends BaseFragement {
	View v;
	/**
	 * Index into genderData. Values above 2 mean online users only, with the index shifted down by
	 * 3 before being sent.
	 */
	int gender = 0;
	/**
	 * 0 asks for the first page and makes the reply replace data; after each reply it holds the
	 * reply's currentPage.
	 */
	int PageNumber = 0;
	ODatingServices service;
	XMLParser parser;
	Button btnSearchOptions;
	Button btnNearMeRefreshLocation;
	Vector<UserEntity> data;
	PullToRefreshGridView mPullRefreshGridView;
	PhotoWallAdapter adapter;
	TextView txtLocation;
	ProgressDialog dialogLoading;
	String[] genderData;
	boolean isLast;
	boolean isFirstTime;
	/**
	 * True from sending a request until Wsdl2CodeEndedRequest, which blocks further last-item
	 * paging meanwhile.
	 */
	boolean isLoading;
	String activityType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_pictures_wall, container, false);
		// Created before bindUI and loadXML because the click handler, the adapter and the service
		// callbacks all use this vector.
		data = new Vector<UserEntity>();

		bindService();
		bindUI();
		loadXML(true);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Title = getString(R.string.menu_near_me);
		analyticName = "/NearMe";
	}

	private void bindUI() {
		v.findViewById(R.id.linearSearchcontainer).setVisibility(
				View.VISIBLE);

		txtLocation = (TextView) v
				.findViewById(R.id.txtNearmeLocation);
		btnNearMeRefreshLocation = (Button) v.findViewById(R.id.btnNearMeRefresh);
		btnSearchOptions = (Button) v.findViewById(R.id.btn_search_options);
		mPullRefreshGridView = (PullToRefreshGridView) v
				.findViewById(R.id.listWall);
		mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// No position offset here: the grid index maps straight into data.
				Utils.openProfileActivityWithUserId(getActivity(), data.get(position).userId);
			}
		});
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {

						// Resetting both makes the refresh reload from page 0 and allows paging
						// again afterwards.
						PageNumber = 0;
						isLast = false;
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
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// isLast comes from the last reply and stops further paging requests, as
						// a request still running does.
						if (!isLast && !isLoading) {
							NotifyUserHandler.ShowToastMessage(
									getString(R.string.loading_more),
									getActivity());
							mPullRefreshGridView.setLastUpdatedLabel(DateUtils
									.formatDateTime(
											getActivity()
													.getApplicationContext(),
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL));
							loadXML(false);
						}
					}

				});

		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setText(getString(R.string.speed_empty));
		mPullRefreshGridView.setEmptyView(tv);

		btnSearchOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showGenderDialog(v);
			}
		});
		
		// Init Gender array
		genderData = getResources()
				.getStringArray(R.array.near_me_gender_online);
		// Restores the saved choice, default 0. The stored value must stay within genderData,
		// since it indexes that array directly.
		gender = getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE).getInt("NEAR_ME_GENDER", 0);
		btnSearchOptions
				.setText(getString(R.string.speed_showing) + " "
						+ genderData[gender]);

		setLocationText();
		txtLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label is reread from currentAddress as it stands right after
				// setLocationUpdates returns.
				setLocationUpdates();
				setLocationText();
			}
		});
		
		btnNearMeRefreshLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setLocationUpdates();
				setLocationText();
			}
		});

	}
	
	/**
	 * Falls back to the "unable to locate" text when the address is null or empty.
	 */
	private void setLocationText(){
		
		if (!(Utils.IsNullOrEmptyString(app.loggedUserData.currentAddress))){
			txtLocation.setText(app.loggedUserData.currentAddress);
		}
		else{
			txtLocation.setText(getString(R.string.speed_unable_locate));
		}
	}

	/**
	 * The wheel opens on the current gender. Set saves the choice, relabels the button and reloads
	 * from page 0 as a first load; close dismisses without any change.
	 */
	private void showGenderDialog(View sender) {
		
		final Button senderButton;
		final Dialog pmDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		pmDialog.setContentView(R.layout.custom_wheel);

		TextView txtTitle = (TextView) pmDialog.findViewById(R.id.txtWheelTitle);
		txtTitle.setText(getString(R.string.speed_filter_options));

		Button btnDialogSetWheel = (Button) pmDialog
				.findViewById(R.id.btnDialogSetWheel);

		ImageView btnDialogCloseDialog = (ImageView) pmDialog
				.findViewById(R.id.btnDialogWallPostClose);

		final WheelView wheel = (WheelView) pmDialog.findViewById(R.id.wheel);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				genderData));
		wheel.setCyclic(false);
		wheel.setCurrentItem(gender);
		btnDialogCloseDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pmDialog.dismiss();
			}
		});

		senderButton = (Button)sender;
		btnDialogSetWheel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.AnalyticEvent("Near me gender");
				String selectedValue = genderData[wheel.getCurrentItem()];
				gender = wheel.getCurrentItem();

				senderButton.setText(getString(R.string.speed_showing) + " "
						+ selectedValue);
				pmDialog.dismiss();
				SharedPreferences settings = getActivity()
						.getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("NEAR_ME_GENDER", gender);
				// commit writes synchronously, so the choice is stored before the reload starts.
				editor.commit();

				PageNumber = 0;
				loadXML(true);
			}
		});

		pmDialog.show();
	}

	private void bindService() {
		service = new ODatingServices(new IWsdl2CodeEvents() {

			public void Wsdl2CodeStartedRequest() {
				// The progress dialog appears only for first loads; other loads rely on the
				// pull-to-refresh indicator.
				if (isFirstTime) {
					dialogLoading = ProgressDialog
							.show(getActivity(),
									getString(R.string.please_wait),
									getString(R.string.downloading_data), true);
				}
			}

			public void Wsdl2CodeFinishedWithException(Exception ex) {
				// A page left behind by its activity has nothing to show this on.
				if (!isAdded()) return;
				if (isFirstTime) {
					dialogLoading.dismiss();
				} else {
					mPullRefreshGridView.onRefreshComplete();
				}
				NotifyUserHandler.ShowDialogErrorMessage(getActivity());
			}

			public void Wsdl2CodeFinished(String methodName, Object Data) {
				if (!isAdded()) return;
				if (methodName.equals("GetNearMe")) {
					ODResponseOfPagedDataResponseOfUserEntity result = (ODResponseOfPagedDataResponseOfUserEntity) Data;

					// A reply is used when it succeeded and is for page 0 or has rows. An empty
					// later page is ignored without a toast, leaving data, PageNumber and isLast
					// as they were.
					if (result != null && result.isSuccess && result.data != null
							&& (PageNumber == 0 || !result.data.containerData.isEmpty())) {
						if (PageNumber == 0) {
							data.clear();

						}

						data.addAll(result.data.containerData);

						// A refresh after a first load that failed makes the adapter too.
						if (isFirstTime || adapter == null) {
							// A first load builds a new adapter over data; later pages only
							// notify, since the same vector was updated in place.
							adapter = new PhotoWallAdapter(
									getActivity(), data,
									ViewScreen.NearMe);

							mPullRefreshGridView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}

						// The next paging request sends this page number back to the service.
						PageNumber = result.data.currentPage;
						isLast = result.data.isLast;

					} else if (result == null || !result.isSuccess
							|| result.data == null) {
						Toast.makeText(getActivity(),
								getString(R.string.unable_to_load_data),
								Toast.LENGTH_LONG).show();
					}

					// Closes whichever indicator this load started, chosen by the same isFirstTime
					// flag as Wsdl2CodeStartedRequest.
					if (isFirstTime) {
						dialogLoading.dismiss();
					} else {
						mPullRefreshGridView.onRefreshComplete();
					}

				}

			}

			public void Wsdl2CodeEndedRequest() {
				// Clearing the flag here lets the last-item listener request the next page again.
				isLoading = false;
			}
		}, getString(R.string.appServices));
	}

	/**
	 * Records whether this is a first load for the callbacks, then sends the request if the device
	 * is online.
	 */
	public void loadXML(boolean p_isFirstTime) {
		isFirstTime = p_isFirstTime;

		boolean online = NetworkHandler.isOnline(getActivity());

		try {
			// When offline, no request is sent and none of the service callbacks run, so a pull
			// ends here.
			if (online) {
				Boolean isOnline;
				// Gender choices 3 and above ask for online users only.
				isOnline = gender > 2 ? true : false;

				// Maps the choice to an EnumProfileGender position: choice 4 becomes online-only
				// with index 1, choice 1 stays index 1 with online false.
				int genderIndex =isOnline ? gender - 3 : gender;
				// Set before the async call so the last-item listener cannot send a second request
				// meanwhile.
				isLoading = true;
				service.GetNearMeAsync(app.appCredentials,
								app.userCredentials,
								WS_Enums.EnumProfileGender.values()[genderIndex],
								PageNumber, isOnline);

			} else if (!isFirstTime) {
				mPullRefreshGridView.onRefreshComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
