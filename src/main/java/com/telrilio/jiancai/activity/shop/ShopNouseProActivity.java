/*
 * Shows a shop's products that are not yet on sale, loading them ten per page through SuperUtil
 * into a list that SwipeRefreshLayout and RefreshLoadMoreListView drive. Pull-to-refresh reloads
 * from page one, and the list's load-more callback fetches the next page. Swiping a row activates
 * that product through ProductUtil with isvalid "1", then reloads from page one. proInfos is the
 * one list that SuperUtil fills and the adapter reads, so each load ends with
 * notifyDataSetChanged. onCreate runs setup in order so the Superfluity callbacks exist before the
 * first request hands them to SuperUtil.
 */
package com.telrilio.jiancai.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ShopMagProAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.util.StringUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.SwipeListViewUtil;
import com.telrilio.jiancai.view.listview.Refresh;
import com.telrilio.jiancai.view.listview.RefreshLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 未上架的商品  只能单独激活
 *
 */
public class ShopNouseProActivity extends Activity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,Refresh{

	private ImageView ivBack;
	private RefreshLoadMoreListView lvNoUse;
	private ShopMagProAdapter mShopMagProAdapter;
	private SwipeRefreshLayout srlNousePro;
	private SwipeListViewUtil mSwipeListViewUtil;//左滑激活
	private Context context;
	private SharedPreferences sp;
	private String shopname;//商户名
	/**
	 * The adapter holds this same instance, so clearing or filling it changes the rows shown once
	 * the adapter is notified.
	 */
	private List<HashMap<String,String>> proInfos;//用来传到相关widget上的数据
	/**
	 * Kept as a string because it is sent unchanged as the pageindex request attribute.
	 */
	private String pageindex;//用于分页的页码
	private String prosearchkey;
	private Superfluity showOrderSuperfluity;
	private Superfluity failshowSuperfluity;
	private Superfluity pageSuperfluity;
	private SuperUtil mSuperUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_nouse_pro);
		// Registered so ExitApplication can finish this screen with the rest of the app.
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initVeiws();
		// Must run after initVeiws because it binds the swipe helper to lvNoUse and builds the
		// callbacks used by the first load.
		initVarsAfter();
		initProAttrs();
		getInfoFromFirstPage();//当有第一次载入的时候
	}
	
	/**
	 * 初始化变量
	 */
	private void initVars(){
		context=getApplicationContext();
		sp=context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		shopname=sp.getString("shopname", "");
		proInfos=new ArrayList<HashMap<String,String>>();
		mShopMagProAdapter=new ShopMagProAdapter(context, proInfos);
		mSuperUtil=new SuperUtil();
	}
	
	private void initVeiws(){
		ivBack=(ImageView) findViewById(R.id.iv_nouse_pro_back);
		lvNoUse=(RefreshLoadMoreListView) findViewById(R.id.lv_shop_nouse_pro);
		srlNousePro=(SwipeRefreshLayout) findViewById(R.id.srl_shop_nouse_pro);
		srlNousePro.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, 
				android.R.color.holo_green_light);
		setListeners();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_nouse_pro_back:
			setResult(1);
			finish();
			break;
		default:
			break;
		}
	}

	private void setListeners(){
		ivBack.setOnClickListener(this);
		srlNousePro.setOnRefreshListener(this);
		// The list calls RefreshData when it needs the next page.
		lvNoUse.setRefresh(this);
		lvNoUse.setAdapter(mShopMagProAdapter);
	}

	
	private void initVarsAfter(){
		mSwipeListViewUtil=new SwipeListViewUtil() {
			
			@Override
			protected void doSomeThingAtOne() {
				//激活
				String shopproid=proInfos.get(pos).get("SHOPPRODUCTID");//得到商品id
				activePro(shopproid);
			}
		};
		mSwipeListViewUtil.initOneSwipListView(context, lvNoUse, "激活商品");
		addShowSuperfluity();
	}
	
	/**
	 * 对商品属性进行初始化
	 */
	private void initProAttrs(){
		//初始化商品
		prosearchkey="";
		pageindex="1";
	}
	
	/**
	 * 
	 * 按当前页码载入商品信息
	 */
	private void showProductByPage(){
		String[] soapKeys={"SHOPPRODUCTID","SHOPNAME","PRODUCTCLASS","PRODUCTNAME","PRODUCTBRAND","PRODUCTMODEL",
				"UNITOFMEASURE","PRODUCTMEMO","ISVALID","STOCKLIMITU","STOCKLIMITL"};//得到每一个商品的码的key值
		String[] attrKeys={"shopname","ispager","pageindex","pagesize","searchkey","isvalid"};
		// isvalid "0" asks for inactive products, and pagesize "10" matches the multiple-of-ten
		// check in the load callback.
		String[] attrValues={shopname,"1",pageindex,"10",prosearchkey,"0"};//请求未上架的商品
		mSuperUtil.setSuperfluity(showOrderSuperfluity);
		mSuperUtil.setFailSuperfluity(failshowSuperfluity);
		mSuperUtil.setmPageSuperfluity(pageSuperfluity);
		mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys, proInfos,"GetSProductByShopNameNew1");
	}

	private void addShowSuperfluity(){
		showOrderSuperfluity=new Superfluity() {
			
			@Override
			public void doMoreThings() {
				srlNousePro.setRefreshing(false);
				mShopMagProAdapter.notifyDataSetChanged();
				// A short or empty result means no further page. With 10 rows the footer stays,
				// while 23 rows or 0 rows remove it.
				if(proInfos.size()%10!=0||proInfos.size()==0){
					lvNoUse.removeFooterview();//将加载这一项去掉
				}
			}
		};
		failshowSuperfluity=new Superfluity() {
			
			@Override
			public void doMoreThings() {
				srlNousePro.setRefreshing(false);
			}
		};
		pageSuperfluity=new Superfluity() {
			
			@Override
			public void doMoreThings() {
				lvNoUse.removeFooterview();
			}
		};
	}
	
	/**
	 * 当刷新的时候
	 */
	@Override
	public void onRefresh() {
		pageindex="1";
		getInfoFromFirstPage();
	}

	/**
	 * 当要加载更多的时候
	 */
	@Override
	public void RefreshData() {
		// Moves to the next page, for example "1" to "2". proInfos is not cleared here, so new
		// rows are appended.
		pageindex=StringUtil.getNextIndex(pageindex);//页码进1
		showProductByPage();
	}
	
	/**
	 * 从第一页开始载入信息
	 */
	private void getInfoFromFirstPage(){
		pageindex="1";
		// Clears old rows and restores the load-more footer before page one is requested.
		proInfos.clear();
		lvNoUse.addFooterview();
		mShopMagProAdapter.notifyDataSetChanged();
		showProductByPage();
	}
	
	/**
	 * 激活商品
	 * @param shopprodid
	 */
	private void activePro(String shopprodid){
		String[] callbackAttrKeys={"info"};//要得到的是信息
		HashMap<String,String> soapAttrs=new HashMap<String, String>();//用于存放soap的属性
		String[] addSoapKeys={"shopname","shopprodid","isvalid"};//激活商品用到的值
		// A status value of "1" marks the product as active.
		String[] addValues={shopname,shopprodid,"1"};//激活的状态值为1
		for(int i=0;i<addSoapKeys.length;i++){
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}		
		// Both abstract callbacks are left empty, so only the Superfluity set below reacts to the
		// result.
		ProductUtil productUtil=new ProductUtil() {
			
			@Override
			public void toListView(SoapObject soapObject, ListView lv) {
			}
			
			@Override
			public void finishThings(SoapObject soapObject) {
			}
			
		};
		Superfluity superfluity=new Superfluity() {
			
			@Override
			public void doMoreThings() {
				// Resets the search key and page, then reloads so the activated product leaves
				// this inactive list.
				initProAttrs();
				getInfoFromFirstPage();
			}
		};
		productUtil.setSuperfluity(superfluity);
		// Sends shopname, shopprodid and isvalid as the request attributes.
		productUtil.deleteProOfShop(context, soapAttrs);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key returns result 1, the same result as the back image.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				setResult(1);
				finish();
		 }
		 return super.onKeyDown(keyCode, event);
	}
}
