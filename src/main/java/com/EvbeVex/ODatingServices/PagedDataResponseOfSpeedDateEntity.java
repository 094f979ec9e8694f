/*
 * Carries one page of speed-date results from a SOAP reply. Its constructor pulls IsLast,
 * CurrentPage and ContainerData out of the SoapObject, and each property is optional. getProperty,
 * getPropertyInfo and getPropertyCount expose the fields to ksoap2 as indexes 0 to 2, and these
 * indexes must agree across all three methods.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PagedDataResponseOfSpeedDateEntity
		implements KvmSerializable {

	public boolean isLast;

	public int currentPage;

	public VectorSpeedDateEntity containerData;

	public PagedDataResponseOfSpeedDateEntity() {
	};

	/**
	 * Converts the parsed SoapObject into the actual class
	 */
	public PagedDataResponseOfSpeedDateEntity(SoapObject soap) {
		// A null reply produces an empty page: not last, page 0, no container.
		if (soap == null) {
			return;
		}

		if (soap.hasProperty("IsLast")) {
			java.lang.Object obj = soap.getProperty("IsLast");

			// The exact-class test sends only a SoapPrimitive itself down the text-parsing path.
			// Any other value reaches the Boolean check and is ignored if it is not a Boolean.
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

		// A missing ContainerData leaves containerData null, so callers must check for null before
		// reading items.
		if (soap.hasProperty("ContainerData")) {
			SoapObject j = (SoapObject) soap.getProperty("ContainerData");

			containerData = new VectorSpeedDateEntity(j);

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
		// Any index outside 0 to 2 returns null.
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
