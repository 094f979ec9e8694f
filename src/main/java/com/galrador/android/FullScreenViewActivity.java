/*
 * Opens a swipeable full-screen image pager built from intent extras. The "IMAGEURL" and
 * "IMAGECAPTION" lists are paired by index, "SELECTED" picks the starting page, and "ISAUTODELETE"
 * is passed to the adapter. The adapter moves between pages through the IViewPagerEvents callbacks
 * this activity implements.
 */
package com.galrador.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.galrador.android.Adapters.FullScreenImageAdapter;
import com.galrador.android.Objects.GalleryItem;
import com.galrador.android.interfaces.IViewPagerEvents;

import java.util.ArrayList;

public class FullScreenViewActivity extends Activity  implements IViewPagerEvents {

	private FullScreenImageAdapter adapter;
	private ViewPager viewPager;
	Boolean isAutoDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);

		viewPager = (ViewPager) findViewById(R.id.pager);

		Intent i = getIntent();
		isAutoDelete = i.getBooleanExtra("ISAUTODELETE", false);
		ArrayList<String> urls = i.getStringArrayListExtra("IMAGEURL");
		ArrayList<String> captions = i.getStringArrayListExtra("IMAGECAPTION");
		int position = i.getIntExtra("SELECTED", 0);
		ArrayList<GalleryItem> galleryData = new ArrayList<GalleryItem>();
		int j = 0;
		// Captions are read at each URL's index, so the caption list must be at least as long as
		// the URL list.
		for (String url : urls) {
			galleryData.add(new GalleryItem(url, captions.get(j++)));
		}
		adapter = new FullScreenImageAdapter(FullScreenViewActivity.this,galleryData, isAutoDelete);
		adapter.events=this;
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
	}

	/**
	 * Both callbacks jump straight to the page the adapter asks for.
	 */
	@Override
	public void showNextView(int position) {
		viewPager.setCurrentItem(position);
	}

	@Override
	public void showPrevView(int position) {
		viewPager.setCurrentItem(position);
	}
}
