/*
 * Supplies one square-cropped ImageView per FBPictureEntity to a grid. The look of each cell comes
 * from the entity's isSelected flag at the moment it is drawn, and ImageLoader fills in the
 * picture from its URL. Whoever toggles isSelected must call notifyDataSetChanged so that cells
 * already on screen are drawn again.
 */
package com.galrador.android.Adapters;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.EvbeVex.ODatingServices.FBPictureEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

/**
 * Grid cells of the user's Facebook pictures; a selected picture is framed and the others are
 * dimmed. The caller's Vector is the data, so its changes show after notifyDataSetChanged.
 */
public class ChoosePhotosAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private Vector<FBPictureEntity> data;

	public ChoosePhotosAdapter(FragmentActivity a, Vector<FBPictureEntity> pictures) {
		activity = a;
		data = pictures;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when the Vector is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell arrives as convertView and keeps its size and padding. Only its colour,
		// alpha and image are set again below.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(activity);
			// 100dp high; at a density of 2 that is 200 pixels.
			int size = (int) (100 * activity.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The 4dp padding leaves a band of background around the image, and the selection
			// colour shows in that band as a frame.
			int frame = (int) (4 * activity.getResources().getDisplayMetrics().density);
			image.setPadding(frame, frame, frame, frame);
		}
		FBPictureEntity picture = data.get(position);
		// Both branches always assign a value, so a recycled cell never keeps the frame or alpha
		// of the picture it showed before.
		image.setBackgroundColor(picture.isSelected ? Color.rgb(0x2e, 0x7d, 0x32) : Color.TRANSPARENT);
		image.setAlpha(picture.isSelected ? 1f : 0.6f);
		// ImageLoader binds the URL to this ImageView, so a recycled cell gets the new picture
		// rather than the one it showed before.
		ImageLoader.getInstance().displayImage(picture.pictureUrl, image);
		return image;
	}
}
