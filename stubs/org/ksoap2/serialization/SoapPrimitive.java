// Replacement for ksoap2 (served by no registry here): the exact text of an element without children.
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String text;

	public SoapPrimitive(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
