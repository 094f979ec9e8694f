/*
 * Wraps a ListView made from the wrapper's XML attributes and puts the header inside it as a fixed
 * first row, so the header scrolls with the list and header count 1 holds back the last-item
 * signal. Empty-view calls go through the base class, as for the grid. Context menus registered on
 * the wrapper take their info from the inner list.
 */
package com.galrador.android.UIObjects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. Its header is the list's first row, so item positions in the
 * click and context-menu callbacks are one above the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalListView(context, attrs);
	}

	/**
	 * The header sits in a row that keeps its place (and takes no height) when it is hidden.
	 */
	@Override
	protected void addHeader(View header) {
		// The header alone would lose its place in the list when it is GONE; inside the frame it
		// keeps the row, and the row shrinks to nothing.
		FrameLayout row = new FrameLayout(getContext());
		row.addView(header);
		// false makes the header row not selectable, so taps on it do not select it as an item.
		getRefreshableView().addHeaderView(row, null, false);
	}

	@Override
	protected int getHeaderCount() {
		// Matches the single row added in addHeader, so a list holding only that row does not
		// count as reaching the end.
		return 1;
	}

	/**
	 * The context menu registered on the wrapper is made with the wrapper's menu info, so it hands
	 * on the list's (the long-pressed row).
	 */
	@Override
	protected ContextMenuInfo getContextMenuInfo() {
		// The inner view is always an InternalListView, which makes its getContextMenuInfo public
		// for this call.
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Sent on to the wrapper, so the empty view is placed in the wrapper's layout.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		public ContextMenuInfo getContextMenuInfo() {
			// Opens up the protected method so that the wrapper can read the pressed row.
			return super.getContextMenuInfo();
		}
	}
}
