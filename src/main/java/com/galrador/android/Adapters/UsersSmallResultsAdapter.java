/*
 * Binds a list of users to compact rows showing name with age, a gender icon, the last-update
 * date, distance with its unit, and the profile photo, all formatted through Utils.
 */
package com.galrador.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.UserEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.R;
import com.galrador.android.Utilities.RoundedImageView;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.interfaces.ISearchAdapterEvents;

import java.util.Vector;

public class UsersSmallResultsAdapter extends BaseAdapter {

	private Activity activity;
	private Vector<UserEntity> data;
	/**
	 * Static and shared by all instances; each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	public ISearchAdapterEvents searchDelegate;

	public UsersSmallResultsAdapter(Activity a, Vector<UserEntity> contacts) {
		activity = a;
		data = contacts;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when given, so each field, including the unit label's visibility, is set
	 * on every call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_row_small_users, null);

		TextView name = (TextView) vi.findViewById(R.id.txtNameage);
		TextView distance = (TextView) vi.findViewById(R.id.txtDistance);
		TextView distanceType = (TextView) vi.findViewById(R.id.txtDistanceTxt);
		TextView date = (TextView) vi.findViewById(R.id.txtDate);
		ImageView imggender = (ImageView) vi.findViewById(R.id.icon_gender);
		
		RoundedImageView thumb_image = (RoundedImageView) vi
				.findViewById(R.id.imgUserPhoto); // thumb image

		UserEntity user = data.get(position);
		// Setting all values in listview

		date.setText(Utils.getStrDate2(user.lastUpdate));
		name.setText(Utils.getUserTitleAge(user, activity));
		
		// The number and the unit come from separate Utils calls on the same distance; the number
		// text is also compared below to decide whether the unit label shows.
		String disStr = Utils.GetDistanceNumber(user.distance, activity);
		distance.setText(disStr);
		distanceType.setText(Utils.GetDistanceType(user.distance, activity));
		
		// With no location the number field holds the "no location" text, so the unit label is
		// hidden; a recycled row shows it again for a user with one.
		if (disStr.equals(activity.getString(R.string.no_location))) {
			distanceType.setVisibility(View.GONE);
		} else {
			distanceType.setVisibility(View.VISIBLE);
		}

		imggender.setImageDrawable(Utils.getGenderResource(user, activity));

		// The photo URL is built from the user id and photo guid, and ImageLoader loads it into
		// the rounded view.
		ImageLoader.getInstance().displayImage(
				Utils.getProfilePicFromUserId(user.userId, user.photoGuid),
				thumb_image);
     

		return vi;
	}

}
