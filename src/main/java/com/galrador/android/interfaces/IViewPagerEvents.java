/*
 * Requests to move a pager forward or back, each given a position.
 */
package com.galrador.android.interfaces;

public interface IViewPagerEvents 
{
	public void showNextView(int position);
	public void showPrevView(int position);
}
