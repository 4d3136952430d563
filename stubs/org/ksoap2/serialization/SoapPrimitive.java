// Stands in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive (not served by any registry here):
// a leaf element of a reply; toString() is its text.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
