/*
 * Wraps a set of user, shop and customer SOAP calls so that each one runs on an AsyncTask. The
 * request is built and sent in doInBackground, and the reply is read on the UI thread in
 * onPostExecute, where it fills caller-supplied lists, maps or arrays, sets a ListView adapter, or
 * shows a Toast. Most methods end by calling one of two shared callbacks: mSuperfluity on success
 * and mFailSuperfluity on failure. Both are read only when the reply arrives, so callers must set
 * them before the request completes and should read the filled containers inside the callback.
 * Subclasses supply toListView, which receives the raw reply of getAllUsersToListView, and only
 * getUserById returns its data directly, by waiting on its task.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.soap.SoapSuper;
import com.telrilio.jiancai.soap.UserSoap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public abstract class UserUtil {

    /**
     * Success callback shared by every asynchronous call below; since it is one field read at
     * completion time, calling setSuperfluity again before an earlier reply arrives makes that
     * earlier reply run the newer callback.
     */
    private Superfluity mSuperfluity;
    /**
     * Failure callback, read only by addUser, modifyUser, modifyUserShowName, checkIntPro,
     * modifyCusClass and getAllUsersOfShop; it may stay null because every use is guarded.
     */
    private Superfluity mFailSuperfluity;

    public void setSuperfluity(Superfluity superfluity) {
        this.mSuperfluity = superfluity;
    }

    public void setFailSuperfluity(Superfluity failSuperfluity) {
        this.mFailSuperfluity = failSuperfluity;
    }

    /*
    获取所有用户列表返回到内容列表
    */
    public void getAllUsersToListView(final String key, final ListView lv, final String methodName) {
        // Sends one request whose method name and single argument come from the caller, then
        // passes the reply, possibly null, to the subclass's toListView on the UI thread; neither
        // callback is run.
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                UserSoap us = new UserSoap(methodName, key);
                SoapObject result = us.getSoap();
                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                toListView(soapObject, lv);
            }
        };
        // Returns at once; the ListView is filled later, when onPostExecute runs.
        aTask.execute();
    }

    /*
        通过id查询用户信息
     */
    public HashMap<String, String> getUserById(final String userid) {
        // 从异步任务的doInBackground()方法的返回值就直接拿到了。
        AsyncTask<Void, Void, HashMap<String, String>> aTask = new AsyncTask<Void, Void, HashMap<String, String>>() {

            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                // Runs on a pool thread while get() below blocks the caller until this map, or
                // null, is returned.
                UserSoap us = new UserSoap("GetUserInfoByUserID", userid);
                SoapObject result = us.getSoap();
                HashMap<String, String> hm = new HashMap<>();
                // keys and values are parallel arrays: the lowercase name at index i stores the
                // reply property at the same index, for example keys[11] shopname takes SHOPNAME,
                // so both arrays must keep the same length and order.
                String[] keys = new String[]{"userid", "username", "userpwd", "showname", "userrole", "userstatus", "usermemo",
                        "createuserid", "createtime", "updateuserid", "updatetime", "shopname"};
                String[] values = new String[]{"USERID", "USERNAME", "USERPWD", "SHOWNAME", "USERROLE", "USERSTATUS", "USERMEMO",
                        "CREATEUSERID", "CREATETIME", "UPDATEUSERID", "UPDATETIME", "SHOPNAME"};
                // A null reply makes the whole result null rather than an empty map.
                if (result == null) {
                    hm = null;
                } else {
                    for (int i = 0; i < keys.length; i++) {
                        // Values are stored untrimmed; if a lookup throws here, get() rethrows it
                        // as ExecutionException and the method returns null.
                        hm.put(keys[i], result.getProperty(values[i]).toString());
                    }
                }
                return hm;
            }
        };
        try {
            // Running on the thread pool keeps this wait from queueing behind tasks started with
            // execute(), which by default run one at a time; get() blocks the calling thread until
            // the map is ready.
            return aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached after an interrupt or a failure in the background step, so a null result can
        // mean a null reply, an interrupt or an exception.
        return null;
    }

    /**
     * Subclass hook run on the UI thread with the unchecked reply of getAllUsersToListView, so it
     * must accept null.
     */
    abstract public void toListView(SoapObject soapObject, ListView lv);

    /*
        获取店铺用户列表到弹出窗口
     */
    public void getUsersToPopupWindow(final String shopName, final List<String> userIds, final ListView lv, final Context context) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                // The shop name is the only argument sent.
                UserSoap us = new UserSoap("LoadAllUserInfoByShopNameNew", shopName);
                SoapObject result = us.getSoap();

                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                // names and userIds are filled in step, so row i of the popup list corresponds to
                // userIds.get(i).
                List<String> names = new ArrayList<String>();
                names.clear();
                if (soapObject != null) {
                    if (soapObject.getPropertyCount() != 0) {
                        // userIds is cleared only when rows arrive; on an empty or null reply the
                        // old ids and the old adapter stay as they were and only a Toast is shown.
                        userIds.clear();
                        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                            SoapObject temp = (SoapObject) soapObject.getProperty(i);
                            // Both the display name and the id are trimmed before use.
                            String name = temp.getProperty("SHOWNAME").toString().trim();
                            userIds.add(temp.getProperty("USERID").toString().trim());
                            names.add(name);
                        }
                        lv.setAdapter(new OrderSearchPopAdapter(names, false, context));
                    } else {
                        Toast.makeText(context, "暂无销售人员", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "暂无销售人员", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();
    }

    /*
        按名称搜索店铺用户信息
     */
    public void getStockPro(final HashMap<String, String> soapAttrs, final List<HashMap<String, String>> userInfos, final String[] soapKeys) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                // SECRET.setSecret is given the caller's map before each SoapSuper request in this
                // class, always on the background thread.
                SECRET.setSecret(soapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                // The two list-returning calls in this class pass true to getSoap, while the
                // single-result calls pass false.
                SoapObject result = soapSuper.getSoap("SearchUserInfoByNameLikeANDShopNameWithODNew", soapAttrs, true);
                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                // Whatever the reply, mSuperfluity runs, so callers tell the outcomes apart only
                // by the contents of userInfos; this method uses no failure callback and no Toast.
                if (soapObject != null) {
                    if (soapObject.getPropertyCount() != 0) {
                        // Cleared only when at least one row arrives, so an empty or null reply
                        // leaves the previous list in place.
                        userInfos.clear();
                        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                            SoapObject temp = (SoapObject) soapObject.getProperty(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            // Each row becomes a map holding exactly the requested soapKeys, with
                            // values left untrimmed; a key the row lacks makes getProperty throw
                            // and is stored as an empty string, so for soapKeys {USERID, SHOWNAME}
                            // and a row without SHOWNAME the map holds SHOWNAME mapped to "".
                            for (int j = 0; j < soapKeys.length; j++) {
                                try {
                                    hashMap.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString());
                                } catch (RuntimeException e) {
                                    hashMap.put(soapKeys[j], "");
                                }
                            }
                            userInfos.add(hashMap);
                        }

                        //存在返回数据过来则执行传递过来的doMoreThing方法
                        if (mSuperfluity != null) {
                            mSuperfluity.doMoreThings();
                        }
                    } else {

                        //不存在返回数据过来也执行传递过来的doMoreThing方法
                        if (mSuperfluity != null) {
                            mSuperfluity.doMoreThings();
                        }
                    }

                } else {

                    //不存在返回数据过来也执行传递过来的doMoreThing方法
                    if (mSuperfluity != null) {
                        mSuperfluity.doMoreThings();
                    }
                }
            }
        };
        aTask.execute();
    }

    /*
        设置用户可用状态
     */
    public void setUserStatusOfShop(final Context context, final HashMap<String, String> soapAttrs) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(soapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                // The request goes through SoapSuper with the caller's attribute map.
                SoapObject result = soapSuper.getSoap("SetUserStatusNew", soapAttrs, false);
                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    // Success means the trimmed info property equals ok; anything else, or a null
                    // reply, shows the generic retry Toast and runs no callback, since this method
                    // never reads mFailSuperfluity.
                    String info = soapObject.getProperty("info").toString().trim();
                    if ("ok".equals(info)) {
                        if (mSuperfluity != null) {
                            mSuperfluity.doMoreThings();
                        }
                    } else {
                        Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();
    }

    /*
        重置密码
     */
    public void resetPassword(final HashMap<String, String> soapAttrs, final Context context) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(soapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                // Same SoapSuper pattern as the other single-result calls.
                SoapObject result = soapSuper.getSoap("ResetUserPwdNew", soapAttrs, false);
                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    // Same outcome rule as setUserStatusOfShop: only an info of ok, after
                    // trimming, runs the success callback.
                    String info = soapObject.getProperty("info").toString().trim();
                    if ("ok".equals(info)) {
                        if (mSuperfluity != null) {
                            mSuperfluity.doMoreThings();
                        }
                    } else {
                        Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();

    }

    /*
        添加用户
     */
    public void addUser(final HashMap<String, String> overSoapAttrs, final HashMap<String, String> userSoapAttrs, final HashMap<String, String> accessSoapAttrs, final Context context) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                //检查用户授权人数
                SoapObject overResult, userResult, accessSoapObject = new SoapObject();
                // All three maps go through SECRET.setSecret up front, although the second and
                // third requests run only if the previous step succeeds.
                SECRET.setSecret(overSoapAttrs);
                SECRET.setSecret(userSoapAttrs);
                SECRET.setSecret(accessSoapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                // Step one is the limit check, and only an info of ok lets the user be created; a
                // null reply here skips every later step and returns the empty object made above.
                overResult = soapSuper.getSoap("CheckUserLimitNew", overSoapAttrs, false);
                if (overResult != null) {
                    String restMoney = overResult.getProperty("info").toString().trim();
                    if ("ok".equals(restMoney)) {
                        //开始创建用户
                        userResult = soapSuper.getSoap("CreateNewUserWithShopNameNew", userSoapAttrs, false);
                        if (userResult != null) {
                            // The creation reply's info is treated as the new user id when it is
                            // all digits, and as a message otherwise.
                            String addUserId = userResult.getProperty("info").toString().trim();
                            // Because [0-9]* also matches zero digits, an empty info string takes
                            // the id branch, with uid set to the empty string.
                            Pattern pattern = Pattern.compile("[0-9]*");

                            //用户创建成功
                            if (pattern.matcher(addUserId).matches()) {
                                // The new id is placed in the access map under uid before the
                                // third request, so the access reset targets the created user; its
                                // reply replaces the empty object, and its info decides the
                                // outcome on the UI thread.
                                accessSoapAttrs.put("uid", addUserId);
                                //重置权限
                                accessSoapObject = soapSuper.getSoap("ResetUserAccessNew", accessSoapAttrs, false);
                            }
                            //用户名已存在
                            else if (addUserId.contains("该用户名已存在")) {
                                // The duplicate-name case becomes an info message for
                                // onPostExecute to show; any other non-numeric reply, and a null
                                // creation reply, leave the object empty.
                                accessSoapObject.addProperty("info", "该用户名已存在");
                            }
                        }
                    } else {
                        // A failed limit check is reported with this fixed message rather than the
                        // server's text.
                        accessSoapObject.addProperty("info", "当前用户超过授权人数");
                    }
                }
                // onPostExecute can receive one of three things: the access-reset reply, which may
                // be null; an object carrying a message; or an empty object with no info property.
                return accessSoapObject;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                // A null object, for example a null access-reset reply, gives the retry Toast and
                // the failure callback.
                if (soapObject != null) {
                    try {
                        // An empty object from the background step has no info, so ksoap2's
                        // getProperty throws here and the catch below reports a retry; a message
                        // such as the over-limit text is shown as it is.
                        String info = soapObject.getProperty("info").toString().trim();
                        if ("ok".equals(info)) {
                            if (mSuperfluity != null) {
                                mSuperfluity.doMoreThings();
                            }
                        } else {
                            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                            if (mFailSuperfluity != null) {
                                mFailSuperfluity.doMoreThings();
                            }
                        }
                    } catch (RuntimeException e) {
                        Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                        if (mFailSuperfluity != null) {
                            mFailSuperfluity.doMoreThings();
                        }
                    }
                } else {
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    if (mFailSuperfluity != null) {
                        mFailSuperfluity.doMoreThings();
                    }
                }
            }
        };
        aTask.execute();
    }

    /*
        获取用户信息
     */
    public void getUserInfoById(final Context context, final HashMap<String, String> soapAttrs, final HashMap<String, String> userInfo, final String soapKeys[]) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(soapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                // Only the single reply object is fetched; the fields to copy are chosen by the
                // caller through soapKeys.
                SoapObject result = soapSuper.getSoap("GetUserInfoByUserIDNew", soapAttrs, false);
                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    // Fewer than two requested keys counts as failure: a one-key array shows the
                    // retry Toast and copies nothing.
                    int length = soapKeys.length;
                    if (length > 1) {
                        for (int i = 0; i < length; i++) {
                            try {
                                // Values are trimmed, and missing properties become empty strings;
                                // userInfo is filled in place without being cleared, so keys left
                                // over from an earlier call that are not requested again remain.
                                userInfo.put(soapKeys[i], soapObject.getProperty(soapKeys[i]).toString().trim());
                            } catch (RuntimeException e) {
                                userInfo.put(soapKeys[i], "");
                            }
                        }
                        // Only the success callback is used here; the failure paths show a Toast
                        // but never run mFailSuperfluity.
                        if (mSuperfluity != null) {
                            mSuperfluity.doMoreThings();
                        }
                    } else {
                        Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();
    }

    /*
        修改用户信息
     */
    public void modifyUser(final Context context, final HashMap<String, String> soapAttrs) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(soapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                // Same outcome handling as modifyUserShowName; only the service method differs.
                SoapObject result = soapSuper.getSoap("UpdateUserInfoByUserIDAndPwdNew", soapAttrs, false);
                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    // The try also catches a reply that lacks info, which gets the generic retry
                    // Toast and the failure callback.
                    try {
                        String info = soapObject.getProperty("info").toString().trim();
                        if ("ok".equals(info)) {
                            if (mSuperfluity != null) {
                                mSuperfluity.doMoreThings();
                            }
                        } else {
                            // Unlike modifyCusClass, a non-ok reply shows the server's own info
                            // text before the failure callback runs.
                            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                            if (mFailSuperfluity != null) {
                                mFailSuperfluity.doMoreThings();
                            }
                        }
                    } catch (RuntimeException e) {
                        Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                        if (mFailSuperfluity != null) {
                            mFailSuperfluity.doMoreThings();
                        }
                    }
                } else {
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    if (mFailSuperfluity != null) {
                        mFailSuperfluity.doMoreThings();
                    }
                }
            }
        };
        aTask.execute();
    }

    /*
       修改用户显示名
    */
    public void modifyUserShowName(final Context context, final HashMap<String, String> soapAttrs) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(soapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                // Follows modifyUser step for step: ok runs mSuperfluity, other text is shown and
                // runs mFailSuperfluity, and a missing info or null reply shows the retry text.
                SoapObject result = soapSuper.getSoap("UpdateShowNameNew", soapAttrs, false);
                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    try {
                        String info = soapObject.getProperty("info").toString().trim();
                        if ("ok".equals(info)) {
                            if (mSuperfluity != null) {
                                mSuperfluity.doMoreThings();
                            }
                        } else {
                            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                            if (mFailSuperfluity != null) {
                                mFailSuperfluity.doMoreThings();
                            }
                        }
                    } catch (RuntimeException e) {
                        Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                        if (mFailSuperfluity != null) {
                            mFailSuperfluity.doMoreThings();
                        }
                    }
                } else {
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    if (mFailSuperfluity != null) {
                        mFailSuperfluity.doMoreThings();
                    }
                }
            }
        };
        aTask.execute();
    }

    /*
        检查客户积分商品，结果写入info[0]
     */
    public void checkIntPro(final Context context, final HashMap<String, String> attrs, final String[] info) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(attrs);
                SoapSuper soapSuper = new SoapSuper();
                // The server's verdict comes back in info and is not judged here.
                SoapObject result = soapSuper.getSoap("CheckCustomerIntProductNew", attrs, false);
                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    try {
                        // Any info value counts as success: it is trimmed into info[0] and
                        // mSuperfluity then runs, so the callback must read info[0] to learn the
                        // result; info needs at least one slot.
                        info[0] = soapObject.getProperty("info").toString().trim();
                        if (mSuperfluity != null) {
                            mSuperfluity.doMoreThings();
                        }
                    } catch (RuntimeException e) {
                        // Only a missing info property or a null reply takes the failure path, and
                        // info[0] then keeps its previous value.
                        Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                        if (mFailSuperfluity != null) {
                            mFailSuperfluity.doMoreThings();
                        }
                    }
                } else {
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    if (mFailSuperfluity != null) {
                        mFailSuperfluity.doMoreThings();
                    }
                }
            }
        };
        aTask.execute();
    }

    /*
        修改客户分类
     */
    public void modifyCusClass(final Context context, final HashMap<String, String> attrs) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(attrs);
                SoapSuper soapSuper = new SoapSuper();
                SoapObject result = soapSuper.getSoap("UpdateCustomerClassNew", attrs, false);
                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    try {
                        // Success again means a trimmed info of ok.
                        String info = soapObject.getProperty("info").toString().trim();
                        if ("ok".equals(info)) {
                            if (mSuperfluity != null) {
                                mSuperfluity.doMoreThings();
                            }
                        } else {
                            // A non-ok info is not shown; the user sees only the generic retry
                            // text.
                            Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                            if (mFailSuperfluity != null) {
                                mFailSuperfluity.doMoreThings();
                            }
                        }
                    } catch (RuntimeException e) {
                        Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                        if (mFailSuperfluity != null) {
                            mFailSuperfluity.doMoreThings();
                        }
                    }
                } else {
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    if (mFailSuperfluity != null) {
                        mFailSuperfluity.doMoreThings();
                    }
                }
            }
        };
        aTask.execute();
    }

    /*
        获取所有用户信息
     */
    public void getAllUsersOfShop(final Context context, final HashMap<String, String> attrs, final List<HashMap<String, String>> userInfos, final String[] soapKeys) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(attrs);
                SoapSuper soapSuper = new SoapSuper();
                // Same service method as getUsersToPopupWindow, but sent through SoapSuper with
                // the caller's attribute map.
                SoapObject result = soapSuper.getSoap("LoadAllUserInfoByShopNameNew", attrs, true);
                return result;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    //先清空数据，方便添数据进去
                    userInfos.clear();
                    if (soapObject != null) {
                        // userInfos was cleared for any non-null reply, so zero rows leave it
                        // empty and still run the success callback; getStockPro, by contrast,
                        // keeps old data on an empty reply.
                        int length = soapObject.getPropertyCount();
                        for (int i = 0; i < length; i++) {
                            SoapObject temp = (SoapObject) soapObject.getProperty(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            int steps = soapKeys.length;
                            for (int j = 0; j < steps; j++) {
                                try {
                                    // Values are trimmed here, unlike in getStockPro, and a
                                    // missing key becomes an empty string.
                                    hashMap.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString().trim());
                                } catch (RuntimeException e) {
                                    hashMap.put(soapKeys[j], "");
                                }
                            }
                            userInfos.add(hashMap);
                        }

                        //存在返回数据过来则执行传递过来的doMoreThing方法
                        if (mSuperfluity != null) {
                            mSuperfluity.doMoreThings();
                        }
                    }
                } else {
                    // Only a null reply counts as failure, and userInfos is then left as it was.
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    if (mFailSuperfluity != null) {
                        mFailSuperfluity.doMoreThings();
                    }
                }
            }
        };
        aTask.execute();
    }

}
