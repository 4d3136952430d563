/*
 * Shows one ordered product for editing and sends the edits through ProductUtil. onCreate reads
 * the order, product and class ids from the intent extras and binds the views. It then hands the
 * views, the productInfo map, the proFeatures list and the feature list view to
 * ProductUtil.getProductInfoToView with orderprodid as the request value. Tapping a feature opens
 * a popup whose input is written back into proFeatures. On submit the quantity, price and memo are
 * copied into productInfo, and getAttrs flattens productInfo, the ids and the features into one
 * map for updateOrderProductInfo.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.OrderDetailModifyProFeaturesAdapter;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.view.myListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class OrderDetailModifyProductInfoActivity extends Activity implements  View.OnClickListener,AdapterView.OnItemClickListener
{
    private Context		 		context;
    private SharedPreferences	sp;
    private Boolean		  		isKeeper;
    private List<String>  		userIds;
    /**
     * Ids taken from the intent extras and copied unchanged into the request maps; a missing extra
     * stays null.
     */
    private String        		orderproclass,orderprodid,
			  					orderid,shopprodid;
    /**
     * Keyed by upper-case column names such as PRODAMOUNT; modifyProductInfo writes three keys and
     * getAttrs reads four, including SHOPNAME, which this class never writes itself.
     */
    private HashMap<String,String> 	productInfo;
    /**
     * Each entry holds FEATURENAME and FEATUREVALUE; mlvProFeature shows this same list, so a
     * click position indexes straight into it.
     */
    private List<HashMap<String,String>>	proFeatures;
    
    private ImageView         ivBack;
    private TextView   		  tvDelete,tvModify,
			  				  tvProName,tvProBrand,
			  				  tvProModel;
    private LinearLayout	  llTag;
    private EditText		  etProNum,etProPrice,
    						etProMemo;
	private myListView     	  mlvProFeature;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_modify_productinfo);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initObjects();
		initViews();
		showProductInfo();
	}
	private void initVars(){
		// getExtras() must not be null here, or every extras read throws.
		orderprodid  		=	this.getIntent().getExtras().getString("orderprodid");
		orderid  			=	this.getIntent().getExtras().getString("orderid");
		orderproclass		=	this.getIntent().getExtras().getString("orderproclass");
		shopprodid			=	this.getIntent().getExtras().getString("shopprodid");
		productInfo			=	new HashMap<String, String>();
		context    			=	this.getApplicationContext();
		sp          		=	context.getSharedPreferences("Jiancai",context.MODE_PRIVATE);
		userIds				=	new ArrayList<String>();
		proFeatures			=	new ArrayList<HashMap<String,String>>();
	}
	private void initObjects(){
    	
    	
    }
    private void initViews(){
    	ivBack			=	(ImageView)findViewById(R.id.iv_order_detail_modifyproinfo_back);
    	llTag			=	(LinearLayout)findViewById(R.id.ll_order_detail_mopro_tag);
    	tvModify		=	(TextView)findViewById(R.id.tv_order_detail_modifyproinfo_submit);
    	tvProName 		=	(TextView)findViewById(R.id.tv_order_detail_modify_proname);
    	tvProBrand 		=	(TextView)findViewById(R.id.bttv_order_detail_modify_probrand);
    	tvProModel 		=	(TextView)findViewById(R.id.et_order_detail_modify_promodel);
    	mlvProFeature	=	(myListView)findViewById(R.id.mlv_order_detail_modify_pro);
    	mlvProFeature.setOnItemClickListener(this);
    	etProNum 		=	(EditText)findViewById(R.id.et_order_detail_modify_pronum);
    	etProPrice	 	=	(EditText)findViewById(R.id.et_order_detail_modify_proprice);
    	etProMemo 		=	(EditText)findViewById(R.id.et_order_detail_modify_promemo);
    	setListeners();
    }
    private void setListeners(){
    	tvModify.setOnClickListener(this);
    	ivBack.setOnClickListener(this);
    }
    @Override
	public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.iv_order_detail_modifyproinfo_back:
    		finish();
    		break;
    	case R.id.tv_order_detail_modifyproinfo_submit:
    		// modifyProductInfo has to run first, because getAttrs reads PRODAMOUNT, OPPRICE and
    		// OPMEMO from productInfo.
    		if(canSubmit()){
    			modifyProductInfo();
    			// Both callbacks are empty, so this activity does nothing with the update result
    			// and stays open.
    			ProductUtil pu = new ProductUtil(){
    				@Override
    				public void toListView(SoapObject result, ListView lv) { }
    				@Override
    				public void finishThings(SoapObject result) {
    					
    				}
    			};
    			pu.updateOrderProductInfo(getAttrs(productInfo), productInfo, this);
    		}
    		break;
    	}
	}
    /**
     * Returns false when CheckUtil reports a problem or when quantity or price is empty; the memo
     * may be left empty.
     */
    private boolean canSubmit(){
    	boolean result = true;
    	boolean hasQution = false;
    	EditText[] items = { etProNum,etProPrice,etProMemo};
        String[] itemNames = { "商品数量","商品价格","商品备注" };
    	// When this check reports a problem, the result is false and no message is shown here.
    	hasQution = CheckUtil.checkHasQution(context, items, itemNames);
    	if(!hasQution){
    		EditText[] items1 = { etProNum,etProPrice};
            String[] itemNames1 = { "商品数量","商品价格"};
            // Stops at the first empty field, e.g. an empty quantity shows "商品数量不能为空" and the
            // price is not checked.
            for(int i=0;i<items1.length;i++){
            	if("".equals( items1[i].getText().toString()))
            	{
            		Toast.makeText(context, itemNames1[i]+"不能为空", Toast.LENGTH_SHORT).show();
            		result = false;
            		break;
            	}
            }
    	}else{
    		result = false;
    	}
    	return result;
    }
    private void modifyProductInfo(){
    	// Keys and fields pair by index: PRODAMOUNT takes etProNum, OPPRICE etProPrice, OPMEMO
    	// etProMemo.
    	String[] keys = new String[]{ "PRODAMOUNT","OPPRICE","OPMEMO"};
    	EditText[] etProductInfos = {etProNum,etProPrice,etProMemo};
    	for(int i=0;i<keys.length;i++){
    		productInfo.put(keys[i], etProductInfos[i].getText().toString() );
    	}
    }
    /**
     * Builds the update request map with lower-case keys; the parameter hides the field of the
     * same name, but it is called with that field.
     */
    private HashMap<String,String> getAttrs(HashMap<String,String> productInfo){
		HashMap<String,String> result = new HashMap<String,String>();
		String[] productKeys  = {"prodamount","shopname","opmemo","opprice" };
		String	featurename	=	"";
		String	featurevalue=	"";
		// feature names and values are sent as comma-joined lists
		for(int i=0;i<proFeatures.size();i++){
			if(i==0){
				featurename = proFeatures.get(i).get("FEATURENAME");
				featurevalue = proFeatures.get(i).get("FEATUREVALUE");
			}else{
				featurename += "," + proFeatures.get(i).get("FEATURENAME");
				featurevalue += "," + proFeatures.get(i).get("FEATUREVALUE");
			}
    	}
		String[] productColumns	 = { "PRODAMOUNT","SHOPNAME","OPMEMO","OPPRICE" };
		for(int i=0;i<productKeys.length;i++){
			// Maps each column to its lower-case key by index, e.g. OPPRICE to opprice; a column
			// missing from productInfo is stored as null.
			result.put(productKeys[i], productInfo.get( productColumns[i]) );
		}
		// Keys and values pair by index, so both arrays must keep the same length and order.
		String[] idAndFeatureKeys	   = { "orderprodid","orderid","shopprodid","featurename","featurevalue" };
		String[] idAndFeatureValues	   = { orderprodid, orderid, shopprodid, featurename,featurevalue };
		for(int i=0;i<idAndFeatureKeys.length;i++){
			result.put(idAndFeatureKeys[i],   idAndFeatureValues[i]);
		}
		return result;
	}
    private void showProductInfo(){
    	// The first six keys line up by index with attachedViews below, e.g. PRODUCTBRAND with
    	// tvProBrand and OPMEMO with etProMemo.
    	String[] keys = new String[]{ "PRODUCTBRAND","PRODUCTMODEL","PRODUCTNAME","PRODAMOUNT","OPPRICE","OPMEMO"};
    	String[] SoapTagNames	=	{ "ORDERID","SHOPPRODID","PRODAMOUNT","OPPRICE","SHOPNAME","OPMEMO",
									  "PRODUCTNAME","PRODUCTBRAND","PRODUCTMODEL","UNITOFMEASURE","PRODUCTMEMO","ISVALID"  };
    	HashMap<String,String> addSoPorHm		=	new HashMap<String,String>();
    	// The product is requested by orderprodid alone.
    	String[] inSoapKeys = { "orderprodid" };
    	String[] inSoapValues = { orderprodid };
    	for(int i=0;i<inSoapKeys.length;i++){
    		addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
    	}
    	// The EditTexts fit in this TextView array because EditText extends TextView.
    	TextView[] attachedViews = { tvProBrand, tvProModel, tvProName, etProNum, etProPrice, etProMemo };	
    	ProductUtil pu = new ProductUtil(){
			@Override
			public void toListView(SoapObject result, ListView lv){

			}
			@Override
			public void finishThings(SoapObject result){
				
			}
		};
		pu.getProductInfoToView(addSoPorHm, orderproclass, attachedViews, productInfo, keys, SoapTagNames, mlvProFeature, context, proFeatures,llTag);
    }
    @Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    	View mPopUpWindowView = getLayoutInflater().inflate(R.layout.add_profeature_popupwindow, null, false);
		TextView tvProFeaName	=	(TextView)		mPopUpWindowView.findViewById(R.id.tv_dialog_add_profeature_name);
		final EditText etProFeature	=	(EditText)		mPopUpWindowView.findViewById(R.id.et_dialog_add_profeature_input);
		TextView tvOk	=	(TextView)		mPopUpWindowView.findViewById(R.id.tv_dialog_add_profeature_ok);
		tvProFeaName.setText(proFeatures.get(position).get("FEATURENAME"));
		// Width and height both come from tvProModel's measured width, which has a value only
		// after layout; clicks only arrive once the list is laid out.
		final PopupWindow pw = new PopupWindow(mPopUpWindowView, tvProModel.getMeasuredWidth(), tvProModel.getMeasuredWidth(),  true);
		pw.setContentView(mPopUpWindowView);					//显示的布局
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));//设置背景
		pw.setFocusable(true);									//设置是否具备获取焦点能力
		pw.setOutsideTouchable(false);							//设置点击外部是否可以关闭弹框
		pw.showAtLocation(tvProModel, Gravity.CENTER, 0, 0);
		tvOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The new value stays only in proFeatures until submit, when getAttrs joins it
				// into featurevalue.
				proFeatures.get(position).put("FEATUREVALUE", etProFeature.getText().toString());
				// A fresh adapter over the same list makes the view show the changed value.
				mlvProFeature.setAdapter(new OrderDetailModifyProFeaturesAdapter(context, proFeatures));
				pw.dismiss();
			}
		});
	}
}
