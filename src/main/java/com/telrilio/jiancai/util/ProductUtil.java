/*
 * Wraps each product and order-product web service call in a one-shot AsyncTask: doInBackground
 * sends the SOAP request off the UI thread, and onPostExecute, on the UI thread, turns the
 * returned SoapObject into string maps, adapters or view text. Four lookups go through ProductSoap
 * and hand the raw reply to the subclass's toListView. The rest pass a caller-built parameter map
 * through SECRET.setSecret and SoapSuper.getSoap. Results are written into lists and maps the
 * caller supplies, cleared and refilled in place, so the caller sees new data only after the task
 * finishes. Completion is reported through two optional Superfluity hooks held on the instance,
 * one for success paths and one for failure paths.
 */
package com.telrilio.jiancai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.adapter.ItemWhiteAdapter;
import com.telrilio.jiancai.adapter.OrderDetailModifyProFeaturesAdapter;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.soap.ProductSoap;
import com.telrilio.jiancai.soap.SoapSuper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取产品
 */
public abstract class ProductUtil {
	
	/**
	 * 接口返回一个过程
	 * 
	 */
	public abstract void finishThings(SoapObject soapObject);
	/**
	 * Receives the raw reply of the four ProductSoap-based lookups on the UI thread, together with
	 * the ListView the caller passed. The reply is handed over without a null check, so an
	 * implementation must handle a null result itself.
	 */
	public abstract void toListView(SoapObject soapObject,ListView lv);
	
	/**
	 * The hook is stored on the instance and read inside onPostExecute when a task finishes, not
	 * when the task starts. Replacing it while a task is still running therefore changes which
	 * hook that task calls.
	 */
	public void setSuperfluity(Superfluity mSuperfluity){
		this.mSuperfluity = mSuperfluity;
	}
	/**
	 * Success hook. Every use is null-checked, so leaving it unset only skips the notification.
	 * getProOfShopName calls it after a null reply as well as after a successful one.
	 */
	private Superfluity mSuperfluity;
	
	/**
	 * Sets the failure hook used by the order-name loader and by the update and add methods when
	 * the reply is null or not all digits.
	 */
	public void setFailSuperfluity(Superfluity mSuperfluity){
		this.mFailSuperfluity = mSuperfluity;
	}
	/**
	 * Kept apart from mSuperfluity so the two outcomes can reach different code. When it is null,
	 * a failure is reported only by whatever toast the method shows.
	 */
	private Superfluity mFailSuperfluity;
	
