/*
 * Runs one blocking SOAP call to the web service at PATH.PATH and returns the reply as a
 * SoapObject. A subclass names the method in the constructor, adds its parameters in
 * addSoapObjectProperty and shapes the reply in handleSoap; getSoap calls these in that order.
 * Because the HTTP call blocks, callers such as OrderAddActivity run getSoap in an AsyncTask
 * background method.
 */
package com.telrilio.jiancai.soap;

import com.telrilio.jiancai.util.PATH;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * WebService 调用的基类：子类添加参数（addSoapObjectProperty）并解析结果（handleSoap）
 */
public abstract class Soap {

	protected String methodName;

	public Soap(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * 调用接口，返回 handleSoap 处理后的结果；出错时返回 null
	 */
	public SoapObject getSoap() {
		// The action is the fixed namespace prefix followed by the method name.
		String soapAction = "http://tempuri.org/" + methodName;

		SoapObject soapObject = new SoapObject(PATH.NAMEPACE, methodName);
		addSoapObjectProperty(soapObject);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut = soapObject;
		// dotNet makes ksoap2 serialize parameters the way ASP.NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE transport = new HttpTransportSE(PATH.PATH);
		try {
			transport.call(soapAction, envelope);
			// A SOAP fault arrives as a body that is not a SoapObject, so it yields null.
			if (!(envelope.bodyIn instanceof SoapObject)) {
				return null;
			}
			return handleSoap((SoapObject) envelope.bodyIn);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	public abstract SoapObject handleSoap(SoapObject object);

	public abstract void addSoapObjectProperty(SoapObject soapObject);
}
