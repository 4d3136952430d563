// Stands in for ksoap2-android's org.ksoap2.SoapEnvelope (not served by any registry here): only what the app uses.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	/** 请求体（SoapObject）与解析后的应答体（XxxResponse 元素） */
	public Object bodyOut;
	public Object bodyIn;
	/**
	 * Never read in these stubs, while in ksoap2 it changes how the request is written.
	 */
	public boolean dotNet;
	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
