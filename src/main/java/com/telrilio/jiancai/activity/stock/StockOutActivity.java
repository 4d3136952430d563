/*
 * Shows one stock item and submits a stock-out request for it. Shop name and user id come from the
 * "Jiancai" preferences, and ids come from the intent. StockUtil.getProDetail fills proInfo, and
 * mSuperfluity copies it into the views. Submitting validates the quantity against STOCKAMOUNT,
 * locks the button and sends the form through SuperUtil.getOkInfoNew with "ProdOutNew". Success
 * shows a dialog that returns result 1; failure unlocks the button. An order chosen in
 * ChoiceOrderByShopProIdActivity replaces relorderid, which starts as "0".
 */
package com.telrilio.jiancai.activity.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StockUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 库存出库
 * 
 */
public class StockOutActivity extends Activity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {
	private Context context;
	private SharedPreferences sp;
	private ImageView ivBack;
	private TextView tvOut;
	private TextView tvStockHouse;
	private TextView tvProName;
	private TextView tvStockAccout;
	private TextView tvStockMemo;
	private TextView tvMoreInfo;
	private TextView tvOsDate;
	private TextView tvOutOrder;
	private EditText etOutAccount;
	private EditText etOutMemo;
	private LinearLayout llOrderDetail;
	private TextView tvOrderDetail;
	private TextView tvOrderDate;
	private Calendar mCalendar;
	/**
	 * Built without zero-padding; for example, month index 2 and day 8 give "<year>-3-8".
	 */
	private String today;
	private String shopName;
	private String prodStockid;
	private String opuserid;
	private String stockid;
	private String shopproductid;
	private String sproid;
	private String sprodclass;
	/**
	 * Stays "0" unless an order is picked in onActivityResult, and is sent with the stock-out
	 * request.
	 */
	private String relorderid;
	private String orderdetail;
	private String orderdate;

