/*
 * Carries the outcome of a registration: flags for valid, active and already existing, a user id,
 * and a delete type held as an enum. The SoapObject constructor reads each property it finds.
 * getProperty, getPropertyInfo and getPropertyCount expose the same five fields under indices 0 to
 * 4, and the enum is sent as a string.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RegistrationStatus implements KvmSerializable {

	public boolean isValid;
	public boolean isActive;
	public WS_Enums.EnumDeleteType deleteType;
	public int userId;
	public boolean alreadyExists;

	public RegistrationStatus() {
		super();
	}

	/**
	 * A null soap, or a reply missing every key, leaves the flags false, userId 0 and deleteType
	 * null.
	 */
	public RegistrationStatus(SoapObject soap) {
		if (soap != null) {
			Object property;
			if (soap.hasProperty("IsValid")) {
				property = soap.getProperty("IsValid");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					isValid = Boolean.parseBoolean(j.toString());
				} else if (property != null && property instanceof Boolean) {
					isValid = (Boolean) property;
				}
			}
			if (soap.hasProperty("IsActive")) {
				property = soap.getProperty("IsActive");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					isActive = Boolean.parseBoolean(j.toString());
				} else if (property != null && property instanceof Boolean) {
					isActive = (Boolean) property;
				}
			}
			if (soap.hasProperty("DeleteType")) {
				property = soap.getProperty("DeleteType");
				// DeleteType is read only from a SoapPrimitive, whose text goes to
				// WS_Enums.EnumDeleteType.fromString. A value of any other type leaves deleteType
				// null.
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					deleteType = WS_Enums.EnumDeleteType.fromString(j.toString());
				}
			}
			if (soap.hasProperty("UserId")) {
				property = soap.getProperty("UserId");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					userId = Integer.parseInt(j.toString());
				} else if (property != null && property instanceof Number) {
					userId = (Integer) property;
				}
			}
			if (soap.hasProperty("AlreadyExists")) {
				property = soap.getProperty("AlreadyExists");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					alreadyExists = Boolean.parseBoolean(j.toString());
				} else if (property != null && property instanceof Boolean) {
					alreadyExists = (Boolean) property;
				}
			}
		}
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return isValid;
		case 1:
			return isActive;
		case 2:
			return deleteType.toString();
		case 3:
			return userId;
		case 4:
			return alreadyExists;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 5;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsValid";
			break;
		case 1:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsActive";
			break;
		case 2:
			// The delete type is declared as a string, which matches the toString form that
			// getProperty returns at index 2.
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DeleteType";
			break;
		case 3:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "UserId";
			break;
		case 4:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "AlreadyExists";
			break;
		}
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
		// Do nothing
	}

}
