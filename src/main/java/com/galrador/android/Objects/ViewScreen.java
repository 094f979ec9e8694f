/*
 * Enumerates the three screen kinds a caller can choose between.
 */
package com.galrador.android.Objects;

public enum ViewScreen {
	ViewMe,
	LikeMe,
	NearMe
}
