/*
 * Records a stock intake of a finished product into a warehouse the user picks. The product id,
 * name and class arrive as intent extras, and the shop name and user id come from shared
 * preferences. The user fills the form through a warehouse popup that StockUtil fills
 * asynchronously, an optional product chooser whose result replaces the product, and a date
 * picker. The add button runs canSubmit and then sends nine key/value pairs through SuperUtil
 * under "ProdInNew". The success callback shows a dialog that returns result 1; the failure
 * callback shows a toast and re-enables the button.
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
import com.telrilio.jiancai.activity.ChoiceNoCustomizedProActivity;
import com.telrilio.jiancai.adapter.ItemAdapter;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StockUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 通过成品入库添加库存
 */
public class StockAddStockByProActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	/**
	 * Product id from the intent extras, replaced when the product chooser returns; it is sent as
	 * "sproid".
	 */
	private String shopproid;
	private String sprodclass;
	private String proName;
	private EditText etStockName;
	private TextView tvStockName;
	private TextView tvProName;
	private EditText etStockAccount;
	private EditText etStockMemo;
	private EditText etMoreInfo;
	private TextView tvInDate;
	private EditText etInStockMemo;
	private TextView tvAdd;
	private ImageView ivBack;
	private Context context;
	private SharedPreferences sp;
	// 操作StockUtil类
	private StockUtil mStockUtil;
	// 获取仓库的ListView
	private ListView lvStockHouse;
	// 储存仓库信息的List
	private List<HashMap<String, String>> stockHouseInfos;
	// 非定制添加后的操作
	private Superfluity mAddSuperfluity;
	// 非定制添加失败后的操作
	private Superfluity mFailAddSuperfluity;
	/**
	 * Holds whichever dialog was created last; each show method overwrites it.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Captured once in initVars and never moved, so the date picker and getNowTime both use the
	 * moment of creation.
	 */
	private Calendar mCalendar;
	/**
	 * Set only when a row in the warehouse popup is tapped; addStock reads it as "stockid".
	 */
	private String stockid;
	private String shopName;
	private String[] isAdd;
	private String des;
	private String memo;
	private String smemo;
	private String rmemo;
	private String amount;
	/**
	 * One-based month with no zero padding: MONTH index 2 becomes "3", so dates look like Y-3-5.
	 */
	private String month;
	private String day;
	private String year;
	private String instockdate;
	private String creattime;
	private String userId;
	private SuperUtil mSuperUtil;

	private String stockname;

	// 获取仓库信息后设置adapter的操作
	private Superfluity mStockHouseSuperfluity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_add_stockbypro);
		ExitApplication.getInstance().addActivity(this);
		// initVars must run first because initViews writes proName and the date strings into the
		// views.
		initVars();
		initViews();
		initVarsAfter();
	}

	private void initVars() {
		// 获取设备运行的context
		context = this.getApplicationContext();
		// Keys missing from the "Jiancai" preferences give empty strings, not null.
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		userId = sp.getString("id", "");
		mStockUtil = new StockUtil();
		stockHouseInfos = new ArrayList<HashMap<String, String>>();
		isAdd = new String[] { "" };
		mCalendar = Calendar.getInstance();
		year = Integer.toString(mCalendar.get(Calendar.YEAR));
		month = Integer.toString(mCalendar.get(Calendar.MONTH) + 1);
		day = Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
		instockdate = year + "-" + month + "-" + day;
		
		// getExtras() returns null when the starting intent has no extras, so this activity must
		// be launched with the three product extras.
		shopproid = getIntent().getExtras().getString("shopproid");
		proName = getIntent().getExtras().getString("shopproname");
		sprodclass = getIntent().getExtras().getString("shopproclass");
		mSuperUtil = new SuperUtil();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_addstockbypro_back);
		tvAdd = (TextView) findViewById(R.id.tv_stock_addstockbypro_add);
		tvStockName = (TextView) findViewById(R.id.tv_stock_addstockbypro_stockhousename);
		tvProName = (TextView) findViewById(R.id.tv_stock_addstockbypro_proname);
		tvProName.setText(proName);
		etStockAccount = (EditText) findViewById(R.id.et_stock_addstockbypro_stockaccount);
		etStockMemo = (EditText) findViewById(R.id.et_stock_addstockbypro_stockmemo);
		etMoreInfo = (EditText) findViewById(R.id.et_stock_addstockbypro_moreinfo);
		tvInDate = (TextView) findViewById(R.id.tv_stock_addstockbypro_instockdate);
		tvInDate.setText(year+"-"+month+"-"+day);
		etInStockMemo=(EditText) findViewById(R.id.et_stock_addstockbypro_instockmemo);
		setListeners();
	}

	private void initVarsAfter() {
		// 添加非定制完成后执行
		mAddSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showOkDialog();
			}

		};

		// 添加非定制失败后执行
		mFailAddSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Undoes the disabled, selected state that onClick set before submitting, so the
				// user can try again.
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();

				tvAdd.setSelected(false);
				tvAdd.setClickable(true);
			}
		};

	}

	private void showOkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("添加成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Result code 1 tells the caller that a record was added; leaving through the back
				// button sets no result, so the caller gets RESULT_CANCELED.
				StockAddStockByProActivity.this.setResult(1);
				StockAddStockByProActivity.this.finish();
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void showFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("添加失败，请重试").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}


	private void setListeners() {
		ivBack.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		tvStockName.setOnClickListener(this);
		tvProName.setOnClickListener(this);
		tvInDate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_addstockbypro_back:
			this.finish();
			break;
		// 添加库存
		case R.id.tv_stock_addstockbypro_add:
			// The button is disabled before the request so a second tap cannot submit twice; only
			// the failure callback enables it again, and success finishes the activity.
			if (canSubmit()) {
				tvAdd.setClickable(false);
				tvAdd.setSelected(true);
				// 将库存添加到数据库
				addStock();
			}
			break;
		case R.id.tv_stock_addstockbypro_stockhousename:
			showPopupwindow(context, tvStockName);
			break;
		case R.id.tv_stock_addstockbypro_proname:
			showProDialog();
			break;
		case R.id.tv_stock_addstockbypro_instockdate:
			showDataPickerDialog();
			break;
		}

	}

	// 弹出选择产品的对话框
	private void showProDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		// The list has a single entry, so which is always 0; request code 1 is the one
		// onActivityResult checks.
		builder.setTitle("请选择产品类型").setItems(new String[] { "非定制产品" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startActivityForResult(new Intent(StockAddStockByProActivity.this, ChoiceNoCustomizedProActivity.class), 1);
					break;
				}
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	// 获取当前的时间
	private void getNowTime() {
		// Reads mCalendar, which holds the creation time rather than the current time; fields are
		// not padded, so 9:05:03.007 becomes "9:5:3.7".
		String year = Integer.toString(mCalendar.get(Calendar.YEAR));
		String month = Integer.toString(mCalendar.get(Calendar.MONTH) + 1);
		String day = Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
		String hour = Integer.toString(mCalendar.get(Calendar.HOUR_OF_DAY));
		String minute = Integer.toString(mCalendar.get(Calendar.MINUTE));
		String second = Integer.toString(mCalendar.get(Calendar.SECOND));
		String millisecond = Integer.toString(mCalendar.get(Calendar.MILLISECOND));

		creattime = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + "." + millisecond;
	}

	// 添加库存
	private void addStock() {
		// 获取输入的相关信息
		// 描述
		 String stockDes = etInStockMemo.getText().toString().trim();
		// 入库日期
		 String stockindate = tvInDate.getText().toString().trim();
		// 入库数量
		 String stockmount = etStockAccount.getText().toString().trim();
		 // Keys and values are paired by index, nine of each; stockMemo is always sent as an empty
		 // string.
		 String[] attrsKeys = { "sprodclass", "sproid", "stockid", "uid", "stockInDate", "shopname", "stockMount", "stockMemo",
		 "stockDes" };
		 String[] attrsValues = {sprodclass, shopproid, stockid, userId,
		 stockindate, shopName, stockmount, "", stockDes };
		 // Both callbacks are registered before the request, so the outcome of this call reaches
		 // them.
		 mSuperUtil.setSuperfluity(mAddSuperfluity);
		 mSuperUtil.setFailSuperfluity(mFailAddSuperfluity);
		 mSuperUtil.getOkInfoNew(attrsKeys, attrsValues, "ProdInNew");

	}

	// 判断用户的输入是否有错误
	private Boolean judgeInput() {
		// 默认输入没有错误
		Boolean isOk = true;
		// The checks run in order and only the first failing one shows a toast.
		if ("请选择".equals(tvStockName.getText().toString())) {
			isOk = false;
			Toast.makeText(context, "请选择仓库", Toast.LENGTH_SHORT).show();

		} else if ("请选择".equals(tvProName.getText().toString())) {
			isOk = false;
			Toast.makeText(context, "请选择产品", Toast.LENGTH_SHORT).show();

		} else if ("".equals(etStockAccount.getText().toString())) {
			isOk = false;
			Toast.makeText(context, "请填写入库数量", Toast.LENGTH_SHORT).show();
		}

		return isOk;
	}


	// 获取仓库列表
	private void showStockHouse() {

		// Column names copied from each returned warehouse record into the maps in
		// stockHouseInfos.
		String[] soapKeys = { "STOCKID", "SHOPNAME", "STOCKNAME", "SMEMO", "STOCKSTATUS" };

		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "shopname" };
		String[] addValues = { shopName };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		// The callback is set before the request so the adapter is attached once the data is in
		// stockHouseInfos.
		mStockUtil.setSuperfluity(mStockHouseSuperfluity);
		mStockUtil.getStockHouse(context, soapAttrs, stockHouseInfos, soapKeys);

	}

	/**
	 * Builds a new popup view on each tap. The callback is created only once, but it reads the
	 * lvStockHouse field, which is reassigned here, so the adapter always goes to the newest
	 * popup's list.
	 */
	private void showPopupwindow(Context context, final TextView tv) {

		// 通过布局管理器获取布局对象
		View mPopUpWindowView = getLayoutInflater().inflate(R.layout.popupwindow_stock, null, false);
		final PopupWindow pw;
		lvStockHouse = (ListView) mPopUpWindowView.findViewById(R.id.lv_items_stock);

		if (mStockHouseSuperfluity == null) {
			mStockHouseSuperfluity = new Superfluity() {

				@Override
				public void doMoreThings() {
					lvStockHouse.setAdapter(new ItemAdapter(stockHouseInfos, context, "STOCKNAME"));
				}
			};
		}
		showStockHouse();
		// 将布局对象获取到PopUpwindow类对象中，并设置长度和宽度
		// 这里的设置是当用户点击其他地方都会消失
		pw = new PopupWindow(mPopUpWindowView, tv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		// 让popupwindow显示在点击的按钮的下方
		pw.showAsDropDown(tv);
		// 设置用户点击弹出框的选项响应
		lvStockHouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Name and id come from the same map, so the text shown and the stockid sent
				// always refer to the same warehouse.
				tv.setText(stockHouseInfos.get(position).get("STOCKNAME").trim());
				stockid = stockHouseInfos.get(position).get("STOCKID");
				pw.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with result 1, and request 2 with result 2, are handled the same way; data is
		// assumed to carry proName and shopproid whenever the result code matches.
		if (requestCode == 1) {
			if (resultCode == 1) {
				String proName = data.getExtras().getString("proName");
				tvProName.setText(proName);
				shopproid=data.getExtras().getString("shopproid");
				
			}
		}else if(requestCode==2){
			if(resultCode==2){
				String proName = data.getExtras().getString("proName");
				tvProName.setText(proName);
				shopproid=data.getExtras().getString("shopproid");
			}
		}

	}

	// 显示获取时间的DataPickerDialog的类
	public void showDataPickerDialog() {
		// Calendar.MONTH is zero-based, which is the same convention DatePickerDialog expects, so
		// it is passed without adjustment.
		new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	// 点击获取时间的dialog中的确定按钮后执行
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// this.year is needed because the parameter shadows the field; the other fields have
		// different names from the parameters.
		this.year = Integer.toString(year);
		month = Integer.toString(monthOfYear + 1);
		day = Integer.toString(dayOfMonth);
		instockdate = this.year + "-" + month + "-" + day;
		tvInDate.setText(instockdate);
	}
	
	/**
	 * Runs three checks and stops at the first failure. First CheckUtil.checkHasQution looks at
	 * the quantity and memo fields and returns true when it finds a problem. Next, the quantity
	 * must not be empty. Last, a warehouse must be chosen instead of the "请选择" placeholder. The
	 * product is not checked here.
	 */
	private boolean canSubmit() {
		boolean result = true;
		EditText[] editTexts = { etStockAccount, etInStockMemo };
		String[] names = { "库存数量", "入库备注" };
		boolean hasQution = CheckUtil.checkHasQution(context, editTexts, names);
		if (!hasQution) {
			EditText[] editTextsEmpty = { etStockAccount };
			String[] namesEmpty = { "库存数量" };
			int stepEm = editTextsEmpty.length;
			for (int i = 0; i < stepEm; i++) {
				// The text is not trimmed, so a quantity of only spaces passes this check;
				// addStock trims it before sending.
				if ("".equals(editTextsEmpty[i].getText().toString())) {
					Toast.makeText(context, namesEmpty[i] + "不能为空", Toast.LENGTH_SHORT).show();
					result = false;
					return result;
				}
			}
			if ("请选择".equals(tvStockName.getText().toString().trim())) {
				Toast.makeText(context, "请选择入库的仓库", Toast.LENGTH_SHORT).show();
				result = false;
				return result;
			}
			
		} else {
			result = false;
		}
		return result;
	}
}
