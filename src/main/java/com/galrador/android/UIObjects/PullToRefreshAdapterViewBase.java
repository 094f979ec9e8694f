/*
 * Adds to the pull-to-refresh wrapper what AbsListView-based views share. It takes the adapter and
 * click calls, shows the empty view in the wrapper's layout, and turns the list's scroll callbacks
 * into a last-item signal. The base class's start check reads the list's first child to decide
 * whether a pull may begin.
 */
package com.galrador.android.UIObjects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * What the list and the grid share: the adapter, item clicks, the empty view (shown in place of
 * the content when the adapter is empty) and the last-item listener.
 */
abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements AbsListView.OnScrollListener {

	private View mEmptyView;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/** item count at which the end was last reached; -1 while the end is out of sight */
	private int mEndReachedAt = -1;

	PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// AbsListView keeps a single scroll listener, so setting another one on the inner view
		// would stop onScroll here from running.
		getRefreshableView().setOnScrollListener(this);
	}

	/**
	 * Rows before the first item of the adapter.
	 */
	protected int getHeaderCount() {
		// The count is compared with totalItemCount in onScroll, so header rows alone never count
		// as reaching the end.
		return 0;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public final void setEmptyView(View emptyView) {
		// Only one empty view is kept; the one it replaces is removed from the layout first.
		if (mEmptyView != null)
			removeView(mEmptyView);
		mEmptyView = emptyView;
		// A height of 0 with weight 1 lets the empty view share the space left over with the inner
		// view, which has the same weight.
		addViewInternal(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	/**
	 * The listener is told once each time the end comes into sight, and again when more items
	 * arrive while it stays in sight.
	 */
	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with first 10, visible 5 and total 15, atEnd is true and the listener fires
		// once. If the total then grows to 25 while 20+5 still reaches it, the listener fires
		// again. With total 1 and one header row, atEnd is false.
		boolean atEnd = totalItemCount > getHeaderCount() && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (!atEnd) {
			mEndReachedAt = -1;
		} else if (mEndReachedAt != totalItemCount) {
			mEndReachedAt = totalItemCount;
			if (mOnLastItemVisibleListener != null)
				mOnLastItemVisibleListener.onLastItemVisible();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected boolean isReadyForPullStart() {
		T view = getRefreshableView();
		// With no children the view is empty and ready. Otherwise it is ready when the first row
		// is at position 0 and its top is not scrolled above the padding.
		return view.getChildCount() == 0
				|| (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
	}
}
