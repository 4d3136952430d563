/*
 * Fetches order data from a SOAP service on background threads and pushes the results into Android
 * views, adapters, caller-supplied collections or callbacks. Each public method builds its request
 * values, runs one or two blocking calls in an AsyncTask's doInBackground, then parses and updates
 * the UI in onPostExecute on the main thread. The list-view methods share mOrders and mList: the
 * reply is parsed into mOrders and a new adapter is set on mList. The other methods write into
 * maps, lists or arrays owned by the caller and then signal completion through the optional
 * mSuperfluity callback, with mFailSuperfluity as the failure path for the account check. Requests
 * sent through SoapSuper first pass their parameter map to SECRET.setSecret.
 */
package com.telrilio.jiancai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.adapter.ChoiceOrderAdapter;
import com.telrilio.jiancai.adapter.OrderAdapter;
import com.telrilio.jiancai.entity.OrderDetail;
import com.telrilio.jiancai.soap.OrderSoap;
import com.telrilio.jiancai.soap.SoapSuper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Only the list-view methods, getOrderInfoToTextView and checkCanAddInstall read the constructor
 * fields, so the no-argument constructor suits only the methods that take their own context and
 * collections.
 */
public class OrderUtil {
    /**
     * Owned by the caller and refilled in place on the main thread, so the adapters set on mList
     * and any outside holder of this list see the same rows.
     */
    private List<OrderDetail> mOrders;
    private ListView mList;
    /**
     * Picks the sales-user filter in the list-view queries: true sends flag "0" at index 10 (no
     * filter), false sends "1" so only orders of id are returned.
     */
    private Boolean isKeeper;
    /**
     * Sent as the sales user id at index 11 of the request array.
     */
    private String id;
    private Context mContext;
    /**
     * Completion callback run after a successful fetch or update in the map-based methods; each
     * call site skips it when it is null.
     */
    private Superfluity mSuperfluity;
    /**
     * Read only by checkOrderAccout, when the reply's info is anything other than "ok".
     */
    private Superfluity mFailSuperfluity;

    public void setSuperfluity(Superfluity superfluity) {
        this.mSuperfluity = superfluity;
    }

    public void setFailSuperfluity(Superfluity mFailSuperfluity) {
        this.mFailSuperfluity = mFailSuperfluity;
    }

    public OrderUtil() {

    }

    /**
     * Stores references without copying; the list, view and context must be non-null before any
     * list-view method runs, since onPostExecute uses them directly.
     */
    public OrderUtil(List<OrderDetail> Orders, ListView list, Boolean isKeeper, String id, Context mContext) {
        mOrders = Orders;
        mList = list;
        this.isKeeper = isKeeper;
        this.id = id;
        this.mContext = mContext;
    }

