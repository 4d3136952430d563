/*
 * Loads an order's basic fields into the form, lets the user edit them and sends the changes to
 * the server. showBasicInfo fills the views and the basicInfo map with upper-case keys, and submit
 * is refused with a toast until that map has entries. The salesperson and status are chosen from
 * popups: the salesperson popup loads the shop's users and stores the chosen id in basicInfo, and
 * the status label is later mapped to its index in STATUS. modifyBasicInfo copies the form back
 * into basicInfo, builds the lower-case request map and hands both to OrderUtil.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.content.Context;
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
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.OrderUtil;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 修改订单基本信息：下单日期、安装日期、设计师、销售人员、联系人、状态、安装地址等
 */
public class OrderDetailModifyBasicInfoActivity extends Activity implements View.OnClickListener {

	private Context context;
	private SharedPreferences sp;
	private String orderId, shopName;
	/**
	 * Read from the intent extra with default false; it only controls whether the salesperson can
	 * be changed.
	 */
	private boolean isKeeper;

	private ImageView ivBack;
	private TextView tvSubmit, tvOrderDate, tvPreDate;
	private EditText etDesigner, etDesignerTel, etContact, etContactTel, etMemo,
			etInstallAr, etInstallAddr;
	private BelowTriTextView bttvSales, bttvStatus;

	private HashMap<String, String> basicInfo;// 订单基本信息（大写字段名）
	/**
	 * Salesperson ids in popup row order, filled by getUsersToPopupWindow; a row position indexes
	 * it.
	 */
	private List<String> userIds;
	private DateDialog mDateDialog;
	/**
	 * Set to the tapped date label before the dialog opens, so one dialog serves both dates.
	 */
	private TextView tvDate;// 正在选择日期的控件

