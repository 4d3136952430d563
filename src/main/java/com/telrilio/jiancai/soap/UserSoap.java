/*
 * Builds the request and reads the reply for two user lookup operations chosen by the operation
 * name. The single key string is sent as shname or as uid, followed by sign1 to sign3 from SECRET.
 * Unlike the product readers, each step here checks that the node has enough properties for the
 * index it is about to read.
 */
package com.telrilio.jiancai.soap;

import com.telrilio.jiancai.util.SECRET;

import org.ksoap2.serialization.SoapObject;

/**
 * 用于包装用户相关的 WebService 操作
 *
 */
public class UserSoap extends Soap {

    /**
     * Hides the superclass field of the same name; both overrides switch on this copy.
     */
    private String methodName;
    private String key;

    public UserSoap(String methodName, String key) {
        super(methodName);
        this.methodName = methodName;
        this.key = key;
    }

    @Override
    public SoapObject handleSoap(SoapObject object) {
        // Stays null for an operation name not listed below, and the property builder then adds
        // nothing either.
        SoapObject result = null;
        switch (methodName) {
            case "LoadAllUserInfoByShopNameNew":
                result = handleSoapByShopname(object);
                break;
            case "GetUserInfoByUserIDNew":
                result = handleSoapByUserID(object);
                break;
        }
        return result;
    }

    @Override
    public void addSoapObjectProperty(SoapObject soapObject) {
        switch (methodName) {
            case "LoadAllUserInfoByShopNameNew":
                addSoapObjectPropertyByShopname(soapObject);
                break;
            case "GetUserInfoByUserIDNew":
                addSoapObjectPropertyByUserID(soapObject);
                break;
        }
    }

    private void addSoapObjectPropertyByShopname(SoapObject soapObject) {
        String shopname = key;
        soapObject.addProperty("shname", shopname);
        // odstr is always the constant SHOWNAME.
        soapObject.addProperty("odstr", "SHOWNAME");
        soapObject.addProperty("sign1", SECRET.secret1);
        soapObject.addProperty("sign2", SECRET.secret2);
        soapObject.addProperty("sign3", SECRET.secret3);
    }
    private SoapObject handleSoapByShopname(SoapObject object) {
        if(object == null){
            return null;
        }
        SoapObject result = (SoapObject) object.getProperty(0);
        int[] indexs = new int[]{1, 0};
        for(int i=0; i<indexs.length; i++){
            // A step needs more properties than its index, e.g. a node with one child fails before
            // child 1 is read and null is returned.
            if(result == null || result.getPropertyCount() <= indexs[i]){
                return null;
            }
            result = (SoapObject) result.getProperty(indexs[i]);
        }
        return result;
    }

    private void addSoapObjectPropertyByUserID(SoapObject soapObject) {
        String id = key;
        soapObject.addProperty("uid", id);
        soapObject.addProperty("sign1", SECRET.secret1);
        soapObject.addProperty("sign2", SECRET.secret2);
        soapObject.addProperty("sign3", SECRET.secret3);
    }
    private SoapObject handleSoapByUserID(SoapObject object) {
        if(object == null){
            return null;
        }
        SoapObject result = (SoapObject) object.getProperty(0);
        // One step deeper than the shop-name reader: property 0, then children 1, 0 and 0.
        int[] indexs = new int[]{1, 0, 0};
        for(int i=0; i<indexs.length; i++){
            if(result == null || result.getPropertyCount() <= indexs[i]){
                return null;
            }
            result = (SoapObject) result.getProperty(indexs[i]);
        }
        return result;
    }
}
