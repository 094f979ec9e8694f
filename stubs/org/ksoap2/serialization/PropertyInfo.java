// Replacement for ksoap2 (served by no registry here): the element name and type of one property.
package org.ksoap2.serialization;

@SuppressWarnings("rawtypes")
public class PropertyInfo {

	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;
	public static final Class BOOLEAN_CLASS = Boolean.class;
	public static final Class VECTOR_CLASS = java.util.Vector.class;

	public String name;
	public Object type;
}