    /**
     * Expects each child of soapObject to be a SoapObject holding every named property below; a
     * missing property makes getProperty throw, and no catch is present here.
     */
    private void getAllOrders(SoapObject soapObject) {
        // Clearing first makes the list match the reply exactly, so a reply with no children
        // leaves it empty.
        mOrders.clear();
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            OrderDetail tOrderDetail = new OrderDetail();
            SoapObject temp = (SoapObject) soapObject.getProperty(i);
            // Values are trimmed so padding in the server's text does not reach the adapter.
            tOrderDetail.setOrderId(temp.getProperty("ORDERID").toString().trim());
            tOrderDetail.setCustomerId(temp.getProperty("CUSTOMERID").toString().trim());
            tOrderDetail.setCustomerName(temp.getProperty("CUSTOMERNAME").toString().trim());
            tOrderDetail.setSalesUserId(temp.getProperty("SALESUSERID").toString().trim());
            tOrderDetail.setSalesUserName(temp.getProperty("SALESUSERNAME").toString().trim());
            tOrderDetail.setDesigner(temp.getProperty("DESIGNER").toString().trim());
            tOrderDetail.setDesignerTel(temp.getProperty("DESIGNERTEL").toString().trim());
            tOrderDetail.setCreateTime(temp.getProperty("CREATETIME").toString().trim());
            tOrderDetail.setContactName(temp.getProperty("CONTACTNAME").toString().trim());
            tOrderDetail.setContactTel(temp.getProperty("CONTACTTEL").toString().trim());
            tOrderDetail.setOrderMemo(temp.getProperty("ORDERMEMO").toString().trim());
            tOrderDetail.setUpdateTime(temp.getProperty("UPDATETIME").toString().trim());
            tOrderDetail.setOrderStatus(temp.getProperty("ORDERSTATUS").toString().trim());
            tOrderDetail.setShopName(temp.getProperty("SHOPNAME").toString().trim());
            tOrderDetail.setOrderSerial(temp.getProperty("ORDERSERIAL").toString().trim());
            tOrderDetail.setOrderDate(temp.getProperty("ORDERDATE").toString().trim());
            tOrderDetail.setInstallDate(temp.getProperty("INSTALLDATE").toString().trim());
            tOrderDetail.setInstallAddr(temp.getProperty("INSTALLADDR").toString().trim());
            tOrderDetail.setInstallAr(temp.getProperty("INSTALLAR").toString().trim());
            tOrderDetail.setOPrice(temp.getProperty("PRICE").toString().trim());
            mOrders.add(tOrderDetail);
        }
    }

    /**
     * Queries the orders of one shop sorted by Tag and sort, then shows them with OrderAdapter;
     * for example Tag "ORDERDATE" and sort "desc" send "ORDERDATE desc" at index 20.
     */
    public void getAllOrdersToListView(final String Tag, final String sort, String shopname) {
        final String orderby = Tag + " " + sort; // 设置排序规则
        final String bysalesuserid;
        // Shop keepers see every order in the shop; other users see only their own, through the
        // flag and id at indices 10 and 11.
        if (isKeeper) {
            bysalesuserid = "0";
        } else {
            bysalesuserid = "1";
        }
        // Positional request values; OrderSoap receives them by index, so the order of the 25
        // entries must not change. Each "By" flag of "0" disables the filter value that follows
        // it.
        final String[] soapValues = {"0", // 0.ByOrderId
                "0", // 1.OrderId
                "0", // 2.ByOrderDate
                "2015-1-1", // 3.StartDate
                "2015-1-1", // 4.EndDate
                "0", // 5.ByInstallDate
                "2015-1-1", // 6.InstallStartDate
                "2015-1-1", // 7.InstallEndDate
                "0", //8.ByCustomerId
                "0", //9.CustomerId
                bysalesuserid, //10.BySaleUserId
                id, //11.SaleUserId
                "0", //12.ByOrderStatus
                "0", //13.OrderStatus 已下单0/已测量1/已到货2/已安装3
                "1", //14.ByShopName
                shopname, //15.ShopName
                "", //16.SearchKey
                "0", //17.IsPager
                "0", //18.PageIndex
                "0", //19.PageSize
                orderby, //20.OrderBy
                "0", //21.ByTotalprice
                "0", //22.TotalPriceS
                "0", //23.TotalPriceE
                "0" //24.IsValid
        };
        // The task's generic result type is only a carrier: doInBackground returns mOrders itself,
        // so onPostExecute's orderDetails is the same list object.
        AsyncTask<Void, Void, List<OrderDetail>> OrdersTask = new AsyncTask<Void, Void, List<OrderDetail>>() {
            private SoapObject soj;

            @Override
            protected List<OrderDetail> doInBackground(Void... params) {
                // Runs the blocking SOAP call off the main thread; the reply is kept in soj, and
                // parsing waits for onPostExecute so that mOrders is only changed on the main
                // thread.
                OrderSoap os = new OrderSoap(soapValues);
                soj = os.getSoap();
                return mOrders;
            }

            @Override
            protected void onPostExecute(List<OrderDetail> orderDetails) {
                super.onPostExecute(orderDetails);
                // Because orderDetails is mOrders, this clear and the refill below decide the size
                // tested next. A null reply leaves the list empty, which takes the empty branch
                // with its adapter flag true and the "no orders yet" toast.
                mOrders.clear();
                if (soj != null)
                    getAllOrders(soj);
                // A non-empty result gets an adapter with flag false; an empty one gets flag true
                // and a toast.
                if (orderDetails != null && orderDetails.size() != 0) {
                    OrderAdapter orderAdapter = new OrderAdapter(mOrders, false, mContext);
                    mList.setAdapter(orderAdapter);
                } else if (orderDetails.size() == 0) {
                    OrderAdapter orderAdapter = new OrderAdapter(mOrders, true, mContext);
                    mList.setAdapter(orderAdapter);
                    Toast.makeText(mContext, "暂时还没有订单", Toast.LENGTH_SHORT).show();
                }
            }
        };
        OrdersTask.execute();
    }

    /**
     * Same query and threading as getAllOrdersToListView, but the rows are shown with
     * ChoiceOrderAdapter.
     */
    public void getChoiceOrdersToListView(final String Tag, final String sort, String shopname) {
        final String orderby = Tag + " " + sort; // 设置排序规则
        final String bysalesuserid;
        if (isKeeper) {
            bysalesuserid = "0";
        } else {
            bysalesuserid = "1";
        }
        final String[] soapValues = {"0", // 0.ByOrderId
                "0", // 1.OrderId
                "0", // 2.ByOrderDate
                "2015-1-1", // 3.StartDate
                "2015-1-1", // 4.EndDate
                "0", // 5.ByInstallDate
                "2015-1-1", // 6.InstallStartDate
                "2015-1-1", // 7.InstallEndDate
                "0", //8.ByCustomerId
                "0", //9.CustomerId
                bysalesuserid, //10.BySaleUserId
                id, //11.SaleUserId
                "0", //12.ByOrderStatus
                "0", //13.OrderStatus 已下单0/已测量1/已到货2/已安装3
                "1", //14.ByShopName
                shopname, //15.ShopName
                "", //16.SearchKey
                "0", //17.IsPager
                "0", //18.PageIndex
                "0", //19.PageSize
                orderby, //20.OrderBy
                "0", //21.ByTotalprice
                "0", //22.TotalPriceS
                "0", //23.TotalPriceE
                "0" //24.IsValid
        };
        AsyncTask<Void, Void, List<OrderDetail>> OrdersTask = new AsyncTask<Void, Void, List<OrderDetail>>() {
            private SoapObject soj;

            @Override
            protected List<OrderDetail> doInBackground(Void... params) {
                OrderSoap os = new OrderSoap(soapValues);
                soj = os.getSoap();
                return mOrders;
            }

            @Override
            protected void onPostExecute(List<OrderDetail> orderDetails) {
                super.onPostExecute(orderDetails);
                // As above, orderDetails is mOrders, so the size checks below see the freshly
                // parsed rows.
                mOrders.clear();
                if (soj != null)
                    getAllOrders(soj);
                if (orderDetails != null && orderDetails.size() != 0) {
                    ChoiceOrderAdapter choiceOrderAdapter = new ChoiceOrderAdapter(mOrders, false, mContext);
                    mList.setAdapter(choiceOrderAdapter);
                } else if (orderDetails.size() == 0) {
                    ChoiceOrderAdapter choiceOrderAdapter = new ChoiceOrderAdapter(mOrders, true, mContext);
                    mList.setAdapter(choiceOrderAdapter);
                    Toast.makeText(mContext, "暂时还没有订单", Toast.LENGTH_SHORT).show();
                }
            }
        };
        OrdersTask.execute();
    }

    /**
     * Keyword search within one shop: the request has no sales-user filter (indices 10 and 11 are
     * "0" whatever isKeeper is) and an empty order-by string.
     */
    public void searchOrdersWithKeysToListView(String searchKeys, final String shopName) {
        AsyncTask<Void, Void, List<OrderDetail>> OrdersTask = new AsyncTask<Void, Void, List<OrderDetail>>() {
            private SoapObject soj;

            @Override
            protected List<OrderDetail> doInBackground(Void... params) {
                // soapValues is a field of the anonymous task, set while the task object is built
                // and before execute(), so it is ready when doInBackground reads it.
                OrderSoap os = new OrderSoap(soapValues);
                soj = os.getSoap();
                return mOrders;
            }

            @Override
            protected void onPostExecute(List<OrderDetail> orderDetails) {
                super.onPostExecute(orderDetails);
                mOrders.clear();
                if (soj != null)
                    getAllOrders(soj);
                if (orderDetails != null && orderDetails.size() != 0) {
                    OrderAdapter orderAdapter = new OrderAdapter(mOrders, false, mContext);
                    mList.setAdapter(orderAdapter);
                } else if (orderDetails.size() == 0) {
                    OrderAdapter orderAdapter = new OrderAdapter(mOrders, true, mContext);
                    mList.setAdapter(orderAdapter);
                    Toast.makeText(mContext, "暂时还没有订单", Toast.LENGTH_SHORT).show();
                }
            }

            // Same 25-entry layout as the other arrays, with shopName at index 15 and searchKeys
            // at index 16.
            String[] soapValues = {"0",
                    "0",
                    "0",
                    "2015-1-1",
                    "2015-1-1",
                    "0",
                    "2015-1-1",
                    "2015-1-1",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "1",
                    shopName,
                    searchKeys,
                    "0",
                    "0",
                    "0",
                    "",
                    "0",
                    "0",
                    "0",
                    "0"
            };
        };
        OrdersTask.execute();
    }

    /**
     * Filtered search built from form values by setSearchAttr; parsing and adapter handling match
     * getAllOrdersToListView.
     */
    public void SearchOrdersToListView(String Tag, String sort, String[] extras, final String shopName) {
        // Built on the calling thread before the task starts, so a bad extras array fails here,
        // not in the background.
        final String[] soapValues = setSearchAttr(Tag, sort, extras, shopName);
        AsyncTask<Void, Void, List<OrderDetail>> OrdersTask = new AsyncTask<Void, Void, List<OrderDetail>>() {
            private SoapObject soj;

            @Override
            protected List<OrderDetail> doInBackground(Void... params) {
                OrderSoap os = new OrderSoap(soapValues);
                soj = os.getSoap();
                return mOrders;
            }

            @Override
            protected void onPostExecute(List<OrderDetail> orderDetails) {
                super.onPostExecute(orderDetails);
                mOrders.clear();
                if (soj != null)
                    getAllOrders(soj);
                if (orderDetails != null && orderDetails.size() != 0) {
                    OrderAdapter orderAdapter = new OrderAdapter(mOrders, false, mContext);
                    mList.setAdapter(orderAdapter);
                } else if (orderDetails.size() == 0) {
                    OrderAdapter orderAdapter = new OrderAdapter(mOrders, true, mContext);
                    mList.setAdapter(orderAdapter);
                    Toast.makeText(mContext, "暂时还没有订单", Toast.LENGTH_SHORT).show();
                }
            }
        };
        OrdersTask.execute();
    }

    /**
     * extras must hold at least ten non-null strings in this order: keyword, customer id, sales
     * user id, status label, order start, order end, install start, install end, minimum price,
     * maximum price. Empty strings and the hint texts mean the field was left unset.
     */
    private String[] setSearchAttr(String Tag, String sort, String[] extras, String shopName) {
        String orderby = Tag + " " + sort;
        String[] soapValues = {"0", // 0.ByOrderId
                "0", // 1.OrderId
                "0", // 2.ByOrderDate
                "2015-1-1", // 3.StartDate
                "2015-1-1", // 4.EndDate
                "0", // 5.ByInstallDate
                "2015-1-1", // 6.InstallStartDate
                "2015-1-1", // 7.InstallEndDate
                "0", //8.ByCustomerId
                "0", //9.CustomerId
                "0", //10.BySaleUserId
                "0", //11.SaleUserId
                "0", //12.ByOrderStatus
                "0", //13.OrderStatus 已下单0/已测量1/已到货2/已安装3
                "1", //14.ByShopName
                shopName, //15.ShopName
                "", //16.SearchKey
                "0", //17.IsPager
                "0", //18.PageIndex
                "0", //19.PageSize
                orderby, //20.OrderBy
                "0", //21.ByTotalprice
                "0", //22.TotalPriceS
                "0", //23.TotalPriceE
                "0" //24.IsValid
        };
        // The keyword needs no flag; it is sent at index 16 whenever it is non-empty.
        if (!(extras[0].equals(""))) {           //搜索关键字
            soapValues[16] = extras[0];
        }
        // Setting a value also turns on its "By" flag; for example extras[1] "C01" sends "1" at
        // index 8 and "C01" at index 9.
        if (!(extras[1].equals(""))) {           //客户编号
            soapValues[8] = "1";
            soapValues[9] = extras[1];
        }
        if (!(extras[2].equals(""))) {           //业务员编号
            soapValues[10] = "1";
            soapValues[11] = extras[2];
        }
        // The hint text means no status was picked. Any other text turns the status filter on; a
        // label outside the four cases keeps the default code "0".
        if (!(extras[3].equals("订单状态"))) {        //订单状态
            soapValues[12] = "1";
            // Maps the status label to its code, in the order given at index 13.
            switch (extras[3]) {
                case "已下单":
                    soapValues[13] = "0";
                    break;
                case "已测量":
                    soapValues[13] = "1";
                    break;
                case "已到货":
                    soapValues[13] = "2";
                    break;
                case "已安装":
                    soapValues[13] = "3";
                    break;
            }
        }
        // Both date ends share flag index 2, so picking only one end still enables the range, and
        // the unpicked end gets a far bound. For example a chosen end date alone sends flag "1",
        // the early bound at index 3 and the chosen date at index 4.
        if (!(extras[4].equals("开始"))) {           //开始时间
            soapValues[2] = "1";
            soapValues[3] = extras[4];
        } else {                             //否则设置一个比较大小的值
            soapValues[3] = "1900-1-1";
        }
        if (!(extras[5].equals("结束"))) {           //结束时间
            soapValues[2] = "1";
            soapValues[4] = extras[5];
        } else {                             //否则设置一个比较大小的值
            soapValues[4] = "2100-1-1";
        }
        // Install dates follow the same rule with flag index 5 and bounds at indices 6 and 7.
        if (!(extras[6].equals("开始"))) {           //开始时间
            soapValues[5] = "1";
            soapValues[6] = extras[6];
        } else {                             //否则设置一个比较大小的值
            soapValues[6] = "1900-1-1";
        }
        if (!(extras[7].equals("结束"))) {          //结束时间
            soapValues[5] = "1";
            soapValues[7] = extras[7];
        } else {                             //否则设置一个比较大小的值
            soapValues[7] = "2100-1-1";
        }
        // Price range uses flag index 21: an empty minimum becomes "0" and an empty maximum
        // becomes "1000000000", so one given bound still makes a closed range.
        if (!(extras[8].equals(""))) {         //最小金额
            soapValues[21] = "1";
            soapValues[22] = extras[8];
        } else {                             //否则设置一个比较小的值
            soapValues[22] = "0";
        }
        if (!(extras[9].equals(""))) {         //最大金额
            soapValues[21] = "1";
            soapValues[23] = extras[9];
        } else {                             //否则设置一个比较大的值
            soapValues[23] = "1000000000";
        }
        return soapValues;
    }

    /**
     * soapValues is the full request array. keys and textViews are parallel arrays: keys[k] picks
     * the hashMap entry shown in textViews[k]. Every entry of keys must be present in hashMap
     * after parsing, which soapKeys normally ensures.
     */
    public void getOrderInfoToTextView(final String[] soapValues,
                                       String orderId,
                                       final TextView[] textViews,
                                       final HashMap<String, String> hashMap,
                                       final String[] keys,
                                       final String[] soapKeys) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected SoapObject doInBackground(Void... params) {
                OrderSoap os = new OrderSoap(soapValues);
                SoapObject soj = os.getSoap();
                return soj;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    // Each reply child writes all soapKeys into the same hashMap, so when several
                    // children come back the last one's values win.
                    SoapObject soj = new SoapObject();
                    for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                        soj = (SoapObject) soapObject.getProperty(i);
                        for (int j = 0; j < soapKeys.length; j++) {
                            // The two date fields pass through TimeUtil.getDate before storage;
                            // other fields are stored as their raw text.
                            if (soapKeys[j].equals("ORDERDATE") || soapKeys[j].equals("INSTALLDATE")) {
                                hashMap.put(soapKeys[j], TimeUtil.getDate(soj.getProperty(soapKeys[j]).toString()));
                            } else {
                                hashMap.put(soapKeys[j], soj.getProperty(soapKeys[j]).toString());
                            }
                        }
                    }
                    // Runs only when the reply is non-null, even if it has no children; then only
                    // values already in hashMap are shown.
                    for (int k = 0; k < keys.length; k++) {
                        if (keys[k].equals("ORDERSTATUS")) {
                            // Status codes "0" to "3" become their labels; any other code leaves
                            // the TextView's text unchanged.
                            switch (hashMap.get(keys[k])) {
                                case "0":
                                    textViews[k].setText("已下单");
                                    break;
                                case "1":
                                    textViews[k].setText("已测量");
                                    break;
                                case "2":
                                    textViews[k].setText("已到货");
                                    break;
                                case "3":
                                    textViews[k].setText("已安装");
                                    break;
                            }
                        } else if (hashMap.get(keys[k]).equals("anyType{}")) {
                            // That text marks an element with no value, so the view is blanked
                            // rather than showing it.
                            textViews[k].setText("");
                        } else {
                            textViews[k].setText(hashMap.get(keys[k]));
                        }
                    }
                } else {
                    // Uses the field mContext, so this method needs the five-argument constructor.
                    Toast.makeText(mContext, "暂无", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();
    }


    /**
     * 更新订单基本信息
     */
    public void updateOrderBasicInfo(final HashMap<String, String> addSoProHm,
                                     final HashMap<String, String> BasicInfo,
                                     final Activity activity) {
        // Sends addSoProHm as the update request; BasicInfo is not sent and only travels back to
        // the caller's screen.
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected SoapObject doInBackground(Void... params) {
                // Called inside doInBackground, so the map is changed on the background thread;
                // the caller should not touch it until the task ends.
                SECRET.setSecret(addSoProHm);
                SoapSuper soapSuper = new SoapSuper();
                return soapSuper.getSoap("UpdateOrderInfoByOrderIDNew", addSoProHm, false);
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    // Only an info of exactly "ok" closes the screen. Any other reply or a null
                    // reply leaves the activity open with no message.
                    if (soapObject.getProperty("info").toString().equals("ok")) {
                        Intent intent = new Intent();
                        intent.putExtra("modifiedBasicInfo", BasicInfo);
                        // Result code 1 with the map under "modifiedBasicInfo" is what the
                        // launching activity reads in onActivityResult.
                        activity.setResult(1, intent);
                        activity.finish();
                    }
                }
            }
        };
        aTask.execute();
    }

    /**
     * 获得所有私人定制订单，存放在List<List<HashMap<<String,String> > > 里
     */
    public void getOrderSerialOfCustomizedProduct(String shopName, final List<List<HashMap<String, String>>> infos) {
        // Keyed by name rather than position; the keys and values below are paired by index and
        // must stay the same length.
        final HashMap<String, String> soapAttrs = new HashMap<String, String>();    //查询参数
        // Holds one map per order with its shop name and order id, the input to the second stage.
        final List<HashMap<String, String>> orderserialInfos = new ArrayList<>();   //第一阶段的解析结果
        //设置属性
        String[] soapAttrsKeys = {"byorderid",
                "orderid",
                "byorderdate",
                "orderdates",
                "orderdatee",
                "byinstalldate",
                "installdates",
                "installdatee",
                "bycustomerid",
                "customerid",
                "bysalesuserid",
                "salesuserid",
                "byorderstatus",
                "orderstatus",
                "byshopname",
                "shopname",
                "searchkey",
                "ispager",
                "pageindex",
                "pagesize",
                "orderby",
                "bytotalprice",
                "totalprices",
                "totalpricee",
                "isvalid"};
        String[] soapAttrsValues = {"0",
                "0",
                "0",
                "2015-1-1",
                "2015-1-1",
                "0",
                "2015-1-1",
                "2015-1-1",
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                "1",
                shopName,
                "",
                "0",
                "0",
                "0",
                "",
                "0",
                "0",
                "0",
                "0"
        };
        for (int i = 0; i < soapAttrsKeys.length; i++) {
            soapAttrs.put(soapAttrsKeys[i], soapAttrsValues[i]);
        }
        // Unlike the other methods, this runs on the calling thread before the task starts.
        SECRET.setSecret(soapAttrs);

        final String[] soapKeys = {"SHOPNAME", "ORDERID"};             //orderInfo中需要读取的字段
        AsyncTask<Void, Void, List<List<HashMap<String, String>>>> aTask = new AsyncTask<Void, Void, List<List<HashMap<String, String>>>>() {
            @Override
            protected List<List<HashMap<String, String>>> doInBackground(Void... params) {
                SoapSuper soapSuper = new SoapSuper();
                // A null reply, or one with no children, skips both stages and returns null.
                SoapObject soapObject = soapSuper.getSoap("GetOrderInfoWithTotalPriceNew", soapAttrs, true);
                //第一阶段获取店中所有订单
                if (soapObject != null && soapObject.getPropertyCount() != 0) {
                    orderserialInfos.clear();
                    SoapObject soj = new SoapObject();
                    for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                        soj = (SoapObject) soapObject.getProperty(i);
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        for (int j = 0; j < soapKeys.length; j++) {
                            // A missing property throws from getProperty; catching it stores "" so
                            // every map has both keys.
                            try {
                                hashMap.put(soapKeys[j], soj.getProperty(soapKeys[j]).toString());
                            } catch (RuntimeException re) {
                                hashMap.put(soapKeys[j], "");
                            }
                        }
                        orderserialInfos.add(hashMap);
                    }
                    //第二阶段获取对应的productinfo
                    choiceCustomizedOrder(orderserialInfos, infos);
                    // Return value is ignored by onPostExecute; results reach the caller only
                    // through the shared infos list.
                    return infos;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<List<HashMap<String, String>>> lists) {
                super.onPostExecute(lists);
                // Fires whether or not any order was found, so the callback cannot tell failure
                // from an empty shop except by looking at infos.
                if (mSuperfluity != null) {
                    mSuperfluity.doMoreThings();
                }
            }
        };
        aTask.execute();
    }

    /**
     * Runs on the background thread, making one blocking request per order in turn, so time grows
     * with the number of orders.
     */
    private void choiceCustomizedOrder(List<HashMap<String, String>> orderserialInfos,
                                       List<List<HashMap<String, String>>> infos) {
        SoapSuper soapSuper = new SoapSuper();
        // One map reused for every request; the two keys are overwritten each pass, so no value
        // from an earlier order remains.
        HashMap<String, String> soapAttrs = new HashMap<>();
        HashMap<String, String> hashMap = new HashMap<>();
        String[] soapKeys = {"ORDERSERIAL", "SHOPPRODUCTID", "product"};
        for (int i = 0; i < orderserialInfos.size(); i++) {   //选择有orderserial的订单产品
            HashMap<String, String> info = orderserialInfos.get(i);
            soapAttrs.put("shopname", info.get("SHOPNAME"));
            soapAttrs.put("orderid", info.get("ORDERID"));
            // An order whose reply is null adds no entry to infos, so the n-th list in infos need
            // not belong to the n-th order.
            SoapObject soapObject = soapSuper.getSoap("GetProInfoBySerial", soapAttrs, true);
            List<HashMap<String, String>> productinfos = new ArrayList<>();
            if (soapObject != null) {
                for (int j = 0; j < soapObject.getPropertyCount(); j++) {
                    SoapObject soj = (SoapObject) soapObject.getProperty(j);
                    // A fresh map per product row, so rows added to productinfos do not share
                    // state.
                    hashMap = new HashMap<>();
                    for (int k = 0; k < soapKeys.length; k++) {
                        try {
                            hashMap.put(soapKeys[k], soj.getProperty(soapKeys[k]).toString());
                        } catch (RuntimeException re) {
                            hashMap.put(soapKeys[k], "");
                        }
                    }
                    productinfos.add(hashMap);
                }
                // An order with a non-null reply but no product children still adds an empty list.
                infos.add(productinfos);
            }
        }
    }


    /**
     * 获得店中所有退货
     */
    public void getAllRefundOfShop(final Context context,
                                   final HashMap<String, String> soapAttrs,
                                   final List<HashMap<String, String>> refundInfos,
                                   final String[] soapKeys) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(soapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                SoapObject soapObject = soapSuper.getSoap("GetOrderInfoWithTotalPriceNew", soapAttrs, true);
                return soapObject;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    // A reply carrying an info property is treated as a server message rather than
                    // data, and gets the retry toast.
                    if (!soapObject.hasProperty("info")) {
                        int length = soapObject.getPropertyCount();
                        refundInfos.clear();
                        for (int i = 0; i < length; i++) {
                            SoapObject soj;
                            HashMap<String, String> hashMap = new HashMap<>();
                            // A child that is not a SoapObject throws on the cast; the outer catch
                            // then adds a row with every key blank, so refundInfos gets one row
                            // per child. For example three children with a bad middle one give
                            // three rows, the middle all empty.
                            try {
                                soj = (SoapObject) soapObject.getProperty(i);
                                for (int j = 0; j < soapKeys.length; j++) {
                                    try {
                                        // The empty-element text and a missing property both
                                        // become "", so the UI never shows either.
                                        String str = soj.getProperty(soapKeys[j]).toString().trim();
                                        if ("anyType{}".equals(str)) {
                                            hashMap.put(soapKeys[j], "");
                                        } else {
                                            hashMap.put(soapKeys[j], soj.getProperty(soapKeys[j]).toString().trim());
                                        }
                                    } catch (RuntimeException re) {
                                        hashMap.put(soapKeys[j], "");
                                    }
                                }
                                refundInfos.add(hashMap);
                            } catch (RuntimeException re) {
                                for (int j = 0; j < soapKeys.length; j++) {
                                    hashMap.put(soapKeys[j], "");
                                }
                                refundInfos.add(hashMap);
                            }
                        }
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

    /**
     * 检查账目是否存在差异
     */
    public void checkOrderAccout(final Context context,
                                 final HashMap<String, String> soapAttrs) {
        // Sends soapAttrs to the account check and routes the info reply: "ok" runs mSuperfluity
        // and any other value runs mFailSuperfluity. A null reply, or a reply lacking info, shows
        // the retry toast and runs neither.
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(soapAttrs);
                SoapSuper soapSuper = new SoapSuper();
                SoapObject soapObject = soapSuper.getSoap("CheckCustomerOrderNew", soapAttrs, false);
                return soapObject;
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
                            if (mFailSuperfluity != null) {
                                mFailSuperfluity.doMoreThings();
                            }
                        }
                    } catch (RuntimeException re) {
                        Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();
    }

    /**
     * 退货
     */
    public void refund(final Context context,
                       final HashMap<String, String> delAttrs,
                       final HashMap<String, String> addAttrs) {
        // Deletes an order and then creates its return record, both in one background run; the
        // second call is made only when the delete answers "ok".
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(delAttrs);
                SECRET.setSecret(addAttrs);
                // Starts as an empty SoapObject, so a failed delete passes a non-null object with
                // no info to onPostExecute; getProperty then throws and the catch shows the retry
                // toast.
                SoapObject resultObject = new SoapObject();
                SoapSuper soapSuper = new SoapSuper();
                // A null delete reply gives a null result, which fails the "ok" check and skips
                // the create call.
                SoapObject deleteObject = soapSuper.getSoap("DeleteOrderNew", delAttrs, false);
                String result = deleteObject != null ? deleteObject.getProperty("info").toString().trim() : null;
                if ("ok".equals(result)) {
                    resultObject = soapSuper.getSoap("CreateOrderReturnNew", addAttrs, false);
                }
                return resultObject;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    try {
                        // Only the create call's "ok" triggers mSuperfluity; every other outcome
                        // ends in the retry toast.
                        String str = soapObject.getProperty("info").toString().trim();
                        if ("ok".equals(str)) {
                            if (mSuperfluity != null) {
                                mSuperfluity.doMoreThings();
                            }
                        } else {
                            Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                        }

                    } catch (RuntimeException re) {
                        Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();
    }

    /**
     * 根据订单获得退单的信息
     */
    public void getRefunderByOrderId(final Context context,
                                     final HashMap<String, String> attrs,
                                     final String[] soapKeys,
                                     final HashMap<String, String> refundInfo) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(attrs);
                SoapSuper soapSuper = new SoapSuper();
                SoapObject soapObject = soapSuper.getSoap("GetReturnOrderInfoNew", attrs, false);
                return soapObject;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    // Cleared for any non-null reply, so an info message also leaves the map
                    // empty.
                    refundInfo.clear();
                    if (!soapObject.hasProperty("info")) {
                        int length = soapKeys.length;
                        for (int i = 0; i < length; i++) {
                            try {
                                // Each key is read separately; a missing one or the empty-element
                                // text becomes "", so refundInfo always ends up holding every key
                                // in soapKeys.
                                if ("anyType{}".equals(soapObject.getProperty(soapKeys[i]).toString().trim())) {
                                    refundInfo.put(soapKeys[i], "");
                                } else {
                                    refundInfo.put(soapKeys[i], soapObject.getProperty(soapKeys[i]).toString().trim());
                                }
                            } catch (RuntimeException re) {
                                refundInfo.put(soapKeys[i], "");
                            }
                        }
                        if (mSuperfluity != null) {
                            mSuperfluity.doMoreThings();
                        }
                    } else {
                        // The server's own info text is shown as the toast.
                        String info = soapObject.getProperty("info").toString().trim();
                        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "暂无退单信息", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();
    }

    /**
     * 获取订单中的产品数量，用于判断该订单是否可以补装产品
     */
    public void checkCanAddInstall(final HashMap<String, String> attrs,
                                   final int[] orderProNum) {
        AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected SoapObject doInBackground(Void... params) {
                SECRET.setSecret(attrs);
                SoapSuper soapSuper = new SoapSuper();
                SoapObject soapObject = soapSuper.getSoap("GetOrderDetailForIOSNew", attrs, true);
                return soapObject;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);
                if (soapObject != null) {
                    // Reset for any non-null reply, so an info reply leaves 0, not the count from
                    // an earlier call.
                    orderProNum[0] = 0;
                    if (!soapObject.hasProperty("info")) {
                        int length = soapObject.getPropertyCount();
                        // The product count is taken as the number of reply children; for example
                        // three product rows set orderProNum[0] to 3.
                        orderProNum[0] = length;
                        if (mSuperfluity != null) {
                            mSuperfluity.doMoreThings();
                        }
                    } else {
                        Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        aTask.execute();
    }
}
