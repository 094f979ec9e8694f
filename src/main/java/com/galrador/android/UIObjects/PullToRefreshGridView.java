/*
 * Wraps a GridView made from the wrapper's XML attributes, with the header above it in the
 * wrapper's layout. Empty-view calls on either the wrapper or the grid go to the base class, which
 * places the view in the wrapper's layout before handing it to the GridView.
 */
package com.galrador.android.UIObjects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A pull-to-refresh GridView; its header sits above the grid, so positions are the adapter's.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalGridView(context, attrs);
	}

	/**
	 * An empty view set on the grid itself, for example by other code, is sent on to the wrapper,
	 * so it is always placed in the wrapper's layout.
	 */
	private class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Reached only from the wrapper, after it has placed the view.
			super.setEmptyView(emptyView);
		}
	}
}
