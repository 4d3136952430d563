/*
 * Shows one stock item's details and lets the user move part of that stock to another warehouse.
 * On creation, the product-stock id from the launching intent and the shop name from preferences
 * go to StockUtil.getProDetail, and a Superfluity callback copies the returned proInfo map into
 * the text views. From this screen the user can open StockOutActivity, which reloads the details
 * when it returns 1. The user can also pick a target warehouse from a popup list that leaves out
 * the current warehouse, choose dates, and enter an amount that is checked against the stock on
 * hand. That amount is then sent as one "ProdOutAndInNew" request through SuperUtil, and the
 * screen closes with result 1 on confirmation or result 2 on back.
 */
package com.telrilio.jiancai.activity.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ItemAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StockUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 库存商品详情及调库的Activity
 * 
 */
public class StockProDetailActivity extends Activity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener{

    // views
    private ImageView ivBack;

    private TextView tvOutStock; // 商品出库
    private TextView tvProClass; // 商品类别
    private TextView tvProName; // 商品名称
    private TextView tvProBrand; // 商品品牌
    private TextView tvProModel; // 商品型号
    private TextView tvProAccount; // 库存数量
    private TextView tvStockName; // 仓库名
    private TextView tvStockMemo; // 入库备注
    private TextView tvMoreInfo; // 更多介绍

    private TextView tvTargetStock; // 目标仓库
    private TextView tvOutDateStock; // 出库日期
    private TextView tvInDateStock; // 入库日期
    private TextView tvChangeStock; // 立即调库
    private EditText etChangeAccount; // 调库数量
    private EditText etChangeMemo; // 调库备注

    private ListView lvStockHouse; // 仓库列表

    // vars
    private SharedPreferences sp;
    private String shopName;
    private String opuserid;
    private Calendar mCalendar;

    private Context context;
    private Intent intent;
    private StockUtil mStockUtil;

    /**
     * Detail fields of the shown stock item, keyed by the KEY_ constants; onClick,
     * canChangeStockHouse, changeStock and the warehouse-list callback all read it, so most
     * actions need the detail request to have filled it first.
     */
    private HashMap<String, String> proInfo;
    /**
     * Warehouse rows for the popup; each item click indexes this same list, so list positions and
     * adapter positions must stay aligned.
     */
    private List<HashMap<String, String>> stockHouseInfos;
    private Superfluity mSuperfluity;
    private Superfluity mChangeSuperfluity;
    private Superfluity mChangeFailSuperfluity;
    private Superfluity mStockHouseSuperfluity;

    /**
     * Id of the shown stock record, required as the "prodStockid" extra; it is reused for the
     * out-stock screen and the transfer request.
     */
    private String prodStockid;
    /**
     * Filled by the detail callback, not by onCreate, so it is null until the first detail
     * response arrives.
     */
    private String shopproductid;
    /**
     * Date text in year-month-day form without zero padding, used as the initial out and in dates.
     */
    private String today;

    /**
     * Set to "out" or "in" just before the date picker opens, so onDateSet knows which date view
     * to write.
     */
    private String choiceDateFlag;
    private String choiceDate;

    private String stockid;// 原库存id

