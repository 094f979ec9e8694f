/*
 * Callbacks NavToolBar fires on paging clicks; returning true from shouldOverride stops its own
 * page change.
 */
package com.galrador.android.UIObjects;

public interface INavToolBarEvents {
	public void btnNextClick();
	public void btnPreviousClick();
	public Boolean shouldOverride();
}
