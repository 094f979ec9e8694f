/*
 * Holds one page of a paged SOAP response whose items are private messages. The SoapObject
 * constructor copies IsLast, CurrentPage and ContainerData into public fields. The KvmSerializable
 * methods give those same three fields back to ksoap2 by index. Index 0, 1 and 2 name the same
 * property in getProperty and getPropertyInfo, and getPropertyCount returns 3 to match, so a new
 * field has to be added in all three places.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PagedDataResponseOfPrivateMessageEntity
		implements KvmSerializable {

	public boolean isLast;

	public int currentPage;

	public VectorPrivateMessageEntity containerData;

	public PagedDataResponseOfPrivateMessageEntity() {
	};

	/**
	 * Converts the parsed SoapObject into the actual class
	 */
	public PagedDataResponseOfPrivateMessageEntity(SoapObject soap) {
		// A null SoapObject leaves every field at its default: isLast false, currentPage 0 and
		// containerData null.
		if (soap == null) {
			return;
		}

		if (soap.hasProperty("IsLast")) {
			java.lang.Object obj = soap.getProperty("IsLast");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Boolean.parseBoolean gives true only for the text "true" in any letter case, so
				// "1" becomes false.
				isLast = Boolean.parseBoolean(j.toString());

			} else if (obj != null && obj instanceof Boolean) {
				isLast = (Boolean) obj;
			}

		}

		if (soap.hasProperty("CurrentPage")) {
			java.lang.Object obj = soap.getProperty("CurrentPage");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				currentPage = Integer.parseInt(j.toString());

			} else if (obj != null && obj instanceof Number) {
				currentPage = (Integer) obj;
			}

		}

		// The nested ContainerData object is passed whole to the list constructor; if the property
		// is absent, containerData stays null.
		if (soap.hasProperty("ContainerData")) {
			SoapObject j = (SoapObject) soap.getProperty("ContainerData");

			containerData = new VectorPrivateMessageEntity(j);

		}

	}

	@Override
	public Object getProperty(int arg0) {
		switch (arg0) {
		case 0:
			return isLast;
		case 1:
			return currentPage;
		case 2:
			return containerData;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsLast";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CurrentPage";
			break;
		case 2:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "ContainerData";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object arg1) {
	}

}
