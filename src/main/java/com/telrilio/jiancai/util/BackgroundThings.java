/*
 * Callback that performs a SOAP request using a SoapSuper and returns the response.
 */
package com.telrilio.jiancai.util;

import com.telrilio.jiancai.soap.SoapSuper;

import org.ksoap2.serialization.SoapObject;

public interface BackgroundThings {
    SoapObject doSomeThingBackground(SoapSuper soapSuper);
}
