/*
 * Holds men, women, unknown and total counts that Gson fills from the annotated JSON keys.
 */
package com.galrador.android.Objects;

import com.google.gson.annotations.SerializedName;

public class ChatResponse {
	@SerializedName("Men")
	public int Men; 
	@SerializedName("Women")
	public int Women; 
	@SerializedName("Unkown")
	public int Unkown; 
	@SerializedName("Total")
	public int Total; 
}
