/*
 * Holds a push payload's fields, which Gson fills from the JSON keys named in each annotation.
 */
package com.galrador.android.Objects;

import com.google.gson.annotations.SerializedName;

public class PushMessage {
	@SerializedName("name")
	public String name;
	@SerializedName("pid")
	public int pid;
	@SerializedName("uid")
	public int uid;
	@SerializedName("type")
	public int type;
	@SerializedName("content")
	public String content;
}
