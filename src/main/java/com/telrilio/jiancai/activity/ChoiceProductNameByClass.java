/*
 * Lists the product names of one product class in the current shop, filters them by name as the
 * user types, and returns the chosen name to the caller. The class comes from the launching
 * intent's "productclass" extra and the shop from shared preferences. showProducts registers
 * mProSuperfluity on ProductUtil and asks it to fill proInfos. That callback either re-applies the
 * typed filter or shows proInfos, and onItemClick reads from whichever list isSearch says is on
 * screen.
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
import com.telrilio.jiancai.activity.statistics.StatisticsSellArActivity;
import com.telrilio.jiancai.adapter.ItemWhiteAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 按商品类别选择商品名称，点击后把商品名称返回给调用页面
 */

public class ChoiceProductNameByClass extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private Context context;
    private ImageView ivBack;
    private EditText etSearch;
    private ListView lvProduct;
    private SharedPreferences sp;
    private ProductUtil mProductUtil;
    private Superfluity mProSuperfluity;
    private List<HashMap<String, String>> searchInfos;
    private List<HashMap<String, String>> proInfos;
    // 是否搜索
    private boolean isSearch;
    private String[] nameIds;
    private String[] proIds;
    private String shopName;
    private String productclass;
    private Boolean isKeeper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_product);
        ExitApplication.getInstance().addActivity(this);
        initVars();
        initViews();
        // This call must come before showProducts, because setSuperfluity receives the field's
        // current value and would be given null otherwise. The callback reads etSearch and
        // lvProduct only when it runs.
        initVarsAfter();

        showProducts();
    }

    private void initVarsAfter() {
        mProSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {
                // If the user has already typed, re-running the filter over the fresh proInfos
                // keeps the list filtered instead of replacing it with the full list.
                if (isSearch)
                    onTextChanged(etSearch.getText(), 0, 0, 0);
                else
                    lvProduct.setAdapter(new ItemWhiteAdapter(proInfos, context,
                            "PRODUCTNAME"));
            }
        };
    }

    //变量初始化
    private void initVars() {
        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        shopName = sp.getString("shopname", shopName);
        // getExtras returns null when the launching intent carries no extras, so callers must
        // always put "productclass", or the next line throws NullPointerException.
        Bundle bundle = getIntent().getExtras();
        productclass = bundle.getString("productclass");
        proInfos = new ArrayList<HashMap<String, String>>();
        searchInfos = new ArrayList<HashMap<String, String>>();
        isSearch = false;
    }

    // 初始化 view 对象
    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_choice_pro_back);
        etSearch = (EditText) findViewById(R.id.et_choice_pro_search);
        lvProduct = (ListView) findViewById(R.id.lv_choice_pro);

        ivBack.setOnClickListener(this);
        etSearch.addTextChangedListener(this);
        lvProduct.setOnItemClickListener(this);

        mProductUtil = new ProductUtil() {
            @Override
            public void toListView(SoapObject soapObject, ListView lv) {

            }

            @Override
            public void finishThings(SoapObject soapObject) {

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
        isSearch = true;
        searchInfos.clear();
        for (int i = 0; i < proInfos.size(); i++) {
            HashMap<String, String> hashMap = proInfos.get(i);
            String pro = hashMap.get("PRODUCTNAME");
            // Only the name is matched, as a case-sensitive substring: "Floor tile" matches "tile"
            // but not "Tile". A row without "PRODUCTNAME" makes pro null, and this line throws.
            Boolean isContain = pro.contains(s);
            if (isContain) {
                searchInfos.add(hashMap);
            }
        }
        lvProduct.setAdapter(new ItemWhiteAdapter(searchInfos, context,
                "PRODUCTNAME"));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(ChoiceProductNameByClass.this,
                StatisticsSellArActivity.class);

        // The position belongs to the list last given to the adapter, and isSearch selects that
        // list.
        String proName;
        if (isSearch)
            proName = searchInfos.get(position).get("PRODUCTNAME");
        else
            proName = proInfos.get(position).get("PRODUCTNAME");
        intent.putExtra("proName", proName);
        // Only the name is returned, under "proName" with result code 1. Unlike the shop product
        // picker, no id is sent back.
        setResult(1, intent);
        finish();
    }

    private void showProducts() {
        // These are the field names requested for each row. Only PRODUCTNAME is used in this
        // class; "Number" is neither shown nor returned.
        String[] soapKeys = {"PRODUCTNAME", "Number"};
        HashMap<String, String> soapAttrs = new HashMap<String, String>();
        String[] addSoapKeys = {"productclass", "shopname",};
        String[] addSoapValues = {productclass, shopName};
        // Keys and values pair by index, giving productclass and shopname. A null productclass is
        // simply stored in the map as null.
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addSoapValues[i]); //productclass=?&shopname=?
        }

        mProductUtil.setSuperfluity(mProSuperfluity); //lv 显示模板
        mProductUtil.getProducts(context, soapAttrs,
                soapKeys, proInfos); //获取产品列表

    }
}
