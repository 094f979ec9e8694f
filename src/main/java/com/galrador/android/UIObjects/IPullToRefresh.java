/*
 * Declares the control surface of a pull-to-refresh widget that wraps a refreshable view of type
 * T. It covers the widget's mode and state, its touch and scrolling options, and the label and
 * drawable shown while pulling, releasing and refreshing. It also takes the listeners told of pull
 * and refresh events. Mode, State and the listener types are nested in PullToRefreshBase, so this
 * interface depends on that class.
 */
package com.galrador.android.UIObjects;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

import com.galrador.android.UIObjects.PullToRefreshBase.Mode;
import com.galrador.android.UIObjects.PullToRefreshBase.OnPullEventListener;
import com.galrador.android.UIObjects.PullToRefreshBase.OnRefreshListener;
import com.galrador.android.UIObjects.PullToRefreshBase.OnRefreshListener2;
import com.galrador.android.UIObjects.PullToRefreshBase.State;

public interface IPullToRefresh<T extends View> {

	public abstract boolean demo();

	public abstract Mode getCurrentMode();

	public abstract boolean getFilterTouchEvents();

	public abstract Mode getMode();

	/**
	 * Returns T itself, so callers get the wrapped view's concrete type without a cast.
	 */
	public abstract T getRefreshableView();

	public abstract boolean getShowViewWhileRefreshing();

	public abstract State getState();

	public abstract boolean isDisableScrollingWhileRefreshing();

	public abstract boolean isPullToRefreshEnabled();

	public abstract boolean isPullToRefreshOverScrollEnabled();

	public abstract boolean isRefreshing();

	public abstract void onRefreshComplete();

	public abstract void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing);

	public abstract void setFilterTouchEvents(boolean filterEvents);

	public abstract void setLastUpdatedLabel(CharSequence label);

	public abstract void setLoadingDrawable(Drawable drawable);

	/**
	 * Each label and drawable setter has a plain form and a form with a trailing Mode argument.
	 */
	public abstract void setLoadingDrawable(Drawable drawable, Mode mode);

	public abstract void setMode(Mode mode);

	public abstract void setOnPullEventListener(OnPullEventListener<T> listener);

	/**
	 * Both overloads take a listener, so passing a bare null is ambiguous and does not compile
	 * without a cast.
	 */
	public abstract void setOnRefreshListener(OnRefreshListener2<T> listener);

	public abstract void setOnRefreshListener(OnRefreshListener<T> listener);

	public abstract void setPullLabel(CharSequence pullLabel);

	public abstract void setPullLabel(CharSequence pullLabel, Mode mode);

	public abstract void setPullToRefreshOverScrollEnabled(boolean enabled);

	public abstract void setRefreshing();

	public abstract void setRefreshing(boolean doScroll);

	public abstract void setRefreshingLabel(CharSequence refreshingLabel);

	public abstract void setRefreshingLabel(CharSequence refreshingLabel, Mode mode);

	public abstract void setReleaseLabel(CharSequence releaseLabel);

	public abstract void setReleaseLabel(CharSequence releaseLabel, Mode mode);

	public abstract void setScrollAnimationInterpolator(Interpolator interpolator);

	public abstract void setShowViewWhileRefreshing(boolean showView);

}