	/**
	 * STOCKAMOUNT from this map is also the upper bound that canSubmit checks.
	 */
	private HashMap<String, String> proInfo;
	private StockUtil mStockUtil;
	private SuperUtil mSuperUtil;
	private Superfluity mSuperfluity;
	private Superfluity mOutSuperfluity;
	private Superfluity mOutFailSuperfluity;
	private Superfluity mAddSuperfluity;
	private Superfluity mFailAddSuperfluity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_out);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initViews();
		// Must run before showStockDetail, because that method passes mSuperfluity to StockUtil.
		initVarsAfter();

		showStockDetail();
	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		// Used only for the detail query; outStock sends "0" as prodstockid instead.
		prodStockid = getIntent().getExtras().getString("prostockid");
		opuserid = sp.getString("id", "");
		sproid = getIntent().getExtras().getString("shopproductid");
		stockid = getIntent().getExtras().getString("stockid");
		mCalendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the + 1.
		today = Integer.toString(mCalendar.get(Calendar.YEAR)) + "-"
				+ Integer.toString(mCalendar.get(Calendar.MONTH) + 1) + "-"
				+ Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
		proInfo = new HashMap<String, String>();
		mStockUtil = new StockUtil();

		mSuperUtil = new SuperUtil();
		relorderid = "0";
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_stock_out_back);
		tvOut = (TextView) findViewById(R.id.tv_stock_out_outstock);
		tvStockHouse = (TextView) findViewById(R.id.tv_stock_out_stockhouse);
		tvProName = (TextView) findViewById(R.id.tv_stock_out_proname);
		tvStockAccout = (TextView) findViewById(R.id.tv_stock_out_stockaccount);
		tvStockMemo = (TextView) findViewById(R.id.tv_stock_out_stockmemo);
		tvMoreInfo = (TextView) findViewById(R.id.tv_stock_out_moreinfo);
		tvOsDate = (TextView) findViewById(R.id.tv_stock_out_osdate);
		tvOsDate.setText(today);
		tvOutOrder = (TextView) findViewById(R.id.tv_stock_out_order);
		etOutAccount = (EditText) findViewById(R.id.et_stock_out_osaccount);
		etOutMemo = (EditText) findViewById(R.id.et_stock_out_osmemo);

		llOrderDetail = (LinearLayout) findViewById(R.id.ll_stock_out_orderdetail);
		tvOrderDetail = (TextView) findViewById(R.id.tv_stock_out_orderdetail);
		tvOrderDate = (TextView) findViewById(R.id.tv_stock_out_orderdate);

		setListeners();
	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
		tvOut.setOnClickListener(this);
		tvOsDate.setOnClickListener(this);
		tvOutOrder.setOnClickListener(this);
	}

	private void initVarsAfter() {
		mSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				tvStockHouse.setText(proInfo.get("STOCKNAME"));
				// PRODUCTNAME, PRODUCTBRAND and PRODUCTMODEL must be non-null, because each is
				// trimmed.
				String proName = proInfo.get("PRODUCTNAME").trim() + "-"
						+ proInfo.get("PRODUCTBRAND").trim() + "-"
						+ proInfo.get("PRODUCTMODEL").trim();
				tvProName.setText(proName);
				// Amount and unit are joined directly, so "12" and "m" show as "12m".
				tvStockAccout.setText(proInfo.get("STOCKAMOUNT")
						+ proInfo.get("UNITOFMEASURE"));
				tvStockMemo.setText(proInfo.get("STOCKMEMO"));
				tvMoreInfo.setText(proInfo.get("STOCKDES"));
			}
		};

		mOutSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showOkDialog();
			}
		};

		mOutFailSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Undoes the lock set in onClick, so the user can retry after a failed submission.
				tvOut.setSelected(false);
				tvOut.setClickable(true);
			}
		};
	}

	private void showOkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				StockOutActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("出库成功")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Result code 1 is returned to the launching activity before the screen
						// closes.
						setResult(1);
						finish();
					}
				});
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_stock_out_back:
			finish();
			break;
		case R.id.tv_stock_out_outstock:
			if (canSubmit()) {
				// The button is locked before the request so a second tap cannot submit twice.
				// Only the failure callback unlocks it; success closes the screen.
				tvOut.setSelected(true);
				tvOut.setClickable(false);
				outStock();
			}
			break;
		case R.id.tv_stock_out_osdate:
			showDataPickerDialog();
			break;
		case R.id.tv_stock_out_order:
			// Hides any earlier order choice, which onActivityResult shows again only when a new
			// choice comes back.
			llOrderDetail.setVisibility(View.GONE);
			Intent intent = new Intent(StockOutActivity.this,
					ChoiceOrderByShopProIdActivity.class);
			intent.putExtra("shopproid", sproid);
			// Request code 1 is the one onActivityResult accepts.
			startActivityForResult(intent, 1);
			break;
		}
	}

	public void showDataPickerDialog() {
		// The picker always opens at mCalendar's date, which was taken in initVars; onDateSet
		// updates only the text, not mCalendar.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				DatePickerDialog.THEME_HOLO_LIGHT, this,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Uses the same unpadded format as today; monthOfYear is zero-based.
		String date = Integer.toString(year) + "-"
				+ Integer.toString(monthOfYear + 1) + "-"
				+ Integer.toString(dayOfMonth);
		tvOsDate.setText(date);
	}

	private void showStockDetail() {
		String[] soapKeys = { "PRODSTOCKID", "SHOPPRODID", "STOCKAMOUNT",
				"STOCKMEMO", "STOCKDES", "SHOPPRODUCTID", "PRODUCTCLASS",
				"PRODUCTNAME", "PRODUCTBRAND", "PRODUCTMODEL", "UNITOFMEASURE",
				"PRODUCTMEMO", "STOCKID", "SHOPNAME", "STOCKNAME", "SMEMO",
				"STOCKSTATUS" };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "prodstockid", "shopname" };
		String[] addValues = { prodStockid, shopName };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		mStockUtil.setSuperfluity(mSuperfluity);
		mStockUtil.getProDetail(soapAttrs, proInfo, soapKeys);
	}

	/**
	 * attrsKeys and attrsValues are paired by index, so both arrays must keep the same length and
	 * order. prodstockid is sent as "0", sprodclass as "1" and stockMemo as empty. The memo field
	 * is sent as stockDes, and the date is the text currently in tvOsDate.
	 */
	private void outStock() {
		String stockDes = etOutMemo.getText().toString().trim();
		String stockoutDate = tvOsDate.getText().toString().trim();
		String stockMount = etOutAccount.getText().toString().trim();
		String[] attrsKeys = { "prodstockid", "sprodclass", "sproid",
				"stockid", "uid", "stockoutDate", "shopname", "stockMount",
				"stockMemo", "stockDes", "relorderid" };
		String[] attrsValues = { "0", "1", sproid, stockid, opuserid,
				stockoutDate, shopName, stockMount, "", stockDes, relorderid };

		mSuperUtil.setSuperfluity(mOutSuperfluity);
		mSuperUtil.setFailSuperfluity(mOutFailSuperfluity);
		mSuperUtil.getOkInfoNew(attrsKeys, attrsValues, "ProdOutNew");
	}

	/**
	 * Formats mCalendar, which holds the moment initVars ran, not the time of the call. Parts are
	 * unpadded; for example, hour 9 and minute 5 give "9:5".
	 */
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

	/** 验证库存数量是否大于库存量 **/
	private Boolean canChangeStockHouse() {
		Boolean result = true;
		int hasNum = Integer.parseInt(proInfo.get("STOCKAMOUNT"));
		int toChangeNum = Integer.parseInt(etOutAccount.getText().toString()
				.trim());
		if (hasNum < toChangeNum) {
			Toast.makeText(context, "此产品的调库数量大于已有数量", Toast.LENGTH_SHORT)
					.show();
			result = false;
		}
		return result;
	}

	/** 验证是否为空 **/
	private Boolean isNotEmpty() {
		Boolean result = true;
		if ("".equals(etOutAccount.getText().toString().trim())) {
			Toast.makeText(context, "请输入调库数量", Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}

	/**
	 * 提交出库申请前的验证，验证数据是否合法
	 * 
	 */
	private boolean canSubmit() {
		boolean result = true;

		EditText[] editTexts = { etOutAccount, etOutMemo };
		String[] names = { "出库数量", "出库备注" };
		boolean hasQution = CheckUtil.checkHasQution(context, editTexts, names);
		if (!hasQution) {
			EditText[] editTextsEmpty = { etOutAccount };
			String[] namesEmpty = { "出库数量" };
			for (int i = 0, stepEm = editTextsEmpty.length; i < stepEm; i++) {
				if ("".equals(editTextsEmpty[i].getText().toString().trim())) {
					Toast.makeText(context, namesEmpty[i] + "不能为空",
							Toast.LENGTH_SHORT).show();
					result = false;
					return result;
				}
			}

			// A non-integer STOCKAMOUNT such as "10.5", or a missing one, makes parseInt throw.
			int hasNum = Integer.parseInt(proInfo.get("STOCKAMOUNT"));
			int toChangeNum = Integer.parseInt(etOutAccount.getText()
					.toString().trim());
			if (hasNum < toChangeNum) {
				Toast.makeText(context, "此产品的调库数量大于已有数量", Toast.LENGTH_SHORT)
						.show();
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code leaves relorderid and the hidden order panel unchanged.
		if (requestCode == 1 && resultCode == 1) {
			relorderid = data.getExtras().getString("orderid").trim();
			orderdetail = data.getExtras().getString("serial").trim();
			// Only the first ten characters of the order date are shown; a shorter trimmed value
			// throws StringIndexOutOfBoundsException.
			orderdate = data.getExtras().getString("orderdate").trim()
					.substring(0, 10);
			llOrderDetail.setVisibility(View.VISIBLE);
			tvOrderDetail.setText(orderdetail);
			tvOrderDate.setText(orderdate);
		}
	}

}
