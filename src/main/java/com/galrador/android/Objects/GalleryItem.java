/*
 * Pairs an image URL with a caption; the no-argument constructor leaves both fields null.
 */
package com.galrador.android.Objects;

public class GalleryItem {
	public String url;
	public String caption;
	
	public GalleryItem(String url,String caption) {
		super();
		this.url = url;
		this.caption = caption;
	}
	
	public GalleryItem() {
		super();
	}
}
