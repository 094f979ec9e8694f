/*
 * Builds one full-screen page per gallery item for a ViewPager: each page shows the item's image
 * and caption and wires close, share, previous and next buttons. Previous and next clicks go
 * through the public events callback, so that must be set before a user taps them. When share is
 * hidden, a countdown label replaces the share button, and every page built starts its own timer
 * that ticks each second and finishes the activity at zero. setTimer and RemindTask share the
 * timer, txtTimer and time fields; a task copies them when it is constructed, so setTimer must
 * assign them before creating it.
 */
package com.galrador.android.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.Objects.Consts;
import com.galrador.android.Objects.GalleryItem;
import com.galrador.android.R;
import com.galrador.android.Utilities.TouchImageView;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.interfaces.IViewPagerEvents;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
	private ArrayList<GalleryItem> _imagePaths;
	private LayoutInflater inflater;
	Timer timer;
	TextView txtTimer;
	/**
	 * Seconds left in the countdown; setTimer resets it to Consts.TIMER_AUTODELETE just before
	 * each new RemindTask copies it.
	 */
	int time = Consts.TIMER_AUTODELETE;
	Boolean isShowShare;
	
	// constructor
	public FullScreenImageAdapter(Activity activity,
			ArrayList<GalleryItem> imagePaths, Boolean hideShare) {
		// The hideShare argument is unboxed here, so passing null throws NullPointerException.
		this.isShowShare = !hideShare;
		this._activity = activity;
		this._imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the layout roots returned by instantiateItem, so an identity check matches a
		// view to its key; the cast requires that root to be a RelativeLayout, as destroyItem does
		// too.
		return view == ((RelativeLayout) object);
	}

	/**
	 * Content URI string of the image most recently inserted by a share click, on whichever page
	 * it came from.
	 */
	String bitmapUri;
	/**
	 * Must be assigned before the next or previous button is clicked, or those listeners throw
	 * NullPointerException.
	 */
	public IViewPagerEvents events;
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		inflater = (LayoutInflater) _activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the page is added to the pager explicitly further down.
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
				container, false);

		final TouchImageView imgDisplay;
		Button btnClose, btnPrev, btnNext, btnShare;
		final TextView txtCaption;
		imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		btnClose = (Button) viewLayout.findViewById(R.id.btnClose);
		btnNext = (Button) viewLayout.findViewById(R.id.btnNext);
		btnPrev = (Button) viewLayout.findViewById(R.id.btnPrevious);

		btnShare = (Button) viewLayout.findViewById(R.id.btnShare);
		txtCaption = (TextView) viewLayout.findViewById(R.id.caption);
		// This field is overwritten on every instantiation; each page's countdown keeps the text of
		// its own page (RemindTask).
		txtTimer = (TextView) viewLayout.findViewById(R.id.txtTimer);
		
		if (!isShowShare)
		{
			btnShare.setVisibility(View.GONE);
			txtTimer.setVisibility(View.VISIBLE);
		}			
		else
		{
			btnShare.setVisibility(View.VISIBLE);
		}

		// With three items, position 0 shows only next, 1 shows both and 2 shows only previous; a
		// single item hides both.
		if (this._imagePaths.size()==1) {
			btnNext.setVisibility(View.INVISIBLE);
			btnPrev.setVisibility(View.INVISIBLE);
		}
		else if (position > 0 && position < this._imagePaths.size() - 1) {
			btnPrev.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		} else if (position > 0) {
			btnPrev.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
		} else if (position == 0 && position < this._imagePaths.size() - 1) {
			btnPrev.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}
		final GalleryItem item = _imagePaths.get(position);

		if (!Utils.IsNullOrEmptyString(item.caption)) {
			txtCaption.setVisibility(View.VISIBLE);
			txtCaption.setText(item.caption);
		} else {
			txtCaption.setVisibility(View.GONE);
		}

		// Loading image
		ImageLoader.getInstance().displayImage(item.url, imgDisplay);

		// close button click event
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_activity.finish();
			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Utils.AnalyticEvent("ShareImage");
				// the picture this page shows (once loaded) goes to the gallery and is shared from there
				Drawable shown = imgDisplay.getDrawable();
				if (!(shown instanceof BitmapDrawable))
					return;
				// Writes the bitmap into the device's MediaStore, with the caption as both title
				// and description, and returns a content URI string.
				bitmapUri = MediaStore.Images.Media.insertImage(_activity.getContentResolver(),
						((BitmapDrawable) shown).getBitmap(), item.caption, item.caption);
				// null when the gallery could not store it: there is nothing to share
				if (bitmapUri == null)
					return;

				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_STREAM,Uri.parse(bitmapUri));

				share.putExtra(Intent.EXTRA_TEXT, item.caption);
				share.setType("image/png");
		    	_activity.startActivity(Intent.createChooser(share, _activity.getResources().getText(R.string.send_to)));		    	
			}
			
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The next button is only visible where a following page exists, so position + 1
				// stays in range.
				events.showNextView(position + 1);
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				events.showPrevView(position - 1);
			}
		});

		((ViewPager) container).addView(viewLayout);
		// Runs after addView, so every page the pager builds while share is hidden starts a
		// countdown, including neighbouring pages the ViewPager builds ahead.
		if (!isShowShare)
		{
			setTimer();
		}
		return viewLayout;
	}

	/**
	 * Only removes the view; a page's timer keeps running until it reaches zero or finds the
	 * activity finishing.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}

	private void setTimer()
	{
		txtTimer.setText(String.valueOf(Consts.TIMER_AUTODELETE));
		time = Consts.TIMER_AUTODELETE;
		timer = new Timer();
		// First tick one second after scheduling, then one per second on the Timer's background
		// thread.
		timer.scheduleAtFixedRate(new RemindTask(), 1000, 1000);
	}
	
	class RemindTask extends TimerTask 
	{
		// each page counts down its own seconds on its own timer and text
		final Timer pageTimer = timer;
		final TextView pageTimerText = txtTimer;
		int pageTime = time;

		public void run() 
		{
			// The task runs off the main thread, so the label and finish() are posted to the UI
			// thread.
			_activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run()
				{	
					// a screen closed meanwhile (close, back, another page's countdown) stops it
					if (_activity.isFinishing())
					{
						pageTimer.cancel();
						return;
					}
					// Starting from N = Consts.TIMER_AUTODELETE, ticks show N-1 down to 1, and
					// tick N, about N seconds in, shows 0 and closes the screen; the exact
					// comparison with 0 needs N to be positive.
					pageTime --;
					pageTimerText.setText(String.valueOf(Consts.TIMER_AUTODELETE));
					if (pageTime == 0)
					{
						pageTimerText.setText(String.valueOf(pageTime));
						// Countdown finished: stop and close the activity
						pageTimer.cancel();
						if (_activity!=null)
						{
							_activity.finish();
						} 
					}
					else
					{
						pageTimerText.setText(String.valueOf(pageTime));
					}
				}
			});
		}
	}
}
