/*
 * Listener interface that hands a whole ksoap2 SoapObject to its implementer.
 */
package com.telrilio.jiancai.util;

import org.ksoap2.serialization.SoapObject;

public interface SuperfluityWithSoapobject {
	public void doMoreThingsWithSoap(SoapObject soap);
}
