/*
 * Shop start screen: it reads the shop name and id saved in the "Jiancai" preferences, shows the
 * name, then asks ShopUtil for today's shop figures and LoginUtil for the shop's credit details.
 * Each request gets the map to fill plus a success and a failure Superfluity callback. The success
 * callbacks read those same maps and write the text views. Click handling opens other screens,
 * mostly with today's date as both ends of a range. The buy link's first-buy flag depends on the
 * user-limit text that the credit callback wrote.
 */
package com.telrilio.jiancai.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.buy.BuyMagActivity;
import com.telrilio.jiancai.activity.buy.BuyUpgradeAcrivity;
import com.telrilio.jiancai.activity.buy.BuyingAgentActivity;
import com.telrilio.jiancai.activity.customer.CustomerMagActivity;
import com.telrilio.jiancai.activity.install.InstallMagActivity;
import com.telrilio.jiancai.activity.message.MessageSettingActivity;
import com.telrilio.jiancai.activity.order.OrderMagNewActivity;
import com.telrilio.jiancai.activity.service.ServiceMagActivity;
import com.telrilio.jiancai.activity.stock.StockAddStockHouseActivity;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.LoginUtil;
import com.telrilio.jiancai.util.SharedPreferencesUtil;
import com.telrilio.jiancai.util.ShopUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.util.ToastUtil;
import com.telrilio.jiancai.view.BelowBlueTextView;

import java.util.Calendar;
import java.util.HashMap;

