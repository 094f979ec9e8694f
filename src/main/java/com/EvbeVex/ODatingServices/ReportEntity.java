/*
 * Holds a report record with an id, two user ids (fromUserId and onUserId), a reason and a report
 * time kept as text, and converts them between Java and SOAP. The SoapObject constructor copies
 * each property found under its key, and getProperty, getPropertyInfo and getPropertyCount expose
 * the same five fields under indices 0 to 4.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ReportEntity implements KvmSerializable {

	public int id;
	public int fromUserId;
	public int onUserId;
	public String reason;
	public String reportTime;

	public ReportEntity() {
		super();
	}

	/**
	 * A null soap leaves the ids at 0 and the strings null. Numeric text such as "12a" makes
	 * parseInt throw NumberFormatException, and the remaining properties are then skipped.
	 */
	public ReportEntity(SoapObject soap) {
		if (soap != null) {
			Object property;
			if (soap.hasProperty("Id")) {
				property = soap.getProperty("Id");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					id = Integer.parseInt(j.toString());
				} else if (property != null && property instanceof Number) {
					id = (Integer) property;
				}
			}
			// These two keys begin in lower case, unlike Id, Reason and ReportTime.
			// getPropertyInfo writes the same spelling, so reading and writing stay in step.
			if (soap.hasProperty("fromUserId")) {
				property = soap.getProperty("fromUserId");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					fromUserId = Integer.parseInt(j.toString());
				} else if (property != null && property instanceof Number) {
					fromUserId = (Integer) property;
				}
			}
			if (soap.hasProperty("onUserId")) {
				property = soap.getProperty("onUserId");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					onUserId = Integer.parseInt(j.toString());
				} else if (property != null && property instanceof Number) {
					onUserId = (Integer) property;
				}
			}
			if (soap.hasProperty("Reason")) {
				property = soap.getProperty("Reason");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					reason = j.toString();
				} else if (property != null && property instanceof String) {
					reason = (String) property;
				}
			}
			if (soap.hasProperty("ReportTime")) {
				property = soap.getProperty("ReportTime");
				if (property != null && property.getClass().equals(SoapPrimitive.class)) {
					SoapPrimitive j = (SoapPrimitive) property;
					reportTime = j.toString();
				} else if (property != null && property instanceof String) {
					reportTime = (String) property;
				}
			}
		}
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return id;
		case 1:
			return fromUserId;
		case 2:
			return onUserId;
		case 3:
			return reason;
		case 4:
			return reportTime;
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
		// The index order here must match getProperty, because the serializer pairs each name with
		// the value returned for the same index.
		switch (index) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Id";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "fromUserId";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "onUserId";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Reason";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ReportTime";
			break;
		}
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
		// Do nothing
	}

}
