/*
 * Lets the user split the ordered quantity of one product across the shop's stock locations and
 * returns that split to the caller. onCreate reads the product, order and ordered amount from the
 * intent extras. showStocks then loads one row per stock into infos, each starting with OUTACCOUNT
 * "0". Tapping a row opens a numeric dialog whose confirmed value moves units between that row's
 * STOCKAMOUNT and OUTACCOUNT. Submit returns infos with result code 1 only when the OUTACCOUNT
 * values add up exactly to prodamount.
 */
package com.telrilio.jiancai.activity.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.InstallChoiceStockAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class InstallChoiceStockActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView ivBack;
	private ListView lvChoice;
	private TextView tvProName;
	private TextView tvAccout;
	private TextView tvSubmit;
	/**
	 * The most recent dialog from showInputOutAccoutDialog; hasNoSpeStrAndNoEmpty dismisses it
	 * when the entered amount is too large.
	 */
	private AlertDialog mAlertDialog;
	private Context context;
	private SharedPreferences sp;
	private String shopname;
	private String shopprodid;
	private String proname;
	private String orderid;
	/**
	 * Ordered quantity from the caller, kept as a string; canSubmit parses it and
	 * showInstallAccount displays it.
	 */
	private String prodamount;
	private SuperUtil mSuperUtil;
	/**
	 * One row per stock location; OUTACCOUNT is added locally, and STOCKAMOUNT is rewritten as
	 * units are assigned.
	 */
	private List<HashMap<String,String>> infos;
	/**
	 * Receives the row from showInstallAccount's request, but the label shows the prodamount extra
	 * instead.
	 */
	private HashMap<String, String> info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_choice_stock);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initVeiws();
		initVarsAfter();
		showStocks();
		showInstallAccount();
	}

	private void initVars() {
		context = this.getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		shopname = sp.getString("shopname", "");
		// getExtras() is used without a null check, so the caller must supply shopprodid, proname,
		// orderid and prodamount.
		shopprodid = getIntent().getExtras().getString("shopprodid");
		proname = getIntent().getExtras().getString("proname");
		orderid = getIntent().getExtras().getString("orderid");
		prodamount = getIntent().getExtras().getString("prodamount");
		mSuperUtil = new SuperUtil();
		infos = new ArrayList<HashMap<String,String>>();
		info = new HashMap<String, String>();
	}
	private void initVeiws() {
		ivBack = (ImageView) findViewById(R.id.iv_install_choice_stock_back);
		tvSubmit = (TextView) findViewById(R.id.tv_install_choice_stock_submit);
		tvProName = (TextView) findViewById(R.id.tv_install_choice_stock_pro);
		tvProName.setText(proname);
		tvAccout = (TextView) findViewById(R.id.tv_install_choice_stock_totalaccount);
		lvChoice = (ListView) findViewById(R.id.lv_install_choice_stock);
		setListeners();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_install_choice_stock_back:
			finish();
			break;
		case R.id.tv_install_choice_stock_submit:
			if(canSubmit()){
			intent = new Intent();
			// The list of HashMaps goes out as Serializable; ArrayList and HashMap both implement
			// it.
			intent.putExtra("stockInfos",(Serializable)infos);
			setResult(1,intent);
			finish();
			}
		default:
			break;
		}
	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		lvChoice.setOnItemClickListener(this);
	}

	private void initVarsAfter() {

	}

	private void showStocks() {
		String soapMethod = "GetProdStockInfoByProdIDNew";
		String[] attrKeys = new String[] { "shopprodid","shopname" };
		String[] attrValues = new String[] { shopprodid,shopname};
		String[] soapKeys = new String[] { "PRODSTOCKID", "SHOPNAME",
				"SHOPPRODID", "STOCKAMOUNT", "STOCKMEMO", "STOCKDES",
				"STOCKID", "STOCKNAME", "UNITOFMEASURE" };
		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Every row starts with nothing taken out, so the dialog arithmetic and canSubmit
				// always find an OUTACCOUNT value to parse.
				int length = infos.size();
				for (int i = 0; i < length; i++) {
					infos.get(i).put("OUTACCOUNT", "0");
				}
				lvChoice.setAdapter(new InstallChoiceStockAdapter(context,infos));
			}
		};
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
			}
		};
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.getListNew(attrKeys, attrValues, soapKeys, infos, soapMethod);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
		showInputOutAccoutDialog(position);
	}

	private void showInputOutAccoutDialog(final int position) {
		final EditText et = new EditText(this);
		// 背景
		et.setBackgroundResource(R.drawable.bg_edittext_gray);
		// 输入内容格式
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 建立对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		// 设置标题
		builder.setTitle("出库数量").setView(et)
				// 取消按钮
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 让弹框消失
						try {
							// Reflection reaches the private mShowing field declared on the
							// dialog's superclass; any failure is only printed.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				// 确定按钮
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Validation runs before the row is touched, so a rejected entry leaves
						// STOCKAMOUNT and OUTACCOUNT as they were.
						boolean valid = hasNoSpeStrAndNoEmpty(et,position);
						if (valid) {
							HashMap<String, String> info = infos.get(position);
							// stock is the row's amount before any assignment. With STOCKAMOUNT 10
							// and OUTACCOUNT 3 it is 13; entering 5 stores OUTACCOUNT 5 and
							// STOCKAMOUNT 8, while an empty field resets the row to OUTACCOUNT 0
							// and STOCKAMOUNT 13.
							int stock = Integer.parseInt(info.get("STOCKAMOUNT")) + Integer.parseInt(info.get("OUTACCOUNT"));
							if("".equals(et.getText().toString())){
								info.put("OUTACCOUNT", "0");
								info.put("STOCKAMOUNT", Integer.toString(stock));
							}else{
								info.put("OUTACCOUNT", et.getText().toString());
								info.put("STOCKAMOUNT",Integer.toString(stock-Integer.parseInt(info.get("OUTACCOUNT"))));
							}
							// Rebinding with a new adapter makes the changed amounts visible.
							lvChoice.setAdapter(new InstallChoiceStockAdapter(context,infos));							
						}
						// 输入有效时让弹框消失，否则让弹框不消失
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, valid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private boolean hasNoSpeStrAndNoEmpty(EditText et,int position) {
		boolean resutlt = true;
		// Rejects apostrophes, commas, curly quotes and the full-width comma anywhere in the
		// trimmed text.
		Pattern p = Pattern.compile("[',\u2019\u2018，]+");
		String str = et.getText().toString().trim();
		if (p.matcher(str).find()) {
			resutlt = false;
			Toast.makeText(context, "请不要输入特殊字符", Toast.LENGTH_SHORT).show();
		} else {
			// An empty entry counts as zero, which clears the row's assignment.
			if("".equals(et.getText().toString())){
				str = "0";
			}
			// The limit is the row's original stock, STOCKAMOUNT plus what is already taken: with
			// 10 left and 3 taken, any value up to 13 is accepted.
			if(Integer.parseInt(str)>Integer.parseInt(infos.get(position).get("STOCKAMOUNT"))+Integer.parseInt(infos.get(position).get("OUTACCOUNT"))){
				resutlt = false;
				Toast.makeText(context, "出库数量大于库存数量", Toast.LENGTH_SHORT).show();
				// Besides returning false, this path closes the dialog directly.
				mAlertDialog.dismiss();
			}
		}
		return resutlt;
	}

	private void showInstallAccount() {
		// Requests PRODAMOUNT for this order and shop with mode "0", writing the result into info.
		String soapMethod = "GetProInfoByOrderidNew";
		String[] attrKeys = new String[] { "shopname","orderid","mode"};
		String[] attrValues = new String[] { shopname,orderid,"0"};
		String[] soapKeys = new String[] { "PRODAMOUNT" };
		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// The label shows the prodamount extra, not the value the request just loaded.
				tvAccout.setText(prodamount);
			}
		};
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
			}
		};
		SuperUtil superUtil = new SuperUtil();
		superUtil.setSuperfluity(superfluity);
		superUtil.setFailSuperfluity(failSuperfluity);
		superUtil.getItemNew(attrKeys, attrValues, soapKeys, info, soapMethod);
		
	}
	private boolean canSubmit(){
		boolean result = true;
		int total = 0;
		// The sum of OUTACCOUNT over all rows must equal prodamount exactly: with 5 ordered, rows
		// of 2 and 3 pass, while 2 and 2 show the too-few message.
		for(HashMap<String, String>info:infos){
			total = total + Integer.parseInt(info.get("OUTACCOUNT"));
		}
		if(total>Integer.parseInt(prodamount)){
			result = false;
			Toast.makeText(context, "出库数量大于订货数量", Toast.LENGTH_SHORT).show();
		}else if(total<Integer.parseInt(prodamount)){
			result = false;
			Toast.makeText(context, "出库数量小于订货数量", Toast.LENGTH_SHORT).show();
		}
		return result;
	}
}
