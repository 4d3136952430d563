/*
 * Shows the logged-in account name and eight image buttons that open the management screens. Seven
 * of the buttons go through enterActivity. It builds an AccessUtil whose finishForAccess callback
 * starts the target screen and passes the access result as the "access" extra, so when the
 * callback runs the screen opens whether access is true or false. The follow-up list button starts
 * its screen directly. The user id used for the check is read from the "Jiancai" preferences in
 * onCreate, before onCreateView calls init.
 */
package com.telrilio.jiancai.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.customer.CustomerMagActivity;
import com.telrilio.jiancai.activity.install.InstallMagActivity;
import com.telrilio.jiancai.activity.order.OrderMagNewActivity;
import com.telrilio.jiancai.activity.service.ServiceMagActivity;
import com.telrilio.jiancai.activity.shop.ShopStartActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsStartActivity;
import com.telrilio.jiancai.activity.stock.StockMagActivity;
import com.telrilio.jiancai.activity.track.TrackMagActivity;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;

//功能的启动统一手动调用相应的Activity，并对访问权限进行控制
public class Management_fragment extends BaseFragment implements View.OnClickListener {
	private View view;
	// 订单，客户，回访，安装，售后,统计，库存，商铺
	private ImageView imgdd, imgkh, imghf, imgaz, imgsh, imgtj, imgkc, imgsp;
	// 账号名称显示，管理页
	private TextView tev_showlogin;
	public String flag;


	public String userid;// 用户账号id
	public String  shname;

	/**
	 * Static, so each instance that runs onCreate reassigns it; init reads the account name from
	 * it, which relies on onCreate having run first.
	 */
	public static SharedPreferences sp;

	private Context context;
	private AlertDialog mAlertDialog;
	private Intent mIntent;
	private AccessUtil au;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);


		// Falls back to an empty string when no id is stored, and that value is then passed
		// unchanged to every access check.
		userid=sp.getString("id", "");

		ExitApplication.getInstance().addActivity(getActivity());


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so init runs only once per fragment instance and
		// the account name is not re-read when the tab is shown again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_manage, null);
			init();
		}
		// A reused view can still be attached to the previous container, and Android refuses to
		// add a view that already has a parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		// 解决Fragment切换view重叠问题
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}


	public void init() {

		String name = sp.getString("username", "");

		tev_showlogin = (TextView) view.findViewById(R.id.tv_loginname);
		tev_showlogin.setText(name);// 账号名称



		imgdd = (ImageView) view.findViewById(R.id.mag_dingd);
		imgkh = (ImageView) view.findViewById(R.id.mag_kehu);
		imghf = (ImageView) view.findViewById(R.id.mag_huif);
		imgaz = (ImageView) view.findViewById(R.id.mag_anz);
		imgsh = (ImageView) view.findViewById(R.id.mag_shouh);
		imgtj = (ImageView) view.findViewById(R.id.mag_tongji);
		imgkc = (ImageView) view.findViewById(R.id.mag_kucun);
		imgsp = (ImageView) view.findViewById(R.id.mag_shangpu);

		imgdd.setOnClickListener(this);
		imgkh.setOnClickListener(this);
		imghf.setOnClickListener(this);
		imgaz.setOnClickListener(this);
		imgsh.setOnClickListener(this);
		imgtj.setOnClickListener(this);
		imgkc.setOnClickListener(this);
		imgsp.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through with no action.
		switch (v.getId()) {
		case R.id.mag_dingd:
			enterActivity("订单管理",OrderMagNewActivity.class);
			break;
		case R.id.mag_kehu://客户管理
			enterActivity("客户管理",CustomerMagActivity.class);
			break;
		case R.id.mag_huif://回访清单
			// Opens without an access check and without the "access" extra.
			startActivity(new Intent(getActivity(),TrackMagActivity.class));
			break;
		case R.id.mag_anz://安装管理
			enterActivity("安装管理",InstallMagActivity.class);
			break;
		case R.id.mag_shouh://售后管理
			enterActivity("售后管理",ServiceMagActivity.class);
			break;
		case R.id.mag_tongji://统计报表
			enterActivity("统计报表",StatisticsStartActivity.class);
			break;
		case R.id.mag_kucun://库存管理
			enterActivity("库存管理",StockMagActivity.class);
			break;
		case R.id.mag_shangpu://商铺管理
			enterActivity("商铺管理",ShopStartActivity.class);
			break;
		}
	}

	/**
	 * accessString is the function name passed to hasTheAccess as the permission key, for example
	 * "订单管理" for orders; the au field is replaced on every click.
	 */
	private void enterActivity(String accessString,final Class activityClass){
		au = new AccessUtil(context) {
			@Override
			public void finishForAccess(Boolean access) {
				Intent intent = new Intent(getActivity(), activityClass);
				// Boxed Boolean extra that the started screen reads to decide what it allows.
				intent.putExtra("access",access);
				startActivity(intent);
			}
		};
		au.hasTheAccess(userid,accessString,context);
	}
}
