// Stands in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not served by any registry here).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}
