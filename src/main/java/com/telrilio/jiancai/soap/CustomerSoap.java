/*
 * Builds and reads five customer SOAP calls, chosen by the method name given to the constructor.
 * Each call reads a different field, so the constructor must match the call: a String array for
 * GetCustomerInfoNew, a map for CreateCustomerNew, one id for the lookups by customer or order,
 * and an id plus shop for UpdateCustomerClassNew. addSoapObjectProperty adds that call's arguments
 * and three SECRET signatures. handleSoap walks a fixed index path down the response, returning
 * null when a level is null or empty.
 */
package com.telrilio.jiancai.soap;

import com.telrilio.jiancai.util.SECRET;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class CustomerSoap extends Soap {

	private String methodName;
	/**
	 * Customer id for GetCutomerInfoByCustomerIDNew and UpdateCustomerClassNew, and order id for
	 * GetCustomerInfoByOrderIDNew.
	 */
	private String attr;
	/**
	 * Sent as shopname, and read only by UpdateCustomerClassNew.
	 */
	private String attr1;
	private HashMap<String, String> hValues;
	/**
	 * Positional values for GetCustomerInfoNew; values[i] is sent under keys[i].
	 */
	private String[] values;
	
	public CustomerSoap(String methodName, String attr) {
		super(methodName);
		this.methodName = methodName;
		this.attr = attr;
	}
	
	public CustomerSoap(String methodName, String[] values) {
		super(methodName);
		this.methodName = methodName;
		this.values = values;
	}
	
	public CustomerSoap(String methodName, String attr, String attr1) {
		super(methodName);
		this.methodName = methodName;
		this.attr = attr;
		this.attr1 = attr1;
	}
	
	public CustomerSoap(String methodName, HashMap<String, String> hValues) {
		super(methodName);
		this.methodName = methodName;
		this.hValues = hValues;
	}
	
	/**
	 * An unrecognised method name returns an empty SoapObject rather than null.
	 */
	@Override
	public SoapObject handleSoap(SoapObject object) {
		SoapObject result = new SoapObject();
		switch(methodName) {
		case "GetCustomerInfoNew":
			result = handleSoapById(object);
			break;
		case "GetCutomerInfoByCustomerIDNew":
			result = handleSoapByCusId(object);
			break;
		case "CreateCustomerNew":
			result = handleAddOrderCustomer(object);
			break;
		case "UpdateCustomerClassNew":
			result = handleTraInCusToOrCus(object);
			break;
		case "GetCustomerInfoByOrderIDNew":
			result = handleGetOrderCustomerInfoByOrderId(object);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Fields not set by the constructor used stay null, and the chosen helper sends them as they
	 * are.
	 */
	@Override
	public void addSoapObjectProperty(SoapObject soapObject) {
		switch(methodName) {
		case "GetCustomerInfoNew":
			addSoapObjectPropertyById(soapObject, values);
			break;
		case "GetCutomerInfoByCustomerIDNew":
			addSoapObjectPropertyByCusId(soapObject, attr);
			break;
		case "CreateCustomerNew":
			addOrderCustomer(soapObject, hValues);
			break;
		case "UpdateCustomerClassNew":
			addTraInCusToOrCus(soapObject, attr, attr1);
			break;
		case "GetCustomerInfoByOrderIDNew":
			addGetOrderCustomerInfoByOrderId(soapObject, attr);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Request names for GetCustomerInfoNew, in the order that values must follow; the index
	 * comments give each position.
	 */
	static final String[] keys = {
		"byuserid",//0
		"userid", //1
		"bycustomerclass",//2
		"customerclass",//3
		"byshopname",//4
		"shopname",//5
		"ispager",//6
		"pageindex",//7
		"pagesize",//8
		"searchkey",//9

		"byftime",//10
		"startftime",//11
		"endftime",//12
		"byinttime",//13
		"startinttime",//14
		"endinttime",//15
		"orderby",//16
	};
	
	/**
	 * Sends exactly 17 pairs, so values needs at least 17 entries or indexing throws
	 * ArrayIndexOutOfBoundsException; any extra entries are ignored.
	 */
	public void addSoapObjectPropertyById(SoapObject soapObject, String[] values) {
		for (int i = 0; i < 17; i++) {
			soapObject.addProperty(keys[i], values[i]);
		}
		soapObject.addProperty("sign1", SECRET.secret1);
		soapObject.addProperty("sign2", SECRET.secret2);
		soapObject.addProperty("sign3", SECRET.secret3);
	}
	
	/**
	 * Walks response[0], then child 1, then child 0, returning null when a level is null or has no
	 * children.
	 */
	public SoapObject handleSoapById(SoapObject object) {
		if (object != null) {
			SoapObject result = (SoapObject) object.getProperty(0);
			int[] indexs = new int[] {1, 0};
			for (int i = 0; i < indexs.length; i++) {
				if (result != null && result.getPropertyCount() != 0) {
					result = (SoapObject) result.getProperty(indexs[i]);
				} else {
					return null;
				}
			}
			return result;
		}
		return null;
	}
	
	public void addSoapObjectPropertyByCusId(SoapObject soapObject, String cusId) {
		soapObject.addProperty("customerid", cusId);
		soapObject.addProperty("sign1", SECRET.secret1);
		soapObject.addProperty("sign2", SECRET.secret2);
		soapObject.addProperty("sign3", SECRET.secret3);
	}
	
	/**
	 * Same walk one hop deeper: response[0], then 1, 0, 0. The create, class-update and by-order
	 * readers below use this same path.
	 */
	public SoapObject handleSoapByCusId(SoapObject object) {
		if (object != null) {
			SoapObject result = (SoapObject) object.getProperty(0);
			int[] indexs = new int[] {1, 0, 0};
			for (int i = 0; i < indexs.length; i++) {
				if (result != null && result.getPropertyCount() != 0) {
					result = (SoapObject) result.getProperty(indexs[i]);
				} else {
					return null;
				}
			}
			return result;
		}
		return null;
	}
	
	/**
	 * Copies form entries into the request; both arrays match except that the map's "customermemo"
	 * goes out as "cmemo". A key absent from the map gives null from get, and that null is what
	 * gets added.
	 */
	public void addOrderCustomer(SoapObject soapObject, HashMap<String, String> values) {
		String[] keys = new String[] {
				"customername",
				"customertel",
				"customeraddr",
				"customerar",
				"salesuserid",
				"cmemo",
				"createuserid",
				"shopname",
				"idcard",
				"csource",
		};
		String[] valuesKeys = new String[] {
				"customername",
				"customertel",
				"customeraddr",
				"customerar",
				"salesuserid",
				"customermemo",
				"createuserid",
				"shopname",
				"idcard",
				"csource",
		};
		for (int i = 0; i < keys.length; i++) {
			soapObject.addProperty(keys[i], values.get(valuesKeys[i]));
		}
		// The new customer is created with class "1" and an empty intproduct, and its ftime and
		// inttime come from the map's orderdate and installdate entries.
		soapObject.addProperty("customerclass", "1");
		soapObject.addProperty("intproduct", "");
		soapObject.addProperty("ftime", values.get("orderdate"));
		soapObject.addProperty("inttime", values.get("installdate"));
		soapObject.addProperty("sign1", SECRET.secret1);
		soapObject.addProperty("sign2", SECRET.secret2);
		soapObject.addProperty("sign3", SECRET.secret3);
	}
	
	public SoapObject handleAddOrderCustomer(SoapObject object) {
		if (object != null) {
			SoapObject result = (SoapObject) object.getProperty(0);
			int[] indexs = new int[] {1, 0, 0};
			for (int i = 0; i < indexs.length; i++) {
				if (result != null && result.getPropertyCount() != 0) {
					result = (SoapObject) result.getProperty(indexs[i]);
				} else {
					return null;
				}
			}
			return result;
		}
		return null;
	}
	
	/**
	 * pclass is fixed at "1", so this call always requests that class for cusId within shopName.
	 */
	public void addTraInCusToOrCus(SoapObject soapObject, String cusId, String shopName) {
		soapObject.addProperty("cusId", cusId);
		soapObject.addProperty("pclass", "1");
		soapObject.addProperty("shopname", shopName);
		soapObject.addProperty("sign1", SECRET.secret1);
		soapObject.addProperty("sign2", SECRET.secret2);
		soapObject.addProperty("sign3", SECRET.secret3);
	}
	
	public SoapObject handleTraInCusToOrCus(SoapObject object) {
		if (object != null) {
			SoapObject result = (SoapObject) object.getProperty(0);
			int[] indexs = new int[] {1, 0, 0};
			for (int i = 0; i < indexs.length; i++) {
				if (result != null && result.getPropertyCount() != 0) {
					result = (SoapObject) result.getProperty(indexs[i]);
				} else {
					return null;
				}
			}
			return result;
		}
		return null;
	}
	
	/**
	 * Only the order id plus the three signatures are sent.
	 */
	public void addGetOrderCustomerInfoByOrderId(SoapObject soapObject, String orderId) {
		soapObject.addProperty("orderid", orderId);
		soapObject.addProperty("sign1", SECRET.secret1);
		soapObject.addProperty("sign2", SECRET.secret2);
		soapObject.addProperty("sign3", SECRET.secret3);
	}
	
	public SoapObject handleGetOrderCustomerInfoByOrderId(SoapObject object) {
		if (object != null) {
			SoapObject result = (SoapObject) object.getProperty(0);
			int[] indexs = new int[] {1, 0, 0};
			for (int i = 0; i < indexs.length; i++) {
				if (result != null && result.getPropertyCount() != 0) {
					result = (SoapObject) result.getProperty(indexs[i]);
				} else {
					return null;
				}
			}
			return result;
		}
		return null;
	}
}
