/*
 * Performs one SOAP call with parameters from a map and extracts a result node from the reply.
 * getSoap builds the request object under PATH.NAMEPACE, adds every map entry as a property, posts
 * it to PATH.PATH with the method name as the action suffix, and passes the reply body to one of
 * two readers that differ only in path depth. Transport, HTTP and XML parse failures are printed
 * and turned into a null result.
 */
package com.telrilio.jiancai.soap;

import com.telrilio.jiancai.util.PATH;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 该类用于调用 WebService 接口
 */
public class SoapSuper {
    public SoapObject getSoap(String methodName, HashMap<String, String> addSoProHm, Boolean isSoaps) {
        String soapAction = "http://tempuri.org/" + methodName;

        SoapObject soapObject = new SoapObject(PATH.NAMEPACE, methodName);

        // Properties follow HashMap iteration order, not the order in which the caller put the
        // entries.
        addSoapObjectProperty(soapObject, addSoProHm);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.bodyOut = soapObject;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapObject);

        HttpTransportSE transport = new HttpTransportSE(PATH.PATH);

        try {
            transport.call(soapAction, envelope);

            // A body that is not a SoapObject becomes null, which both readers map to a null
            // result.
            SoapObject object = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;

            // A true isSoaps stops two steps below property 0; false goes one step further.
            return isSoaps ? handleSoaps(object) : handleSoap(object);
        }catch(HttpResponseException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above was caught and printed.
        return null;
    }

    /**
     * 用于给 SoapObject 添加属性
     * 将 addSoProHm 中的每个键值对作为属性添加
     * @param soapObject
     */
    public void addSoapObjectProperty(SoapObject soapObject, HashMap<String, String> addSoProHm) {
        // 遍历取得的 Map 对象
        Iterator<Map.Entry<String, String>> iter = addSoProHm.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            /* 取得key和value*/
            String key = entry.getKey();
            String val = entry.getValue();
            soapObject.addProperty(key, val);
        }
    }

    /**
     * 该方法用于返回 SoapObject 中的属性值
     */
    private SoapObject handleSoap(SoapObject object) {
        if(object == null){
            return null;
        }
        SoapObject result = (SoapObject) object.getProperty(0);
        // Walks property 0 of the body, then child 1, child 0 and child 0; it returns null when
        // the input or any node before the last step is null or has no properties.
        int[] indexs = new int[]{1, 0, 0};
        for(int i=0; i<indexs.length; i++){
            if(result == null || result.getPropertyCount() == 0){
                return null;
            }
            result = (SoapObject) result.getProperty(indexs[i]);
        }
        return result;
    }
    /**
     * 该方法用于返回 SoapObject 中的属性值
     */
    private SoapObject handleSoaps(SoapObject object) {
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