    /**
     * Set only when a warehouse row is tapped in the popup; isNotEmpty stops a transfer until the
     * target text has changed from its prompt.
     */
    private String inStockid; // 要调入的库存id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initVars computes today before initViews shows it, and initVarsAfter
        // must create mSuperfluity before showStockDetail hands it to StockUtil.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_pro_detail);
        ExitApplication.getInstance().addActivity(this);
        initVars();
        initViews();
        initVarsAfter();
        showStockDetail();
    }

    private void initVars() {
        context = getApplicationContext();
        mStockUtil = new StockUtil();
        proInfo = new HashMap<String, String>();
        stockHouseInfos = new ArrayList<HashMap<String, String>>();
        intent = getIntent();

        // Shop name and user id come from the app-wide "Jiancai" preferences and default to empty
        // strings when missing.
        sp = context.getSharedPreferences("Jiancai",
                Activity.MODE_PRIVATE);

        shopName = sp.getString("shopname", "");
        opuserid = sp.getString("id", "");

        // getExtras() returns null when the intent carries no extras, so the launcher must always
        // put "prodStockid".
        prodStockid = intent.getExtras().getString("prodStockid");

        mCalendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1, so month index 2 is written as "3"; day and
        // month are not zero-padded.
        today = Integer.toString(mCalendar.get(Calendar.YEAR)) + "-"
                + Integer.toString(mCalendar.get(Calendar.MONTH) + 1) + "-"
                + Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));

    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_stock_pro_detail_back);
        tvOutStock = (TextView) findViewById(R.id.tv_stock_pro_detail_outstock);
        tvProClass = (TextView) findViewById(R.id.tv_stock_pro_detail_proclass);
        tvProName = (TextView) findViewById(R.id.tv_stock_pro_detail_proname);
        tvProBrand = (TextView) findViewById(R.id.tv_stock_pro_detail_probrand);
        tvProModel = (TextView) findViewById(R.id.tv_stock_pro_detail_promodel);
        tvProAccount = (TextView) findViewById(R.id.tv_stock_pro_detail_proaccount);
        tvStockName = (TextView) findViewById(R.id.tv_stock_pro_detail_stockname);
        tvStockMemo = (TextView) findViewById(R.id.tv_stock_pro_detail_stockmemo);
        tvMoreInfo = (TextView) findViewById(R.id.tv_stock_pro_detail_moreinfo);

        tvTargetStock = (TextView) findViewById(R.id.tv_stock_pro_detail_targetstock);
        tvOutDateStock = (TextView) findViewById(R.id.tv_stock_pro_detail_outdate);
        tvOutDateStock.setText(today);
        tvInDateStock = (TextView) findViewById(R.id.tv_stock_pro_detail_indate);
        tvInDateStock.setText(today);
        etChangeAccount = (EditText) findViewById(R.id.et_stock_pro_detail_changeaccount);
        etChangeMemo = (EditText) findViewById(R.id.et_stock_pro_detail_changememo);
        tvChangeStock = (TextView) findViewById(R.id.tv_stock_pro_detail_changestock);

        // Listeners are attached only after every view above has been found, because onClick uses
        // these fields.
        setListeners();
    }

    /**
     * Builds the callbacks handed to StockUtil; the views already exist here, so the callbacks can
     * write to them.
     */
    private void initVarsAfter() {
        mSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {
                // Stores the shop product id for later requests before the product class code is
                // mapped to a label.
                shopproductid = proInfo.get(KEY_SHOPPRODID);

                String proClass = proInfo.get(KEY_PRODUCTCLASS);
                // Code "0" becomes the custom label and "1" the non-custom label; any other value
                // is shown unchanged.
                if ("0".equals(proClass)) {
                    proClass = "定制";
                } else if ("1".equals(proClass)) {
                    proClass = "非定制";
                }
                tvProClass.setText(proClass);
                tvProName.setText(proInfo.get(KEY_PRODUCTNAME));
                tvProBrand.setText(proInfo.get(KEY_PRODUCTBRAND));
                tvProModel.setText(proInfo.get(KEY_PRODUCTMODEL));
                // Amount and unit are joined with no separator, for example "12" and a unit text
                // appear as "12" directly followed by that unit.
                tvProAccount.setText(proInfo.get(KEY_STOCKAMOUNT)
                        + proInfo.get(KEY_UNITOFMEASURE));
                tvStockName.setText(proInfo.get(KEY_STOCKNAME));
                tvStockMemo.setText(proInfo.get(KEY_STOCKMEMO));
                tvMoreInfo.setText(proInfo.get(KEY_STOCKDES));

            }
        };

        mChangeSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {
                setResult(2);
                finish();
            }
        };

        mChangeFailSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {
                // Undoes the disabled state set on the transfer button so the user can try again.
                tvChangeStock.setSelected(false);
                tvChangeStock.setClickable(true);
            }
        };
    }

    private void setListeners() {
        ivBack.setOnClickListener(this);
        tvOutStock.setOnClickListener(this);
        tvTargetStock.setOnClickListener(this);
        tvChangeStock.setOnClickListener(this);
        tvOutDateStock.setOnClickListener(this);
        tvInDateStock.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Back arrow, the back key and the detail screen's close all report result 2, while a
        // confirmed transfer reports 1.
        case R.id.iv_stock_pro_detail_back:
            setResult(2);
            finish();
            break;
        case R.id.tv_stock_pro_detail_outstock:
            Intent outIntent = new Intent(StockProDetailActivity.this,
                    StockOutActivity.class);
            outIntent.putExtra("prostockid", prodStockid);
            outIntent.putExtra("stockid", proInfo.get(KEY_STOCKID));
            // trim() is called on the map value, so this needs the detail response to have loaded
            // the shop product id.
            outIntent.putExtra("shopproductid", proInfo.get(KEY_SHOPPRODID)
                    .trim());
            // Request code 1 is matched in onActivityResult to reload the details after stock is
            // taken out.
            startActivityForResult(outIntent, 1);
            break;
        case R.id.tv_stock_pro_detail_targetstock:
            showPopupwindow(context, tvTargetStock);
            break;
        case R.id.tv_stock_pro_detail_outdate:
            choiceDateFlag = "out";
            showDataPickerDialog();
            break;
        case R.id.tv_stock_pro_detail_indate:
            choiceDateFlag = "in";
            showDataPickerDialog();
            break;
        case R.id.tv_stock_pro_detail_changestock:
            // The && order matters: isNotEmpty rejects an empty amount before canChangeStockHouse
            // parses it as an integer.
            if (isNotEmpty() && canChangeStockHouse()) {
                // Marking the button selected and unclickable blocks a second submit until a
                // changeStock callback re-enables it.
                tvChangeStock.setSelected(true);
                tvChangeStock.setClickable(false);
                changeStock();
            }
            break;

        default:
            break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2);
            finish();
        }
        // The activity is already finishing for the back key, and the key is still passed on to
        // the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断调库数量是否大于已有库存
     * 
     * @return
     */
    private Boolean canChangeStockHouse() {
        // For example, with 10 in stock a request of 12 shows a toast and returns false, while a
        // request of 10 passes.
        Boolean result = true;
        // Both values go through Integer.parseInt, so the stock amount in proInfo and the typed
        // amount must be plain integers.
        int hasNum = Integer.parseInt(proInfo.get(KEY_STOCKAMOUNT));
        int toChangeNum = Integer.parseInt(etChangeAccount.getText().toString()
                .trim());
        if (hasNum < toChangeNum) {
            Toast.makeText(context, "此产品的调库数量大于已有数量", Toast.LENGTH_SHORT)
                    .show();
            result = false;
        }
        return result;
    }

    private Boolean isNotEmpty() {
        Boolean result = true;
        // The target view keeps its prompt text until a popup item click replaces it with a
        // warehouse name, so an unchanged prompt means no warehouse was picked.
        if ("请选择目标仓库".equals(tvTargetStock.getText()
                .toString().trim())) {
            Toast.makeText(context, "请选择目标仓库", Toast.LENGTH_SHORT).show();
            result = false;
        } else if ("".equals(etChangeAccount.getText().toString().trim())) {
            Toast.makeText(context, "请输入调库数量", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    // 获取库存详情
    private final static String KEY_PRODSTOCKID = "PRODSTOCKID";
    private final static String KEY_SHOPPRODID = "SHOPPRODID";
    private final static String KEY_STOCKAMOUNT = "STOCKAMOUNT";
    private final static String KEY_STOCKMEMO = "STOCKMEMO";
    private final static String KEY_STOCKDES = "STOCKDES";
    private final static String KEY_SHOPPRODUCTID = "SHOPPRODUCTID";
    private final static String KEY_PRODUCTCLASS = "PRODUCTCLASS";
    private final static String KEY_PRODUCTNAME = "PRODUCTNAME";
    private final static String KEY_PRODUCTBRAND = "PRODUCTBRAND";
    private final static String KEY_PRODUCTMODEL = "PRODUCTMODEL";
    private final static String KEY_UNITOFMEASURE = "UNITOFMEASURE";
    private final static String KEY_PRODUCTMEMO = "PRODUCTMEMO";

    /**
     * These warehouse fields are both part of the detail response and the full field list of each
     * warehouse row.
     */
    private final static String KEY_STOCKID = "STOCKID";
    private final static String KEY_SHOPNAME = "SHOPNAME";
    private final static String KEY_STOCKNAME = "STOCKNAME";
    private final static String KEY_SMEMO = "SMEMO";
    private final static String KEY_STOCKSTATUS = "STOCKSTATUS";

    private void showStockDetail() {
        // Every field name requested for the detail; mSuperfluity reads proInfo through these same
        // keys.
        String[] soapKeys = new String[] { KEY_PRODSTOCKID, KEY_SHOPPRODID,
                KEY_STOCKAMOUNT, KEY_STOCKMEMO, KEY_STOCKDES,
                KEY_SHOPPRODUCTID, KEY_PRODUCTCLASS, KEY_PRODUCTNAME,
                KEY_PRODUCTBRAND, KEY_PRODUCTMODEL, KEY_UNITOFMEASURE,
                KEY_PRODUCTMEMO,
                KEY_STOCKID, KEY_SHOPNAME, KEY_STOCKNAME, KEY_SMEMO,
                KEY_STOCKSTATUS };
        HashMap<String, String> soapAttrs = new HashMap<String, String>();
        // The request carries only the record id and shop name, paired by index with addValues.
        String[] addSoapKeys = new String[] { "prodstockid", "shopname" };
        String[] addValues = new String[] { prodStockid, shopName };
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addValues[i]);
        }
        // The callback is set on the shared StockUtil just before each call, because the same
        // instance also serves the warehouse list with another callback.
        mStockUtil.setSuperfluity(mSuperfluity);
        mStockUtil.getProDetail(soapAttrs, proInfo, soapKeys);

    }

    // 获取仓库列表
    private void showStockHouse() {
        // Each warehouse row is stored in stockHouseInfos under these five keys; the popup shows
        // KEY_STOCKNAME and stores KEY_STOCKID.
        String[] soapKeys = new String[] { KEY_STOCKID, KEY_SHOPNAME,
                KEY_STOCKNAME, KEY_SMEMO, KEY_STOCKSTATUS };
        HashMap<String, String> soapAttrs = new HashMap<String, String>();
        String[] addSoapKeys = new String[] { "shopname" };
        String[] addValues = new String[] { shopName };
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addValues[i]);
        }
        // mStockHouseSuperfluity is created in showPopupwindow before this runs, so the list
        // request always gets a callback.
        mStockUtil.setSuperfluity(mStockHouseSuperfluity);
        mStockUtil.getStockHouse(context, soapAttrs, stockHouseInfos, soapKeys);
    }

    private void showPopupwindow(final Context context, final TextView tv) {
        View mPopUpWindowView = getLayoutInflater().inflate(
                R.layout.popupwindow_stock, null, false);
        // A new list view is inflated for each popup and stored in the field that the warehouse
        // callback reads, so the callback always fills the latest popup.
        lvStockHouse = (ListView) mPopUpWindowView
                .findViewById(R.id.lv_items_stock);

        // The callback is built once and reused; it refers to lvStockHouse through the field, not
        // the local view.
        if (mStockHouseSuperfluity == null) {
            mStockHouseSuperfluity = new Superfluity() {

                @Override
                public void doMoreThings() {
                    int length = stockHouseInfos.size();
                    // 去掉本库存
                    for (int i = 0; i < length; i++) {
                        // Removes the first row whose name matches the current warehouse name, so
                        // the user cannot move stock into the same warehouse; break stops the loop
                        // right after removing, so the shifted indexes are never read.
                        if (proInfo.get(KEY_STOCKNAME).equals(
                                stockHouseInfos.get(i).get(KEY_STOCKNAME))) {
                            stockHouseInfos.remove(i);
                            break;
                        }
                    }
                    // The adapter is given the filtered list itself, so a tapped position maps
                    // straight to the same row in stockHouseInfos.
                    lvStockHouse.setAdapter(new ItemAdapter(stockHouseInfos,
                            context, KEY_STOCKNAME));
                }
            };
        }
        showStockHouse();

        // The popup is as wide as the anchor view and as tall as its content; true makes it
        // focusable.
        final PopupWindow pw = new PopupWindow(mPopUpWindowView,
                tv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(mPopUpWindowView);
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        // 设置点击外部可消失
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        pw.showAsDropDown(tv);

        lvStockHouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The name and id come from the same row, so the shown target and the id sent in
                // changeStock always match.
                tv.setText(stockHouseInfos.get(position).get(KEY_STOCKNAME)
                        .trim());
                inStockid = stockHouseInfos.get(position).get(KEY_STOCKID);
                pw.dismiss();
            }
        });

    }

    private void changeStockHouse() {
        // 旧仓库出库表
        final String stockid = proInfo.get(KEY_STOCKID); // 原库存id

        final String stockamount = etChangeAccount.getText().toString().trim(); // 调库数量
        final String stockmemo = etChangeMemo.getText().toString().trim(); // 调库备注

        // 旧仓库出库
        HashMap<String, String> outSoapAttrs = new HashMap<String, String>();
        String[] outSoapKeys = new String[] { "prodstockid", "stockid",
                "shopname", "stockamount", "stockmemo", "stockdes",
                "shopproductid" };
        String[] outSoapValues = new String[] { prodStockid, stockid, shopName,
                stockamount, stockmemo, "", shopproductid };
        for (int i = 0, outSteps = outSoapKeys.length; i < outSteps; i++) {
            outSoapAttrs.put(outSoapKeys[i], outSoapValues[i]);
        }

        // 旧仓库出库记录
        final String outstockdate = tvOutDateStock.getText().toString().trim();
        final String createtime = getNowTime();

        HashMap<String, String> outRecordSoapAttrs = new HashMap<String, String>();
        String[] outRecordSoapKeys = new String[] { "shopname", "opuserid",
                "shopprodid", "outamount", "outstockdate", "stockid",
                "createtime", "rmemo", "relinstallrid", "relservicerid",
                "prodstockid", "relorderid", "mode" };
        String[] outRecordSoapValues = new String[] { shopName, opuserid,
                shopproductid, stockamount, outstockdate, stockid, createtime,
                stockmemo, "0", "0", prodStockid, "0", "1" };// MODE 1
        for (int i = 0, outRecordSteps = outRecordSoapKeys.length; i < outRecordSteps; i++) {
            outRecordSoapAttrs.put(outRecordSoapKeys[i],
                    outRecordSoapValues[i]);
        }

        // 调入检查仓库
        HashMap<String, String> checkSoapAttrs = new HashMap<String, String>();
        String[] checkSoapKeys = new String[] { "prodid", "stockid", "shopname" };
        String[] checkSoapValues = new String[] { shopproductid, inStockid,
                shopName };
        for (int i = 0, checkSteps = checkSoapKeys.length; i < checkSteps; i++) {
            checkSoapAttrs.put(checkSoapKeys[i], checkSoapValues[i]);
        }

        // 仓库插入库存
        HashMap<String, String> insertSoapAttrs = new HashMap<String, String>();
        String[] insertSoapKeys = new String[] { "shopname", "shopprodid",
                "stockamount", "stockmemo", "stockdes", "stockid" };
        String[] insertSoapValues = new String[] { shopName, shopproductid,
                stockamount, stockmemo, "", inStockid };
        for (int i = 0, insertSteps = insertSoapKeys.length; i < insertSteps; i++) {
            insertSoapAttrs.put(insertSoapKeys[i], insertSoapValues[i]);
        }

        // 新仓库入库
        HashMap<String, String> inSoapAttrs = new HashMap<String, String>();
        String[] inSoapKeys = new String[] { "shopname", "shopprodid",
                "amount", "memo", "des", "stockid" };
        String[] inSoapValues = new String[] { shopName, shopproductid,
                stockamount, stockmemo, "", inStockid };
        for (int i = 0, inSteps = inSoapKeys.length; i < inSteps; i++) {
            inSoapAttrs.put(inSoapKeys[i], inSoapValues[i]);
        }

        // 新仓库入库记录
        final String instockdate = tvInDateStock.getText().toString().trim();

        HashMap<String, String> inRecordSoapAttrs = new HashMap<String, String>();
        String[] inRecordSoapKeys = new String[] { "shopname", "opuserid",
                "shopprodid", "inamount", "instockdate", "stockid",
                "createtime", "rmemo", "relorderprodid", "prodstockid", "mode" };
        String[] inRecordSoapValues = new String[] { shopName, opuserid,
                shopproductid, stockamount, instockdate, stockid, createtime,
                stockmemo, "0", prodStockid, "1" };// mode 1
        for (int i = 0, inRecordSteps = inRecordSoapKeys.length; i < inRecordSteps; i++) {
            inRecordSoapAttrs.put(inRecordSoapKeys[i], inRecordSoapValues[i]);
        }

        mStockUtil.setSuperfluity(mChangeSuperfluity);
        mStockUtil.setFailSuperfluity(mChangeFailSuperfluity);
        mStockUtil.changeStockHouse(context, outSoapAttrs, outRecordSoapAttrs,
                checkSoapAttrs, insertSoapAttrs, inSoapAttrs, inRecordSoapAttrs);
    }

    public void showDataPickerDialog() {
        // The picker opens on the date held by mCalendar, the time the screen was created, not on
        // the date already shown in the field.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, this,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // Same unpadded form as today: monthOfYear is zero-based, so index 0 with day 7 gives
        // year-1-7.
        String date = Integer.toString(year) + "-"
                + Integer.toString(monthOfYear + 1) + "-"
                + Integer.toString(dayOfMonth);
        // A missing or unknown flag leaves both date views unchanged.
        if ("out".equals(choiceDateFlag)) {
            tvOutDateStock.setText(date);
        } else if ("in".equals(choiceDateFlag)) {
            tvInDateStock.setText(date);
        }
    }

    // 获取当前时间
    private String getNowTime() {
        String year = Integer.toString(mCalendar.get(Calendar.YEAR));
        String month = Integer.toString(mCalendar.get(Calendar.MONTH) + 1);
        String day = Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
        String hour = Integer.toString(mCalendar.get(Calendar.HOUR_OF_DAY));
        String minute = Integer.toString(mCalendar.get(Calendar.MINUTE));
        String second = Integer.toString(mCalendar.get(Calendar.SECOND));
        String millisecond = Integer.toString(mCalendar
                .get(Calendar.MILLISECOND));
        String time = year + "-" + month + "-" + day + " " + hour + ":"
                + minute + ":" + second + "." + millisecond;
        return time;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Only result code 1 from the out-stock screen reloads the details through
        // showStockDetail; other requests and result codes are ignored.
        case 1:
            switch (resultCode) {
            case 1:
                showStockDetail();
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    private void changeStock() {
        // Gathers the source record, product, source and target warehouses, user, out-date, amount
        // and memo into one request.
        final String proStockOutid = proInfo.get(KEY_PRODSTOCKID);

        final String sproid = proInfo.get(KEY_SHOPPRODID);
        final String stockidout = proInfo.get(KEY_STOCKID);
        final String stockidin = inStockid;
        final String uid = opuserid;

        final String stockMount = etChangeAccount.getText().toString().trim();
        final String stockoutDate = tvOutDateStock.getText().toString().trim();
        final String stockMemo = etChangeMemo.getText().toString().trim();
        // attrKeys and attrValues are paired by index, so a key must be added or removed at the
        // same position in both arrays; stockDes is always sent empty.
        String[] attrKeys = new String[] { "proStockOutid", "sproid",
                "stockidout", "stockidin", "uid", "stockoutDate", "shopname",
                "stockMount", "stockMemo", "stockDes" };
        String[] attrValues = new String[] { proStockOutid, sproid, stockidout,
                stockidin, uid, stockoutDate, shopName, stockMount, stockMemo,
                "" };

        // On success the button is re-enabled before the confirmation dialog, whose OK button
        // closes the screen.
        Superfluity superfluity = new Superfluity() {

            @Override
            public void doMoreThings() {
                tvChangeStock.setSelected(false);
                tvChangeStock.setClickable(true);
                showOkDialog();

            }
        };
        // On failure the user sees a retry toast and the button becomes usable again; the screen
        // stays open.
        Superfluity failSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {
                Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                tvChangeStock.setSelected(false);
                tvChangeStock.setClickable(true);

            }
        };
        SuperUtil superUtil = new SuperUtil();
        superUtil.setSuperfluity(superfluity);
        superUtil.setFailSuperfluity(failSuperfluity);
        // Out-stock and in-stock are sent as one "ProdOutAndInNew" call instead of separate
        // requests.
        superUtil.getOkInfoNew(attrKeys, attrValues,
                "ProdOutAndInNew");
    }

    private void showOkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("出库成功").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Result 1 tells the caller that stock changed, unlike the result 2 sent
                        // by the back paths.
                        setResult(1);
                        finish();

                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
