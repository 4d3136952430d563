/*
 * Records an incoming stock entry for the current shop. The user picks a warehouse from a popup
 * list loaded through StockUtil, a product through ChoiceNoCustomizedProActivity and a date
 * through a date picker, then types a quantity and a memo. Tapping add runs canSubmit, and
 * addStock then sends the values as "ProdInNew" through SuperUtil. The success callback asks
 * whether to keep adding and either finishes with result 1 or clears the quantity and memo. The
 * failure callback shows a toast and re-enables the add button. The shop name and user id come
 * from the "Jiancai" preferences.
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
import android.view.ViewGroup.LayoutParams;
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

public class StockAddStockActivity extends Activity implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
	private SharedPreferences sp;
	private String userId;
	private String shopName;
	private Context context;
	
	private ImageView ivBack;
	private TextView tvAdd;
	private TextView tvStockName;
	private TextView tvProName;
	private EditText etStockAccount;
	private EditText etStockMemo;
	private EditText etMoreInfo;
	private TextView tvInDate;
	private EditText etInStockMemo;
	
	private ListView lvStockHouse;
	
	private StockUtil mStockUtil;
	private AlertDialog mAlertDialog;
	
	private List<HashMap<String, String>> stockHouseInfos;
	private Superfluity mStockHouseSuperfluity;
	/**
	 * Set only when a warehouse is picked in the popup. canSubmit checks the label text, not this
	 * field.
	 */
	private String stockid;
	private Calendar mCalendar;
	/**
	 * Stored as year-month-day with no zero padding, so month 3 and day 7 end in "-3-7".
	 */
	private String instockdate;
	private String year;
	private String month;
	private String day;
	private String des;
	private String[] isAdd;
	/**
	 * Filled from the product picker's result in onActivityResult.
	 */
	private String shopproid;
	/**
	 * Set to "1" when the non-customized product type is chosen in showProDialog.
	 */
	private String sprodclass;
	private String stockname;
	private String amount;
	private String memo;
	private String rmemo;
	private String smemo;
	private String creattime;
	private SuperUtil mSuperUtil;
	private Superfluity mAddSuperfluity;
	private Superfluity mFailAddSuperfluity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_stock_add_stock);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initViews();
		// initVarsAfter runs last and builds the add callbacks, which touch tvAdd. The views must
		// therefore already be found before any submit ends.
		initVarsAfter();
	}
	
	private void initVars(){
		context=getApplicationContext();
		sp=context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName=sp.getString("shopname", "");
		userId=sp.getString("id", "");
		mStockUtil=new StockUtil();
		stockHouseInfos=new ArrayList<HashMap<String,String>>();
		isAdd=new String[]{""};
		mCalendar=Calendar.getInstance();
		year=Integer.toString(mCalendar.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, hence the +1, so a value of 0 becomes "1". No part is zero
		// padded.
		month=Integer.toString(mCalendar.get(Calendar.MONTH)+1);
		day=Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
		instockdate=year+"-"+month+"-"+day;
		mSuperUtil=new SuperUtil();
	}
	private void initViews(){
		ivBack=(ImageView)findViewById(R.id.iv_addstock_back);
		tvAdd=(TextView)findViewById(R.id.tv_stock_addstock_add);
		tvStockName=(TextView)findViewById(R.id.tv_stock_addstock_stockhousename);
		tvProName=(TextView)findViewById(R.id.tv_stock_addstock_proname);
		etStockAccount=(EditText)findViewById(R.id.et_stock_addstock_stockaccount);
		etStockMemo=(EditText)findViewById(R.id.et_stock_addstock_stockmemo);
		etMoreInfo=(EditText)findViewById(R.id.et_stock_addstock_moreinfo);
		tvInDate=(TextView)findViewById(R.id.tv_stock_addstock_instockdate);
		// The date label starts as today's date, and its text is what addStock sends as
		// stockInDate.
		tvInDate.setText(year+"-"+month+"-"+day);
		etInStockMemo=(EditText)findViewById(R.id.et_stock_addstock_instockmemo);
		setListeners();
	}
	//初始化添加成功和失败的回调
	private void initVarsAfter(){
		// On success tvAdd stays disabled until the user answers the dialog.
		mAddSuperfluity=new Superfluity() {
			@Override
			public void doMoreThings() {
				showOkDialog();
			}
		};
		mFailAddSuperfluity=new Superfluity() {
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				// Re-enables the button that onClick disabled before sending.
				tvAdd.setSelected(false);
				tvAdd.setClickable(true);
			}
		};
	}
	private void showOkDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		// The positive button, labelled 否, finishes with result 1. The negative 是 re-enables
		// adding and clears only the quantity and memo, so the warehouse, product and date carry
		// over to the next entry.
		builder.setTitle("添加成功，是否继续添加？").setPositiveButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StockAddStockActivity.this.setResult(1);
				finish();
			}
		}).setNegativeButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvAdd.setSelected(false);
				tvAdd.setClickable(true);
				etStockAccount.setText("");
				etInStockMemo.setText("");
			}
		});
		mAlertDialog=builder.create();
		mAlertDialog.show();
	}
	private void showFailDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		// The only button just dismisses the dialog.
		builder.setTitle("添加失败，请重试").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mAlertDialog=builder.create();
		mAlertDialog.show();
	}
	
	
	private void setListeners(){
		ivBack.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		tvStockName.setOnClickListener(this);
		tvProName.setOnClickListener(this);
		tvInDate.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_addstock_back:finish();break;
		case R.id.tv_stock_addstock_add:
			if(canSubmit()){
				// The button is disabled and marked selected before the request, so it can't be
				// submitted again while one is pending. Both callback paths restore it.
				tvAdd.setClickable(false);
				tvAdd.setSelected(true);
				addStock();
			}
			break;
			//选择仓库
		case R.id.tv_stock_addstock_stockhousename:
			showPopupwindow(context,tvStockName);
			break;
			//选择产品分类对话框
		case R.id.tv_stock_addstock_proname:
			showProDialog();
			break;
			//选择入库时间
		case R.id.tv_stock_addstock_instockdate:showDataPickerDialog();break;
		}
	}
	
	//显示产品分类对话框
	private void showProDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		// There is only item 0, so this dialog can only start the non-customized product picker,
		// with request code 1.
		builder.setTitle("请选择产品类型").setItems(new String[]{"非定制产品"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					sprodclass="1";
					startActivityForResult(new Intent(StockAddStockActivity.this,ChoiceNoCustomizedProActivity.class), 1);
					break;
				}
			}
		});
		mAlertDialog=builder.create();
		mAlertDialog.show();
	}
	
	/**
	 * Reads mCalendar, which was captured in initVars, so the stamp is the screen's creation time.
	 * Fields are unpadded, so 9 h 5 min 3 s 40 ms gives "9:5:3.40".
	 */
	private void getNowTime(){
		String year=Integer.toString(mCalendar.get(Calendar.YEAR));
		String month=Integer.toString(mCalendar.get(Calendar.MONTH)+1);
		String day=Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
		String hour=Integer.toString(mCalendar.get(Calendar.HOUR_OF_DAY));
		String minute=Integer.toString(mCalendar.get(Calendar.MINUTE));
		String second=Integer.toString(mCalendar.get(Calendar.SECOND));
		String millisecond=Integer.toString(mCalendar.get(Calendar.MILLISECOND));
		creattime=year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second+"."+millisecond;
	}
	
	private void addStock(){
		String stockDes=etInStockMemo.getText().toString().trim();
		String stockindate=tvInDate.getText().toString().trim();
		String stockmount=etStockAccount.getText().toString().trim();
		String[]attrsKeys={"sprodclass","sproid","stockid","uid","stockInDate","shopname",
				"stockMount","stockMemo","stockDes"};
		// Values match attrsKeys by position, nine of each. stockMemo is always sent empty, and
		// the in-stock memo goes as stockDes.
		String[]attrsValues={sprodclass,shopproid,stockid,userId,stockindate,shopName,stockmount,"",stockDes};
		mSuperUtil.setSuperfluity(mAddSuperfluity);
		mSuperUtil.setFailSuperfluity(mFailAddSuperfluity);
		mSuperUtil.getOkInfoNew(attrsKeys, attrsValues, "ProdInNew");
	}
	private Boolean judgeInput(){
		// Checks warehouse, then product, then quantity, and reports only the first problem found.
		Boolean isOk=true;
		if("请选择".equals(tvStockName.getText().toString())){
			Toast.makeText(context, "请选择仓库", Toast.LENGTH_SHORT).show();
			isOk=false;
		}else if("请选择".equals(tvProName.getText().toString())){
			Toast.makeText(context, "请选择产品", Toast.LENGTH_SHORT).show();
			isOk=false;
		}else if("".equals(etStockAccount.getText().toString())){
			Toast.makeText(context, "请填写入库数量", Toast.LENGTH_SHORT).show();
			isOk=false;
		}
		return isOk;
	}
	private void showStockHouse(){
		String[] soapKeys={"STOCKID","SHOPNAME",
				"STOCKNAME","SMEMO","STOCKSTATUS"};
		HashMap<String,String> soapAttrs=new HashMap<String, String>();
		String[] addSoapKeys={"shopname"};
		String[] addValues={shopName};
		// Copies the parallel key and value arrays into the request map. Only shopname is sent.
		for(int i=0;i<addSoapKeys.length;i++){
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		// The callback is set before the request so the loaded list gets bound when it arrives.
		mStockUtil.setSuperfluity(mStockHouseSuperfluity);
		mStockUtil.getStockHouse(context,soapAttrs,stockHouseInfos,soapKeys);
	}
	
	//仓库选择
	private void showPopupwindow(final Context context,final TextView tv){
		View mPopUpWindowView=this.getLayoutInflater().inflate(R.layout.popupwindow_stock, null, false);
		//listview
		lvStockHouse=(ListView)mPopUpWindowView.findViewById(R.id.lv_items_stock);
		// The callback is created once, but it reads the lvStockHouse field, which is reassigned
		// for each popup. Later loads therefore bind to the newest list.
		if(mStockHouseSuperfluity==null){
			mStockHouseSuperfluity=new Superfluity() {
				@Override
				public void doMoreThings() {
					lvStockHouse.setAdapter(new ItemAdapter(stockHouseInfos,context,"STOCKNAME"));
				}
			};
		}
		showStockHouse();
		// The popup is as wide as the label it drops below.
		final PopupWindow pw=new PopupWindow(mPopUpWindowView,tv.getWidth(),LayoutParams.WRAP_CONTENT,true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);
		lvStockHouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Shows the trimmed name but stores STOCKID as received, and addStock sends that
				// id.
				tv.setText(stockHouseInfos.get(position).get("STOCKNAME").trim());
				stockid=stockHouseInfos.get(position).get("STOCKID");
				pw.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		//非定制产品的选择
		if(requestCode==1){
			if(resultCode==1){
				String proName=data.getExtras().getString("proName");
				tvProName.setText(proName);
				shopproid=data.getExtras().getString("shopproid");
			}
		}else if(requestCode==2){
			if(resultCode==2){
				String proName=data.getExtras().getString("proName");
				tvProName.setText(proName);
				shopproid=data.getExtras().getString("shopproid");
			}
		}
	}
	
	//显示日期选择器
	public void showDataPickerDialog(){
		// Seeds the picker from mCalendar, which onDateSet never changes, so reopening the picker
		// shows the creation date rather than the last picked one.
		DatePickerDialog datePickerDialog=new DatePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}
	//日期选择监听
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		this.year=Integer.toString(year);
		// monthOfYear is 0-based, so 0 becomes "1".
		this.month=Integer.toString(monthOfYear+1);
		this.day=Integer.toString(dayOfMonth);
		instockdate=this.year+"-"+this.month+"-"+this.day;
		tvInDate.setText(instockdate);
	}
	
	//判断单双引号
		private boolean canSubmit(){
			boolean result=true;
			//用于判断单双引号
			EditText[] editTexts={etStockAccount,etInStockMemo};
			String[] names={"库存数量","入库备注"};
			// The quote check runs first. If either field has a quote, the remaining checks are
			// skipped and false is returned.
			boolean hasQution=CheckUtil.checkHasQution(context, editTexts, names);
			
			if(!hasQution){
				EditText[] editTextsEmpty={etStockAccount};
				String[] namesEmpty={"库存数量"};
				//判断空值
				for(int i=0,step=editTextsEmpty.length;i<step;i++){
					// Compares untrimmed text, so only a completely empty quantity stops here.
					if("".equals(editTextsEmpty[i].getText().toString())){
						Toast.makeText(context, namesEmpty[i]+"不能为空", Toast.LENGTH_SHORT).show();
						result=false;
						break;
					}
				}
				if(result){
					//判断入库仓库和商品是否填写
					if("请选择".equals(tvStockName.getText().toString().trim())){
						Toast.makeText(context, "请选择入库的仓库", Toast.LENGTH_SHORT).show();
						result=false;
					}else if("请选择".equals(tvProName.getText().toString().trim())){
						Toast.makeText(context, "请选择入库的商品", Toast.LENGTH_SHORT).show();
						result=false;
					}
				}
			}else{
				result=false;
			}
			return result;
		}
}
