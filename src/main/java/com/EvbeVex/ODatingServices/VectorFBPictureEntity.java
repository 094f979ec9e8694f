/*
 * Wraps a list of picture entries so ksoap2 can read and write it. The constructor turns each
 * child element into an FBPictureEntity, and every element is described to the serializer under
 * the same type and name.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * List of FBPictureEntity as the service sends it. One FBPictureEntity per child element.
 * A null node gives an empty list.
 */
public class VectorFBPictureEntity extends java.util.Vector<FBPictureEntity> implements KvmSerializable {

	public VectorFBPictureEntity() {
	}

	public VectorFBPictureEntity(SoapObject soap) {
		if (soap == null)
			return;
		for (int i = 0; i < soap.getPropertyCount(); i++) {
			Object obj = soap.getProperty(i);
			// Every child is cast to SoapObject and parsed by FBPictureEntity's constructor.
			add(new FBPictureEntity((SoapObject) obj));
		}
	}

	@Override
	public Object getProperty(int arg0) {
		// Vector.get throws ArrayIndexOutOfBoundsException for an index past size().
		return get(arg0);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Index is ignored, so all elements share this type and name.
		info.type = FBPictureEntity.class;
		info.name = "FBPictureEntity";
	}

	@Override
	public void setProperty(int index, Object arg1) {
	}

}
