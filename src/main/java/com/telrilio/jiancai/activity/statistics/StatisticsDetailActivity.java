/*
 * A statistics menu screen split into four collapsible sections: customer, sales, install and
 * service. Each section has a header button; tapping it shows or hides that section's panel and
 * flips the button's selected state, with the open/closed state kept in isOpen under the keys
 * "cus", "sell", "install" and "service". Tapping a row inside a panel starts a separate
 * statistics activity, and the back image closes this screen. onCreate must run initVars before
 * any click can reach setOpen, because setOpen reads the map. initViews then looks up the views
 * and has setListeners register this activity as the click listener for the back image, the four
 * header buttons and every row.
 */
package com.telrilio.jiancai.activity.statistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ExitApplication;

import java.util.HashMap;

public class StatisticsDetailActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Holds the open flag for each section. setOpen unboxes the stored value with !, so each key
	 * it is given must be put here first, or the lookup yields null and throws a
	 * NullPointerException.
	 */
	private HashMap<String, Boolean> isOpen;
	
	private ImageView ivBack;
	private Button btStaCus;
	/**
	 * The collapsible panel that setOpen shows or hides for the customer header. The row layouts
	 * after it are the clickable entries that start detail screens.
	 */
	private LinearLayout llStaCus;
	private LinearLayout llStaCusClass;
	private LinearLayout llStaCusAr;
	private LinearLayout llStaCusIntime;
	private LinearLayout llStaCusInPro;
	private LinearLayout llStaCusResource;
	
	private Button btStaSell;
	private LinearLayout llStaSell;
	private LinearLayout llStaSellYear;
	private LinearLayout llStaSellNofinorder;
	private LinearLayout llStaSellAchiv;
	private LinearLayout llStaSellPro;
	private LinearLayout llStaSellAr;
	private LinearLayout llStaSellRefund;
	private LinearLayout llStaSellOrderResource;
	
	private Button btStaInstall;
	private LinearLayout llStaInstall;
	private LinearLayout llStaInstallPreDate;
	private LinearLayout llStaInstallDate;
	private LinearLayout llstaInstaller;
	
	private Button btStaService;
	private LinearLayout llStaService;
	private LinearLayout llStaServiceDate;
	private LinearLayout llStaServicer;
	private LinearLayout llstaServicePro;
	
	private TextView tvStaCus2;
	private TextView tvStaCus3;
	private TextView tvStaCus4;
	
	private TextView tvStaCusClass;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加Activity到堆栈
        ExitApplication.getInstance().addActivity(this);
		// The layout must be set before initViews. Without it findViewById returns null and
		// setListeners throws on the first setOnClickListener.
		setContentView(R.layout.activity_statistics_detial);
		initVars();
		initViews();
	}
	
	private void initVars() {
		// All four flags start false, so the first tap on any header takes the opening branch of
		// setOpen.
		isOpen = new HashMap<String, Boolean>();
		isOpen.put("cus", false);
		isOpen.put("sell", false);
		isOpen.put("install", false);
		isOpen.put("service", false);
	}
	
	/**初始化界面中的控件
	 * 
	 */
	private void initViews() {
		ivBack = (ImageView)findViewById(R.id.iv_statistics_detail_back);
		btStaCus = (Button)findViewById(R.id.bt_statistics_cus_info);
		llStaCus = (LinearLayout)findViewById(R.id.ll_statistics_detail_cus);
		llStaCusClass = (LinearLayout)findViewById(R.id.ll_statis_detail_cus_class);
		llStaCusAr = (LinearLayout)findViewById(R.id.ll_statis_detail_cus_ar);
		llStaCusIntime = (LinearLayout)findViewById(R.id.ll_statis_detail_cus_intime);
		llStaCusInPro = (LinearLayout)findViewById(R.id.ll_statis_detail_cus_inpro);
		llStaCusResource = (LinearLayout)findViewById(R.id.ll_statis_detail_cus_resource);
		btStaSell = (Button)findViewById(R.id.bt_statistics_sell_info);
		llStaSell = (LinearLayout)findViewById(R.id.ll_statistics_sell);
		llStaSellYear = (LinearLayout)findViewById(R.id.ll_statis_detail_sell_year);
		llStaSellNofinorder = (LinearLayout)findViewById(R.id.ll_statis_detail_sell_nofinorder);
		llStaSellAchiv = (LinearLayout)findViewById(R.id.ll_statis_detail_sell_achievement);
		llStaSellPro = (LinearLayout)findViewById(R.id.ll_statis_detail_sell_product);
		llStaSellAr = (LinearLayout)findViewById(R.id.ll_statis_detail_sell_ar);
		llStaSellRefund = (LinearLayout)findViewById(R.id.ll_statis_detail_sell_refund);
		llStaSellOrderResource = (LinearLayout)findViewById(R.id.ll_statis_detail_sell_orderresource);
		btStaInstall = (Button)findViewById(R.id.bt_statistics_install_info);
		llStaInstall = (LinearLayout)findViewById(R.id.ll_statistics_detail_install);
		llStaInstallPreDate = (LinearLayout)findViewById(R.id.ll_statis_detail_install_pretime);
		llStaInstallDate = (LinearLayout)findViewById(R.id.ll_statis_detail_install_date);
		llstaInstaller = (LinearLayout)findViewById(R.id.ll_statis_detail_installer);
		btStaService = (Button)findViewById(R.id.bt_statistics_service_info);
		llStaService = (LinearLayout)findViewById(R.id.ll_statistics_service);
		llStaServiceDate = (LinearLayout)findViewById(R.id.ll_statistics_detail_service_date);
		llStaServicer = (LinearLayout)findViewById(R.id.ll_statis_detail_servicer);
		llstaServicePro = (LinearLayout)findViewById(R.id.ll_statis_detail_service_product);
		// This runs only after every lookup above, because setListeners dereferences each of these
		// fields.
		setListeners();
	}
	
	/**设置监听器
	 * 
	 */
	private void setListeners(){
		ivBack.setOnClickListener(this);
		btStaCus.setOnClickListener(this);
		llStaCusClass.setOnClickListener(this);
		llStaCusAr.setOnClickListener(this);
		llStaCusIntime.setOnClickListener(this);
		llStaCusInPro.setOnClickListener(this);
		llStaCusResource.setOnClickListener(this);
		btStaSell.setOnClickListener(this);
		llStaSellYear.setOnClickListener(this);
		llStaSellNofinorder.setOnClickListener(this);
		llStaSellAchiv.setOnClickListener(this);
		llStaSellPro.setOnClickListener(this);
		llStaSellAr.setOnClickListener(this);
		llStaSellRefund.setOnClickListener(this);
		llStaSellOrderResource.setOnClickListener(this);
		btStaInstall.setOnClickListener(this);
		llStaInstallPreDate.setOnClickListener(this);
		llStaInstallDate.setOnClickListener(this);
		llstaInstaller.setOnClickListener(this);
		btStaService.setOnClickListener(this);
		llStaServiceDate.setOnClickListener(this);
		llStaServicer.setOnClickListener(this);
		llstaServicePro.setOnClickListener(this);
	}

	@Override
	/**实现监听接口的方法
	 * 
	 */
	public void onClick(View v) {
		// One handler serves every registered view and dispatches on its id. Header ids toggle a
		// section; row ids start a detail activity with an explicit Intent and do not finish this
		// screen, so Back returns here. Ids not listed fall through to default and do nothing.
		switch(v.getId()){
			case R.id.iv_statistics_detail_back:
				finish();
				break;
			case R.id.bt_statistics_cus_info:
				// The key, button and panel passed here must belong together. For example, "cus"
				// pairs with btStaCus and llStaCus, so the stored flag follows the panel it
				// controls.
				setOpen("cus", btStaCus, llStaCus);
				break;
			case R.id.ll_statis_detail_cus_class:
				startActivity(new Intent(this, StatisticsCustomerClassActivity.class));
				break;
			case R.id.ll_statis_detail_cus_ar:
				startActivity(new Intent(this, StatisticsCustomerArActivity.class));
				break;
			case R.id.ll_statis_detail_cus_intime:
				startActivity(new Intent(this, StatisticsCustomerIntimeActivity.class));
				break;
			case R.id.ll_statis_detail_cus_resource:
				startActivity(new Intent(this, StatisticsCustomerResourceActivity.class));
				break;
			case R.id.ll_statis_detail_cus_inpro:
				startActivity(new Intent(this, StatisticsCustomerInproActivity.class));
				break;
			case R.id.bt_statistics_sell_info:
				setOpen("sell", btStaSell, llStaSell);
				break;
			case R.id.ll_statis_detail_sell_year:
				startActivity(new Intent(this, StatisticsSellYearActivity.class));
				break;
			case R.id.ll_statis_detail_sell_nofinorder:
				startActivity(new Intent(this, StatisticsSellNofinorderActivity.class));
				break;
			case R.id.ll_statis_detail_sell_achievement:
				startActivity(new Intent(this, StatisticsSellAchievementActivity.class));
				break;
			case R.id.ll_statis_detail_sell_product:
				startActivity(new Intent(this, StatisticsSellProActivity.class));
				break;
			case R.id.ll_statis_detail_sell_orderresource:
				startActivity(new Intent(this, StatisticsSellOrderResourceActivity.class));
				break;
			case R.id.ll_statis_detail_sell_ar:
				startActivity(new Intent(this, StatisticsSellArActivity.class));
				break;
			case R.id.ll_statis_detail_sell_refund:
				startActivity(new Intent(this, StatisticsSellRefundActivity.class));
				break;
			case R.id.bt_statistics_install_info:
				setOpen("install", btStaInstall, llStaInstall);
				break;
			case R.id.ll_statis_detail_install_pretime:
				startActivity(new Intent(this, StatisticsInstallPredateActivity.class));
				break;
			case R.id.ll_statis_detail_install_date:
				startActivity(new Intent(this, StatisticsInstallDateActivity.class));
				break;
			case R.id.ll_statis_detail_installer:
				startActivity(new Intent(this, StatisticsInstallInstallerActivity.class));
				break;
			case R.id.bt_statistics_service_info:
				setOpen("service", btStaService, llStaService);
				break;
			case R.id.ll_statistics_detail_service_date:
				startActivity(new Intent(this, StatisticsServiceDateActivity.class));
				break;
			case R.id.ll_statis_detail_servicer:
				startActivity(new Intent(this, StatisticsServiceServicerActivity.class));
				break;
			case R.id.ll_statis_detail_service_product:
				startActivity(new Intent(this, StatisticsServiceProActivity.class));
				break;
				
			default:
				break;
		}
	}
	
	/**展开或收起分类列表
	 * 
	 * @param flag
	 * @param bt
	 * @param ll
	 */
	private void setOpen(String flag, Button bt, LinearLayout ll){
		// The flag, not the panel's current visibility, picks the branch. Example for "sell": the
		// first tap finds false, makes llStaSell VISIBLE, selects btStaSell and stores true. The
		// second tap finds true, sets the panel GONE (which also frees its layout space),
		// deselects the button and stores false.
		if (!isOpen.get(flag)) {
			ll.setVisibility(View.VISIBLE);
			bt.setSelected(true);
			isOpen.put(flag, true);
		} else {
			ll.setVisibility(View.GONE);
			bt.setSelected(false);
			isOpen.put(flag, false);
		}
	}
}
