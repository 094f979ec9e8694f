/*
 * Represents one page of user-picture results parsed from SOAP. The constructor reads the IsLast,
 * CurrentPage and ContainerData properties, and each one is optional. The KvmSerializable methods
 * describe the same three fields to ksoap2 by index. Position 0 is the flag, 1 the page number and
 * 2 the list, and this order must be the same in every method.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PagedDataResponseOfUserPictureEntity
		implements KvmSerializable {

	public boolean isLast;

	public int currentPage;

	public VectorUserPictureEntity containerData;

	public PagedDataResponseOfUserPictureEntity() {
	};

	/**
	 * Converts the parsed SoapObject into the actual class
	 */
	public PagedDataResponseOfUserPictureEntity(SoapObject soap) {
		// A null argument leaves isLast false, currentPage 0 and containerData null.
		if (soap == null) {
			return;
		}

		if (soap.hasProperty("IsLast")) {
			java.lang.Object obj = soap.getProperty("IsLast");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// For example, the text "TRUE" gives true, while "yes" or "1" gives false.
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

		// With no ContainerData property the field stays null rather than holding an empty list.
		if (soap.hasProperty("ContainerData")) {
			SoapObject j = (SoapObject) soap.getProperty("ContainerData");

			containerData = new VectorUserPictureEntity(j);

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
		// Each name matches the key read in the constructor, and each type constant matches the
		// field's Java type at that index.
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
