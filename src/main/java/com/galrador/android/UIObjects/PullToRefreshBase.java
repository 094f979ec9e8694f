/*
 * A vertical LinearLayout holds a hidden header label and, below it, the inner view, which a
 * subclass creates and which fills the rest of the space. Touch handling watches for a downward
 * drag that starts while the subclass says the content is at its start, and moves the state from
 * PULL_TO_REFRESH to RELEASE_TO_REFRESH as the finger passes the pull distance. Release in
 * RELEASE_TO_REFRESH enters REFRESHING. setState is the single path for every change: it updates
 * the header, tells the pull-event listener, then the refresh listener. While refreshing, touch
 * handling stops until the owner calls onRefreshComplete.
 */
package com.galrador.android.UIObjects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A layout around a scrolling view of type T that refreshes it when the user pulls it past its
 * start: a pull longer than PULL_DISTANCE_DP and a release enter the refreshing state,
 * which calls the refresh listener; the owner ends it with onRefreshComplete. A label (the
 * header) tells the state and the last-updated text while pulling and refreshing.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh<T> {

	/**
	 * In dp; converted to pixels once in the constructor.
	 */
	private static final int PULL_DISTANCE_DP = 64;

	/**
	 * The app pulls its views from the start only.
	 */
	public static enum Mode {
		PULL_FROM_START
	}

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private T mRefreshableView;
	private final TextView mHeader;
	/**
	 * Only one mode exists, so this is always PULL_FROM_START.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	/**
	 * At most one of the two refresh listeners is set; each setter clears the other.
	 */
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;
	/**
	 * When not null, added on a second line under the state label.
	 */
	private CharSequence mLastUpdatedLabel;
	private CharSequence mPullLabel = "Pull to refresh";
	private CharSequence mReleaseLabel = "Release to refresh";
	private CharSequence mRefreshingLabel = "Loading...";
	/**
	 * The following flags are read by touch handling and setState; the mOverScrollEnabled flag is
	 * only stored.
	 */
	private boolean mFilterTouchEvents = true;
	private boolean mShowViewWhileRefreshing = true;
	private boolean mScrollingWhileRefreshingDisabled = false;
	private boolean mOverScrollEnabled = true;
	/**
	 * Where the current touch went down; moves are measured from here.
	 */
	private float mInitialX, mInitialY;
	/**
	 * True from the move that starts a pull until UP or CANCEL.
	 */
	private boolean mBeingDragged;
	private final int mTouchSlop;
	private final float mPullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The platform's minimum drag before a move counts as a scroll, in pixels.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At a density of 2, a pull must cover 128 pixels to reach RELEASE_TO_REFRESH.
		mPullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		mHeader.setPadding(padding, padding, padding, padding);
		mHeader.setVisibility(GONE);
		// Made after the header exists, so that subclass overrides of addHeader can use the
		// refreshable view.
		mRefreshableView = createRefreshableView(context, attrs);
		// the inner view takes the XML attributes (columns, divider...) but not the id, which
		// stays the wrapper's
		mRefreshableView.setId(NO_ID);
		// Added first, so the header sits above the inner view; list subclasses put it inside the
		// list instead.
		addHeader(mHeader);
		// Height 0 with weight 1 makes the inner view take all the height the header leaves.
		addViewInternal(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	/**
	 * Puts the header above the refreshable view; list views hold it as their first row.
	 */
	protected void addHeader(View header) {
		addViewInternal(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
		// Calls LinearLayout's addView directly, so a subclass that redirects addView, as the
		// scroll view does, still places its own children in the wrapper.
		super.addView(child, -1, params);
	}

	@Override
	public final T getRefreshableView() {
		return mRefreshableView;
	}

	// state

	@Override
	public final State getState() {
		return mState;
	}

	@Override
	public final boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	@Override
	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Enters the refreshing state as a pull would, and calls the refresh listener. With doScroll
	 * the content goes back to its start, where the header shows.
	 */
	@Override
	public final void setRefreshing(boolean doScroll) {
		// A second call while refreshing does nothing, so the listener runs once per refresh.
		if (isRefreshing())
			return;
		if (doScroll) {
			// An AdapterView is moved to its first item by selection; any other view is scrolled
			// to 0,0.
			if (mRefreshableView instanceof AdapterView)
				((AdapterView<?>) mRefreshableView).setSelection(0);
			else
				mRefreshableView.scrollTo(0, 0);
		}
		setState(State.MANUAL_REFRESHING);
	}

	@Override
	public final void onRefreshComplete() {
		// Outside a refresh this does nothing, so it never cuts off a pull in progress.
		if (isRefreshing())
			setState(State.RESET);
	}

	private void setState(State state) {
		// Stored before the listeners are called, so getState and isRefreshing already give the
		// new state inside them.
		mState = state;
		switch (state) {
		case RESET:
			mHeader.setVisibility(GONE);
			break;
		case PULL_TO_REFRESH:
			showHeader(mPullLabel);
			break;
		case RELEASE_TO_REFRESH:
			showHeader(mReleaseLabel);
			break;
		// Covers both REFRESHING and MANUAL_REFRESHING.
		default:
			showHeader(mRefreshingLabel);
			// The label is still set, so it is current if the header is shown later.
			if (!mShowViewWhileRefreshing)
				mHeader.setVisibility(GONE);
		}
		if (mOnPullEventListener != null)
			mOnPullEventListener.onPullEvent(this, state, mMode);
		// the listener comes last: it may end the refresh at once
		if (isRefreshing()) {
			// If no refresh listener is set, the state stays refreshing until onRefreshComplete.
			if (mOnRefreshListener != null)
				mOnRefreshListener.onRefresh(this);
			else if (mOnRefreshListener2 != null)
				mOnRefreshListener2.onPullDownToRefresh(this);
		}
	}

	private void showHeader(CharSequence label) {
		// With a last-updated text the label becomes two lines, for example "Release to refresh"
		// over that text.
		mHeader.setText(mLastUpdatedLabel == null ? label : label + "\n" + mLastUpdatedLabel);
		mHeader.setVisibility(VISIBLE);
	}

	/**
	 * Shows the pull label for a second, as a hint that the view can be pulled.
	 */
	@Override
	public boolean demo() {
		// Returns false without changing anything during a refresh.
		if (isRefreshing())
			return false;
		setState(State.PULL_TO_REFRESH);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// If a real pull, a refresh or a reset happened during that second, the state has
				// moved on and is left as it is.
				if (mState == State.PULL_TO_REFRESH)
					setState(State.RESET);
			}
		}, 1000);
		return true;
	}

	// the pull

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// During a refresh no pull is tracked. Returning the flag lets the wrapper take, and so
		// block, the touches when scrolling while refreshing is disabled.
		if (isRefreshing())
			return mScrollingWhileRefreshingDisabled;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = event.getX();
			mInitialY = event.getY();
			// Each new gesture starts undecided.
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			float dx = event.getX() - mInitialX;
			// Only a downward move counts. Example: with a slop of 16, a move of dy 20 and dx 10
			// starts a pull, but dx 25 does not, unless filtering is off. The content must also be
			// at its start.
			if (dy > mTouchSlop && (!mFilterTouchEvents || dy > Math.abs(dx)) && isReadyForPullStart())
				mBeingDragged = true;
			break;
		}
		// Returning true takes the rest of the gesture from the inner view and sends it to
		// onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing())
			return mScrollingWhileRefreshingDisabled;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = event.getX();
			mInitialY = event.getY();
			// Claims the gesture only when the content is at its start, so later moves arrive
			// here.
			return isReadyForPullStart();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged)
				return onInterceptTouchEvent(event);
			// Example at 128 pixels: a move of 100 gives PULL_TO_REFRESH and a move of 150 gives
			// RELEASE_TO_REFRESH; moving back up under 128 returns to PULL_TO_REFRESH.
			State next = Math.abs(event.getY() - mInitialY) > mPullDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
			// setState runs only on a change, so listeners are not called on every move.
			if (next != mState)
				setState(next);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mBeingDragged)
				return false;
			mBeingDragged = false;
			// A refresh starts only on an UP past the distance; CANCEL, or a release short of it,
			// goes back to RESET.
			setState(mState == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP
					? State.REFRESHING : State.RESET);
			return true;
		}
		return false;
	}

	// settings

	@Override
	public final Mode getMode() {
		return mMode;
	}

	@Override
	public final void setMode(Mode mode) {
		mMode = mode;
	}

	@Override
	public final Mode getCurrentMode() {
		// There is one mode, so the current mode is always the set one.
		return mMode;
	}

	@Override
	public final boolean isPullToRefreshEnabled() {
		return true;
	}

	@Override
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		// Clearing the other listener keeps setState from calling both.
		mOnRefreshListener2 = null;
	}

	@Override
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	@Override
	public final void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	@Override
	public final void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel = label;
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setPullLabel(CharSequence pullLabel, Mode mode) {
		// The mode is ignored; there is one label per state for every mode.
		setPullLabel(pullLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel, Mode mode) {
		// The mode is ignored, as for the pull label.
		setReleaseLabel(releaseLabel);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode) {
		// The mode is ignored, as for the pull label.
		setRefreshingLabel(refreshingLabel);
	}

	/**
	 * The drawable shows beside the header's label.
	 */
	@Override
	public void setLoadingDrawable(Drawable drawable) {
		// Sits on the left of the label at its own size; null removes it.
		mHeader.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable, Mode mode) {
		// The mode is ignored; there is one header.
		setLoadingDrawable(drawable);
	}

	@Override
	public final boolean getFilterTouchEvents() {
		return mFilterTouchEvents;
	}

	/**
	 * When set, a move counts as a pull only when it is more vertical than horizontal.
	 */
	@Override
	public final void setFilterTouchEvents(boolean filterEvents) {
		mFilterTouchEvents = filterEvents;
	}

	@Override
	public final boolean getShowViewWhileRefreshing() {
		return mShowViewWhileRefreshing;
	}

	@Override
	public final void setShowViewWhileRefreshing(boolean showView) {
		// Read only when a refresh begins; a header already showing is not hidden by changing
		// this.
		mShowViewWhileRefreshing = showView;
	}

	@Override
	public final boolean isDisableScrollingWhileRefreshing() {
		return mScrollingWhileRefreshingDisabled;
	}

	@Override
	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		// Read on every touch during a refresh: true takes the touches so the content does not
		// scroll.
		mScrollingWhileRefreshingDisabled = disableScrollingWhileRefreshing;
	}

	/**
	 * Kept for the owner to read; the pull here does not over-scroll the content.
	 */
	@Override
	public final boolean isPullToRefreshOverScrollEnabled() {
		return mOverScrollEnabled;
	}

	@Override
	public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mOverScrollEnabled = enabled;
	}

	/**
	 * The header here appears without a scroll animation, so there is nothing to interpolate.
	 */
	@Override
	public final void setScrollAnimationInterpolator(Interpolator interpolator) {
	}
}
