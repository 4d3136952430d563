/*
 * Builds the request for, and reads the response of, the two user-access SOAP calls, chosen by the
 * method name given to the constructor. addSoapObjectProperty sends the user id, plus opname for
 * the single check, followed by three signature values from SECRET. handleSoap walks a fixed index
 * path down the response and returns the node found there, or null when the path is missing. Any
 * other method name adds no properties and yields an empty SoapObject.
 */
package com.telrilio.jiancai.soap;

import com.telrilio.jiancai.util.SECRET;

import org.ksoap2.serialization.SoapObject;

public class AccessSoap extends Soap {

	private String id;
	private String accessName; //mod_op_name
	private String accessMethodName; //所选的接口名称
	
	/**
	 * Enough for LoadUserAccessByUserIDNew. accessName stays null here, and CheckUserAccessNew
	 * would send that null as opname, so that call needs the three-argument constructor.
	 */
	public AccessSoap(String id, String accessMethodName) {
		super(accessMethodName);
		this.id = id;
		this.accessMethodName = accessMethodName;
	}
	
	public AccessSoap(String id, String accessMethodName, String accessName) {
		super(accessMethodName);
		this.id = id;
		this.accessMethodName = accessMethodName;
		this.accessName = accessName;
	}
	
	@Override
	public SoapObject handleSoap(SoapObject object) {
		SoapObject resultObject = new SoapObject();
		if (accessMethodName.equals("LoadUserAccessByUserIDNew")) {
			resultObject = handleSoapForAll(object);
		} else if (accessMethodName.equals("CheckUserAccessNew")) {
			resultObject = handleSoapForOne(object);
		}
		return resultObject;
	}

	@Override
	public void addSoapObjectProperty(SoapObject soapObject) {
		if (accessMethodName.equals("LoadUserAccessByUserIDNew")) {
			addSoapObjectPropertyForAll(soapObject);
		} else if (accessMethodName.equals("CheckUserAccessNew")) {
			addSoapObjectPropertyForOne(soapObject, accessName);
		}
	}
	
	/**
	 * 获取全部权限
	 * @param soapObject
	 */
	private void addSoapObjectPropertyForAll(SoapObject soapObject) {
		soapObject.addProperty("uid", id);
		soapObject.addProperty("sign1", SECRET.secret1);
		soapObject.addProperty("sign2", SECRET.secret2);
		soapObject.addProperty("sign3", SECRET.secret3);
	}
	
	/**
	 * Walks response[0], then child 1, then child 0, checking each index against the child count;
	 * returns null once a level is null or too short.
	 */
	private SoapObject handleSoapForAll(SoapObject object) {
		if (object != null) {
			SoapObject result = (SoapObject) object.getProperty(0);
			int[] indexs = new int[] {1, 0};
			for (int i = 0; i < indexs.length; i++) {
				if (result != null && indexs[i] < result.getPropertyCount()) {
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
	 * 获取单个权限
	 * @param soapObject
	 * @param accessName
	 */
	private void addSoapObjectPropertyForOne(SoapObject soapObject, String accessName) {
		soapObject.addProperty("uid", id);
		soapObject.addProperty("opname", accessName);
		soapObject.addProperty("sign1", SECRET.secret1);
		soapObject.addProperty("sign2", SECRET.secret2);
		soapObject.addProperty("sign3", SECRET.secret3);
	}
	
	/**
	 * Same walk as handleSoapForAll with one more hop: response[0], then 1, 0, 0.
	 */
	private SoapObject handleSoapForOne(SoapObject object) {
		if (object != null) {
			SoapObject result = (SoapObject) object.getProperty(0);
			int[] indexs = new int[] {1, 0, 0};
			for (int i = 0; i < indexs.length; i++) {
				if (result != null && indexs[i] < result.getPropertyCount()) {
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