public class ShopStartActivity extends Activity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvBack;
    private BelowBlueTextView tvShop;
    private TextView tvAuthDate;
    private TextView tvAuthUser;
    private TextView tvNewCus;
    private TextView tvNewOrder;
    private TextView tvNewPreInstall;
    private TextView tvInstall;
    private TextView tvService;
    private TextView tvBuy;
    private Button btUserMag;
    private Button btProMag;
    private Button btStockHouseMag;
    private Button btRemind;

    /**
     * Reused by most click branches; the buy and text-back branches build their own local Intent
     * instead.
     */
    private Intent intent;

    private String shopName;
    private Calendar mCalendar;
    private String year;
    private String month;
    private String day;
    private String date;
    private String shopId;
    private HashMap<String, String> shopInfos;
    private HashMap<String, String> creditInfo;
    /**
     * Read once in initVars, so a change to the stored flag during this screen's life is not seen
     * by the reminder button.
     */
    private Boolean isAvailible;

    private ShopUtil mShopUtil;
    private LoginUtil mLoginUtil;

    private SharedPreferences sp;

    private Context context;
 /**
  * Callbacks handed to the utilities; mFialSuperfluity does nothing and serves as the failure
  * callback for both requests, so a failed request leaves the labels as the layout set them.
  */
 private Superfluity mSuperfluity;
    private Superfluity mFialSuperfluity;
    private Superfluity mCheckSuperfluity;
    private Superfluity mCheckFialSuperfluity;
    private Superfluity mCreditSuperfluity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_start);
         ExitApplication.getInstance().addActivity(this);
        // Order matters: initVars must supply shopName before initViews shows it, and
        // initVarsAfter must create the callbacks before the two requests hand them to the
        // utilities, or null callbacks would be passed.
        initVars();
        initViews();
        initVarsAfter();
        showShopInfo();
        getCreditInfo();
    }
 @Override
        protected void onStart() {
            super.onStart();
            // hasExtra is checked first so getExtras() is not null here; when opened from a buy
            // result, the text back button replaces the image one, and its branch in onClick
            // returns to MainActivity instead of only finishing.
            if(getIntent().hasExtra("isfrombuyresult") && getIntent().getExtras().getBoolean("isfrombuyresult")){
                ivBack.setVisibility(View.GONE);
                tvBack.setVisibility(View.VISIBLE);
               
            }
        }
    /** 初始化变量 */
    private void initVars() {
        // The application context is used for preferences and the toast, so neither holds on to
        // this activity.
        context = getApplicationContext();
        // Missing keys fall back to "", so an unsaved shop name or id is sent to the services as
        // an empty string.
        sp = context.getSharedPreferences("Jiancai", Activity.MODE_PRIVATE);
        shopName = sp.getString("shopname", "");
        shopId = sp.getString("shopid", "");
        mCalendar = Calendar.getInstance();
            mShopUtil = new ShopUtil();
            mLoginUtil = new LoginUtil();
        shopInfos = new HashMap<String, String>();
        creditInfo = new HashMap<String, String>();
        isAvailible = SharedPreferencesUtil.getBooleanInfoBySp(context, "isavailable");
    

    }

    /** 初始化界面 */
    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_shop_start_back);
        tvBack = (TextView) findViewById(R.id.tv_shop_start_back);
        tvShop = (BelowBlueTextView) findViewById(R.id.tv_shop_start_shop);
        tvShop.setText(shopName);
        tvAuthDate = (TextView) findViewById(R.id.tv_shop_start_authdate);
        tvAuthUser = (TextView) findViewById(R.id.tv_shop_start_authuser);
        tvNewCus = (TextView) findViewById(R.id.tv_shop_start_newcus);
        tvNewOrder = (TextView) findViewById(R.id.tv_shop_start_neworder);
        tvNewPreInstall = (TextView) findViewById(R.id.tv_shop_start_newpreinstall);
        tvInstall = (TextView) findViewById(R.id.tv_shop_start_install);
        tvService = (TextView) findViewById(R.id.tv_shop_start_service);
        tvBuy = (TextView) findViewById(R.id.tv_shop_start_buy);
        // Each of these six count labels is also made a click target in setListeners.
        tvNewCus.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvNewOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvNewPreInstall.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvInstall.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvBuy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btUserMag = (Button) findViewById(R.id.bt_shop_start_usermag);
        btProMag = (Button) findViewById(R.id.bt_shop_start_promag);
        btStockHouseMag = (Button) findViewById(R.id.bt_shop_start_stockhousemag);
        btRemind = (Button) findViewById(R.id.bt_shop_start_remindset);
        // Called only after every findViewById above, so no listener is set on a null view.
        setListeners();
    }

    /** 设置监听器 */
    private void setListeners() {
        ivBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        btUserMag.setOnClickListener(this);
        btProMag.setOnClickListener(this);
        btStockHouseMag.setOnClickListener(this);
        btRemind.setOnClickListener(this);
        tvNewCus.setOnClickListener(this);
        tvNewOrder.setOnClickListener(this);
        tvNewPreInstall.setOnClickListener(this);
        tvInstall.setOnClickListener(this);
        tvService.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
    }
    private void initVarsAfter() {

        mSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {

                // A key missing from shopInfos prints as "null 人" through string concatenation;
                // for example CUSTOMERAMOUNT "3" shows "3 人". The keys must match the spelling in
                // showShopInfo, including INTSALLRECORDAMOUNT. Only five of the nine requested
                // fields are shown.
                tvNewCus.setText(shopInfos.get("CUSTOMERAMOUNT") + " 人");
                tvNewOrder.setText(shopInfos.get("ORDERAMOUNT") + " 单");
                tvNewPreInstall.setText(shopInfos.get("INSTALLAMOUNT") + " 单");
                tvInstall.setText(shopInfos.get("INTSALLRECORDAMOUNT") + " 次");
                tvService.setText(shopInfos.get("SERVICERECORDAMOUNT") + " 次");
            }
        };

        mFialSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {

            }
        };

        // These two callbacks pair a success case that opens the upgrade screen with a failure
        // case that opens the buy management screen.
        mCheckSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {

              
                Intent intent = new Intent(ShopStartActivity.this, BuyUpgradeAcrivity.class);
                startActivity(intent);
                
            }
        };
        mCheckFialSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {

                
                Intent intent = new Intent(ShopStartActivity.this, BuyMagActivity.class);
                startActivity(intent);
            }
        };   
        mCreditSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {
                // Requires VALIDDATE to be present and at least 10 characters after trimming; a
                // "yyyy-MM-dd HH:mm:ss" value is cut to its "yyyy-MM-dd" part. A shorter value
                // throws StringIndexOutOfBoundsException.
                tvAuthDate.setText((creditInfo.get("VALIDDATE")).trim().substring(0,10));
                // For example USERLIMIT " 1 " shows "1 人", which is exactly the text the buy
                // branch of onClick tests for a first purchase.
                tvAuthUser.setText((creditInfo.get("USERLIMIT")).trim() + " 人");
                                
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed by view id, and every id here was registered in setListeners.
        switch (v.getId()) {
        case R.id.iv_shop_start_back:
            finish();
            break;
        case R.id.tv_shop_start_back:
             // MainActivity is started before finish(), so the user lands on the main screen, not
             // on whatever was below this one.
             startActivity(new Intent(this,MainActivity.class));
             finish();
            break;
        case R.id.tv_shop_start_buy: {
                                         
                        Intent intent = new Intent(this, BuyingAgentActivity.class);
                        
                        // This is a first buy when the limit reads "1 人" or the label is still
                        // empty, as when the credit reply has not arrived or failed. For example
                        // USERLIMIT "5" gives "5 人", so isFirstBuy is false.
                        if("1 人".equals(tvAuthUser.getText().toString().trim()) || "".equals(tvAuthUser.getText().toString().trim())) {
                            intent.putExtra("isFirstBuy", true);
                        } else {
                            intent.putExtra("isFirstBuy", false);
                        }
                        startActivity(intent);
               
    
            break;
        }
        case R.id.tv_shop_start_newcus:
            intent = new Intent(this, CustomerMagActivity.class);
            // Using today's date for both start and end limits the opened list to today, matching
            // the counts shown on this screen.
            intent.putExtra("startftime", TimeUtil.getToday());
            intent.putExtra("endftime", TimeUtil.getToday());
            intent.putExtra("access", true);
            startActivity(intent);
            break;
        case R.id.tv_shop_start_neworder:
            intent = new Intent(this, OrderMagNewActivity.class);
            intent.putExtra("orderdates", TimeUtil.getToday());
            intent.putExtra("orderdatee", TimeUtil.getToday());
            intent.putExtra("access", true);
            startActivity(intent);
            break;
        case R.id.tv_shop_start_newpreinstall:
            // The same order screen as the new-order link, but it is filtered by install date keys
            // instead of order date keys.
            intent = new Intent(this, OrderMagNewActivity.class);
            intent.putExtra("installdates", TimeUtil.getToday());
            intent.putExtra("installdatee", TimeUtil.getToday());
            intent.putExtra("access", true);
            startActivity(intent);
            break;
        case R.id.tv_shop_start_install:
            intent = new Intent(this, InstallMagActivity.class);
            intent.putExtra("installtimes", TimeUtil.getToday());
            intent.putExtra("installtimee", TimeUtil.getToday());
            intent.putExtra("access", true);
            startActivity(intent);
            break;
        case R.id.tv_shop_start_service:
            intent = new Intent(this, ServiceMagActivity.class);
            intent.putExtra("servicetimes", TimeUtil.getToday());
            intent.putExtra("servicetimee", TimeUtil.getToday());
            intent.putExtra("access", true);
            startActivity(intent);
            break;
        case R.id.bt_shop_start_usermag:
            // ShopMagActivity opens in user or product mode depending on which boolean extra is
            // present.
            intent = new Intent(this, ShopMagActivity.class);
            intent.putExtra("usermag", true);
            startActivity(intent);
            break;
        case R.id.bt_shop_start_promag:
            intent = new Intent(this, ShopMagActivity.class);
            intent.putExtra("promag", true);
            startActivity(intent);
            break;
        case R.id.bt_shop_start_stockhousemag:
        	startActivity(new Intent(this, StockAddStockHouseActivity.class));
            break;
        case R.id.bt_shop_start_remindset:
            // Reminder settings open only if the stored availability flag was true at launch;
            // otherwise a toast is shown and nothing opens.
            if(isAvailible) {
                
            startActivity(new Intent(this, MessageSettingActivity.class));
            } else {
                ToastUtil.showAvailible(context);
            }
            break;
        default:
            break;
        }
    }


    /**
     * 获取店铺今日信息
     */
    private void showShopInfo() {
        // These names are the fields read from the reply into shopInfos; the request itself is
        // keyed by the shop name, not the id.
        String[] soapKeys={"USERAMOUNT","ORDERAMOUNT","CUSTOMERAMOUNT","INSTALLAMOUNT","INTSALLRECORDAMOUNT","SERVICERECORDAMOUNT","PRICE","INPAY","OUTPAY"};
        HashMap<String, String> soapAttrs = new HashMap<String, String>();
        String[] addSoapKeys={"shopname"};
        String[] addValues={shopName};
        for(int i=0;i<addSoapKeys.length;i++){
            soapAttrs.put(addSoapKeys[i], addValues[i]);
        }
        
        // Both callbacks are set on the utility before the request, so it has them when it reports
        // back.
        mShopUtil.setSuperfluity(mSuperfluity);
        mShopUtil.setFailSuperfluity(mFialSuperfluity);
        mShopUtil.getShopInfoOfToday(soapAttrs, shopInfos, soapKeys);
      
    }
    
    /**
     * 获取店铺购买信息
     */
    private void getCreditInfo() {

        // The lower-case soapKeys lists the reply fields to read, while SoapKeys below holds the
        // request parameter names; they differ only by case.
        String[] soapKeys = { "SHOPID", "USERLIMIT", "VALIDDATE", "CREDITCLASS", "PAYAMOUNT", "UPDATETIME" };
        HashMap<String, String> SoapAttrs = new HashMap<String, String>();
        String[] SoapKeys = {"shopid"};
        String[] SoapValues = {shopId};
        for(int i = 0; i < SoapKeys.length; i++) {
            SoapAttrs.put(SoapKeys[i], SoapValues[i]);
        }
        // The same empty failure callback as the daily-info request, so a failed credit lookup
        // leaves the date and user labels unchanged.
        mLoginUtil.setSuperfluity(mCreditSuperfluity);
        mLoginUtil.setFailSuperfluity(mFialSuperfluity);
        mLoginUtil.getCreditInfo(context, SoapAttrs, creditInfo, soapKeys);
    }


}
