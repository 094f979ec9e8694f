/*
 * Builds a list of UserEntity from the children of a SOAP node and gives the same list back to the
 * ksoap2 serializer through the KvmSerializable methods. For the serializer, the property count is
 * the list size and property i is element i.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * List of UserEntity as the service sends it. One UserEntity per child element.
 * A null node gives an empty list.
 */
public class VectorUserEntity extends java.util.Vector<UserEntity> implements KvmSerializable {

	public VectorUserEntity() {
	}

	public VectorUserEntity(SoapObject soap) {
		if (soap == null)
			return;
		for (int i = 0; i < soap.getPropertyCount(); i++) {
			Object obj = soap.getProperty(i);
			// Each child is cast to SoapObject, so a child that is not null and not a SoapObject
			// throws ClassCastException here.
			add(new UserEntity((SoapObject) obj));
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
		// Every index reports the same type and element name, so each element is written under
		// this one tag.
		info.type = UserEntity.class;
		info.name = "UserEntity";
	}

	@Override
	public void setProperty(int index, Object arg1) {
	}

}
