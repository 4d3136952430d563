/*
 * Edits a product passed in the "list" extra: its name, its description and its list of features.
 * Features are loaded through UserAccessUtil into prodlist. A row can be removed by swiping it and
 * tapping its delete item, and new features are added through a dialog that asks for a feature
 * name and description. Submitting joins all features into two comma-separated strings and sends
 * the product update and the feature update, both keyed by shop name and product class, then
 * closes the screen.
 */
package com.telrilio.jiancai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ShopReprodAdapter;
import com.telrilio.jiancai.entity.ProdFeatureTo;
import com.telrilio.jiancai.entity.ShopDuctTo;
import com.telrilio.jiancai.util.CacheApplication;
import com.telrilio.jiancai.util.DeviceUtil;
import com.telrilio.jiancai.util.UserAccessUtil;
import com.telrilio.swipemenulistview.SwipeMenu;
import com.telrilio.swipemenulistview.SwipeMenuCreator;
import com.telrilio.swipemenulistview.SwipeMenuItem;
import com.telrilio.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class ModifyShopDuctActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so it is shared at class level; each onCreate assigns it again.
	 */
	public static SharedPreferences sp;
	private EditText ductname, ductdes, spename, spedesc;
	private TextView submit;
	private SwipeMenuListView dectlistview;
	private ImageView back, add;
	private Context context;
	private CacheApplication application;
	private Dialog myDialog;
	private View addView;
	private Button ok;
	private List<ProdFeatureTo> prodlist = new ArrayList<ProdFeatureTo>();
	private ShopReprodAdapter myadapter;
	/**
	 * name keeps the product name as received, which is passed to updateShopDuct alongside the
	 * edited name.
	 */
	private String shname, name, desc, type;
	private ShopDuctTo shopduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_shopduct);
		context = getApplication();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		application = (CacheApplication) getApplication();
		shname = sp.getString("shopname", "");
		addView = getLayoutInflater().inflate(R.layout.dialog_myadd, null);
		init(); // 初始化控件
		Intent intent = getIntent();
		// The starting intent must carry extras holding a serializable ShopDuctTo under "list";
		// this line depends on both.
		shopduct = (ShopDuctTo) intent.getExtras().getSerializable("list");
		name = shopduct.getPRODUCTNAME(); // 商品名称
		desc = shopduct.getPRODUCTDES(); // 商品描述
		type = shopduct.getPCLASS(); // 商品种类

		ductname.setText(name);
		ductdes.setText(desc);
		// Hands over prodlist, the adapter field and the list view for the loaded features.
		// Swipelist runs afterwards and only sets the menu and swipe handlers.
		UserAccessUtil.getProdFeature(shname, type, name, context, myadapter,
				dectlistview, prodlist);
		Swipelist();
	}

	public void Swipelist() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem motifyItem = new SwipeMenuItem(
						getApplicationContext());
				motifyItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// dp2px converts 90 dp to pixels using screen density, e.g. 180 px at density 2.0.
				motifyItem.setWidth(dp2px(90));
				motifyItem.setTitle("删除");
				motifyItem.setTitleSize(18);
				motifyItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(motifyItem);
			}
		};
		dectlistview.setMenuCreator(creator);
		dectlistview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						ProdFeatureTo item = prodlist.get(position);
						// Index 0 is the only item the creator adds: the delete button.
						switch (index) {
						case 0:
							// 点击删除
							prodlist.remove(item);
							Log.i("prodlist", "" + prodlist.size());
							// Deleting only changes the local list; the features are sent only
							// when the submit button is pressed.
							ShopReprodAdapter adapter = new ShopReprodAdapter(context, prodlist);
							adapter.setList(prodlist);
							dectlistview.setAdapter(adapter);
							break;
						}
					}
				});

		dectlistview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void init() {
		ductname = (EditText) findViewById(R.id.add_ductname); // 商品名称
		ductdes = (EditText) findViewById(R.id.add_ductdes); // 商品描述
		add = (ImageView) findViewById(R.id.image_add1); // 添加商品特征按钮
		back = (ImageView) findViewById(R.id.modifyshop_back); // 返回按钮
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		dectlistview = (SwipeMenuListView) findViewById(R.id.product_listview1);
		myDialog = new Dialog(this, R.style.MyDialog);
		myDialog.setContentView(addView);
		myDialog.setCanceledOnTouchOutside(false);
		spename = (EditText) myDialog.findViewById(R.id.add_tezheng); // 商品特征
		spedesc = (EditText) myDialog.findViewById(R.id.add_tedes); // 商品特征描述
		ok = (Button) myDialog.findViewById(R.id.dialog_sub);
		ok.setOnClickListener(this);
		submit = (TextView) findViewById(R.id.modify_product);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyshop_back:
			// 返回按钮
			finish();
			break;
		case R.id.modify_product:
			// 修改提交按钮
			String prodname = ductname.getText().toString().trim();
			String proddesc = ductdes.getText().toString().trim();
			String tez = "";
			String tedes = "";
			// Each feature adds a leading comma. For example, 颜色 and 尺寸 give ",颜色,尺寸", which the
			// substring calls below trim to "颜色,尺寸". Names and descriptions are built in step, so
			// their positions match.
			for (int i = 0; i < prodlist.size(); i++) {
				tez = tez + "," + prodlist.get(i).getFeaturename();
				tedes = tedes + "," + prodlist.get(i).getFeaturedesc();
			}
			// An empty list leaves both strings empty, and substring is skipped because there is
			// no leading comma to drop.
			if (tez == null || "".equals(tez)) {

			} else {
				tez = tez.substring(1);
			}
			if (tedes == null || "".equals(tedes)) {

			} else {
				tedes = tedes.substring(1);
			}

			// The product call receives the original name and the edited prodname; features are
			// sent under the edited name.
			UserAccessUtil.updateShopDuct(shname, type, name, prodname,
					proddesc, context);
			UserAccessUtil.motifyProdFeature(shname, type, prodname, tez,
					tedes, context);

			finish();
			break;
		case R.id.image_add1:
			// 添加商品特征按钮
			myDialog.show();
			Window dialogWindow = myDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			int width = DeviceUtil.getWindowWidth(this);
			// Widens the dialog to 90% of the window width after show(), e.g. 972 px on a window
			// 1080 px wide.
			lp.width = 9 * width / 10;
			dialogWindow.setAttributes(lp);
			break;
		case R.id.dialog_sub:
			// 商品特征弹窗提交
			String tz = spename.getText().toString().trim();
			String des = spedesc.getText().toString().trim();
			// Both fields must be non-empty after trimming. The feature name is checked first, so
			// only one hint shows at a time.
			if (tz == null || "".equals(tz)) {
				Toast.makeText(this, "请输入商品特征！", Toast.LENGTH_SHORT).show();
			} else if (des == null || "".equals(des)) {
				Toast.makeText(this, "请输入商品特征描述！", Toast.LENGTH_SHORT).show();
			} else {
				// 添加一条数据到list中
				ProdFeatureTo to = new ProdFeatureTo();
				to.setShopname(shname);
				to.setPclass(type);
				to.setProdname(name);
				to.setFeaturename(tz);
				to.setFeaturedesc(des);
				prodlist.add(to);
				ShopReprodAdapter adapter = new ShopReprodAdapter(context, prodlist);
				adapter.setList(prodlist);
				dectlistview.setAdapter(adapter);
				// 提交之后关闭弹窗
				myDialog.dismiss();
			}
			break;
		}
	}

}
