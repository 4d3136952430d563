/*
 * Profile page: it loads the current user's record by id through UserUtil and fills the text
 * fields from it, and it offers buttons to edit the profile, open the forum or help, view the user
 * guide, or log out. onCreate reads the id and availability flag from the "Jiancai" preferences
 * and creates an empty userInfo map. onCreateView inflates once, wires the buttons, installs the
 * display callback and only then requests the data, because the request needs that callback
 * attached. userInfo is shared state: UserUtil fills it, and both the display callback and the
 * edit button read it.
 */
package com.telrilio.jiancai.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.ForumActivity;
import com.telrilio.jiancai.activity.ModityPersonalActivity;
import com.telrilio.jiancai.activity.login.LoginActivity;
import com.telrilio.jiancai.activity.shop.ShopHelpActivity;
import com.telrilio.jiancai.util.CacheApplication;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SharedPreferencesUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.ToastUtil;
import com.telrilio.jiancai.util.UserUtil;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 
 * @ClassName: Me_fragment
 * @Description: 点击后，进入页面是个人信息
 * @include: 界面展示，调起修改个人信息页面编辑，退出登录
 *
 */
public class Me_fragment extends Fragment implements View.OnClickListener {
	private View view, exit_view;
	private TextView mag, account, role;// 管理，账号，权限
	private EditText username;
	private Button modify, exit,btModify,btForum,btHelp,btExit,btHelpDoc;
	private Dialog exitDialog;
	private String id;
	public String flag;
	
	private Context context;
	/**
	 * Static and reassigned by each instance in initVars; the logout button clears it.
	 */
	public static SharedPreferences sp;

	/**个人信息*/
	private TextView tvUserName, tvShowName, tvShopName, tvUserStatus, tvCreatTime;  //个人信息
	private HashMap<String, String> userInfo;
	private UserUtil mUserUtil;
	private Superfluity mUserSuperfluity;
	private CacheApplication application;
	/**
	 * Read once in onCreate, so a change to "isavailable" takes effect only for a new fragment
	 * instance.
	 */
	private Boolean isAvailible;   //是否有访问权限

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVars();
	}

	private void initVars() {
		context = getActivity();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		id = sp.getString("id", "");
		ExitApplication.getInstance().addActivity(getActivity());

		application = (CacheApplication) getActivity().getApplication();
		// toListView is left empty because this page only uses getUserInfoById, which fills a map
		// rather than a list.
		mUserUtil = new UserUtil() {
            @Override
            public void toListView(SoapObject result, ListView lvList) {}
        };
		userInfo = new HashMap<String, String>();

		isAvailible = SharedPreferencesUtil.getBooleanInfoBySp(context,"isavailable");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		showUserInfo();
	}

	public void showUserInfo(){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and the user-info request happen only on the first call; later tab switches
		// reuse the filled view without fetching again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_me, null);
			initViews();
			initVarsAfter();
			getUserInfo();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		// 解决Fragment切换view重叠问题
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	public void initViews() {
		tvUserName = (TextView) view.findViewById(R.id.tv_fragme_username);
		tvShowName = (TextView) view.findViewById(R.id.tv_fragme_showname);
		tvShopName = (TextView) view.findViewById(R.id.tv_fragme_shopname);
		tvUserStatus = (TextView) view.findViewById(R.id.tv_fragme_userstatus);
		tvCreatTime = (TextView) view.findViewById(R.id.tv_fragme_creattime);

		btModify = (Button) view.findViewById(R.id.Modifymymsg);  //Button
		btExit = (Button) view.findViewById(R.id.exit);
		btForum = (Button) view.findViewById(R.id.forum);
		btHelp = (Button) view.findViewById(R.id.help);
		btHelpDoc = (Button) view.findViewById(R.id.help_doc);

		btModify.setOnClickListener(this);
		btExit.setOnClickListener(this);
		btForum.setOnClickListener(this);
		btHelp.setOnClickListener(this);
		btHelpDoc.setOnClickListener(this);
	}

	private void initVarsAfter(){
		// Runs after UserUtil has filled userInfo; each value is trimmed before display.
		mUserSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {							                              //个人信息显示
            	tvUserName.setText(userInfo.get("USERNAME").trim());
            	tvShowName.setText(userInfo.get("SHOWNAME").trim());
            	tvShopName.setText(userInfo.get("SHOPNAME").trim());
            	String userStatus = userInfo.get("USERSTATUS").trim();
            	// Only "1" counts as active; any other status, including an empty one, is shown as
            	// disabled.
            	if("1".equals(userStatus)){
            		tvUserStatus.setText("用户正常使用");
            	}else{
            		tvUserStatus.setText("用户已被停用");
            	}

            	// A non-empty creation time is trimmed and cut to its first ten characters, so a
            	// "YYYY-MM-DD hh:mm:ss" value shows only "YYYY-MM-DD".
            	if (!"".equals(userInfo.get("CREATETIME"))) {
              	  	tvCreatTime.setText(userInfo.get("CREATETIME").trim().substring(0, 10));
            	}else {
            		tvCreatTime.setText("");
            	}

            }
		};
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.Modifymymsg:				//修改个人信息

			// The edit screen receives the current username, display name and phone from userInfo;
			// request code 1 brings control back to onActivityResult.
			if (isAvailible) {
				Intent intent = new Intent(getActivity(), ModityPersonalActivity.class);
				intent.putExtra("username", userInfo.get("USERNAME"));
				intent.putExtra("showname", userInfo.get("SHOWNAME"));
				intent.putExtra("phone", userInfo.get("PHONENUMBER"));
				startActivityForResult(intent,1);
			}else {
				ToastUtil.showAvailible(context);
			}

			break;
			case R.id.exit:
			//退出
				sp.edit().clear().commit();
				Intent exIntent = new Intent(getActivity(),LoginActivity.class);
				startActivity(exIntent);
				break;
			case R.id.forum:
			//论坛
			startActivity(new Intent(getActivity(), ForumActivity.class));
			break;

			case R.id.help:
			//帮助
			startActivity(new Intent(getActivity(), ShopHelpActivity.class));
			break;
			case R.id.help_doc:
			//帮助文档
				DownloadDoc();
				break;
		}
	}
	//下载用户指南

	private void DownloadDoc() {
		// ACTION_VIEW hands the document address to whichever installed app handles it; nothing is
		// downloaded by this code itself.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/DownLoads/USERSGUIDE_ANDROID.docx")));

	}

	private void getUserInfo() {             //个人信息
		// Response field names copied into userInfo; the keys read later (USERNAME, SHOWNAME,
		// SHOPNAME, USERSTATUS, CREATETIME, PHONENUMBER) all appear in this list.
		String[] soapKeys = { "USERID", "USERNAME", "USERPWD", "SHOWNAME", "USERROLE", "USERSTATUS", "USERMEMO", "CREATEUSERID", "CREATETIME", "UPDATEUSERID", "UPDATETIME", "SHOPNAME", "PHONENUMBER", "EMAIL", "SHOPID" };
		HashMap<String,String> soapAttrs = new HashMap<String,String>();
		// The request parameter "uid" carries the id read from preferences in initVars.
		soapAttrs.put("uid", id);
		// Must be set before the request so the display callback is attached when the result
		// arrives.
		mUserUtil.setSuperfluity(mUserSuperfluity);
		mUserUtil.getUserInfoById(context, soapAttrs, userInfo, soapKeys);
	}
}
