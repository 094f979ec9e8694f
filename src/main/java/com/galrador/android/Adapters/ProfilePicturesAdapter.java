/*
 * Shows one cropped thumbnail per picture id in a grid or list. The URL for each id is built by
 * Utils.GetPictureUrl from that id and a single guid that the whole adapter shares. The id vector
 * is read live, so changes to it show after notifyDataSetChanged.
 */
package com.galrador.android.Adapters;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.EvbeVex.ODatingServices.VectorInt32;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.Utilities.Utils;

/**
 * Thumbnails of a profile's extra pictures, by picture id.
 */
public class ProfilePicturesAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private VectorInt32 pictureIds;
	/**
	 * The same guid goes into every URL; only the id changes from cell to cell.
	 */
	private String photoGuid;

	public ProfilePicturesAdapter(FragmentActivity a, VectorInt32 ids, String guid) {
		activity = a;
		pictureIds = ids;
		photoGuid = guid;
	}

	@Override
	public int getCount() {
		return pictureIds.size();
	}

	@Override
	public Object getItem(int position) {
		return pictureIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the picture id, which getItem returns.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps the size and scale type set below; only its image is replaced.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(activity);
			// 80dp high; at a density of 3 that is 240 pixels.
			int size = (int) (80 * activity.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		int id = pictureIds.get(position);
		// ImageLoader binds the URL to this ImageView, so the load replaces whatever the recycled
		// cell showed.
		ImageLoader.getInstance().displayImage(Utils.GetPictureUrl(id, photoGuid), image);
		return image;
	}
}
