/*
 * Holds one setting as four strings, filled either field by field or from a parsed SoapObject, and
 * lists them to the ksoap2 serializer as string properties at fixed indices. Parsing and
 * serializing use the same element names, Key, Value, Extra and Region, so the index order in
 * getProperty and getPropertyInfo must stay in step with each other.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * One application setting: a key, its value and extra text, and the region it is meant for (empty
 * for every region). Indices 0 to 3.
 */
public class AppSettingsEntity implements KvmSerializable {

	public String key;
	public String value;
	public String extra;
	public String region;

	public AppSettingsEntity() {
	}

	public AppSettingsEntity(SoapObject obj) {
		// A null SoapObject leaves all four fields null.
		if (obj == null)
			return;
		key = text(obj, "Key");
		value = text(obj, "Value");
		extra = text(obj, "Extra");
		region = text(obj, "Region");
	}

	private static String text(SoapObject obj, String name) {
		// Only a value whose class is exactly SoapPrimitive yields its text; a nested object or
		// any other type gives null.
		Object j = obj.getProperty(name);
		return j != null && j.getClass().equals(SoapPrimitive.class) ? j.toString() : null;
	}

	@Override
	public Object getProperty(int arg0) {
		switch (arg0) {
		case 0: return key;
		case 1: return value;
		case 2: return extra;
		case 3: return region;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// The type is set before the switch, so an index outside 0 to 3 still gets a string type
		// but no name.
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case 0: info.name = "Key"; break;
		case 1: info.name = "Value"; break;
		case 2: info.name = "Extra"; break;
		case 3: info.name = "Region"; break;
		}
	}

	@Override
	public void setProperty(int index, Object arg1) {
	}
}
