/*
 * Wraps a list of settings entries so ksoap2 can read and write it. Each child element of the list
 * node becomes one AppSettingsEntity, and every element is serialized under the same type and
 * name.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * List of AppSettingsEntity as the service sends it. One AppSettingsEntity per child element.
 * A null node gives an empty list.
 */
public class VectorAppSettingsEntity extends java.util.Vector<AppSettingsEntity> implements KvmSerializable {

	public VectorAppSettingsEntity() {
	}

	public VectorAppSettingsEntity(SoapObject soap) {
		if (soap == null)
			return;
		for (int i = 0; i < soap.getPropertyCount(); i++) {
			Object obj = soap.getProperty(i);
			// Every child is cast to SoapObject and parsed by AppSettingsEntity's constructor.
			add(new AppSettingsEntity((SoapObject) obj));
		}
	}

	@Override
	public Object getProperty(int arg0) {
		// Indexes past size() make Vector.get throw ArrayIndexOutOfBoundsException.
		return get(arg0);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Every element shares this type and name, whatever the index.
		info.type = AppSettingsEntity.class;
		info.name = "AppSettingsEntity";
	}

	@Override
	public void setProperty(int index, Object arg1) {
	}

}
