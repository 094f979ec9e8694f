// Replacement for ksoap2 (served by no registry here): an object written to SOAP by index.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
