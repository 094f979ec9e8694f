/*
 * Maps one private message between the service and the app. The SoapObject constructor reads
 * fourteen optional properties into public fields. For each one it either parses a SoapPrimitive's
 * text to the field's type or accepts a value that is already typed. getProperty, getPropertyInfo
 * and getPropertyCount describe these fields back to ksoap2 as indexes 0 to 13 in declaration
 * order. The SerializedName annotations give Gson the same wire names, so a field's index, name
 * and PropertyInfo type must change together everywhere.
 */
package com.EvbeVex.ODatingServices;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PrivateMessageEntity implements KvmSerializable {

	/**
	 * For every field, the annotation name, the hasProperty key and the getPropertyInfo name are
	 * the same string. Renaming only one of them splits the JSON and SOAP mappings.
	 */
	@SerializedName("MsgId")
	public int msgId;

	@SerializedName("FromUser")
	public int fromUser;

	@SerializedName("ToUser")
	public int toUser;

	@SerializedName("Title")
	public String title;

	@SerializedName("Message")
	public String message;

	@SerializedName("IsRead")
	public boolean isRead;

	@SerializedName("IsSent")
	public boolean isSent;

	@SerializedName("SenderName")
	public String senderName;

	/**
	 * SentTime and ReadTime keep the raw text the service sent; nothing here parses them into a
	 * date, so callers get whatever format arrives.
	 */
	@SerializedName("SentTime")
	public String sentTime;

	@SerializedName("ReadTime")
	public String readTime;

	@SerializedName("PhotoGuid")
	public String photoGuid;

	@SerializedName("IsAutoDelete")
	public boolean isAutoDelete;

	@SerializedName("ExtraInfo")
	public String extraInfo;

	@SerializedName("MessageType")
	public int messageType;

	public PrivateMessageEntity() {
	};

	/**
	 * Converts the parsed SoapObject into the actual class
	 */
	public PrivateMessageEntity(SoapObject soap) {
		// A null SoapObject gives a message whose numbers are 0, whose booleans are false and
		// whose strings are null.
		if (soap == null) {
			return;
		}

		if (soap.hasProperty("MsgId")) {
			java.lang.Object obj = soap.getProperty("MsgId");

			// Numeric fields accept a SoapPrimitive, parsed with Integer.parseInt, or a value that
			// is already a Number. Text such as "12a" throws NumberFormatException, which ends the
			// constructor and leaves the later fields unread.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				msgId = Integer.parseInt(j.toString());

			} else if (obj != null && obj instanceof Number) {
				msgId = (Integer) obj;
			}

		}

		// FromUser and ToUser keep the numeric identifiers as sent; nothing checks that they
		// differ or that they are positive.
		if (soap.hasProperty("FromUser")) {
			java.lang.Object obj = soap.getProperty("FromUser");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				fromUser = Integer.parseInt(j.toString());

			} else if (obj != null && obj instanceof Number) {
				fromUser = (Integer) obj;
			}

		}

		if (soap.hasProperty("ToUser")) {
			java.lang.Object obj = soap.getProperty("ToUser");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				toUser = Integer.parseInt(j.toString());

			} else if (obj != null && obj instanceof Number) {
				toUser = (Integer) obj;
			}

		}

		if (soap.hasProperty("Title")) {
			java.lang.Object obj = soap.getProperty("Title");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// String fields copy the primitive's text unchanged. A property that holds neither
				// a SoapPrimitive nor a String leaves the field null.
				title = j.toString();

			} else if (obj != null && obj instanceof String) {
				title = (String) obj;
			}

		}

		if (soap.hasProperty("Message")) {
			java.lang.Object obj = soap.getProperty("Message");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				message = j.toString();

			} else if (obj != null && obj instanceof String) {
				message = (String) obj;
			}

		}

		if (soap.hasProperty("IsRead")) {
			java.lang.Object obj = soap.getProperty("IsRead");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Boolean.parseBoolean turns "true" or "TRUE" into true and any other text,
				// including "1", into false.
				isRead = Boolean.parseBoolean(j.toString());

			} else if (obj != null && obj instanceof Boolean) {
				isRead = (Boolean) obj;
			}

		}

		if (soap.hasProperty("IsSent")) {
			java.lang.Object obj = soap.getProperty("IsSent");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				isSent = Boolean.parseBoolean(j.toString());

			} else if (obj != null && obj instanceof Boolean) {
				isSent = (Boolean) obj;
			}

		}

		if (soap.hasProperty("SenderName")) {
			java.lang.Object obj = soap.getProperty("SenderName");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				senderName = j.toString();

			} else if (obj != null && obj instanceof String) {
				senderName = (String) obj;
			}

		}

		if (soap.hasProperty("SentTime")) {
			java.lang.Object obj = soap.getProperty("SentTime");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				sentTime = j.toString();

			} else if (obj != null && obj instanceof String) {
				sentTime = (String) obj;
			}

		}

		if (soap.hasProperty("ReadTime")) {
			java.lang.Object obj = soap.getProperty("ReadTime");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				readTime = j.toString();

			} else if (obj != null && obj instanceof String) {
				readTime = (String) obj;
			}

		}

		// PhotoGuid is stored as text and is not parsed into any identifier type.
		if (soap.hasProperty("PhotoGuid")) {
			java.lang.Object obj = soap.getProperty("PhotoGuid");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				photoGuid = j.toString();

			} else if (obj != null && obj instanceof String) {
				photoGuid = (String) obj;
			}

		}

		if (soap.hasProperty("IsAutoDelete")) {
			java.lang.Object obj = soap.getProperty("IsAutoDelete");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				isAutoDelete = Boolean.parseBoolean(j.toString());

			} else if (obj != null && obj instanceof Boolean) {
				isAutoDelete = (Boolean) obj;
			}

		}

		// ExtraInfo is read exactly like Title and Message; only the property key differs.
		if (soap.hasProperty("ExtraInfo")) {
			java.lang.Object obj = soap.getProperty("ExtraInfo");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				extraInfo = j.toString();

			} else if (obj != null && obj instanceof String) {
				extraInfo = (String) obj;
			}

		}

		// MessageType is read as a plain int, and no set of allowed values is checked here, so any
		// integer the service sends is kept.
		if (soap.hasProperty("MessageType")) {
			java.lang.Object obj = soap.getProperty("MessageType");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				messageType = Integer.parseInt(j.toString());

			} else if (obj != null && obj instanceof Number) {
				messageType = (Integer) obj;
			}

		}

	}

	@Override
	public Object getProperty(int arg0) {
		// The cases follow field declaration order, from 0 for msgId to 13 for messageType; any
		// other index returns null.
		switch (arg0) {
		case 0:
			return msgId;
		case 1:
			return fromUser;
		case 2:
			return toUser;
		case 3:
			return title;
		case 4:
			return message;
		case 5:
			return isRead;
		case 6:
			return isSent;
		case 7:
			return senderName;
		case 8:
			return sentTime;
		case 9:
			return readTime;
		case 10:
			return photoGuid;
		case 11:
			return isAutoDelete;
		case 12:
			return extraInfo;
		case 13:
			return messageType;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// This must equal the 14 cases in getProperty and getPropertyInfo, so that indexes 0 to 13
		// cover every field.
		return 14;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Each type constant matches the field's Java type: INTEGER_CLASS for the int fields,
		// STRING_CLASS for text and BOOLEAN_CLASS for the flags.
		switch (index) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "MsgId";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "FromUser";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ToUser";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Title";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Message";
			break;
		case 5:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsRead";
			break;
		case 6:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsSent";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SenderName";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SentTime";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ReadTime";
			break;
		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "PhotoGuid";
			break;
		case 11:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsAutoDelete";
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ExtraInfo";
			break;
		case 13:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "MessageType";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object arg1) {
	}
}
