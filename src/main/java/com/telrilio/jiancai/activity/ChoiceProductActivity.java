/*
 * Shows the shop's products in a list, filters the list as the user types, and returns the chosen
 * product's name and shop-product id to the caller. onCreate reads shared preferences, wires the
 * views and ProductUtil, then asks the util for the product list of the shop named in preferences,
 * passing it proInfos and the ListView. onTextChanged rebuilds searchInfos from proInfos and swaps
 * the adapter. isSearch records which of the two lists the visible rows come from, and onItemClick
 * reads that same list so a tapped position maps to the right product.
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
import com.telrilio.jiancai.adapter.FullProNameAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ProductUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 选择本店商品，点击后把商品名称和 id 返回给调用页面
 */
public class ChoiceProductActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private Context context;
    private ImageView ivBack;
    private EditText etSearch;
    private ListView lvProduct;
    private SharedPreferences sp;
    private ProductUtil mProductUtil;
    private List<HashMap<String, String>> searchInfos;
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
        showProducts();
    }

    // 赋初值
    private void initVars() {
        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        // shopName is still null at this point, so a missing "shopname" preference leaves it null
        // and it is put into the request that way.
        shopName = sp.getString("shopname", shopName);
        proInfos = new ArrayList<HashMap<String, String>>();
        searchInfos = new ArrayList<HashMap<String, String>>();
    }

    // 初始化 view 对象
    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_choice_pro_back);
        etSearch = (EditText) findViewById(R.id.et_choice_pro_search);
        lvProduct = (ListView) findViewById(R.id.lv_choice_pro);

        ivBack.setOnClickListener(this);
        etSearch.addTextChangedListener(this);
        lvProduct.setOnItemClickListener(this);

        // Both hooks are overridden to do nothing, so this instance is used only through
        // getProductNameByShopNameToListView in showProducts.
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
        // Once set, isSearch stays true even if the box is cleared. An empty query then matches
        // every row, so searchInfos becomes a full copy in proInfos order and positions still line
        // up.
        isSearch = true;
        searchInfos.clear();
        for (int i = 0; i < proInfos.size(); i++) {
            HashMap<String, String> hashMap = proInfos.get(i);
            String proName = hashMap.get("PRODUCTNAME");
            String proBrand = hashMap.get("PRODUCTBRAND");
            String proModel = hashMap.get("PRODUCTMODEL");
            // Name, brand and model are joined without separators, so a query can span fields:
            // "Tile" + "Acme" + "60" gives "TileAcme60", which matches "me6". A missing field is
            // concatenated as the text "null".
            String pro = proName + proBrand + proModel;
            Boolean isContain = pro.contains(s);
            if (isContain) {
                searchInfos.add(hashMap);
            }
        }
        lvProduct.setAdapter(new FullProNameAdapter(searchInfos, context,
                "PRODUCTNAME"));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    //点击某一项后返回商品的名称和id
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        HashMap<String, String> info;
        // position indexes whichever list the adapter was last built on. Reading the other list
        // would return the wrong product or throw IndexOutOfBoundsException.
        if (!isSearch)
            info = proInfos.get(position);
        else
            info = searchInfos.get(position);

        Intent intent = new Intent(ChoiceProductActivity.this,
                StatisticsSellArActivity.class);
        intent.putExtra("proName", info.get("PRODUCTNAME"));
        intent.putExtra("proId", info.get("SHOPPRODUCTID"));
        // The target class on the intent starts nothing, because setResult only hands the intent
        // back as data with result code 1. The caller's onActivityResult must read "proName" and
        // "proId".
        setResult(1, intent);
        finish();
    }

    private void showProducts() {
        // 设置要从 webService 返回的属性
        String[] soapKeys = {"SHOPPRODUCTID", "SHOPNAME", "PRODUCTCLASS", "PRODUCTNAME",
                "PRODUCTBRAND", "PRODUCTMODEL", "UNITOFMEASURE", "PRODUCTMEMO",
                "ISVALID", "STOCKLIMITU", "STOCKLIMITL"};
        // 设置其他要传递给 Soap webService 的属性
        HashMap<String, String> soapAttrs = new HashMap<String, String>();
        String[] addSoapKeys = {"shopname", "ispager", "pageindex", "pagesize",
                "searchkey"};
        String[] addSoapValues = {shopName, "0", "0", "0", ""};
        // addSoapKeys and addSoapValues pair by index. The loop runs over the key array, so a
        // values array shorter than it would throw. Here the five keys take the shop name, three
        // "0" strings and an empty search key.
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
        }
        mProductUtil.getProductNameByShopNameToListView(soapAttrs, lvProduct, proInfos, soapKeys, context);
    }
}