	/**
	 * A status's index is the code sent to the server: "已下单" is 0 and "已安装" is 3.
	 */
	private static final String[] STATUS = { "已下单", "已测量", "已到货", "已安装" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_modify_basicinfo);
		ExitApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		orderId = getIntent().getStringExtra("orderId");
		isKeeper = getIntent().getBooleanExtra("isKeeper", false);
		basicInfo = new HashMap<String, String>();
		userIds = new ArrayList<String>();
		initViews();
		showBasicInfo();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_order_detail_mobainfo_back);
		tvSubmit = (TextView) findViewById(R.id.tv_order_detail_mobainfo_submit);
		tvOrderDate = (TextView) findViewById(R.id.tv_order_detail_mb_ordate);
		tvPreDate = (TextView) findViewById(R.id.tv_order_detail_mb_predate);
		etDesigner = (EditText) findViewById(R.id.et_order_detail_mb_designer);
		etDesignerTel = (EditText) findViewById(R.id.et_order_detail_mb_designertel);
		bttvSales = (BelowTriTextView) findViewById(R.id.bttv_order_detail_mb_sales);
		etContact = (EditText) findViewById(R.id.et_order_detail_mb_contact);
		etContactTel = (EditText) findViewById(R.id.et_order_detail_mb_contacttel);
		etMemo = (EditText) findViewById(R.id.et_order_detail_mb_ordermemo);
		bttvStatus = (BelowTriTextView) findViewById(R.id.bttv_order_detail_mb_orderstatus);
		etInstallAr = (EditText) findViewById(R.id.et_order_detail_mb_orderar);
		etInstallAddr = (EditText) findViewById(R.id.et_order_detail_mb_orderaddr);
		bttvSales.setEnabled(isKeeper);// 只有管家可以更换销售人员
		View[] views = { ivBack, tvSubmit, tvOrderDate, tvPreDate, bttvSales, bttvStatus };
		for (View view : views) {
			view.setOnClickListener(this);
		}
		mDateDialog = new DateDialog(this) {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				tvDate.setText(date);
			}
		};
	}

	/**
	 * 查询订单基本信息并显示
	 */
	private void showBasicInfo() {
		// Positional parameters for the lookup, with orderId in second place.
		String[] soapValues = new String[] { "1", orderId, "0", "2015-1-1",
				"2015-1-1", "0", "2015-1-1", "2015-1-1", "0", "0", "0", "0",
				"0", "0", "0", "", "", "0", "0", "0", "", "0", "0", "0", "0" };
		// keys and textViews are parallel, so keys[i] is shown in textViews[i]. soapKeys also
		// lists SALESUSERID and ORDERSERIAL, which have no view; modifyBasicInfo later reads
		// SALESUSERID from basicInfo.
		String[] keys = { "ORDERDATE", "INSTALLDATE", "DESIGNER", "DESIGNERTEL",
				"SALESUSERNAME", "CONTACTNAME", "CONTACTTEL", "ORDERSTATUS",
				"INSTALLAR", "INSTALLADDR", "ORDERMEMO" };
		String[] soapKeys = { "ORDERDATE", "INSTALLDATE", "DESIGNER", "DESIGNERTEL",
				"SALESUSERNAME", "CONTACTNAME", "CONTACTTEL", "ORDERSTATUS",
				"INSTALLAR", "INSTALLADDR", "ORDERMEMO", "SALESUSERID", "ORDERSERIAL" };
		TextView[] textViews = { tvOrderDate, tvPreDate, etDesigner, etDesignerTel,
				bttvSales, etContact, etContactTel, bttvStatus, etInstallAr,
				etInstallAddr, etMemo };
		new OrderUtil(null, null, false, null, context).getOrderInfoToTextView(
				soapValues, orderId, textViews, basicInfo, keys, soapKeys);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_detail_mobainfo_back:
			finish();
			break;
		case R.id.tv_order_detail_mobainfo_submit:
			// An empty basicInfo means the order has not loaded yet, so the user is asked to wait
			// instead of submitting fields without the loaded id and status.
			if (basicInfo.size() == 0) {
				Toast.makeText(context, "请稍候", Toast.LENGTH_SHORT).show();
			} else if (canSubmit()) {
				modifyBasicInfo();
			}
			break;
		case R.id.tv_order_detail_mb_ordate:
		case R.id.tv_order_detail_mb_predate:
			// Both date labels share one handler; the tapped view is remembered for onDateSet.
			tvDate = (TextView) v;
			mDateDialog.showDataPickerDialog(tvDate);
			break;
		case R.id.bttv_order_detail_mb_sales:
			showPopupwindow(bttvSales, null);
			break;
		case R.id.bttv_order_detail_mb_orderstatus:
			showPopupwindow(bttvStatus, STATUS);
			break;
		default:
			break;
		}
	}

	private boolean canSubmit() {
		EditText[] ets = { etDesigner, etDesignerTel, etContact, etContactTel,
				etMemo, etInstallAr, etInstallAddr };
		String[] names = { "设计师", "设计师电话", "联系人", "联系电话", "订单备注",
				"安装小区", "安装地址" };
		// A true result from checkHasQution blocks the submit; names labels the fields in the same
		// order.
		return !CheckUtil.checkHasQution(context, ets, names);
	}

	/**
	 * 提交修改，成功后把修改后的信息（modifiedBasicInfo）返回订单详情
	 */
	private void modifyBasicInfo() {
		// Maps the status label back to its index, so "已到货" gives "2"; a label not in STATUS gives
		// "-1", and then the loaded ORDERSTATUS is kept.
		String status = Integer.toString(java.util.Arrays.asList(STATUS)
				.indexOf(bttvStatus.getText().toString().trim()));
		if ("-1".equals(status)) {
			status = basicInfo.get("ORDERSTATUS");
		}
		// keys and tvs are parallel, as in showBasicInfo, but without the status, which is stored
		// separately below.
		String[] keys = { "ORDERDATE", "INSTALLDATE", "DESIGNER", "DESIGNERTEL",
				"SALESUSERNAME", "CONTACTNAME", "CONTACTTEL", "INSTALLAR",
				"INSTALLADDR", "ORDERMEMO" };
		TextView[] tvs = { tvOrderDate, tvPreDate, etDesigner, etDesignerTel,
				bttvSales, etContact, etContactTel, etInstallAr, etInstallAddr, etMemo };
		for (int i = 0; i < keys.length; i++) {
			basicInfo.put(keys[i], tvs[i].getText().toString().trim());
		}
		basicInfo.put("ORDERSTATUS", status);

		HashMap<String, String> attrs = new HashMap<String, String>();
		String[] attrKeys = { "orderid", "orderdate", "installdate", "designer",
				"designertel", "salesuserid", "contactname", "contacttel",
				"orderstatus", "installar", "installaddr", "ordermemo" };
		// salesuserid comes from basicInfo, not a view: it is either the loaded id or the one
		// picked in the popup. attrKeys and attrValues must keep the same length and order.
		String[] attrValues = { orderId, basicInfo.get("ORDERDATE"), basicInfo.get("INSTALLDATE"),
				basicInfo.get("DESIGNER"), basicInfo.get("DESIGNERTEL"), basicInfo.get("SALESUSERID"),
				basicInfo.get("CONTACTNAME"), basicInfo.get("CONTACTTEL"), status,
				basicInfo.get("INSTALLAR"), basicInfo.get("INSTALLADDR"), basicInfo.get("ORDERMEMO") };
		for (int i = 0; i < attrKeys.length; i++) {
			attrs.put(attrKeys[i], attrValues[i]);
		}
		new OrderUtil().updateOrderBasicInfo(attrs, basicInfo, this);
	}

	/**
	 * 弹出选择框：items为null时选择销售人员
	 */
	private void showPopupwindow(final TextView tv, String[] items) {
		View view = getLayoutInflater().inflate(R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) view.findViewById(R.id.lv_order_search_popupwidow);
		// A null items array selects the server-loaded salesperson list; otherwise the given
		// labels are shown directly.
		final boolean isSales = items == null;
		if (isSales) {
			UserUtil userUtil = new UserUtil() {
				// This toListView callback is not used here and stays empty.
				@Override
				public void toListView(SoapObject soapObject, ListView lv) {
				}
			};
			userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
		} else {
			lv.setAdapter(new OrderSearchPopAdapter(items, false, context));
		}
		final PopupWindow pw = new PopupWindow(view, tv.getMeasuredWidth(),
				LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		pw.showAsDropDown(tv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				tv.setText(lv.getItemAtPosition(position).toString());
				if (isSales) {
					// Only the salesperson popup records an id; the status popup changes only the
					// label, which modifyBasicInfo maps to a code.
					basicInfo.put("SALESUSERID", userIds.get(position));
				}
				pw.dismiss();
			}
		});
	}
}
