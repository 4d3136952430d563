/*
 * Picks a service worker for the shop in two requests and returns the worker's name and phone with
 * result code 1. showServicers asks ShopUtil to fill servicerInfos with SERVICEWORKER names and
 * registers a callback that shows or re-filters them. A tap stores the name in clickServicer and
 * calls getServiceTel. That method registers mTelSuperfluity on the same ShopUtil and asks for
 * WORKERTEL into telInfo. The callback then reads clickServicer and telInfo to build the result
 * and finish.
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
import com.telrilio.jiancai.adapter.ItemWhiteAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ShopUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择服务人员，点击后返回其姓名和电话
 */

public class ChoiceServicerActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private Context context;
    private ImageView ivBack;
    private EditText etSearch;
    private ListView lvServicer;
    private SharedPreferences sp;
    private ShopUtil mShopUtil;
    private List<HashMap<String, String>> searchInfos;

    // 是否搜索
    private boolean isSearch;
    private String[] nameIds;
    private String[] proIds;
    private String shopName;
    private Boolean isKeeper;

    private Superfluity mServicerSuperfluity;
    private Superfluity mTelSuperfluity;
    private List<HashMap<String, String>> servicerInfos;
    /**
     * Kept in a field so mTelSuperfluity, which takes no parameters, can read the tapped name when
     * it builds the result.
     */
    private String clickServicer;
    /**
     * One map is reused for every phone lookup, and the result callback reads "WORKERTEL" from it.
     */
    private HashMap<String, String> telInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_product);
        ExitApplication.getInstance().addActivity(this);
        initVars();
        initViews();
        // Must come before showServicers, which registers mServicerSuperfluity; before this call
        // the field is still null.
        initVarsAfter();
        showServicers();
    }

    // 赋初值
    private void initVars() {
        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        shopName = sp.getString("shopname", shopName);
        servicerInfos = new ArrayList<HashMap<String, String>>();
        searchInfos = new ArrayList<HashMap<String, String>>();
        telInfo = new HashMap<String, String>();
    }

    // 初始化 view 对象
    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_choice_pro_back);
        etSearch = (EditText) findViewById(R.id.et_choice_pro_search);
        lvServicer = (ListView) findViewById(R.id.lv_choice_pro);

        ivBack.setOnClickListener(this);
        etSearch.addTextChangedListener(this);
        lvServicer.setOnItemClickListener(this);

        mShopUtil = new ShopUtil();

    }

    private void initVarsAfter() {
        mServicerSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                // If the user typed before the names arrived, re-running the filter keeps the
                // visible list equal to searchInfos, which onItemClick will index.
                if (isSearch)
                    onTextChanged(etSearch.getText(), 0, 0, 0);
                else
                    lvServicer.setAdapter(new ItemWhiteAdapter(servicerInfos,
                            context, "SERVICEWORKER"));
            }
        };

        mTelSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                // Returns "servicer" and "servicertel" with result code 1. If telInfo has no
                // WORKERTEL entry, the phone extra is null.
                Intent intent = new Intent();
                intent.putExtra("servicer", clickServicer);
                intent.putExtra("servicertel", telInfo.get("WORKERTEL"));
                setResult(1, intent);
                finish();
            }
        };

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
        // isSearch is not reset when the box is cleared. An empty query then matches every name,
        // and searchInfos mirrors servicerInfos in the same order.
        isSearch = true;
        searchInfos.clear();
        for (int i = 0; i < servicerInfos.size(); i++) {
            HashMap<String, String> hashMap = servicerInfos.get(i);
            String pro = hashMap.get("SERVICEWORKER");
            // Matching is a case-sensitive substring test on the name alone. A row without
            // "SERVICEWORKER" makes pro null, and this line throws.
            Boolean isContain = pro.contains(s);
            if (isContain) {
                searchInfos.add(hashMap);
            }
        }
        lvServicer.setAdapter(new ItemWhiteAdapter(searchInfos, context,
                "SERVICEWORKER"));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        HashMap<String, String> info;
        // The position indexes the list last passed to the adapter, and isSearch picks that list.
        if (!isSearch)
            info = servicerInfos.get(position);
        else
            info = searchInfos.get(position);

        clickServicer = info.get("SERVICEWORKER");
        // No result is set here; it is built only in mTelSuperfluity, which getServiceTel
        // registers.
        getServiceTel(clickServicer);
    }

    private void showServicers() {
        String[] soapKeys = {"SERVICEWORKER"};
        HashMap<String, String> soapAttrs = new HashMap<String, String>();
        String[] addSoapKeys = {"shopname",};
        String[] addSoapValues = {shopName};
        // Only one pair, shopname, is sent for the name list.
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
        }
        mShopUtil.setSuperfluity(mServicerSuperfluity);
        mShopUtil.getServicers(soapAttrs, servicerInfos,
                soapKeys, context);
    }

    /**
     * The argument is the selected worker's name, sent as "servicer" together with shopname.
     */
    private void getServiceTel(String tel) {
        String[] soapKeys = {"WORKERTEL"};
        HashMap<String, String> soapAttrs = new HashMap<String, String>();
        String[] addSoapKeys = {"shopname", "servicer"};
        String[] addSoapValues = {shopName, tel};
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
        }
        // mTelSuperfluity must be registered on the shared ShopUtil before getServicerTel is
        // called. Otherwise the util still holds mServicerSuperfluity, which only refreshes the
        // list instead of returning the phone.
        mShopUtil.setSuperfluity(mTelSuperfluity);
        mShopUtil.getServicerTel(soapAttrs, telInfo,
                soapKeys, context);
    }
}
