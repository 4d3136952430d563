/*
 * Lets the user add a product to the current shop, together with a list of feature name and
 * description pairs. onCreate reads the shop name from the "Jiancai" preferences and passes the
 * type spinner to UserAccessUtil.getClassList. The image_add button opens a reusable dialog, and
 * each dialog submit appends one ProdFeatureTo to prodlist. prodlist is shown in a swipe list
 * whose single swipe action deletes the row. On submit the code checks the type, name, description
 * and that at least one feature exists, then calls addShopDuct followed by addProdFeature with the
 * features joined by commas, and closes the screen.
 */
package com.telrilio.jiancai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ShopProdAdapter;
import com.telrilio.jiancai.entity.ProdFeatureTo;
import com.telrilio.jiancai.util.CacheApplication;
import com.telrilio.jiancai.util.DeviceUtil;
import com.telrilio.jiancai.util.UserAccessUtil;
import com.telrilio.swipemenulistview.SwipeMenu;
import com.telrilio.swipemenulistview.SwipeMenuCreator;
import com.telrilio.swipemenulistview.SwipeMenuItem;
import com.telrilio.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams") public class AddShopDuctActivity extends Activity implements View.OnClickListener {

	private EditText shopname;
	private EditText ductname;
	private EditText ductdes;
	private TextView submit;
	private EditText add_tz, add_des;   //提交的属性配置项
	private Button add_dia;
	private ImageView add, back;
	public static SharedPreferences sp;
	private CacheApplication application;
	private String type;
	private String duname;
	private String dudes;
	private String shname;
	private Spinner addtype;  //商品类型
	private Context context;
	private ArrayAdapter<String> arr_adapter;   //数据适配器
	private Dialog myDialog; //属性添加框
	private View addView; //属性添加框的视图
	/**
	 * Single source for the feature rows: dialog_sub appends to it, the swipe delete removes from
	 * it, and submit reads it, so the list view always mirrors it.
	 */
	private List<ProdFeatureTo> prodlist = new ArrayList<>(); //商品特征属性的数据源
	private ShopProdAdapter myadapter;
	private SwipeMenuListView prodlv;  //商品特征属性的数据展示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_shopduct);
		context = getApplication();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		this.application = (CacheApplication) getApplication();
		shname=sp.getString("shopname", "");
		 // Must be inflated before init(), because init uses it as the dialog's content and looks
		 // up the dialog's fields inside it.
		 addView = getLayoutInflater().inflate(R.layout.dialog_myadd, null);
		init();
		shopname.setText(shname);
		UserAccessUtil.getClassList(this,shname,context,arr_adapter,addtype);
		Swipelist();
	}
	
	/**上下文菜单背景添加**/
	public void Swipelist() {
		
		// Each row gets exactly one menu item, so index 0 in onMenuItemClick is always the delete
		// action.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) { // 创建item列表
				SwipeMenuItem motifyItem = new SwipeMenuItem(getApplicationContext());
				// 设置背景
				motifyItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// 设置宽度
				motifyItem.setWidth(dp2px(90));
				// 设置title字段
				motifyItem.setTitle("删除");
				// 设置title字段大小
				motifyItem.setTitleSize(18);
				// 设置title字段颜色
				motifyItem.setTitleColor(Color.WHITE);
				// 把项目添加到菜单
				menu.addMenuItem(motifyItem);
				
			}
		};
		// 设置创建者 Creator
		prodlv.setMenuCreator(creator);
		// 监听点击事件
		prodlv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The position indexes prodlist directly, because every adapter on this list is
				// built from that same list.
				ProdFeatureTo item = prodlist.get(position);
				switch (index) {
				case 0:
					// 删除
					prodlist.remove(item);
					// A fresh adapter is set instead of notifying the old one, so the view is
					// rebuilt from the shortened prodlist.
					ShopProdAdapter adapter = new ShopProdAdapter(context, prodlist);
					adapter.setList(prodlist);
					prodlv.setAdapter(adapter);
					break;
				}
			}
		});
		prodlv.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
			}
			
			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}
	/**
	 * dp转道px
	 */
	private int dp2px(int dp) {
		// applyDimension returns a float that the cast truncates. For example, 90dp at density 1.5
		// gives 135.0, which becomes 135px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void init() {
		shopname = (EditText) findViewById(R.id.add_shopna);
		ductname = (EditText) findViewById(R.id.add_ductname);
		ductdes = (EditText) findViewById(R.id.add_ductdes);
		addtype = (Spinner)findViewById(R.id.type);
		submit = (TextView) findViewById(R.id.add_product);
		add = (ImageView) findViewById(R.id.image_add);
		back = (ImageView) findViewById(R.id.addpro_back);
		prodlv = (SwipeMenuListView)findViewById(R.id.product_listview);
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		   // Built once and reused for every add, so text typed into the dialog fields stays there
		   // between shows.
		   myDialog = new Dialog(this, R.style.MyDialog);
		   myDialog.setContentView(addView);
		   // Tapping outside the dialog does not close it; dialog_sub closes it after a successful
		   // add.
		   myDialog.setCanceledOnTouchOutside(false);
		   add_tz = (EditText) myDialog.findViewById(R.id.add_tezheng);
		   add_des = (EditText) myDialog.findViewById(R.id.add_tedes);
		   add_dia = (Button) myDialog.findViewById(R.id.dialog_sub);
		   add_dia.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addpro_back:
			finish();
			break;
		/**添加商品**/
		case R.id.add_product:
			// "请选择" is the spinner's placeholder entry and counts as no type chosen.
			type = addtype.getSelectedItem().toString();
			duname = ductname.getText().toString().trim();
			dudes = ductdes.getText().toString().trim();
			if(("请选择").equals(type)){
				Toast.makeText(context, "请选择商品类型！", Toast.LENGTH_SHORT).show();
			}else if(duname==null || "".equals(duname)){
				Toast.makeText(context, "请输入商品名称！", Toast.LENGTH_SHORT).show();
			}else if(dudes==null || "".equals(dudes)){
				Toast.makeText(context, "请输入商品描述！", Toast.LENGTH_SHORT).show();
			}else if(prodlist.size()<=0){
				Toast.makeText(context, "商品特征字段不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				// The product record is sent before its features. Both calls get the same shname,
				// type and duname, which tie the features to the product.
				UserAccessUtil.addShopDuct(shname, type, duname, dudes, context);
				String featurename = "";
				String featuredesc = "";
				// Every pass prepends a comma. Two features "a" and "b" give ",a,b", and
				// substring(1) then cuts this to "a,b".
				for (int i = 0; i < prodlist.size(); i++) {
					featurename = featurename +","+ prodlist.get(i).getFeaturename();
					featuredesc = featuredesc +","+ prodlist.get(i).getFeaturedesc();
				}
				// prodlist is non-empty on this branch, so both strings start with a comma. The
				// empty check only guards the substring call.
				if(featurename==null || "".equals(featurename)){}else{
					featurename = featurename.substring(1);
				}
				if(featuredesc==null || "".equals(featuredesc)){}else{
					featuredesc = featuredesc.substring(1);
				}
				UserAccessUtil.addProdFeature(shname, type, duname, featurename, featuredesc, context);
				finish();
			}
			break;
		/**添加商品属性操作**/
		case R.id.image_add:
			// type and duname are captured here and copied into each feature later in dialog_sub,
			// so the dialog opens only once a type and a name are present.
			type = addtype.getSelectedItem().toString();
			duname = ductname.getText().toString().trim();
			dudes = ductdes.getText().toString().trim();
			if(("请选择").equals(type)){
				Toast.makeText(context, "请输入商品信息！", Toast.LENGTH_SHORT).show();
			}else{
				if(duname==null || "".equals(duname)){
					Toast.makeText(context, "请输入商品信息！", Toast.LENGTH_SHORT).show();
				}else if(duname==null || "".equals(duname)){
					Toast.makeText(context, "请输入商品信息！", Toast.LENGTH_SHORT).show();
				}else{
					myDialog.show();
					Window dialogWindow = myDialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					int width = DeviceUtil.getWindowWidth(this);
					// Sets the dialog to 90% of the window width using integer maths: a 1080px
					// window gives 1080*9/10 = 972px.
					lp.width = (width * 9 / 10);
					dialogWindow.setAttributes(lp);
				}
			}
			break;
		case R.id.dialog_sub:
			// Both the feature name and its description are required. The dialog stays open until
			// both are given.
			String tz = add_tz.getText().toString().trim();
			String des = add_des.getText().toString().trim();
			if(tz==null || "".equals(tz)){
				Toast.makeText(context, "请输入商品特征！", Toast.LENGTH_SHORT).show();
			}else if(des==null || "".equals(des)){
				Toast.makeText(context, "请输入商品特征描述！", Toast.LENGTH_SHORT).show();
			}else{
				// Each feature carries the shop, type and product name captured when the dialog
				// was opened, not the values currently in the form.
				ProdFeatureTo to = new ProdFeatureTo();
				to.setShopname(shname);
				to.setPclass(type);
				to.setProdname(duname);
				to.setFeaturename(tz);
				to.setFeaturedesc(des);
				prodlist.add(to);
				ShopProdAdapter adapter = new ShopProdAdapter(context, prodlist);
				adapter.setList(prodlist);
				prodlv.setAdapter(adapter);
				// Dismissed only after a successful add, so a validation toast leaves the user's
				// input in the dialog.
				myDialog.dismiss();
			}
			break;
		default:
			break;
		}
		
	}
}
