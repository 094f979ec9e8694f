/*
 * Holds one page of question results from a SOAP call. The SoapObject constructor reads the IsLast
 * flag, the CurrentPage number and the nested ContainerData list into fields. The three
 * KvmSerializable methods describe the same fields to ksoap2 by index, so the case numbers in
 * getProperty and getPropertyInfo and the count of 3 must stay in step.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PagedDataResponseOfQuestionEntity
		implements KvmSerializable {

	public boolean isLast;

	public int currentPage;

	public VectorQuestionEntity containerData;

	public PagedDataResponseOfQuestionEntity() {
	};

	/**
	 * Converts the parsed SoapObject into the actual class
	 */
	public PagedDataResponseOfQuestionEntity(SoapObject soap) {
		// With no SoapObject the instance keeps its defaults: false, 0 and null.
		if (soap == null) {
			return;
		}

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
				// Integer.parseInt throws NumberFormatException for text that is not a whole
				// number, for example "2.0", and the constructor ends before ContainerData is
				// read.
				currentPage = Integer.parseInt(j.toString());

			} else if (obj != null && obj instanceof Number) {
				currentPage = (Integer) obj;
			}

		}

		if (soap.hasProperty("ContainerData")) {
			SoapObject j = (SoapObject) soap.getProperty("ContainerData");

			containerData = new VectorQuestionEntity(j);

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
		// These names are the same keys the constructor reads, so ksoap2 writes back the element
		// names it parsed.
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
