/*
 * Holds one picture record in both directions. The SoapObject constructor parses a reply element,
 * and the KvmSerializable methods let ksoap2 write the same fields when a picture is posted.
 * Scalar fields go through the text helper, which turns anything that is not a SoapPrimitive into
 * a fallback. The two list fields are parsed by VectorInt32 and VectorString.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * A picture of the pictures wall. usersLikes and usersLikesGuids run in parallel: the likers' ids
 * and their photo guids. base64Data carries the image only when it is posted. Indices 0 to 10.
 */
public class UserPictureEntity implements KvmSerializable {

	/**
	 * Filled from Id. getProperty and getPropertyInfo expose it at index 0.
	 */
	public int id;
	public int userId;
	public String title;
	public String description;
	public String insertTime;
	public int likes;
	public String senderName;
	public String photoGuid;
	public String base64Data;
	public VectorInt32 usersLikes;
	public VectorString usersLikesGuids;

	public UserPictureEntity() {
	}

	/**
	 * A missing or nil element leaves its field at the default value.
	 */
	public UserPictureEntity(SoapObject obj) {
		// With no element, every int stays 0 and every reference stays null.
		if (obj == null)
			return;
		// Missing ints fall back to "0", so parseInt yields 0. A non-numeric text makes parseInt
		// throw NumberFormatException out of the constructor.
		id = Integer.parseInt(text(obj, "Id", "0"));
		userId = Integer.parseInt(text(obj, "UserId", "0"));
		title = text(obj, "Title", null);
		description = text(obj, "Description", null);
		insertTime = text(obj, "InsertTime", null);
		likes = Integer.parseInt(text(obj, "Likes", "0"));
		senderName = text(obj, "SenderName", null);
		photoGuid = text(obj, "PhotoGuid", null);
		base64Data = text(obj, "Base64Data", null);
		// The likes list is only built when present. Otherwise usersLikes stays null rather than
		// an empty list.
		if (obj.hasProperty("UsersLikes"))
			usersLikes = new VectorInt32((SoapObject) obj.getProperty("UsersLikes"));
		if (obj.hasProperty("UsersLikesGuids"))
			usersLikesGuids = new VectorString((SoapObject) obj.getProperty("UsersLikesGuids"));
	}

	/**
	 * Returns the element's text when it is a SoapPrimitive. A null, nested or otherwise typed
	 * value yields missing, so a nil Title becomes null and a nil Likes becomes 0.
	 */
	private static String text(SoapObject obj, String name, String missing) {
		Object j = obj.getProperty(name);
		return j != null && j.getClass().equals(SoapPrimitive.class) ? j.toString() : missing;
	}

	@Override
	public Object getProperty(int arg0) {
		switch (arg0) {
		case 0: return id;
		case 1: return userId;
		case 2: return title;
		case 3: return description;
		case 4: return insertTime;
		case 5: return likes;
		case 6: return senderName;
		case 7: return photoGuid;
		case 8: return base64Data;
		case 9: return usersLikes;
		case 10: return usersLikesGuids;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases in getProperty and getPropertyInfo, which run from 0 to
		// 10.
		return 11;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Indices without a case leave info untouched. The two lists are declared as VECTOR_CLASS,
		// so their element names come from the vector classes.
		switch (index) {
		case 0: info.type = PropertyInfo.INTEGER_CLASS; info.name = "Id"; break;
		case 1: info.type = PropertyInfo.INTEGER_CLASS; info.name = "UserId"; break;
		case 2: info.type = PropertyInfo.STRING_CLASS; info.name = "Title"; break;
		case 3: info.type = PropertyInfo.STRING_CLASS; info.name = "Description"; break;
		case 4: info.type = PropertyInfo.STRING_CLASS; info.name = "InsertTime"; break;
		case 5: info.type = PropertyInfo.INTEGER_CLASS; info.name = "Likes"; break;
		case 6: info.type = PropertyInfo.STRING_CLASS; info.name = "SenderName"; break;
		case 7: info.type = PropertyInfo.STRING_CLASS; info.name = "PhotoGuid"; break;
		case 8: info.type = PropertyInfo.STRING_CLASS; info.name = "Base64Data"; break;
		case 9: info.type = PropertyInfo.VECTOR_CLASS; info.name = "UsersLikes"; break;
		case 10: info.type = PropertyInfo.VECTOR_CLASS; info.name = "UsersLikesGuids"; break;
		}
	}

	@Override
	public void setProperty(int index, Object arg1) {
	}
}
