/*
 * Builds its own contents in init, which must run before show or hide. init inflates a layout
 * chosen by screen size, fills the list from the given items, and wires the taps: an item reports
 * its id to the listener and then closes the menu, while a tap on the overlay only closes it. show
 * and hide set menuIsShown and slide the whole view by its own width, from or to the left.
 */
package com.lorrorix.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A menu that slides in from the side over the screen: a header, the list of items and an
 * overlay that closes it when tapped. It is hidden until show().
 */
public class SlideMenu extends LinearLayout {

	public static class SlideMenuItem {
		public int id;
		public Drawable icon;
		public String label;
	}

	/**
	 * This only tracks the last call to show or hide.
	 */
	public boolean menuIsShown = false;

	private SlideMenuInterface.OnSlideMenuItemClickListener callback;
	private ArrayList<SlideMenuItem> menuItems;
	private int slideDuration;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The items are the ones given; menuResource names the menu they stand for. The layouts
	 * follow the screen size (big, regular, or the small one).
	 */
	public void init(Activity act, int menuResource, SlideMenuInterface.OnSlideMenuItemClickListener cb,
			int slideDurationMs, ArrayList<SlideMenuItem> items) {
		callback = cb;
		slideDuration = slideDurationMs;
		// The items list is kept, not copied, and the adapter reads it on every call.
		menuItems = items;
		// Large and extra-large screens get the big layouts, normal screens the regular one, and
		// small or undefined sizes the plain one.
		int size = act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		final boolean big = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// Removing the old views first lets init run again without doubling them.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(act);
		inflater.inflate(big ? R.layout.slidemenu_big
				: size == Configuration.SCREENLAYOUT_SIZE_NORMAL ? R.layout.slidemenu_regular : R.layout.slidemenu, this, true);

		ListView list = (ListView) findViewById(R.id.menu_listview);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return menuItems.size();
			}

			@Override
			public Object getItem(int position) {
				return menuItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row id is the item's own id rather than its position.
				return menuItems.get(position).id;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused. New rows use the big row layout exactly when the big
				// menu layout was chosen.
				View row = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(big ? R.layout.slidemenu_listitem_big : R.layout.slidemenu_listitem, parent, false);
				SlideMenuItem item = menuItems.get(position);
				((ImageView) row.findViewById(R.id.menu_icon)).setImageDrawable(item.icon);
				((TextView) row.findViewById(R.id.menu_label)).setText(item.label);
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener gets the item's id, not the row position, and the menu closes
				// afterwards.
				callback.onSlideMenuItemClick(menuItems.get(position).id);
				hide();
			}
		});
		findViewById(R.id.overlay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		// Whatever state came before, init always leaves the menu hidden.
		setVisibility(GONE);
		menuIsShown = false;
	}

	public void show() {
		menuIsShown = true;
		setVisibility(VISIBLE);
		// Positions are fractions of the view's own width: the menu starts one width to the left
		// and ends in place.
		slide(-1f, 0f);
	}

	public void hide() {
		menuIsShown = false;
		slide(0f, -1f);
		// a view going away while its animation runs is still drawn until the animation ends
		setVisibility(GONE);
	}

	private void slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(slideDuration);
		startAnimation(animation);
	}
}
