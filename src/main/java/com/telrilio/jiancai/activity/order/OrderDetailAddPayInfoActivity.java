/*
 * Shows a form for recording one payment against an order and submits it through PayUtil. onCreate
 * reads the intent extras (order id and serial, the sales user, and whether the viewer is a
 * keeper), builds the date dialog, then binds views and listeners. Taps on the payment class,
 * payment method and receiver fields open a dropdown PopupWindow; its item click writes the choice
 * back into the tapped view and into the shared PayInfo map. Submitting runs canSubmit, then
 * getAttrs copies the visible texts and the receiver id into a fresh map for PayUtil, whose
 * success callback returns result 6 and closes the page.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.PayUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 订单支付记录添加页面
 * 
 *
 */
public class OrderDetailAddPayInfoActivity extends Activity implements OnClickListener{

	private BelowTriTextView bttvPayClass,bttvPayMethod,bttvGetMoneyPeople;
	private EditText etPayTotal,etPayMemo;
	private ImageView ivBack;
	private TextView tvPaydate,tvAdd,tvSerialNum;
	private SharedPreferences sp;
	/**
	 * flag records which kind of popup ("sales", "payclass" or "paymethod") was last opened.
	 */
	private String shopName,createuserid,orderId,paystatus,orderserial,flag,createuserName;
	private Context context;
	/**
	 * Selections keyed in upper case; it is seeded with RECUSERID, and RECUSERID is the only entry
	 * getAttrs reads back from it.
	 */
	private HashMap<String, String> PayInfo;
	/**
	 * Receiver user ids filled for the sales popup and read by row position, so they must line up
	 * one to one with the list rows.
	 */
	private List<String> userIds;
	private DateDialog mDateDialog;
	private Boolean isKeeper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init order matters: initVars must run before initViews, which reads isKeeper,
		// orderserial and createuserName, and intiVarsAfter must run before any click can reach
		// mDateDialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_add_payinfo);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initObjects();
		intiVarsAfter();
		initViews();
	}
	/**
	 * 初始化变量<br>
	 * 接受Intent传递变量<br>
	 * 获取全局Context<br>
	 * 初始化HashMap<br>
	 * 获取商户全称
	 */
	private void initVars() {
		// getExtras() is null when the intent carries no extras, so this page must be started with
		// a bundle.
		orderserial=getIntent().getExtras().getString("orderserial");
		orderId=getIntent().getExtras().getString("orderId");
		// Bundle.getBoolean returns false for a missing key, so without "isKeeper" the receiver
		// field is locked to the sales user.
		isKeeper=getIntent().getExtras().getBoolean("isKeeper");
		createuserid=getIntent().getExtras().getString("salesId");
		createuserName=getIntent().getExtras().getString("salesName");
		context=getApplicationContext();
		sp=context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName=sp.getString("shopname", "");
		
		PayInfo=new HashMap<String, String>();
		// The receiver defaults to the sales user, so a non-keeper, who cannot open the receiver
		// popup, still submits a receiver id.
		PayInfo.put("RECUSERID", createuserid);
		context=getApplicationContext();
		userIds=new ArrayList<String>();
	}
	/**
	 * 暂无需初始化对象
	 */
	private void initObjects() {
	}
	/**
	 * 初始化控件<br>
	 * TextView设置默认显示系统时间，订单编号，经手人姓名
	 */
	private void initViews(){
		ivBack=(ImageView) findViewById(R.id.iv_order_detail_addpayinfo_back);
		
		tvPaydate=(TextView) findViewById(R.id.tv_order_detail_add_paydate);
		// The pay date starts as today in yyyy-MM-dd form, and getAttrs sends this text as is if
		// the user never picks a date.
		tvPaydate.setText(getNowTime());
		
		tvAdd=(TextView) findViewById(R.id.tv_order_detail_addpayinfo_submit);
		tvSerialNum=(TextView) findViewById(R.id.tv_order_detail_add_serialnum);
		
		tvSerialNum.setText(orderserial);
		bttvPayClass=(BelowTriTextView) findViewById(R.id.bttv_order_detail_add_payclass);
		bttvPayMethod=(BelowTriTextView) findViewById(R.id.bttv_order_detail_add_paymethod);
		bttvGetMoneyPeople=(BelowTriTextView) findViewById(R.id.bttv_order_detail_add_getmopeople);
		
		//若不是主管，收款人为销售经手人
		if(!isKeeper){
			// A disabled view does not dispatch clicks, so the receiver popup cannot open for
			// non-keepers; the black text keeps the name readable.
			bttvGetMoneyPeople.setEnabled(false);
			bttvGetMoneyPeople.setTextColor(Color.BLACK);
			// View.setBackground exists only from API 16, so older devices keep the default
			// background.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				bttvGetMoneyPeople.setBackground(null);
			}
		}
		bttvGetMoneyPeople.setText(createuserName);
		
		etPayTotal=(EditText) findViewById(R.id.et_order_detail_add_paytotal);
		etPayMemo=(EditText) findViewById(R.id.et_order_detail_add_paymemo);
		setListeners();
	}
	/**
	 * 设置监听器
	 */
	private void setListeners() {
		tvPaydate.setOnClickListener(this);
		bttvPayClass.setOnClickListener(this);
		bttvPayMethod.setOnClickListener(this);
		bttvGetMoneyPeople.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
	}
	/**
	 * 初始化依赖其他变量的变量
	 */
	private void intiVarsAfter() {
		mDateDialog=new DateDialog(this){
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				// Reads the dialog's date field after the superclass handler has run; only the
				// view text reaches the request, because getAttrs rebuilds the map.
				tvPaydate.setText(date);
				PayInfo.put("PAYDATE", date);
			}
		};
	}
	/**
	 * 点击监听<br>
	 * 提交订单支付信息，日期点击，经手人点击，支付类型点击，支付方式点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_detail_addpayinfo_back:
			finish();
			break;
		case R.id.tv_order_detail_addpayinfo_submit:
			// addPay is reached only after every check in canSubmit passes.
			if(canSubmit()){
				addPay();
			}
			break;
		case R.id.tv_order_detail_add_paydate:
			mDateDialog.showDataPickerDialog(tvPaydate);;
			break;
		case R.id.bttv_order_detail_add_getmopeople:
			flag="sales";
			showPopupwindow(flag, context, bttvGetMoneyPeople);
			break;
		case R.id.bttv_order_detail_add_payclass:
			flag="payclass";
			showPopupwindow(flag, context, bttvPayClass);
			break;
		case R.id.bttv_order_detail_add_paymethod:
			flag="paymethod";
			showPopupwindow(flag, context, bttvPayMethod);
			break;
		default:
			break;
		}
	}
	/**
	 * 新增订单支付记录<br>
	 * 新增成功后，返回结果并关闭页面
	 */
	private void addPay(){
		Superfluity superfluity=new Superfluity() {
			
			@Override
			public void doMoreThings() {
				// Result code 6 tells the launching activity that a payment was added.
				setResult(6);
				finish();
			}
		};
		Superfluity failSuperfluity=new Superfluity() {
			
			@Override
			public void doMoreThings() {
				// On failure the page stays open with the form intact, so the user can submit
				// again.
				Toast.makeText(context, "网络延迟，请重试", Toast.LENGTH_SHORT).show();
			}
		};
		PayUtil payUtil=new PayUtil();
		payUtil.setSuperfluity(superfluity);
		payUtil.setFailSuperfluity(failSuperfluity);
		payUtil.addOrderPayInfo(getAttrs(), this);
	}
	/**
	 * 修改订单支付状态
	 */
	@SuppressWarnings("unused")
	private void UpdatePayStatus(){
		String payStatus=getPayStatus();
		String[] attrKeys={"orderid","paystatus"};
		String[] attrValues={orderId,payStatus};
		
		Superfluity superfluity=new Superfluity() {
			
			@Override
			public void doMoreThings() {
				setResult(6);
				finish();
			}
		};
		Superfluity failSuperfluity=new Superfluity() {
			
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "网络延迟，请重试", Toast.LENGTH_SHORT).show();
			}
		};
		SuperUtil superUtil=new SuperUtil();
		superUtil.setSuperfluity(superfluity);
		superUtil.setFailSuperfluity(failSuperfluity);
		// Sends orderid and paystatus under the "UpdatePayStatus" method name, with the same
		// close-on-success and toast-on-failure callbacks as addPay.
		superUtil.getOkInfoNew(attrKeys, attrValues, "UpdatePayStatus");
	}
	/**
	 * 解析总金额、欠款和支付金额，状态值暂返回空字符串
	 * @return payStatus
	 */
	private String getPayStatus(){
		String payStatus="";
		Float.parseFloat(getIntent().getStringExtra("totalprice").toString().trim());
		Float.parseFloat(getIntent().getStringExtra("oweprice").toString().trim());
		Float.parseFloat(etPayTotal.getText().toString().trim());
		return payStatus;
	}
	/**
	 * 获取订单支付信息属性HashMap
	 * @return PayInfo
	 */
	private HashMap<String, String> getAttrs(){
		// This local map hides the field of the same name; the field is reached through
		// this.PayInfo below.
		HashMap<String, String> PayInfo=new HashMap<String, String>();
		String[] keys={"paydate","payamount","paydes","paymethod","paymemo"};
		String[] upperKeys={"PAYDATE","PAYAMOUNT","PAYDES","PAYMETHOD","PAYMEMO"};
		// EditText extends TextView, so both kinds fit one array; index i of keys pairs with index
		// i here, so choosing "尾款" as the class sends paydes="尾款".
		TextView[] textViews={tvPaydate,etPayTotal,bttvPayClass,bttvPayMethod,etPayMemo};
		
		PayInfo.put("orderid", orderId);
		PayInfo.put("createuserid", createuserid);
		PayInfo.put("recuserid", this.PayInfo.get("RECUSERID"));
		/*
		 * 非空不做检测
		 * 
		 */
		int count=keys.length;
		for(int i=0;i<count;i++){
			// No emptiness check is made here because canSubmit has already rejected an empty
			// amount and the two placeholder selections.
			PayInfo.put(keys[i], textViews[i].getText().toString());
		}
		return PayInfo;
	}
	/**
	 * 跳转日历界面
	 * @param requstcode
	 * @param title
	 * @param tv
	 */
	 @SuppressWarnings("unused")
	 private void toCalendar(int requstcode,String title,TextView tv){ 
		 Intent intent=new Intent(this, CalendarActivity.class);
		 intent.putExtra("title", title);
		 // The placeholder "请选择" is sent as an empty initDate so the calendar does not try to read
		 // it as a date.
		 if(!tv.getText().equals("请选择")){
			 intent.putExtra("initDate", tv.getText());
		 }else{
			 intent.putExtra("initDate", "");
		 }
		 startActivityForResult(intent, requstcode);
	 }
	 /**
	  * 显示popupwindow
	  * @param flag 用来设置具体要做的事情
	  * @param context
	  * @param tv showasDropDown 基于哪个View展现
	  */
	 private void showPopupwindow(final String flag,final Context context,final TextView tv){
			
			// Inflated with no parent; the PopupWindow below supplies the window it is shown in.
			View mPopUpWindowView=getLayoutInflater().inflate(R.layout.order_search_popupwindow, null ,false);
			final ListView lv=(ListView) mPopUpWindowView.findViewById(R.id.lv_order_search_popupwidow);
			
			switch (flag) {
			case "sales":
				// The override leaves toListView empty, and getUsersToPopupWindow is given the
				// list view and userIds to work with.
				UserUtil userUtil=new UserUtil() {
					
					@Override
					public void toListView(SoapObject soapObject,
							ListView lv) {
						
					}
				};
				userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
				break;
			case "payclass":
				String[] payClass={"订金","尾款","其他" };
				lv.setAdapter(new OrderSearchPopAdapter(payClass,false,context));
				break;
			case "paymethod":
				String[] payMethod={"刷卡","现金","其他"};
				lv.setAdapter(new OrderSearchPopAdapter(payMethod,false,context));
				break;
			}
			

			// The popup is as wide as the anchor field and focusable, so it takes input until an
			// item is chosen.
			final PopupWindow pw=new PopupWindow(mPopUpWindowView, tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
			
			pw.setContentView(mPopUpWindowView);
			// An empty BitmapDrawable still gives the window a non-null background, which older
			// platform versions need so that the back key can close the popup.
			pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
			pw.setFocusable(true);
			pw.setOutsideTouchable(false);
			pw.showAsDropDown(tv);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The anchor view's text is what getAttrs later sends, so this line is what
					// makes the choice count.
					tv.setText(lv.getItemAtPosition(position).toString());
					switch (flag) {
					case "sales":
						// Fetched by the same position as the tapped row; a mismatch between
						// userIds and the rows would send the wrong receiver.
						PayInfo.put("RECUSERID", userIds.get(position));
						PayInfo.put("RECUSERNAME", lv.getItemAtPosition(position).toString());
						break;
					case "payclass":
						PayInfo.put("PAYDES", lv.getItemAtPosition(position).toString());
						break;
					case "paymethod":
						PayInfo.put("PAYMETHOD", lv.getItemAtPosition(position).toString());
						break;
					}
					pw.dismiss();
				}
			});
		}
	 	/**
	 	 * 获取返回值
	 	 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only requestCode 1 with resultCode 1 is handled; that pair is the date returned
			// under the "date" extra.
			if(resultCode==1){
				switch (requestCode) {
				case 1:
					tvPaydate.setText(data.getExtras().getString("date"));
					PayInfo.put("PAYDATE", tvPaydate.getText().toString());
					break;
				}
			}
		}
		/**
		 * 检查支付信息是否合格 支付金额,备注，支付类型，支付方式
		 * @return true or false
		 */
		private boolean canSubmit(){
			boolean result=true;
			EditText[] editTexts={etPayTotal,etPayMemo};
			String[] names={"支付金额","支付备注"};
			// A true result from CheckUtil means amount or memo failed its check, and the
			// submission stops.
			boolean hasQution=CheckUtil.checkHasQution(context, editTexts, names);
			if(!hasQution){
				EditText[] editTextsEmpty={etPayTotal};
				String[] namesEmpty={"支付金额"};
				
				int count=editTextsEmpty.length;
				// Checks run in a fixed order and each failure returns at once, so only the first
				// problem is shown.
				for (int i = 0; i < count; i++) {
					if ("".equals(editTextsEmpty[i].getText().toString())) {
						Toast.makeText(context, namesEmpty[i] + "不能为空",
								Toast.LENGTH_SHORT).show();
						result = false;
						return result;
					}
				}
				// "请选择" is the unselected placeholder text of the class and method fields.
				if("请选择".equals(bttvPayClass.getText().toString())){
					Toast.makeText(context, "请选择支付类型", Toast.LENGTH_SHORT).show();
	       			result=false;
	       			return result;
				}
				if("请选择".equals(bttvPayMethod.getText().toString())){
					Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
	       			result=false;
	       			return result;
				}
				float payTotal;
				try{
					// Unparsable text counts as 0, so "abc" and "0.00" both give "支付不能为0元", as
					// does any negative amount; "12.5" passes.
					payTotal=Float.parseFloat(etPayTotal.getText().toString());
				}catch(NumberFormatException e){
					payTotal=0;
				}
				if(payTotal<=0){
					Toast.makeText(context, "支付不能为0元", Toast.LENGTH_SHORT).show();
	       			result=false;
	       			return result;
				}
			}else{
				result=false;
				return result;
			}
			return result;
		}
		/**
		 * 获取系统时间<br>
		 * 日期格式yyyy-MM-dd
		 * @return date
		 */
		@SuppressWarnings("static-access")
		private String getNowTime(){
			Calendar calendar=Calendar.getInstance();
	    	int year=calendar.get(calendar.YEAR);
	    	// Calendar.MONTH is zero based, so month index 2 becomes "03"; days below 10 are
	    	// padded the same way, so day 5 becomes "05".
	    	int monthOfYear=calendar.get(calendar.MONTH);
	    	int dayOfMonth=calendar.get(calendar.DAY_OF_MONTH);
	    	String year1=Integer.toString(year);
			String month="";
			if(monthOfYear+1<10){
				month="0"+Integer.toString(monthOfYear+1);
			}else{
				month=Integer.toString(monthOfYear+1);
			}
			String Day="";
			if(dayOfMonth<10){
				Day="0"+Integer.toString(dayOfMonth);
			}else{
				Day=Integer.toString(dayOfMonth);
			}
			String date=year1+"-"+month+"-"+Day;
	    	return date;
	}
}
