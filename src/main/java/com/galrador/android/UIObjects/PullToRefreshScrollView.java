/*
 * Wraps a ScrollView and sends every child added to the wrapper, including the ones inflated from
 * XML, into that ScrollView. The header and the ScrollView itself are added through
 * addViewInternal and so stay in the wrapper. A pull may start only when the content is scrolled
 * to its very top.
 */
package com.galrador.android.UIObjects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A pull-to-refresh ScrollView; the child declared inside it in XML goes into the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Every addView overload ends in this one, so all outside children go into the ScrollView.
		getRefreshableView().addView(child, index, params);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Any downward scroll, even one pixel, blocks a pull.
		return getRefreshableView().getScrollY() == 0;
	}
}
