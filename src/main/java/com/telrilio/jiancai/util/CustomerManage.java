/*
 * Loads customer records from the GetCustomerInfoNew SOAP method and shows them in a ListView.
 * getAllCustomer performs the blocking request and returns the raw row objects. getOrderCustomers
 * turns those rows into OrderCustomer objects. getAllCustomers chains the two on an AsyncTask and
 * sets an adapter on the UI thread, or shows a Toast when there are no rows or the call failed.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.telrilio.jiancai.adapter.OrderCustomerListAdapter;
import com.telrilio.jiancai.entity.OrderCustomer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CustomerManage {
    /**
     * Blocking; it must run off the UI thread, as getAllCustomers does. On success it clears and
     * fills the caller's cusList and returns that same list. It returns null when the result table
     * is empty or the call throws a caught exception.
     */
    public static List<SoapObject> getAllCustomer(String id, String fieldName,
                                                   String sort, List<SoapObject> cusList, SharedPreferences sp){
        String methodName = "GetCustomerInfoNew";
        String soapAction = "http://tempuri.org/GetCustomerInfoNew";
        SoapObject soapObject2 = new SoapObject(PATH.NAMEPACE, methodName);
        // When the stored KeepAccess flag is true, byuserid is "0" and the query is not restricted
        // to this user. Otherwise it is "1" and results are filtered by userid.
        if (sp.getBoolean("KeepAccess", false)){
            soapObject2.addProperty("byuserid", "0");
        }else{
            soapObject2.addProperty("byuserid", "1");//是否按userid查询
        }
        soapObject2.addProperty("userid", id);//userid
        soapObject2.addProperty("bycustomerclass", "1");
        soapObject2.addProperty("customerclass", "1");
        soapObject2.addProperty("byshopname", "0");
        soapObject2.addProperty("shopname", "");
        // Paging and the search, date and shop filters are switched off with "0" flags, so their
        // companion values do not narrow the results.
        soapObject2.addProperty("ispager", "0");
        soapObject2.addProperty("pageindex", "0");
        soapObject2.addProperty("pagesize", "0");
        soapObject2.addProperty("searchkey", "");
        soapObject2.addProperty("byftime", "0");
        soapObject2.addProperty("startftime", "2015-7-22");
        soapObject2.addProperty("endftime", "2015-7-22");
        soapObject2.addProperty("byinttime", "0");
        soapObject2.addProperty("startinttime", "2015-7-22");
        soapObject2.addProperty("endinttime", "2015-7-22");
        // Joined with a space: fieldName "CUSTOMERNAME" and sort "desc" give "CUSTOMERNAME desc".
        soapObject2.addProperty("orderby", fieldName + " " + sort);

        // The three signing values are sent as extra parameters on every request.
        soapObject2.addProperty("sign1", SECRET.secret1);
        soapObject2.addProperty("sign2", SECRET.secret2);
        soapObject2.addProperty("sign3", SECRET.secret3);
        SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        envelope2.bodyOut = soapObject2;
        envelope2.dotNet = true;
        envelope2.setOutputSoapObject(soapObject2);

        HttpTransportSE transport2 = new HttpTransportSE(PATH.PATH);


        try {
            transport2.call(soapAction, envelope2);
            SoapObject object = (SoapObject) envelope2.bodyIn;
            // Walks the response by position: the result, then its second property, then the first
            // data set. The rows are the children of that data set.
            object = (SoapObject) object.getProperty(0);
            Log.i("result", object.toString());
            object = (SoapObject) object.getProperty(1);
            Log.i("r1", object.toString());
            int count0 = object.getPropertyCount();
            // No data set means no customers. The null is returned to signal this, and only the
            // local reference changes, not the caller's list.
            if (count0 == 0){
                cusList = null;
            }else{
                object = (SoapObject) object.getProperty(0);
                Log.i("r2", object.toString());
                int count = object.getPropertyCount();
                // Cleared only after a data set is found, so when the table is empty or the call
                // fails the caller's list keeps its old rows.
                cusList.clear();
                for (int i = 0; i < count; i++) {
                    SoapObject r = (SoapObject) object.getProperty(i);
                    Log.i("r", r.toString());
                    cusList.add(r);
                }
            }
        } catch (HttpResponseException e) {
            e.printStackTrace();
            cusList = null;
        } catch (IOException e) {
            e.printStackTrace();
            cusList = null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            cusList = null;
        }
        return cusList;
    }

    public static List<OrderCustomer> getOrderCustomers(List<SoapObject> soapObjects){

        List<OrderCustomer> orderCustomers = new ArrayList<>();
        // null passes through, and getAllCustomers reads it as "no customers".
        if (soapObjects == null) {
            orderCustomers = null;
        } else {
            for (int i = 0; i < soapObjects.size(); i++) {
                OrderCustomer oc = new OrderCustomer();
                SoapObject temp = soapObjects.get(i);
                // CUSTOMERNAME and CUSTOMERAR are not guarded, so a row without them makes
                // getProperty throw.
                oc.setName(temp.getProperty("CUSTOMERNAME").toString());
                oc.setAr(temp.getProperty("CUSTOMERAR").toString());
                try {
                    // AMOUNT and MAXDATE are optional: when getProperty throws a RuntimeException,
                    // an empty string is stored instead.
                    oc.setTotal(temp.getProperty("AMOUNT").toString());
                } catch (RuntimeException e) {
                    oc.setTotal("");
                }
                try {
                    oc.setRecentTime(temp.getProperty("MAXDATE").toString());
                } catch (RuntimeException e) {
                    oc.setRecentTime("");
                }
                orderCustomers.add(oc);
            }
        }
        return orderCustomers;
    }

    public static void getAllCustomers(final String id, final List<SoapObject> cusList,
                                       final Context context, final ListView lv, final String fieldName,
                                       final String sort, final SharedPreferences sp){
        AsyncTask<Void, Void, List<OrderCustomer>> asyncTask
                = new AsyncTask<Void, Void, List<OrderCustomer>>() {
            @Override
            protected List<OrderCustomer> doInBackground(Void... inParams) {
                // The network call and the conversion both run on the background thread. Only the
                // adapter work happens in onPostExecute.
                List<SoapObject> listSoapObject = getAllCustomer(id, fieldName, sort, cusList, sp);
                List<OrderCustomer> listOrderCus = getOrderCustomers(listSoapObject);
                return listOrderCus;
            }

            @Override
            protected void onPostExecute(List<OrderCustomer> result) {
                if(result!=null){
                    // false is passed to OrderCustomerListAdapter as its third argument.
                    final boolean isResult = false;
                    OrderCustomerListAdapter ocAdapter = new OrderCustomerListAdapter(context,result,isResult);
                    lv.setAdapter(ocAdapter);
                }else{
                    // Shown both when the call failed and when there were no rows, since both
                    // arrive as null.
                    Toast.makeText(context, "暂时无订单客户", Toast.LENGTH_SHORT).show();
                }

            }
        };
        asyncTask.execute();
    }

}
