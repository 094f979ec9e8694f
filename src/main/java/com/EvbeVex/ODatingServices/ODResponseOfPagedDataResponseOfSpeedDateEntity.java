/*
 * Wraps a service reply whose payload is a page of speed dates. The SoapObject constructor reads
 * IsSuccess and ErrorMessage itself and passes the nested Data object to
 * PagedDataResponseOfSpeedDateEntity. The KvmSerializable methods let ksoap2 walk the three values
 * at indices 0, 1 and 2, naming and typing each one the way the constructor reads it.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Reply of an operation: IsSuccess, ErrorMessage and Data (PagedDataResponseOfSpeedDateEntity) at indices 0 to 2.
 */
public class ODResponseOfPagedDataResponseOfSpeedDateEntity implements KvmSerializable {

	public boolean isSuccess;

	public String errorMessage;

	public PagedDataResponseOfSpeedDateEntity data;

	public ODResponseOfPagedDataResponseOfSpeedDateEntity() {
	}

	/**
	 * Converts the parsed SoapObject into the actual class
	 */
	public ODResponseOfPagedDataResponseOfSpeedDateEntity(SoapObject soap) {
		if (soap == null) {
			return;
		}

		// A reply without IsSuccess keeps the default false.
		if (soap.hasProperty("IsSuccess")) {
			java.lang.Object obj = soap.getProperty("IsSuccess");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Only "true" in any letter case parses to true; "1" or "yes" gives false.
				isSuccess = Boolean.parseBoolean(j.toString());

			} else if (obj != null && obj instanceof Boolean) {
				isSuccess = (Boolean) obj;
			}

		}

		if (soap.hasProperty("ErrorMessage")) {
			java.lang.Object obj = soap.getProperty("ErrorMessage");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				errorMessage = obj.toString();

			} else if (obj != null && obj instanceof String) {
				errorMessage = (String) obj;
			}

		}

		if (soap.hasProperty("Data")) {
			// data stays null unless a Data element is present, in which case the paged object is
			// built from it.
			SoapObject j = (SoapObject) soap.getProperty("Data");

			data = new PagedDataResponseOfSpeedDateEntity(j);

		}

	}

	@Override
	public Object getProperty(int arg0) {
		// An index past 2 yields null.
		switch (arg0) {
		case 0:
			return isSuccess;
		case 1:
			return errorMessage;
		case 2:
			return data;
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
			info.name = "IsSuccess";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ErrorMessage";
			break;
		case 2:
			// The class literal tells the serializer that Data is the paged speed-date object
			// returned by getProperty.
			info.type = PagedDataResponseOfSpeedDateEntity.class;
			info.name = "Data";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object arg1) {
	}

}
