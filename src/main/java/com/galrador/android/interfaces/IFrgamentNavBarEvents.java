/*
 * Callbacks a listener implements for clicks on two right-side navigation bar buttons.
 */
package com.galrador.android.interfaces;

public interface IFrgamentNavBarEvents 
{
	void buttonRight1ClickedEvent();
	void buttonRight2ClickedEvent();
}
