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
 * start (or end): a pull longer than PULL_DISTANCE_DP and a release enter the refreshing state,
 * which calls the refresh listener; the owner ends it with onRefreshComplete. A label (the
 * header) tells the state and the last-updated text while pulling and refreshing.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh<T> {

	private static final int PULL_DISTANCE_DP = 64;

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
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
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;
	private CharSequence mLastUpdatedLabel;
	private CharSequence[] mPullLabels = { "Pull to refresh", "Pull to refresh" };
	private CharSequence[] mReleaseLabels = { "Release to refresh", "Release to refresh" };
	private CharSequence[] mRefreshingLabels = { "Loading...", "Loading..." };
	private boolean mFilterTouchEvents = true;
	private boolean mShowViewWhileRefreshing = true;
	private boolean mScrollingWhileRefreshingDisabled = false;
	private boolean mOverScrollEnabled = true;
	private Interpolator mScrollInterpolator;
	private float mInitialX, mInitialY;
	private boolean mBeingDragged;
	private final int mTouchSlop;
	private final float mPullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		mHeader.setPadding(padding, padding, padding, padding);
		mHeader.setVisibility(GONE);
		mRefreshableView = createRefreshableView(context, attrs);
		// the inner view takes the XML attributes (columns, divider...) but not the id, which
		// stays the wrapper's
		mRefreshableView.setId(NO_ID);
		addHeader(mHeader);
		addViewInternal(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/**
	 * Puts the header above the refreshable view; list views hold it as their first row.
	 */
	protected void addHeader(View header) {
		addViewInternal(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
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
		if (isRefreshing())
			return;
		mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
		if (doScroll) {
			if (mRefreshableView instanceof AdapterView)
				((AdapterView<?>) mRefreshableView).setSelection(0);
			else
				mRefreshableView.scrollTo(0, 0);
		}
		setState(State.MANUAL_REFRESHING);
	}

	@Override
	public final void onRefreshComplete() {
		if (isRefreshing())
			setState(State.RESET);
	}

	private void setState(State state) {
		mState = state;
		int index = mCurrentMode == Mode.PULL_FROM_END ? 1 : 0;
		switch (state) {
		case RESET:
			mHeader.setVisibility(GONE);
			break;
		case PULL_TO_REFRESH:
			showHeader(mPullLabels[index]);
			break;
		case RELEASE_TO_REFRESH:
			showHeader(mReleaseLabels[index]);
			break;
		default:
			showHeader(mRefreshingLabels[index]);
			if (!mShowViewWhileRefreshing)
				mHeader.setVisibility(GONE);
		}
		if (mOnPullEventListener != null)
			mOnPullEventListener.onPullEvent(this, state, mCurrentMode);
		// the listener comes last: it may end the refresh at once
		if (isRefreshing()) {
			if (mOnRefreshListener != null)
				mOnRefreshListener.onRefresh(this);
			else if (mOnRefreshListener2 != null && mCurrentMode == Mode.PULL_FROM_END)
				mOnRefreshListener2.onPullUpToRefresh(this);
			else if (mOnRefreshListener2 != null)
				mOnRefreshListener2.onPullDownToRefresh(this);
		}
	}

	private void showHeader(CharSequence label) {
		mHeader.setText(mLastUpdatedLabel == null ? label : label + "\n" + mLastUpdatedLabel);
		mHeader.setVisibility(VISIBLE);
	}

	/**
	 * Shows the pull label for a second, as a hint that the view can be pulled.
	 */
	@Override
	public boolean demo() {
		if (!isPullToRefreshEnabled() || isRefreshing())
			return false;
		mCurrentMode = mMode.permitsPullFromStart() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
		setState(State.PULL_TO_REFRESH);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mState == State.PULL_TO_REFRESH)
					setState(State.RESET);
			}
		}, 1000);
		return true;
	}

	// the pull

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled())
			return false;
		if (isRefreshing())
			return mScrollingWhileRefreshingDisabled;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = event.getX();
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			float dx = event.getX() - mInitialX;
			if (Math.abs(dy) > mTouchSlop && (!mFilterTouchEvents || Math.abs(dy) > Math.abs(dx))) {
				if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					mCurrentMode = Mode.PULL_FROM_START;
					mBeingDragged = true;
				} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					mCurrentMode = Mode.PULL_FROM_END;
					mBeingDragged = true;
				}
			}
			break;
		}
		return mBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled())
			return false;
		if (isRefreshing())
			return mScrollingWhileRefreshingDisabled;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = event.getX();
			mInitialY = event.getY();
			return mMode.permitsPullFromStart() && isReadyForPullStart() || mMode.permitsPullFromEnd() && isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged)
				return onInterceptTouchEvent(event);
			State next = Math.abs(event.getY() - mInitialY) > mPullDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
			if (next != mState)
				setState(next);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mBeingDragged)
				return false;
			mBeingDragged = false;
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
		return mCurrentMode;
	}

	@Override
	public final boolean isPullToRefreshEnabled() {
		return mMode.permitsPullFromStart() || mMode.permitsPullFromEnd();
	}

	@Override
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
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

	private void setLabel(CharSequence[] labels, CharSequence label, Mode mode) {
		if (mode.permitsPullFromStart())
			labels[0] = label;
		if (mode.permitsPullFromEnd())
			labels[1] = label;
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		setPullLabel(pullLabel, Mode.BOTH);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel, Mode mode) {
		setLabel(mPullLabels, pullLabel, mode);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		setReleaseLabel(releaseLabel, Mode.BOTH);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel, Mode mode) {
		setLabel(mReleaseLabels, releaseLabel, mode);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		setRefreshingLabel(refreshingLabel, Mode.BOTH);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode) {
		setLabel(mRefreshingLabels, refreshingLabel, mode);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		setLoadingDrawable(drawable, Mode.BOTH);
	}

	/**
	 * The drawable shows beside the header's label (there is one header for both ends).
	 */
	@Override
	public void setLoadingDrawable(Drawable drawable, Mode mode) {
		mHeader.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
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
		mShowViewWhileRefreshing = showView;
	}

	@Override
	public final boolean isDisableScrollingWhileRefreshing() {
		return mScrollingWhileRefreshingDisabled;
	}

	@Override
	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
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
	 * Kept for the owner to read; the header here appears without a scroll animation.
	 */
	@Override
	public final void setScrollAnimationInterpolator(Interpolator interpolator) {
		mScrollInterpolator = interpolator;
	}
}
