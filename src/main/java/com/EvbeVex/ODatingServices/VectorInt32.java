/*
 * Wraps a list of integers for ksoap2. Each child's text is parsed as a number, and every element
 * is written under the element name "int". Size is the child count of the node, nils included.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * List of Integer as the service sends it. One entry per child, null for a nil
 * child, so it stays index-aligned with its partner list.
 * A null node gives an empty list.
 */
public class VectorInt32 extends java.util.Vector<Integer> implements KvmSerializable {

	public VectorInt32() {
	}

	public VectorInt32(SoapObject soap) {
		if (soap == null)
			return;
		for (int i = 0; i < soap.getPropertyCount(); i++) {
			Object obj = soap.getProperty(i);
			// Child text "42" becomes Integer 42. A non-numeric text throws NumberFormatException
			// out of the constructor. A null child adds a null entry, so positions are kept.
			add(obj == null ? null : Integer.valueOf(obj.toString()));
		}
	}

	@Override
	public Object getProperty(int arg0) {
		// Vector.get throws ArrayIndexOutOfBoundsException past size(). A null entry is returned
		// as null.
		return get(arg0);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		info.type = PropertyInfo.INTEGER_CLASS;
		// All elements are written as the element "int".
		info.name = "int";
	}

	@Override
	public void setProperty(int index, Object arg1) {
	}

}
