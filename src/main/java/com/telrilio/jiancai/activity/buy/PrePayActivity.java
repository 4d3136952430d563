/*
 * Shows a purchase confirmation (display name, shop name, period text, total price), lets the user
 * pick one of two pay methods, and on Buy runs a chain of asynchronous steps. Each step starts on
 * a helper object after its Superfluity callbacks are set. insertPayLog records the payment. Its
 * success callback either runs the zhifubao payment, whose success updates the shop's credit and
 * opens the success page, or opens YinlianPayActivity for the yinlian page. Each failure callback
 * re-enables the Buy button and opens the failure page.
 */
package com.telrilio.jiancai.activity.buy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatCheckBox;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.LoginUtil;
import com.telrilio.jiancai.util.PayMoneyUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.Zhifubao.ZhifubaoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 确认信息页面，点击支付按钮后跳转打开支付宝支付和银联支付
 */
public class PrePayActivity extends Activity implements View.OnClickListener {

	/**
	 * Private "Jiancai" preferences, read once in initVars for the user id, shop id and the two
	 * names shown on screen.
	 */
	private SharedPreferences sp;

	private ImageView ivBack;
	private TextView tvShowName;
	private TextView tvShopName;
	private TextView tvPayInfo;
	private FlatCheckBox fcbZhifubao;
	private FlatCheckBox fcbYinlian;
	private ImageView ivZhifubao;
	private ImageView ivYinlian;
	private TextView tvTotalPrice;
	private Button btBuy;

	private Intent mIntent;
	private String showname;
	private String shopname;
	private String usetime;
	private String usernum;
	private String totalprice;
	private String adminId;
	private String shopid;
	/**
	 * Built once in initVars from time digits plus six random digits. The payment log, zhifubao
	 * call, credit update and yinlian page of this screen all reuse it, so pressing Buy again does
	 * not make a new id.
	 */
	private String orderid;
	private String month;
	private String userlimit;
	private String validdate;
	private Context context;
	/**
	 * Filled by LoginUtil.getCreditInfo with the fields named in getOldCreditInfo;
	 * getNewAddValiddate reads its "VALIDDATE" entry.
	 */
	private HashMap<String, String> creditInfo;

	// 银联行业应用支付
	private String buyname;
	private String paystyle;
	private String[] nowTime;

	/**
	 * Set by the Buy click just before insertPayLog; mInsertSuperfluity reads it when the log
	 * request succeeds to pick the next step.
	 */
	private String payTag;

	private String selectmonth;
	private String selectlimit;

	private PayMoneyUtil mPayMoneyUtil;
	private LoginUtil mLoginUtil;

