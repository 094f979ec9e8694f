/*
 * Declares the callback through which SlideMenu reports the id of a tapped item.
 */
package com.lorrorix.slidemenu;

public interface SlideMenuInterface {

	public interface OnSlideMenuItemClickListener {
		/**
		 * itemId is the id of the SlideMenuItem that was tapped.
		 */
		public void onSlideMenuItemClick(int itemId);
	}
}
