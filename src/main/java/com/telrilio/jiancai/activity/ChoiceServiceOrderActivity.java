/*
 * Lists the shop's service orders, filters them as the user types, and returns the chosen order's
 * serial, id and sales user id with result code 2. showServiceOrders hands SuperUtil the request
 * keys, the fields to read and the infos list. It also passes a success callback that either
 * re-runs the filter or shows infos with ServiceOrderAdapter. onTextChanged builds searchInfos
 * from infos, and isSearch tells onItemClick which list the visible positions belong to.
 */
package com.telrilio.jiancai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ServiceOrderAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择服务单，点击后返回单号、单 id 和销售人员 id
 */
public class ChoiceServiceOrderActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private Context context;
    private ImageView ivBack;
    private EditText etSearch;
    private ListView lvOrder;
    private SharedPreferences sp;
    private ProductUtil mProductUtil;
    private List<HashMap<String, String>> infos;
    private List<HashMap<String, String>> searchInfos;
    private SuperUtil mSuperUtil;
    private List<HashMap<String, String>> proInfos;
    // 是否搜索
    private boolean isSearch;
    private String[] nameIds;
    private String[] proIds;
    private String shopName;
    private Boolean isKeeper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_product);
        ExitApplication.getInstance().addActivity(this);
        initVars();
        initViews();
        showServiceOrders();
    }

    // 赋初值
    private void initVars() {
        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        shopName = sp.getString("shopname", shopName);
        // infos holds the loaded orders and is the list passed to getListNew. searchInfos holds
        // the filtered subset and is cleared and refilled on each change, not replaced.
        infos = new ArrayList<HashMap<String, String>>();
        searchInfos = new ArrayList<HashMap<String, String>>();
        mSuperUtil = new SuperUtil();
        // Starting false makes taps index infos until the user first types.
        isSearch = false;
    }

    // 初始化 view 对象
    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_choice_pro_back);
        etSearch = (EditText) findViewById(R.id.et_choice_pro_search);
        lvOrder = (ListView) findViewById(R.id.lv_choice_pro);

        ivBack.setOnClickListener(this);
        etSearch.addTextChangedListener(this);
        lvOrder.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_choice_pro_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    // 当文本改变时
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The flag never resets, so after the box is cleared the empty query matches every order
        // and searchInfos mirrors infos in the same order.
        isSearch = true;
        searchInfos.clear();
        for (HashMap<String, String> info : infos) {
            String orderSerial = info.get("ORDERSERIAL");
            String customerName = info.get("CUSTOMERNAME");
            String installDate = info.get("INSTALLDATE");
            String installMemo = info.get("ORDERMEMO");
            // Serial, customer name, install date and memo are joined with no separator, so one
            // query can match any of them or straddle two. For example, serial "S100" followed by
            // customer "Li" gives "S100Li…", which "0L" matches. A missing field adds the text
            // "null".
            String pro = orderSerial + customerName + installDate + installMemo;
            Boolean isContain = pro.contains(s);
            if (isContain) {
                searchInfos.add(info);
            }
        }
        lvOrder.setAdapter(new ServiceOrderAdapter(context, searchInfos));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // No target class is set; the intent only carries data back through setResult.
        Intent intent = new Intent();
        // Both branches read the same three keys, and only the list differs. It must be the list
        // the adapter was built on, or the position selects a different order.
        if (!isSearch) {
            intent.putExtra("orderSerial",
                    infos.get(position).get("ORDERSERIAL"));
            intent.putExtra("orderId", infos.get(position).get("ORDERID"));
            intent.putExtra("salesUserId", infos.get(position).get("SALESUSERID"));
        } else {
            intent.putExtra("orderSerial", searchInfos.get(position)
                    .get("ORDERSERIAL"));
            intent.putExtra("orderId", searchInfos.get(position)
                    .get("ORDERID"));
            intent.putExtra("salesUserId", searchInfos.get(position)
                    .get("SALESUSERID"));
        }

        // Result code 2: the caller must check for 2 and read orderSerial, orderId and
        // salesUserId.
        setResult(2, intent);
        finish();
    }

    private void showServiceOrders() {
        // attrKeys and attrValues pair by index: shopname from preferences and an empty key
        // string.
        String[] attrKeys = {"shopname", "key"};
        String[] attrValues = {shopName, ""};
        String[] soapKeys = {"ORDERID",
                "CUSTOMERID", "SALESUSERID",
                "DESIGNER", "DESIGNERTEL",
                "CREATETIME", "CONTACTNAME", "CONTACTTEL", "ORDERMEMO",
                "CREATEUSERID", "UPDATETIME", "UPDATEUSERID", "ORDERSTATUS",
                "SHOPNAME", "ORDERSERIAL", "ORDERDATE", "INSTALLDATE",
                "INSTALLADDR", "INSTALLAR", "ISVALID", "CUSTOMERID1",
                "CUSTOMERCLASS", "CUSTOMERNAME", "CUSTOMERTEL", "CUSTOMERADDR",
                "CUSTOMERAR",};
        Superfluity superfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                // If text was typed before the orders arrived, the filter is re-applied over the
                // new infos. This keeps the screen and searchInfos consistent with isSearch.
                if (isSearch)
                    onTextChanged(etSearch.getText(), 0, 0, 0);
                else
                    lvOrder.setAdapter(new ServiceOrderAdapter(
                            context, infos));
            }
        };
        // The failure callback has an empty body, so nothing on this screen reacts when it is
        // invoked.
        Superfluity failSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
            }
        };

        // Both callbacks are registered before getListNew so they are in place when the request is
        // made.
        mSuperUtil.setSuperfluity(superfluity);
        mSuperUtil.setFailSuperfluity(failSuperfluity);
        mSuperUtil.getListNew(attrKeys,
                attrValues, soapKeys, infos, "GetOrderSerialCusInfo1New");

    }
}
