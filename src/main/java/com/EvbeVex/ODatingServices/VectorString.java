/*
 * Reads the string children of a SOAP node into a list and gives that list back to the ksoap2
 * serializer through the KvmSerializable methods. Each entry is written out as a plain string
 * element.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * List of String as the service sends it. One entry per child, null for a nil
 * child, so it stays index-aligned with its partner list.
 * A null node gives an empty list.
 */
public class VectorString extends java.util.Vector<String> implements KvmSerializable {

	public VectorString() {
	}

	public VectorString(SoapObject soap) {
		if (soap == null)
			return;
		for (int i = 0; i < soap.getPropertyCount(); i++) {
			// obj is a SoapPrimitive for a child with text, a SoapObject for an empty element, or
			// null.
			Object obj = soap.getProperty(i);
			// An empty element arrives as an empty SoapObject: that is the empty string.
			add(obj == null ? null : obj.getClass().equals(SoapPrimitive.class) ? obj.toString() : "");
		}
	}

	@Override
	public Object getProperty(int arg0) {
		return get(arg0);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Every index uses the same string type and element name, whatever the entry holds.
		info.type = PropertyInfo.STRING_CLASS;
		info.name = "string";
	}

	@Override
	public void setProperty(int index, Object arg1) {
	}

}
