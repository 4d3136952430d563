/*
 * Runs permission-related SOAP calls on AsyncTasks and reports the results on the UI thread.
 * Subclasses implement finishForAccess, which receives the boolean outcome of hasAccess and
 * hasTheAccess. An optional Superfluity is called back after getAccessById fills its list and
 * after resetAccess succeeds. Network failures are reported with a Toast, and the callbacks are
 * then not called.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telrilio.jiancai.soap.AccessSoap;
import com.telrilio.jiancai.soap.SoapSuper;

import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 功能权限的判断
 */
public abstract class AccessUtil {
    /**
     * Used by isKeeper as the Toast context.
     */
    Context mContext;
    /**
     * Optional; when it is null the success paths simply skip the follow-up step.
     */
    private Superfluity mSuperfluity;

    public AccessUtil(Context context) {
        this.mContext = context;
    }

    public void setSuperfluity(Superfluity s){
        this.mSuperfluity = s;
    }

    /**
     * 判断是否有接口权限(boolean)
     */
    public void hasAccess(final String id, final String accessName, final Context context){
        // Three outcomes: true when info is "ok", false when info is missing or different, null
        // when the call returned nothing.
        AsyncTask<Void,Void,Boolean> aTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean result = false;
                AccessSoap as = new AccessSoap(id, "CheckUserAccessNew", accessName);
                SoapObject resultSoap = as.getSoap();
                if (resultSoap != null){
                    if (resultSoap.hasProperty("info") && "ok".equals(resultSoap.getProperty("info").toString())){
                        result = true;
                    }
                }else{
                    // null tells onPostExecute to show the network Toast instead of calling
                    // finishForAccess.
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean != null){
                    // Runs on the UI thread, so implementations may touch views.
                    finishForAccess(aBoolean);
                }else {
                    Toast.makeText(context, "网络不好，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();
    }

    //判断权限,里面带有一个finishForAccess方法,方法体为override
    // finishForAccess方法是后台任务有结果后需要做的事情,在override体里面描述具体的事情
    abstract public void finishForAccess(Boolean aBoolean);

    /**
     * 判断是否有编辑权限
     */
    public void isKeeper(String id){
        // Checks the single "店长管理" permission through hasAccess, and the result arrives in
        // finishForAccess.
        hasAccess(id,"店长管理",mContext);
    }

    /**
     * 根据登录用户id获取该用户的所有权限以及其他信息(列表权限)
     */
    public void getAccessById(final Context context, final HashMap<String, String> soapAttrs, final List<HashMap<String, String>> accessInfos, final String[] soapKeys){
        AsyncTask<Void,Void,SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected SoapObject doInBackground(Void... params) {
                // SECRET.setSecret is applied to soapAttrs before the call, so the caller's map is
                // changed.
                SECRET.setSecret(soapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                SoapObject soapObject = soapSuper.getSoap("LoadUserAccessByUserIDNew", soapAttrs, true);
                return soapObject;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null){
                    // The list is cleared only on success, so on failure the previous contents
                    // stay.
                    accessInfos.clear();
                    SoapObject temp = new SoapObject();
                    for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                        // Each child of the response is treated as one row and cast to SoapObject.
                        temp = (SoapObject)soapObject.getProperty(i);
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        for (int j = 0; j < soapKeys.length; j++) {
                            try{
                                // Only the keys in soapKeys are copied, trimmed. A key the row
                                // lacks makes getProperty throw, and that key is stored as an
                                // empty string.
                                hashMap.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString().trim());
                            }catch (RuntimeException e){
                                hashMap.put(soapKeys[j], "");
                            }
                        }
                        accessInfos.add(hashMap);
                    }
                    // Runs after accessInfos holds every row, so the callback can read the
                    // complete list.
                    if (mSuperfluity != null){
                        //List已经获取完毕
                        mSuperfluity.doMoreThings();
                    }
                }else{
                    Toast.makeText(context, "网络错误或暂无权限", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();
    }


    /**
     * 重置权限接口
     */
    public void resetAccess(final HashMap<String, String> soapAttrs, final Context context){
        AsyncTask<Void,Void,SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(soapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                return soapSuper.getSoap("ResetUserAccessNew", soapAttrs, false);
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null){
                    // Assumes an info property is present and trims it before comparing it with
                    // "ok".
                    String info = soapObject.getProperty("info").toString().trim();
                    if ("ok".equals(info)){
                        if (mSuperfluity != null){
                            mSuperfluity.doMoreThings();
                        }
                    }else {
                        Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                }

            }
        };
        aTask.execute();
    }

    /**
     * 判断是否有编辑权限
     */
    public void hasTheAccess(final String id, final String accessName, final Context context){
        AsyncTask<Void,Void,SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected SoapObject doInBackground(Void... params) {
                // Starts as an empty object with no info property. It stays that way when the
                // first check's info is not "ok", and onPostExecute then shows the 'no permission'
                // Toast.
                SoapObject result = new SoapObject();

                HashMap<String, String> soapAttrs = new HashMap<String, String>();
                soapAttrs.put("uid", id);
                soapAttrs.put("opname", accessName);
                SECRET.setSecret(soapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                SoapObject inSoapObject = soapSuper.getSoap("CheckUserAccessNew", soapAttrs, false);
                if (inSoapObject != null){
                    if (inSoapObject.hasProperty("info")){

                        // This is a two-step check: only when the named permission is "ok" is
                        // "店长管理" queried, and that second answer decides the result.
                        if ("ok".equals(inSoapObject.getProperty("info").toString().trim())){
                            // The same map is reused, so opname is overwritten and the secret is
                            // applied again for the second request.
                            soapAttrs.put("uid", id);
                            soapAttrs.put("opname", "店长管理");
                            SECRET.setSecret(soapAttrs);
                            result = soapSuper.getSoap("CheckUserAccessNew", soapAttrs, false);
                        }
                    }else{
                        // A response without info is treated like a network failure.
                        result = null;
                    }
                }else{
                    result = null;
                }

                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null){
                    if (soapObject.hasProperty("info")){
                        String info = soapObject.getProperty("info").toString().trim();
                        if ("ok".equals(info)){
                            // Trace: the first check is ok and the second check's info is "ok", so
                            // true; the second info is anything else, so false; the first check is
                            // not ok, so no callback and the permission Toast is shown.
                            finishForAccess(true);
                        }else {
                            finishForAccess(false);
                        }
                    }else{
                        Toast.makeText(context, "您没有"+accessName+"权限", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();
    }
}