	/**
	 * 获取所有产品名字
	 */
	public void getAllProNameToListView(final String proClass, final String shopName, final ListView lv){
		// A new task is built for each call and executed once. The request runs in doInBackground
		// off the UI thread, and the ListView is touched only in onPostExecute, which runs on the
		// UI thread.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				// ProductSoap takes the operation name followed by the filter values in order:
				// product class, then shop name.
				ProductSoap productSoap = new ProductSoap("GetProductNameByClassNew", proClass, shopName);
 				return productSoap.getSoap();
 			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				// A null reply is passed on unchanged, so handling an absent result is left to
				// toListView.
				toListView(soapObject, lv);
			}
		};
		aTask.execute();
	}
	
	/**
	 * 获取某个名字下所有品牌
	 */
	public void getAllProBrandToListView(final String proClass,final String proName,final String shopName, final ListView lv){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				// Filter values are passed in the order class, product name, shop name, matching
				// how this operation is built.
				ProductSoap productSoap = new ProductSoap("GetProductBrandByPNameNew", proClass, proName, shopName);
 				return productSoap.getSoap();
 			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				toListView(soapObject, lv);
			}
		};
		aTask.execute();
	}
	
	/**
	 * 获取某个名字某个品牌下的所有型号
	 */
	public void getAllProModelToListView(final String proClass,final String proName,final String proBrand,final String shopName, final ListView lv){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				// The model lookup narrows by class, name and brand in that order, with the shop
				// name last.
				ProductSoap productSoap = new ProductSoap("GetProductModelByPBrandNew", proClass, proName, proBrand, shopName);
 				return productSoap.getSoap();
 			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				toListView(soapObject, lv);
			}
		};
		aTask.execute();
	}
	
	/**
	 * 获取店铺产品的特征
	 */
	public void getAllProFeatureToListView(final String shopName,final String proId,final ListView lv){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				// Unlike the three lookups above, the shop name comes first here, followed by the
				// product id.
				ProductSoap productSoap = new ProductSoap("GetProdFeatureBySProductNew", shopName,proId);
 				return productSoap.getSoap();
 			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				toListView(soapObject, lv);
			}
		};
		aTask.execute();
	}
	
	/**
	 * 某个orderid下的所有产品名字 
	 */
	public void getProductNameByIdToListView(final HashMap<String, String> attrs,final ListView lv,final List<HashMap<String, String>> products,final Context context){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				// The caller's map goes through SECRET.setSecret and is then sent as the request
				// parameters. The third argument true is passed here, as it is for every call in
				// this class whose reply is read as a list of child rows.
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetOrderProductByOrderIDNew", attrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				List<String> names = new ArrayList<String>();
				if(soapObject!=null){
					// products is cleared only when a reply arrives. On a null reply it keeps its
					// old contents, but the list shown on screen is empty because names stays
					// empty.
					products.clear();
					SoapObject temp = new SoapObject();
					// Each top-level property of the reply is treated as one row object and cast
					// to SoapObject.
					int steps = soapObject.getPropertyCount();
					for(int i = 0 ; i < steps ; i ++){
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						String oPID = "ORDERPRODID";
						hashMap.put(oPID, temp.getProperty(oPID).toString());
						String pC = "PRODUCTCLASS";
						String pCs = temp.getProperty(pC).toString();
						String proClass = "";
						// PRODUCTCLASS "0" and "1" map to two fixed labels. Any other value leaves
						// the label empty, so the displayed name then starts with a bare colon.
						switch(pCs){
						case "0":
							proClass = "\u5b9a\u5236";
							break;
						case "1":
							proClass = "\u975e\u5b9a\u5236";
							break;
						default:break;
						}
						String pN = "PRODUCTNAME";
						String pB = "PRODUCTBRAND";
						String pMo = "PRODUCTMODEL";
						// For example, class "1", name " A ", brand "B" and model "C " give the
						// second label followed by ":A B C". Each part is trimmed and the parts
						// are joined by single spaces.
						String orderSearchNameResult = 
								proClass+":"+
								temp.getProperty(pN).toString().trim()+" "+
								temp.getProperty(pB).toString().trim()+" "+
								temp.getProperty(pMo).toString().trim();
						hashMap.put("productAllName", orderSearchNameResult);
						//去除重复
						int s = 0;
						// Keeps only the first row for each ORDERPRODID. The first row is added
						// without a scan. For later rows, s runs all the way to products.size()
						// only when no kept row has the same id. Ids 5, 5, 7 therefore give two
						// entries, 5 and 7.
						if(i == 0){
							products.add(hashMap);
						}else{
							for(s = 0 ; s < products.size(); s ++){
								if(!hashMap.get(oPID).equals(products.get(s).get(oPID))){
									continue;
								}else{
									break;
								}
							}
							if(s == products.size()){
								products.add(hashMap);
							}
						}
					}
					// names follows the order of products, so a click position in the list maps
					// back to the map at the same index in products.
					for(int i = 0 ; i < products.size() ; i ++){
						names.add(products.get(i).get("productAllName"));
					}
					// Both branches install a new adapter, so a failed call replaces the on-screen
					// list with an empty one instead of leaving stale names.
					OrderSearchPopAdapter orderSearchPopAdapter =new OrderSearchPopAdapter(names, false, context);
					lv.setAdapter(orderSearchPopAdapter);
				}else{
					OrderSearchPopAdapter orderSearchPopAdapter =new OrderSearchPopAdapter(names, false, context);
					lv.setAdapter(orderSearchPopAdapter);
				}
			}
		};
		aTask.execute();
	}
	
	/**
	 * 某个orderid下，非定制的所有产品名字 
	 */
	public void getServiceProductNameByIdToListView(final HashMap<String, String> attrs,final ListView lv,final List<HashMap<String, String>> products,final Context context){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetProInfoByOrderidNew", attrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				List<String> names = new ArrayList<String>();
				if(soapObject!=null){
					// Rows here are not de-duplicated, so a repeated ORDERPRODID appears once for
					// each row that carries it.
					products.clear();
					SoapObject temp = new SoapObject();
					int steps = soapObject.getPropertyCount();
					for(int i = 0 ; i < steps ; i ++){
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						String oPID = "ORDERPRODID";
						hashMap.put(oPID, temp.getProperty(oPID).toString());
						hashMap.put("product", temp.getProperty("product").toString());
						hashMap.put("SHOPPRODUCTID", temp.getProperty("SHOPPRODUCTID").toString());
						products.add(hashMap);
					}
					for(int i = 0 ; i < products.size() ; i ++){
						// All spaces are removed for display only; "A B C" is shown as "ABC",
						// while the stored product value keeps its spaces.
						String name = products.get(i).get("product").replaceAll(" ", "");
						names.add(name);
					}
					OrderSearchPopAdapter orderSearchPopAdapter =new OrderSearchPopAdapter(names, false, context);
					lv.setAdapter(orderSearchPopAdapter);
				}else{
					OrderSearchPopAdapter orderSearchPopAdapter =new OrderSearchPopAdapter(names, false, context);
					lv.setAdapter(orderSearchPopAdapter);
				}
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 网络获取产品信息显示在显示
	 *  HashMap<String, String> addSoPorHm,String proClass,
	 *TextView[] textViews, HashMap<String, String> productInfo,String[] keys, String[] soapKeys,
	 *ListView lv, Context context, List<HashMap<String, String>> proFeatures,LinearLayout linearLayout
	 */
	public void getProductInfoToView(final HashMap<String, String> addSoPorHm,final String proClass, final TextView[] textViews, final HashMap<String, String> productInfo, final String[] keys, final String[] soapKeys, final ListView lv, final Context context, final List<HashMap<String, String>> proFeatures, final LinearLayout linearLayout){
		// The reply has one row per feature. Product-level fields are also read from these rows,
		// and both are pushed into the supplied views.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(addSoPorHm);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetOrderProductByOrderProdIDNew", addSoPorHm, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject!=null){
					SoapObject temp = new SoapObject();
					// Each row adds one FEATURENAME/FEATUREVALUE pair to proFeatures. The list is
					// not cleared first, so entries are appended to whatever it already holds.
					for(int i = 0 ; i < soapObject.getPropertyCount() ; i ++){
						//某个产品的特征
						HashMap<String, String> feature = new HashMap<String, String>();
						temp = (SoapObject)soapObject.getProperty(i);
						// If either field is missing from a row, both values become empty strings,
						// so proFeatures still gains exactly one entry per row.
						try{//特征名字
							feature.put("FEATURENAME", temp.getProperty("FEATURENAME").toString().trim());
							//特征详述
							feature.put("FEATUREVALUE", temp.getProperty("FEATUREVALUE").toString().trim());
						}catch(RuntimeException e){
							feature.put("FEATURENAME", "");
							//特征详述
							feature.put("FEATUREVALUE", "");
						}
						//保存此特征
						proFeatures.add(feature);
					}
					
					// Product fields are read from temp, which after the loop is the last row.
					// With zero rows, temp is still the empty SoapObject created above, and any
					// lookup that throws stores an empty string instead.
					for(int i = 0 ; i < soapKeys.length ; i ++){
						try{
							productInfo.put(soapKeys[i], temp.getProperty(soapKeys[i]).toString().trim());
						}catch(RuntimeException e){
							productInfo.put(soapKeys[i], "");
						}
					}
					// Only class "0" shows the feature block and sets its adapter. For any other
					// class, the layout's visibility and the list are left as they were.
					if(proClass.equals("0")){
						linearLayout.setVisibility(View.VISIBLE);
						OrderDetailModifyProFeaturesAdapter orderDetailModifyProFeaturesAdapter = new OrderDetailModifyProFeaturesAdapter(context, proFeatures);
						lv.setAdapter(orderDetailModifyProFeaturesAdapter);
					}
					// keys and textViews are paired by index, so textViews needs at least
					// keys.length entries. Each key is looked up in productInfo, whose entries
					// were just filled under the soapKeys names.
					for(int i = 0 ; i < keys.length ; i ++){
						textViews[i].setText(productInfo.get(keys[i]));
					}
				}else{
					// A null reply leaves the views and maps untouched and only shows a short
					// toast with a fixed message.
					Toast.makeText(context, "\u6682\u65e0,\u8bf7\u6dfb\u52a0", Toast.LENGTH_SHORT).show();
				}					
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 网络修改订单产品信息
	 * @param attrs
	 * @param productInfo
	 * @param activity
	 */
	public void updateOrderProductInfo(final HashMap<String, String> attrs, final HashMap<String, String> productInfo, final Activity activity){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				// false is passed here, as it is for every call in this class whose reply is a
				// single object read by property name.
				return soapSuper.getSoap("UpdateOrderProductInfoWithFeatureNew", attrs, false);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject != null){
					// Only the exact reply "ok" ends the screen. Any other reply leaves the
					// activity open and shows no message.
					String info = soapObject.getProperty("info").toString();
					if(info.equals("ok")){
						Intent intent = new Intent();
						// Result code 3 is delivered to the onActivityResult of the activity that
						// started this one, and finish() then closes this screen.
						activity.setResult(3, intent);
						activity.finish();
					}
				}
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 网络删除添加的订单产品
	 */
	public void deleteOrderProductInfo(final HashMap<String, String> attrs, final Activity activity){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("DeleteOrderProductNew", attrs, false);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject != null){
					// Here a failure to read info is caught and shown as a fixed toast. The return
					// only ends onPostExecute early.
					try{
						String info = soapObject.getProperty("info").toString();
						if(info.equals("ok")){
							Intent intent = new Intent();
							activity.setResult(3, intent);
							activity.finish();
						}else{
							// Any reply other than "ok" is shown to the user word for word.
							Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
						}
					}catch(RuntimeException e){
						Toast.makeText(activity, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		};
		aTask.execute();
	}
	
	/**
	 * 把某订单下的所有非定制产品名字获取到可点击文本中
	 * @param attrs
	 * @param products
	 */
	public void getProductNamesByOrderIdToClickbleTextView(final HashMap<String, String> attrs,final String[] keys,final List<HashMap<String, String>> products, HashMap<String, String> addProducts, final Context context, final LinearLayout ll){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				// Calls the same service as getServiceProductNameByIdToListView, but keeps only
				// the fields named in keys and shows nothing itself. The caller learns of the
				// result through the hooks.
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetProInfoByOrderidNew", attrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject!=null){
					
					products.clear();
					SoapObject temp = new SoapObject();
					int steps = soapObject.getPropertyCount();
					for(int i = 0 ; i < steps ; i ++){
						int tempCount;
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						
						// There is no catch around this lookup, so each row is expected to carry
						// every key. keys must also include ORDERPRODID, which the duplicate check
						// below reads.
						for(int j = 0 ; j < keys.length; j++){
							String name = temp.getProperty(keys[j]).toString().trim();
							hashMap.put(keys[j], name);
						}
						
						// tempCount starts at the current size and is lowered to the matching
						// index when a duplicate is found. It therefore still equals
						// products.size() only when no kept row shares the ORDERPRODID. Ids 3, 4,
						// 3 give two entries, 3 and 4.
						tempCount = products.size();
						
						if(i == 0){
							products.add(hashMap);
						}else{
							for(int s = 0 ; s < tempCount; s ++){
								if(!hashMap.get("ORDERPRODID").equals(products.get(s).get("ORDERPRODID"))){
									continue;
								}else{
									tempCount = s;
									break;
								}
							}
							if(tempCount == products.size()){
								products.add(hashMap);
							}
						}
					}
					
					// By the time mSuperfluity runs, products has already been refilled, so the
					// hook can read it directly.
					if(mSuperfluity!=null){
						mSuperfluity.doMoreThings();
					}
					
				}else{
					// A null reply leaves products as it was and reports through the failure hook
					// only.
					if(mFailSuperfluity!=null){
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}

	
	/**
	 * 店铺下的所有产品把名字放到listview中显示 FullProname
	 * @param attrs
	 * @param lv
	 * @param products
	 * @param context
	 */
	public void getProductNameByShopNameToListView(final HashMap<String, String> attrs,final ListView lv,final List<HashMap<String, String>> products,final String[] keys,final Context context){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				// Uses the same service as getProOfShopName and getCusProNameOfShopName, but here
				// the rows feed a displayed list.
				return soapSuper.getSoap("GetSProductByShopNameNew", attrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject!=null){
					products.clear();
					SoapObject temp = new SoapObject();
					int steps = soapObject.getPropertyCount();
					for(int i = 0 ; i < steps ; i ++){
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						for(int j = 0 ; j < keys.length; j++){
							try{
								// A field missing from a row is stored as an empty string, so
								// every map holds every key in keys.
								hashMap.put(keys[j], temp.getProperty(keys[j]).toString());
							}catch(RuntimeException e){
								hashMap.put(keys[j], "");
							}
						}
						products.add(hashMap);
					}
					//得到合并信息
					for(int i = 0 ; i < products.size(); i++){
						HashMap<String, String> tempHashMap = products.get(i);
						// keys must include PRODUCTNAME, PRODUCTBRAND and PRODUCTMODEL, or get
						// returns null before trim. For example, " A ", "B" and "C " are joined as
						// "A-B-C".
						String fullProname = tempHashMap.get("PRODUCTNAME").trim()+"-"+
								tempHashMap.get("PRODUCTBRAND").trim()+"-"+
								tempHashMap.get("PRODUCTMODEL").trim();
						products.get(i).put("FullProname", fullProname);
					}
					// The adapter displays the FullProname entry of each map. After a null reply
					// it shows whatever products already held, including FullProname entries only
					// if an earlier load added them.
					ItemWhiteAdapter becForItem = new ItemWhiteAdapter(products, context, "FullProname");
					lv.setAdapter(becForItem);
				}else{
					ItemWhiteAdapter becForItem = new ItemWhiteAdapter(products, context, "FullProname");
					lv.setAdapter(becForItem);
				}
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 店铺下所有非定制产品获取并放置在listview中
	 * @param attrs
	 * @param lv
	 * @param products
	 * @param keys
	 * @param context
	 */
	public void getNoCusProByShopNameToListView(final HashMap<String, String> attrs,final ListView lv,final List<HashMap<String, String>> products,final String[] keys,final Context context){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				// Rows are stored as returned and shown by their product field, so keys should
				// include product.
				return soapSuper.getSoap("GetProNameBrandModelByclassNew", attrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject!=null){
					products.clear();
					SoapObject temp = new SoapObject();
					int steps = soapObject.getPropertyCount();
					for(int i = 0 ; i < steps ; i ++){
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						for(int j = 0 ; j < keys.length; j++){
							try{
								hashMap.put(keys[j], temp.getProperty(keys[j]).toString());
							}catch(RuntimeException e){
								hashMap.put(keys[j], "");
							}
						}
						products.add(hashMap);
					}
					ItemWhiteAdapter becForItem = new ItemWhiteAdapter(products, context, "product");
					lv.setAdapter(becForItem);
				}else{
					ItemWhiteAdapter becForItem = new ItemWhiteAdapter(products, context, "product");
					lv.setAdapter(becForItem);
				}
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 获得店铺中的产品信息
	 * @param context
	 * @param soapAttrs
	 * @param proInfos
	 * @param soapKeys
	 */
	public void getProOfShopName(final Context context,final HashMap<String, String> soapAttrs, final List<HashMap<String, String>> proInfos,final String[] soapKeys){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				// Nothing is displayed here. The result reaches the caller only through proInfos
				// and the success hook.
				return soapSuper.getSoap("GetSProductByShopNameNew", soapAttrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject!=null){
					proInfos.clear();
					SoapObject temp = new SoapObject();
					int steps = soapObject.getPropertyCount();
					for(int i = 0 ; i < steps ; i ++){
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						for(int j = 0 ; j < soapKeys.length; j++){
							try{
								hashMap.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString());
							}catch(RuntimeException e){
								hashMap.put(soapKeys[j], "");
							}
						}
						proInfos.add(hashMap);
					}
					
					// mSuperfluity runs after both outcomes, so the hook must cope with proInfos
					// left unchanged after a null reply.
					if(mSuperfluity!=null){
						mSuperfluity.doMoreThings();
					}
					
				}else{
					if(mSuperfluity!=null){
						mSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}

	
	/**
	 * 删除某产品
	 * @param context
	 * @param soapAttrs
	 */
	public void deleteProOfShop(final Context context,final HashMap<String, String> soapAttrs){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("DeleteSProductNew1", soapAttrs, false);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject != null){
					String info = soapObject.getProperty("info").toString().trim();
					// The reply counts as success when info is all digits; because of the * in the
					// pattern, an empty info also counts.
					Pattern pattern = Pattern.compile("[0-9]*");
					if(pattern.matcher(info).matches()){
						if(mSuperfluity != null){
							mSuperfluity.doMoreThings();
						}
					}else{
						// This method never calls the failure hook. Failures are shown only as
						// toasts with fixed messages.
						Toast.makeText(context, "\u7f51\u7edc\u5ef6\u8fdf\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 取回店铺的某产品
	 * @param context
	 * @param soapAttrs
	 */
	public void getProById(final Context context,final HashMap<String, String> soapAttrs, final HashMap<String, String> proInfo,final String[] soapKeys){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				// The reply is itself the product object, so fields are read directly from it
				// rather than from child rows.
				return soapSuper.getSoap("GetSProductByProdIDNew", soapAttrs, false);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject != null){
					// proInfo is cleared only after a reply arrives, then refilled with every key
					// in soapKeys, using empty strings for missing fields.
					proInfo.clear();
					for(int j = 0 ; j < soapKeys.length; j++){
						try{
							proInfo.put(soapKeys[j], soapObject.getProperty(soapKeys[j]).toString());
						}catch(RuntimeException e){
							proInfo.put(soapKeys[j], "");
						}
					}
					if(mSuperfluity != null){
						mSuperfluity.doMoreThings();
					}
				}else{
					Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 取回店铺的某产品的特征
	 * @param context
	 * @param soapAttrs
	 */
	public void getFeatureById(final Context context,final HashMap<String, String> soapAttrs, final List<HashMap<String, String>> featureInfos,final String[] soapKeys){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				// One map is built per feature row with the same missing-field rule as the other
				// loaders. featureInfos is replaced only when a reply arrives.
				return soapSuper.getSoap("GetProdFeatureBySProductNew", soapAttrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject != null){
					featureInfos.clear();
					SoapObject temp = new SoapObject();
					int steps = soapObject.getPropertyCount();
					for(int i = 0 ; i < steps ; i ++){
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						for(int j = 0 ; j < soapKeys.length; j++){
							try{
								hashMap.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString());
							}catch(RuntimeException e){
								hashMap.put(soapKeys[j], "");
							}
						}
						featureInfos.add(hashMap);
					}
					if(mSuperfluity != null){
						mSuperfluity.doMoreThings();
					}
				}else{
					Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 修改店铺中的某产品
	 * @param context
	 * @param soapAttrs
	 */
	public void updateProInfo(final Context context,final HashMap<String, String> soapAttrs){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("UpdateSProductInfoNew", soapAttrs, false);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject != null){
					String info = soapObject.getProperty("info").toString().trim();
					Pattern pattern = Pattern.compile("[0-9]*");
					// An all-digit info means success. Any other text, or a null reply, shows a
					// toast and calls the failure hook, so at most one of the two hooks runs.
					if(pattern.matcher(info).matches()){
						if(mSuperfluity != null){
							mSuperfluity.doMoreThings();
						}
					}else{
						Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
						if(mFailSuperfluity != null){
							mFailSuperfluity.doMoreThings();
						}
					}
				}else{
					Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
					if(mFailSuperfluity != null){
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 修改店铺中的某产品的特征
	 * @param context
	 * @param soapAttrs
	 */
	public void updateFeatureInfo(final Context context,final HashMap<String, String> soapAttrs){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				// The feature reset follows the same success and failure rules as updateProInfo.
				return soapSuper.getSoap("ResetProdFeatureNew", soapAttrs, false);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject != null){
					String info = soapObject.getProperty("info").toString().trim();
					Pattern pattern = Pattern.compile("[0-9]*");
					if(pattern.matcher(info).matches()){
						if(mSuperfluity != null){
							mSuperfluity.doMoreThings();
						}
					}else{
						Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
						if(mFailSuperfluity != null){
							mFailSuperfluity.doMoreThings();
						}
					}
				}else{
					Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
					if(mFailSuperfluity != null){
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 获取对应店铺对应产品分类的所有名字
	 */
	public void getCusProNameOfShopName(final HashMap<String, String> soapAttrs, final List<HashMap<String, String>> infos,final String[] soapKeys,Context context,final String proClass){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetSProductByShopNameNew", soapAttrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject != null){
					infos.clear();
					SoapObject temp = new SoapObject();
					int steps = soapObject.getPropertyCount();
					for(int i = 0 ; i < steps ; i ++){
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						for(int j = 0 ; j < soapKeys.length; j++){
							try{
								hashMap.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString());
							}catch(RuntimeException e){
								hashMap.put(soapKeys[j], "");
							}
						}
						//去重，只保留该分类下名字不同的产品
						if(infos.size() != 0){
							// Each new row is scanned against the kept entries. dif counts the
							// entries passed before a same-name match, but only while the row's
							// class equals proClass. If the class differs, dif stays 0, so the row
							// is never added once the list is non-empty.
							int max = infos.size();
							int dif = 0;
							for(int k = 0 ; k < max ; k ++ ){
								// For example, with kept names A and B and a matching class, a row
								// named C gives dif 2, which equals max, so it is added. A row
								// named A breaks at k 0 with dif 0 and is skipped.
								if(proClass.equals(hashMap.get("PRODUCTCLASS"))){
									if(infos.get(k).get("PRODUCTNAME").equals(hashMap.get("PRODUCTNAME"))){
										break;
									}
									dif ++;
								}
							}
							if(dif == max){
								infos.add(hashMap);
							}
						}else if(proClass.equals(hashMap.get("PRODUCTCLASS"))){
							// With an empty list, the row is added only if its PRODUCTCLASS equals
							// proClass.
							infos.add(hashMap);
						}
					}
					if(mSuperfluity != null){
						mSuperfluity.doMoreThings();
					}
				}else{
					Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
	/**
	 * 增加店铺非定制信息
	 * @param proSoapAttrs
	 */
	public void AddNoCusProOfShop(final Context context,final HashMap<String, String> proSoapAttrs){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(proSoapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				// The create call returns the new row's id as SHOPPRODUCTID.
				return soapSuper.getSoap("CreateSProductNew", proSoapAttrs, false);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject != null){
					// Success here is decided by that id being all digits, not by an info field.
					String info = soapObject.getProperty("SHOPPRODUCTID").toString().trim();
					Pattern pattern = Pattern.compile("[0-9]*");
					if(pattern.matcher(info).matches()){
						if(mSuperfluity != null){
							mSuperfluity.doMoreThings();
						}
					}else{
						Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
						if(mFailSuperfluity != null){
							mFailSuperfluity.doMoreThings();
						}
					}
				}else{
					Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
					if(mFailSuperfluity != null){
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}
	/**
	 * 增加定制产品带特征
	 * @param context
	 * @param proSoapAttrs
	 * @param featureSoapAttrs
	 */
	public void AddCusProOfShop(final Context context,final HashMap<String, String> proSoapAttrs, final HashMap<String, String> featureSoapAttrs){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				// setSecret runs on both maps before either request is sent.
				SECRET.setSecret(proSoapAttrs);
				SECRET.setSecret(featureSoapAttrs);
				SoapObject result = null;
				SoapSuper soapSuper = new SoapSuper();
				// The two creates run in sequence on the background thread. The feature call is
				// made only when the product call returns an all-digit SHOPPRODUCTID, which is
				// copied into featureSoapAttrs as shopprodid. Otherwise result stays null and
				// onPostExecute takes the failure path.
				SoapObject proSoapObject = soapSuper.getSoap("CreateSProductNew", proSoapAttrs, false);
				if(proSoapObject!=null){
					String info = proSoapObject.getProperty("SHOPPRODUCTID").toString().trim();
					Pattern pattern = Pattern.compile("[0-9]*");
					if(pattern.matcher(info).matches()){
						featureSoapAttrs.put("shopprodid", info);
						result = soapSuper.getSoap("CreateProdFeatureNew", featureSoapAttrs, false);
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if(soapObject != null){
					// Success is judged only by the feature call's info. A product created without
					// its feature still ends on the failure path.
					String info = soapObject.getProperty("info").toString().trim();
					Pattern pattern = Pattern.compile("[0-9]*");
					if(pattern.matcher(info).matches()){
						if(mSuperfluity != null){
							mSuperfluity.doMoreThings();
						}
					}else{
						Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
						if(mFailSuperfluity != null){
							mFailSuperfluity.doMoreThings();
						}
					}
				}else{
					Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
					if(mFailSuperfluity != null){
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}
	
	/**
	 * 通过分类号获取产品信息
	 * @param context
	 * @param soapAttrs
	 * @param soapKeys
	 * @param proInfos
	 */
	public void getProducts(final Context context,final HashMap<String, String> soapAttrs, final String[] soapKeys, final List<HashMap<String, String>> proInfos){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				// Uses the same operation name as getAllProNameToListView, but sends the
				// caller-built map through SoapSuper and fills proInfos instead of a list view.
				return soapSuper.getSoap("GetProductNameByClassNew", soapAttrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				// proInfos is cleared before the null check, so a failed call leaves it empty
				// rather than stale. On that path only a toast is shown, and neither hook runs.
				proInfos.clear();
				if(soapObject != null){
					SoapObject temp = new SoapObject();
					int steps = soapObject.getPropertyCount();
					for(int i = 0 ; i < steps ; i ++){
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						for(int j = 0 ; j < soapKeys.length; j++){
							try{
								hashMap.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString());
							}catch(RuntimeException e){
								hashMap.put(soapKeys[j], "");
							}
						}
						proInfos.add(hashMap);
					}
					if(mSuperfluity != null){
						mSuperfluity.doMoreThings();
					}
				}else{
					Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 通过产品名获取品牌
	 * @param context
	 * @param attrs
	 * @param proBrandInfos
	 */
	public void getBrandByName(final Context context,final HashMap<String, String> attrs, final List<HashMap<String, String>> proBrandInfos){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetProductBrandByPNameNew", attrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				// The brand list is emptied before the null check as well, so a failed call leaves
				// it empty.
				proBrandInfos.clear();
				if(soapObject != null){
					SoapObject temp = new SoapObject();
					int steps = soapObject.getPropertyCount();
					for(int i = 0 ; i < steps ; i ++){
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						try{
							// Only the trimmed brand is kept for each row, with an empty string
							// when the field is missing.
							hashMap.put("PRODUCTBRAND", temp.getProperty("PRODUCTBRAND").toString().trim());
						}catch(RuntimeException e){
							hashMap.put("PRODUCTBRAND", "");
						}
						proBrandInfos.add(hashMap);
					}
					if(mSuperfluity != null){
						mSuperfluity.doMoreThings();
					}
				}else{
					Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
	
	
	/**
	 * 通过brand和name获取所有模型
	 * @param context
	 * @param attrs
	 * @param proModelInfos
	 * @param soapKeys
	 */
	public void getModelByNameAndBrand(final Context context,final HashMap<String, String> attrs,final List<HashMap<String, String>> proModelInfos, final String[] soapKeys){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetProductModelByPBrandNew", attrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				proModelInfos.clear();
				if(soapObject != null){
					SoapObject temp = new SoapObject();
					int steps = soapObject.getPropertyCount();
					for(int i = 0 ; i < steps ; i ++){
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						for(int j = 0 ; j < soapKeys.length; j ++ ){
							try{
								// Unlike getProducts, the values are trimmed here before they are
								// stored.
								hashMap.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString().trim());
							}catch(RuntimeException e){
								hashMap.put(soapKeys[j], "");
							}
						}
						proModelInfos.add(hashMap);
					}
					if(mSuperfluity != null){
						mSuperfluity.doMoreThings();
					}
				}else{
					Toast.makeText(context, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
}