	/**
	 * Callbacks handed to the pay and login helpers. They are set again before every request
	 * because the same helper instances are reused across steps.
	 */
	private Superfluity mInsertSuperfluity;
	private Superfluity mZSuperfluity;
	private Superfluity mTimeSuperfluity;
	private Superfluity mOldCreditSuperfluity;
	private Superfluity mCreditSuperfluity;
	private Superfluity mFailSuperfluity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_prebuy);
		ExitApplication.getInstance().addActivity(this);

		// Order matters: initVars loads the strings that initViews writes into the labels, the
		// callbacks must exist before any click can start insertPayLog, and showCreditInfo needs
		// the views already found.
		initVars();
		initViews();
		initVarsAfter();
		showCreditInfo();

	}

	/** 处理数据 */
	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		adminId = sp.getString("id", "");
		shopid = sp.getString("shopid", "");
		showname = sp.getString("showname", "");
		shopname = sp.getString("shopname", "");

		// getExtras() must return non-null, so this screen must be started with extras; a missing
		// key only leaves its field null.
		mIntent = getIntent();
		usetime = mIntent.getExtras().getString("usetime");
		usernum = mIntent.getExtras().getString("usernum");
		totalprice = mIntent.getExtras().getString("totalprice");
		month = mIntent.getExtras().getString("month");
		userlimit = mIntent.getExtras().getString("userlimit");
		validdate = mIntent.getExtras().getString("validdate");
		creditInfo = new HashMap<String, String>();
		mPayMoneyUtil = new PayMoneyUtil();
		orderid = getOrderId();
		mLoginUtil = new LoginUtil();
	}

	/** 初始化视图 */
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_buy_prebuy_back);
		tvShowName = (TextView) findViewById(R.id.tv_buy_prebuy_showname);
		tvShowName.setText(showname);
		tvShopName = (TextView) findViewById(R.id.tv_buy_prebuy_shopname);
		tvShopName.setText(shopname);
		tvPayInfo = (TextView) findViewById(R.id.tv_buy_prebuy_creditdate);

		fcbZhifubao = (FlatCheckBox) findViewById(R.id.fcb_buy_prebuy_zhifubao);
		// A click on the zhifubao box while yinlian is checked leaves zhifubao on and yinlian off,
		// so the two boxes do not stay checked together; with yinlian unchecked the click's own
		// state stands.
		fcbZhifubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (fcbYinlian.isChecked()==true) {
					fcbZhifubao.setChecked(true);
					fcbYinlian.setChecked(false);
				}

			}
		});
		fcbYinlian = (FlatCheckBox) findViewById(R.id.fcb_buy_prebuy_yinlian);
		// The same rule mirrored: a click while zhifubao is checked moves the choice to yinlian.
		fcbYinlian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fcbZhifubao.isChecked()==true) {
					fcbYinlian.setChecked(true);
					fcbZhifubao.setChecked(false);
				}

			}
		});

		ivZhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
		ivYinlian = (ImageView) findViewById(R.id.iv_yinlian);

		tvTotalPrice = (TextView) findViewById(R.id.tv_buy_prebuy_totalprice);
		btBuy = (Button) findViewById(R.id.bt_buy_prebuy_buy);

		setListeners();
	}

	/** 设置监听 */
	private void setListeners() {
		ivBack.setOnClickListener(this);
		btBuy.setOnClickListener(this);
		ivZhifubao.setOnClickListener(this);
		ivYinlian.setOnClickListener(this);
	}

	/** 处理创建的临时变量 */
	private void initVarsAfter() {
		// Success of the payment log. "zhifubao" starts the in-app payment; "yinlian" opens the
		// web pay page with request code 1; any other payTag does nothing.
		mInsertSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {

				if ("zhifubao".equals(payTag)) {
					payZhiFuBao();
				} else 
					if ("yinlian".equals(payTag)) {

					// Must run before the intent is filled, since it sets buyname, selectmonth and
					// selectlimit.
					initYinlianAttrs();
					Intent intent = new Intent(PrePayActivity.this,
							YinlianPayActivity.class);
					intent.putExtra("orderid", orderid);
					intent.putExtra("buyname", buyname);
					intent.putExtra("shopname", shopname);
					intent.putExtra("selectmonth", selectmonth);
					intent.putExtra("selectlimit", selectlimit);
					intent.putExtra("shopid", shopid);
					startActivityForResult(intent, 1);

				}

			}
		};
		// Success of the zhifubao payment moves on to updating the shop's credit record.
		mZSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				UpdateCreditInfo();
			}
		};

		// Success of the credit update, the last step of the zhifubao chain, opens the success
		// page.
		mCreditSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// “支付成功”结果页
				Intent intent = new Intent(PrePayActivity.this,
						PaySucessActivity.class);
				addExtras(intent);
				startActivity(intent);
			}
		};
		mFailSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Undoes the Buy button lock set on the zhifubao path, so the user can try again
				// after any failed step.
				btBuy.setSelected(false);
				btBuy.setClickable(true);
				// “支付失败”结果页
				Intent intent = new Intent(PrePayActivity.this,
						PayFailedActivity.class);
				addExtras(intent);
				startActivity(intent);
			}
		};
	}
	/**
	 * Reads this activity's own launching intent. A missing "selectmonth" or "selectlimit" becomes
	 * "0", while a missing "buyname" stays null.
	 */
	private void initYinlianAttrs() {
		buyname = getIntent().getStringExtra("buyname");
		
		if (getIntent().hasExtra("selectmonth")) {
			selectmonth = getIntent().getStringExtra("selectmonth");
		} else {
			selectmonth = "0";
		}
		if (getIntent().hasExtra("selectlimit")) {
			selectlimit = getIntent().getStringExtra("selectlimit");
		} else {
			selectlimit = "0";
		}
	}

	private void addExtras(Intent intent) {
		// Result pages receive the shop id under "shopId", with a capital I, unlike the "shopid"
		// keys used elsewhere here.
		intent.putExtra("shopId", shopid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_buy_prebuy_back:
			finish();
			break;
		// Image taps only select, never clear: with nothing checked zhifubao is turned on, with
		// yinlian checked the choice moves to zhifubao, and with zhifubao already checked nothing
		// changes.
		case R.id.iv_zhifubao:
			if (fcbZhifubao.isChecked()==false&&fcbYinlian.isChecked()==false) {
				fcbZhifubao.setChecked(true);
				fcbYinlian.setChecked(false);
			}else {
				if (fcbYinlian.isChecked()==true) {
					fcbZhifubao.setChecked(true);
					fcbYinlian.setChecked(false);
				}
			}
			break;
		// Same for yinlian: tapping its image selects it and never clears it.
		case R.id.iv_yinlian:
			if (fcbZhifubao.isChecked()==false&&fcbYinlian.isChecked()==false) {
				fcbZhifubao.setChecked(false);
				fcbYinlian.setChecked(true);
			}else {
				if (fcbZhifubao.isChecked()==true) {
					fcbYinlian.setChecked(true);
					fcbZhifubao.setChecked(false);
				}
			}
			
			break;
		// 支付
		case R.id.bt_buy_prebuy_buy:
			if (fcbZhifubao.isChecked() == true) {
				payTag = "zhifubao";
				// Only the zhifubao path locks the button before the request; mFailSuperfluity
				// unlocks it.
				btBuy.setSelected(true);
				btBuy.setClickable(false);
				insertPayLog();
			} else if (fcbYinlian.isChecked() == true) {
				payTag = "yinlian";
				insertPayLog();
			}

			else {
				// With neither box checked no request is made.
				Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
			}

		default:
			break;
		}
	}

	/** 显示显示信息 */
	private void showCreditInfo() {
		tvShowName.setText(showname);
		tvShopName.setText(shopname);
		tvPayInfo.setText(usetime);
		tvTotalPrice.setText(totalprice);
	}

	/** 插入支付记录 */
	private void insertPayLog() {

		// Only zhifubao sets a method name; for yinlian "paymethod" is sent empty.
		String paymethod = "";
		if (fcbZhifubao.isChecked()) {
			paymethod = "支付宝";
		}
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		// Keys and values are parallel arrays joined by index, so both must keep the same length
		// and order; "uid" carries orderid and "paymemo" is empty.
		String[] soapAttrsKey = { "userid", "shopid", "payamount", "paymethod",
				"uid", "paymemo", "paymonth", "payuserlimit" };
		String[] soapAttrsValue = { adminId, shopid, totalprice, paymethod,
				orderid, "", month, userlimit };

		int steps = soapAttrsKey.length;
		for (int i = 0; i < steps; i++) {
			soapAttrs.put(soapAttrsKey[i], soapAttrsValue[i]);
		}
		// Set before the call: success continues through mInsertSuperfluity and failure opens the
		// failure page.
		mPayMoneyUtil.setSuperfluity(mInsertSuperfluity);
		mPayMoneyUtil.setFailSuperfluity(mFailSuperfluity);
		mPayMoneyUtil.insertPayLog(context, soapAttrs);
	}

	/** 获取订单的ID */
	private String getOrderId() {
		// The time part has no zero padding, so month 3 and day 5 add "3" and "5" and its length
		// varies; six random digits follow.
		String orderid = getNowTime() + creatRandomNumber(6);
		return orderid;
	}

	/** 获取当前时间 */
	private String getNowTime() {
		Calendar calendar = Calendar.getInstance();
		String YearS = Integer.toString(calendar.get(Calendar.YEAR));
		String MonthS = Integer.toString(calendar.get(Calendar.MONTH) + 1);
		String DayS = Integer.toString(calendar.get(Calendar.DATE));
		String HourS = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
		String MinuteS = Integer.toString(calendar.get(Calendar.MINUTE));
		String SecondS = Integer.toString(calendar.get(Calendar.SECOND));

		String time = YearS + MonthS + DayS + HourS + MinuteS + SecondS;
		return time;
	}

	/**
	 * 创建一个随机数
	 */
	private String creatRandomNumber(int length) {
		String str = "";
		for (int i = 0; i < length; i++) {
			// Math.random() lies in [0, 1), so multiplying by 10 and truncating gives one digit
			// from 0 to 9.
			str += Integer.toString((int) (Math.random() * 10));
		}
		return str;
	}

	/**
	 * @return 获取到月份String
	 */
	private String getMonth() {
		String month = null;
		// Maps the period label to a month count; any other label returns null.
		switch (usetime) {
		case "三个月":
			month = "3";
			break;
		case "六个月":
			month = "6";
			break;
		case "十二个月":
			month = "12";
			break;
		}
		return month;
	}

	/**
	 * @return 获取到用户数String
	 */
	private String getUserLimit() {
		String userlimit = null;
		// Maps the user-count range label; ">10" becomes "9999" and an unknown label returns null.
		switch (usernum) {
		case "1-5":
			userlimit = "5";
			break;
		case "6-10":
			userlimit = "10";
			break;
		case ">10":
			userlimit = "9999";
			break;
		}
		return userlimit;
	}

	/** 使用支付宝支付 */
	private void payZhiFuBao() {
		ZhifubaoUtil zhifubaoUtil = new ZhifubaoUtil(PrePayActivity.this,
				orderid, totalprice, usetime);
		// Success continues to the credit update through mZSuperfluity; failure goes to
		// mFailSuperfluity.
		zhifubaoUtil.setSuperfluity(mZSuperfluity);
		zhifubaoUtil.setFailSuperfluity(mFailSuperfluity);
		zhifubaoUtil.pay();
	}

	/**
	 * 1.获取该商家的信息(WebService------查询商家的时间与人数信息)
	 */
	private void getOldCreditInfo() {
		// Names of the credit fields to read back into creditInfo; the request itself only sends
		// "shopid".
		String[] soapKeys = { "SHOPID", "USERLIMIT", "VALIDDATE", "CREDITCLASS",
				"PAYAMOUNT", "UPDATETIME" };
		HashMap<String, String> SoapAttrs = new HashMap<String, String>();
		String[] SoapKeys = { "shopid" };
		String[] SoapValues = { shopid };

		int steps = SoapKeys.length;
		for (int i = 0; i < steps; i++) {
			SoapAttrs.put(SoapKeys[i], SoapValues[i]);
		}
		// The shared mLoginUtil callbacks are replaced on each request, so they are set right
		// before the call.
		mLoginUtil.setSuperfluity(mOldCreditSuperfluity);
		mLoginUtil.setFailSuperfluity(mFailSuperfluity);
		mLoginUtil.getCreditInfo(context, SoapAttrs, creditInfo, soapKeys);
	}

	/**
	 * 3.更新商家的人、时间数据(WebService------更新商家的数据)
	 */
	private void UpdateCreditInfo() {
		HashMap<String, String> creatSoapAttrs = new HashMap<String, String>();
		// "creditclass" gets the month count from the intent and "mode" is fixed at "1"; values
		// must line up with these keys by index.
		String[] soapAttrsKey = { "mode", "shopid", "userlimit", "validdate",
				"creditclass", "uid", "memo", "payamount" };
		String[] soapAttrsValue = { "1", shopid, userlimit, validdate, month,
				orderid, "", totalprice };

		int steps = soapAttrsKey.length;
		for (int i = 0; i < steps; i++) {
			creatSoapAttrs.put(soapAttrsKey[i], soapAttrsValue[i]);
		}

		mLoginUtil.setSuperfluity(mCreditSuperfluity);
		mLoginUtil.setFailSuperfluity(mFailSuperfluity);
		mLoginUtil.UploadCreditInfo(context, creatSoapAttrs);
	}

	@SuppressLint("SimpleDateFormat")
	private String getNewAddValiddate() {
		Calendar calendar = Calendar.getInstance();
		// Only the first ten characters, the yyyy-MM-dd part, are parsed, so the time of day is
		// dropped and the date starts at midnight.
		String oldMonthStr = creditInfo.get("VALIDDATE").substring(0, 10);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(oldMonthStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);
		int oldMonth = calendar.get(Calendar.MONTH);
		int addMonth = 0;
		// An unknown period label adds 0 months.
		switch (usetime) {
		case "三个月":
			addMonth = 3;
			break;
		case "六个月":
			addMonth = 6;
			break;
		case "十二个月":
			addMonth = 12;
			break;
		}

		// Calendar is lenient by default, so a month past December rolls into the next year. Month
		// index 10 plus 3 gives 13, which reads back as month 2 of the next year. A day missing
		// from the target month also rolls forward into the following month.
		calendar.set(Calendar.MONTH, oldMonth + addMonth);

		String YearS = Integer.toString(calendar.get(Calendar.YEAR));
		String MonthS = Integer.toString(calendar.get(Calendar.MONTH) + 1);
		String DayS = Integer.toString(calendar.get(Calendar.DATE));
		String HourS = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
		String MinuteS = Integer.toString(calendar.get(Calendar.MINUTE));
		String SecondS = Integer.toString(calendar.get(Calendar.SECOND));
		String MillisecondS = Integer.toString(calendar
				.get(Calendar.MILLISECOND));
		// Fields are not zero-padded, and the parsed date starts at midnight, so month 2 day 5
		// yields "...-2-5 0:0:0.0".
		String time = YearS + "-" + MonthS + "-" + DayS + " " + HourS + ":"
				+ MinuteS + ":" + SecondS + "." + MillisecondS;

		return time;
	}

	@SuppressLint("SimpleDateFormat")
	private String getNewNormalValiddate(String nowTime) {
		Calendar calendar = Calendar.getInstance();
		String oldMonthStr = nowTime.substring(0, 10);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(oldMonthStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);
		int oldMonth = calendar.get(Calendar.MONTH);
		int addMonth = 0;
		switch (usetime) {
		case "三个月":
			addMonth = 3;
			break;
		case "六个月":
			addMonth = 6;
			break;
		case "十二个月":
			addMonth = 12;
			break;
		}

		calendar.set(Calendar.MONTH, oldMonth + addMonth);

		String YearS = Integer.toString(calendar.get(Calendar.YEAR));
		String MonthS = Integer.toString(calendar.get(Calendar.MONTH) + 1);
		String DayS = Integer.toString(calendar.get(Calendar.DATE));
		String HourS = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
		String MinuteS = Integer.toString(calendar.get(Calendar.MINUTE));
		String SecondS = Integer.toString(calendar.get(Calendar.SECOND));
		String MillisecondS = Integer.toString(calendar
				.get(Calendar.MILLISECOND));
		String time = YearS + "-" + MonthS + "-" + DayS + " " + HourS + ":"
				+ MinuteS + ":" + SecondS + "." + MillisecondS;

		return time;
	}

}
