/*
 * Wraps one page of user results from a SOAP service. The SoapObject constructor fills isLast,
 * currentPage and containerData from the properties of the same names. The KvmSerializable methods
 * then report these fields to ksoap2 in the fixed order 0, 1, 2, and they must keep that order.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PagedDataResponseOfUserEntity
		implements KvmSerializable {

	public boolean isLast;

	public int currentPage;

	public VectorUserEntity containerData;

	public PagedDataResponseOfUserEntity() {
	};

	/**
	 * Converts the parsed SoapObject into the actual class
	 */
	public PagedDataResponseOfUserEntity(SoapObject soap) {
		// An absent SoapObject gives a page with every field at its Java default.
		if (soap == null) {
			return;
		}

		// Each property is optional; one that is missing leaves its field at the default.
		if (soap.hasProperty("IsLast")) {
			java.lang.Object obj = soap.getProperty("IsLast");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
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

		if (soap.hasProperty("ContainerData")) {
			// The cast assumes ContainerData arrives as a nested SoapObject, which is then handed
			// whole to the list constructor.
			SoapObject j = (SoapObject) soap.getProperty("ContainerData");

			containerData = new VectorUserEntity(j);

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
		// This must equal the number of cases handled in getProperty and getPropertyInfo.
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
