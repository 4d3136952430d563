/*
 * Builds request properties and reads result nodes for four product lookup operations; the
 * operation name passed to the superclass Soap selects, in both overrides, which builder and which
 * reader run. Each builder copies the constructor's string arguments into named properties and
 * then appends sign1 to sign3 from SECRET. Each reader walks from the SoapObject it is given down
 * a fixed index path to a result node. The constructor chosen must supply as many arguments as the
 * operation's builder reads, because attributes not passed stay null and are sent as they are.
 */
package com.telrilio.jiancai.soap;

import com.telrilio.jiancai.util.SECRET;

import org.ksoap2.serialization.SoapObject;

/**
 * 用于包装商品相关的 WebService 操作
 *
 */
public class ProductSoap extends Soap {

    /**
     * Positional request values whose meaning depends on the operation: for
     * GetProductModelByPBrandNew they are class, name, brand and shop name, while for
     * GetProdFeatureBySProductNew mAttr1 is the shop name.
     */
    private String mAttr1;
    private String mAttr2;
    private String mAttr3;
    private String mAttr4;

    public ProductSoap(String methodName, String attr1) {
        super(methodName);
        mAttr1 = attr1;
    }

    public ProductSoap(String methodName, String attr1, String attr2) {
        super(methodName);
        mAttr1 = attr1;
        mAttr2 = attr2;
    }

    public ProductSoap(String methodName, String attr1, String attr2, String attr3) {
        super(methodName);
        mAttr1 = attr1;
        mAttr2 = attr2;
        mAttr3 = attr3;
    }

    public ProductSoap(String methodName, String attr1, String attr2, String attr3, String attr4) {
        super(methodName);
        mAttr1 = attr1;
        mAttr2 = attr2;
        mAttr3 = attr3;
        mAttr4 = attr4;
    }

    @Override
    public SoapObject handleSoap(SoapObject object) {
        SoapObject result = new SoapObject();
        // An operation name not listed here returns the empty SoapObject created above rather than
        // null, whereas a listed reader returns null when it finds no data.
        switch (methodName) {
            case "GetProductNameByClassNew":
                result = handleProName(object);
                break;
            case "GetProductBrandByPNameNew":
                result = handleProBrand(object);
                break;
            case "GetProductModelByPBrandNew":
                result = handleProModel(object);
                break;
            case "GetProdFeatureBySProductNew":
                result = handleProFetureInfo(object);
                break;
        }
        return result;
    }

    @Override
    public void addSoapObjectProperty(SoapObject soapObject) {
        // An unlisted operation adds no properties at all, not even the sign values.
        switch (methodName) {
            case "GetProductNameByClassNew":
                addProName(soapObject);
                break;
            case "GetProductBrandByPNameNew":
                addProBrand(soapObject);
                break;
            case "GetProductModelByPBrandNew":
                addProModel(soapObject);
                break;
            case "GetProdFeatureBySProductNew":
                addProFetureInfo(soapObject);
                break;
        }
    }

    /**
     * Sends mAttr1 as productclass and mAttr2 as shopname; mAttr3 and mAttr4 are not read.
     */
    private void addProName(SoapObject soapObject) {
        soapObject.addProperty("productclass", mAttr1);
        soapObject.addProperty("shopname", mAttr2);
        soapObject.addProperty("sign1", SECRET.secret1);
        soapObject.addProperty("sign2", SECRET.secret2);
        soapObject.addProperty("sign3", SECRET.secret3);
    }
    /**
     * Takes property 0 of the input, then that node's property 1, then its property 0. It returns
     * null when the input is null or when either of the first two nodes is null or has no
     * properties; the final node is returned unchecked. The other three readers use the same path.
     */
    private SoapObject handleProName(SoapObject object) {
        if(object == null){
            return null;
        }
        SoapObject result = (SoapObject) object.getProperty(0);
        int[] indexs = new int[]{1, 0};
        for(int i=0; i<indexs.length; i++){
            if(result == null || result.getPropertyCount() == 0){
                return null;
            }
            result = (SoapObject) result.getProperty(indexs[i]);
        }
        return result;
    }

    /**
     * Sends the first three attributes as productclass, productname and shopname, then the sign
     * values.
     */
    private void addProBrand(SoapObject soapObject) {
        soapObject.addProperty("productclass",mAttr1);
        soapObject.addProperty("productname",mAttr2);
        soapObject.addProperty("shopname",mAttr3);
        soapObject.addProperty("sign1", SECRET.secret1);
        soapObject.addProperty("sign2", SECRET.secret2);
        soapObject.addProperty("sign3", SECRET.secret3);
    }
    private SoapObject handleProBrand(SoapObject object) {
        if(object == null){
            return null;
        }
        SoapObject result = (SoapObject) object.getProperty(0);
        int[] indexs = new int[]{1, 0};
        for(int i=0; i<indexs.length; i++){
            if(result == null || result.getPropertyCount() == 0){
                return null;
            }
            result = (SoapObject) result.getProperty(indexs[i]);
        }
        return result;
    }

    /**
     * Reads all four attributes, so only the four-argument constructor fills every property.
     */
    private void addProModel(SoapObject soapObject) {
        soapObject.addProperty("productclass", mAttr1);
        soapObject.addProperty("productname", mAttr2);
        soapObject.addProperty("productbrand", mAttr3);
        soapObject.addProperty("shopname", mAttr4);
        soapObject.addProperty("sign1", SECRET.secret1);
        soapObject.addProperty("sign2", SECRET.secret2);
        soapObject.addProperty("sign3", SECRET.secret3);
    }
    private SoapObject handleProModel(SoapObject object) {
        if(object == null){
            return null;
        }
        SoapObject result = (SoapObject) object.getProperty(0);
        int[] indexs = new int[]{1, 0};
        for(int i=0; i<indexs.length; i++){
            if(result == null || result.getPropertyCount() == 0){
                return null;
            }
            result = (SoapObject) result.getProperty(indexs[i]);
        }
        return result;
    }

    /**
     * Sends mAttr1 as shopname and mAttr2 as shopprodid, so the shop name comes first here while
     * the other builders put it last.
     */
    private void addProFetureInfo(SoapObject soapObject) {
        soapObject.addProperty("shopname",mAttr1);
        soapObject.addProperty("shopprodid",mAttr2);
        soapObject.addProperty("sign1", SECRET.secret1);
        soapObject.addProperty("sign2", SECRET.secret2);
        soapObject.addProperty("sign3", SECRET.secret3);
    }
    private SoapObject handleProFetureInfo(SoapObject object) {
        if(object == null){
            return null;
        }
        SoapObject result = (SoapObject) object.getProperty(0);
        int[] indexs = new int[]{1, 0};
        for(int i=0; i<indexs.length; i++){
            if(result == null || result.getPropertyCount() == 0){
                return null;
            }
            result = (SoapObject) result.getProperty(indexs[i]);
        }
        return result;
    }
}
