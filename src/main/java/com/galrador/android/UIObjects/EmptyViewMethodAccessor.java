/*
 * Declares an internal and a public setter for a widget's empty-state view.
 */
package com.galrador.android.UIObjects;

import android.view.View;

public interface EmptyViewMethodAccessor
{
	void setEmptyViewInternal(View emptyView);
	void setEmptyView(View emptyView);
}
