// Replacement for ksoap2 (served by no registry here): an element with named properties in
// document order; a value is a SoapObject, a SoapPrimitive, null (nil) or, when written, any object.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public boolean hasProperty(String name) {
		return names.contains(name);
	}

	/** The first property of that name; null when absent. */
	public Object getProperty(String name) {
		int i = names.indexOf(name);
		// Absent gives null here, where ksoap2's SoapObject throws a RuntimeException.
		return i < 0 ? null : values.get(i);
	}

	public int getPropertyCount() {
		return values.size();
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}
}
