/*
 * Builds and reads the order query GetOrderInfoWithTotalPriceNew. The caller supplies a positional
 * array whose entries are sent under the matching names in soapKyes, followed by three SECRET
 * signatures. handleSoap returns the node at response[0], then child 1, then child 0, or null when
 * any level is null or empty.
 */
package com.telrilio.jiancai.soap;

import com.telrilio.jiancai.util.SECRET;

import org.ksoap2.serialization.SoapObject;

public class OrderSoap extends Soap {

	static final String orderMethodName = "GetOrderInfoWithTotalPriceNew";
	
	private String[] soapValues;
	
	/**
	 * Order matters: soapValues[i] is sent as soapKyes[i], so callers must build their array in
	 * this order.
	 */
	final String[] soapKyes = new String[] {
			"byorderid",//0
			"orderid",//1
			"byorderdate",//2
			"orderdates",//3
			"orderdatee",//4
			"byinstalldate",//5
			"installdates",//6
			"installdatee",//7
			"bycustomerid",//8
			"customerid",//9
			"bysalesuserid",//10
			"salesuserid",//11
			"byorderstatus",//12
			"orderstatus",//13
			"byshopname",//14
			"shopname",//15
			"searchkey",//16
			
			"ispager",//17
			"pageindex",//18
			"pagesize",//19
				
			"orderby",//20
			"bytotalprice",//21
			"totalprices",//22
			"totalpricee",//23
			
			"isvalid",//24
		};

	/**
	 * The array is kept by reference and read only when addSoapObjectProperty runs; it needs at
	 * least 25 entries, one per name in soapKyes.
	 */
	public OrderSoap(String[] soapValues) {
		super(orderMethodName);
		this.soapValues = soapValues;
	}
	
	@Override
	public SoapObject handleSoap(SoapObject object) {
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

	@Override
	public void addSoapObjectProperty(SoapObject soapObject) {
		// A shorter soapValues throws ArrayIndexOutOfBoundsException partway through filling the
		// request.
		for (int i = 0; i < soapKyes.length; i++) {
			soapObject.addProperty(soapKyes[i], soapValues[i]);
		}
		soapObject.addProperty("sign1", SECRET.secret1);
		soapObject.addProperty("sign2", SECRET.secret2);
		soapObject.addProperty("sign3", SECRET.secret3);
	}

}
