/*
 * Shows the details of one stock in/out record. onCreate reads the record id, direction label,
 * warehouse name and operator name from the launching intent, then finds the views. It then asks
 * StockUtil.getIorecordDetail to fill iorecordDetailInfos under the keys in soapKeys. The
 * Superfluity callback's doMoreThings copies that map, plus the two names from the intent, into
 * the text views.
 */
package com.telrilio.jiancai.activity.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.StockUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.HashMap;

/**
 * 库存进出记录详情
 * 
 */
public class StockIorecordDetailActivity extends Activity implements
		View.OnClickListener {
	private Intent intent;
	private ImageView ivBack;
	private TextView tvDoTime;
	private TextView tvDoClass;
	private TextView tvStockHouseName;
	private TextView tvDoAccount;
	private TextView tvDoPerson;
	private TextView tvDoMemo;
	private TextView tvReOrder;
	private TextView tvProname;

	/**
	 * Filled by StockUtil under the soapKeys names, and read only by the callback and getProName.
	 */
	private HashMap<String, String> iorecordDetailInfos;
	private StockUtil mStockUtil;
	private Superfluity mSuperfluity;

	private String recordid;
	private String IsIn;
	private String stockname;
	private String opname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_iorecord_detail);
		initVars();
		initViews();
		showDetailInfos();
	}

	private void initVars() {
		intent = getIntent();
		recordid = intent.getExtras().getString("recordid");
		IsIn = intent.getExtras().getString("IsIn");
		stockname = intent.getExtras().getString("stockname");
		opname = intent.getExtras().getString("opname");
		// The direction label is turned into the code sent with the request: "入库" becomes "0" and
		// "出库" becomes "1". Any other value, including null, is sent unchanged.
		if ("入库".equals(IsIn)) {
			IsIn = "0";
		} else if ("出库".equals(IsIn)) {
			IsIn = "1";
		}

		mStockUtil = new StockUtil();
		// Each get(...).trim() below needs its key (STOCKDATE, STYLE, AMOUNT, RMEMO,
		// RELORDERPRODID, PRODUCT) to hold a non-null value, or a NullPointerException is thrown.
		mSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {

				// Keeps the first ten characters, so "yyyy-MM-dd HH:mm:ss" shows as "yyyy-MM-dd".
				// A trimmed value shorter than ten characters throws
				// StringIndexOutOfBoundsException.
				tvDoTime.setText(iorecordDetailInfos.get("STOCKDATE").trim()
						.substring(0, 10));
				tvDoClass.setText(iorecordDetailInfos.get("STYLE").trim());
				// The warehouse and operator names come from the intent, not from the response.
				tvStockHouseName.setText(stockname);
				tvDoAccount.setText(iorecordDetailInfos.get("AMOUNT").trim());
				tvDoPerson.setText(opname);
				tvDoMemo.setText(iorecordDetailInfos.get("RMEMO").trim());
				tvReOrder.setText(iorecordDetailInfos.get("RELORDERPRODID")
						.trim());
				tvProname.setText(getProName());
			}
		};

		iorecordDetailInfos = new HashMap<String, String>();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_stock_iorecord_detail__back);
		ivBack.setOnClickListener(this);

		tvDoTime = (TextView) findViewById(R.id.tv_stock_iorecord_detail_dotime);
		tvDoClass = (TextView) findViewById(R.id.tv_stock_iorecord_detail_doclass);
		tvStockHouseName = (TextView) findViewById(R.id.tv_stock_iorecord_detail_stohousename);
		tvDoAccount = (TextView) findViewById(R.id.tv_stock_iorecord_detail_doaccount);
		tvDoPerson = (TextView) findViewById(R.id.tv_stock_iorecord_detail_doperson);
		tvDoMemo = (TextView) findViewById(R.id.tv_stock_iorecord_detail_domemo);
		tvReOrder = (TextView) findViewById(R.id.tv_stock_iorecord_detail_relativeorder);
		tvProname = (TextView) findViewById(R.id.tv_stock_iorecord_detail_proname);
	}

	private void showDetailInfos() {
		String[] soapKeys = { "RECORDID", "SHOPNAME", "OPUSERID", "SHOPPRODID",
				"STOCKDATE", "STOCKID", "CREATETIME", "RMEMO", "PRODSTOCKID",
				"RELORDERPRODID", "RELINSTALLRID", "RELSERVICERID", "STYLE",
				"PRODUCT", "QUANTITY", "UNIT", "AMOUNT", "PRODUCTCLASS",
				"PRODUCTMEMO" };

		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "recordid", "IsIn" };
		String[] addValues = { recordid, IsIn };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		// The callback is attached before getIorecordDetail is called, so the request has it when
		// it runs.
		mStockUtil.setSuperfluity(mSuperfluity);
		mStockUtil.getIorecordDetail(soapAttrs, iorecordDetailInfos, soapKeys);
	}

	@Override
	public void onClick(View v) {
		// Every click closes the screen; only the back image registers this listener.
		finish();
	}

	/**
	 * Trims PRODUCT and replaces each run of whitespace with " - ", so "Tile  BrandA X1" becomes
	 * "Tile - BrandA - X1".
	 */
	private String getProName() {
		String result = iorecordDetailInfos.get("PRODUCT").trim()
				.replaceAll("\\s+", " - ");
		return result;
	}
}
