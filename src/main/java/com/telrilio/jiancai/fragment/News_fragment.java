/*
 * Message tab. In onCreate it fetches the user's messages through SuperUtil's "GetMessageNew" call
 * into infos, the list behind MessageAdapter, and refreshes the adapter on success. Tapping a read
 * message (MSTATUS "1") opens its detail screen. Tapping an unread one ("0") first calls
 * "UpdateMessageStatusNew"; on success it marks the row as read, lowers the unread badge on the
 * host's bottom tab bar and then opens the same detail screen. The badge is looked up in onAttach,
 * which the fragment lifecycle runs before onCreate. Both failure callbacks do nothing.
 */
package com.telrilio.jiancai.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.buy.BuyMagActivity;
import com.telrilio.jiancai.activity.message.MessageActivity;
import com.telrilio.jiancai.adapter.MessageAdapter;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @ClassName: News_fragment 消息提醒页
 * @include: 界面展示，点击查看，响应点击事件
 */
public class News_fragment extends Fragment implements AdapterView.OnItemClickListener{
	private View view;//根视图
	private ListView lvMessage;
	//消息适配器
	private MessageAdapter mMessageAdapter;
	/**
	 * The same list object is handed to the adapter and filled in place by getListNew, so it must
	 * never be replaced by a new list.
	 */
	private List<HashMap<String, String>> infos;
	private SharedPreferences sp;
	private String recieveid,shopname,shopid;
	private Context context;
	private int numOfUnread;
	private BadgeView badge;  //消息提示图标
	/**
	 * A single helper is shared by both requests; each request sets its success and failure
	 * callbacks just before it is made.
	 */
	private SuperUtil mSuperUtil;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is requested before any view exists; the adapter attached later in onCreateView
		// shows whatever infos holds at that point.
		initVars();
		getMessage();
	}
	
	private void initVars(){
		context = getActivity();
		sp = context.getSharedPreferences("Jiancai",Context.MODE_PRIVATE);
		mSuperUtil = new SuperUtil();
		infos = new ArrayList<HashMap<String,String>>();
		mMessageAdapter = new MessageAdapter(context, infos);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if(view == null)
			{
				view = inflater.inflate(R.layout.fragment_news, null);
				lvMessage = (ListView) view.findViewById(R.id.lv_message);
				lvMessage.setAdapter(mMessageAdapter);
				lvMessage.setOnItemClickListener(this);
			}
		ViewGroup parent = (ViewGroup) view.getParent();
		//解决Fragment切换view重叠问题
		if (parent != null){
			parent.removeView(view);
		}
		   
		return view;
	}
	
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示").setMessage("安卓版消息提醒功能暂未开放，程序员们正在加紧施工，我们将随下一个版本尽快发布，敬请谅解，感谢您的支持。")
				.setPositiveButton("知道了", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**获取消息列表*/
	private void getMessage(){
		recieveid = sp.getString("id", "");
		shopname = sp.getString("shopname", "");
		shopid = sp.getString("shopid", "");
		// attrKeys and attrValues pair by index: recieveid comes from the stored id, shopid and
		// shopname from their own keys, with "" when a key is missing.
		String[] attrKeys = { "recieveid", "shopid", "shopname" };
		String[] attrValues = { recieveid, shopid, shopname };
		// Field names copied into each message map; MSTATUS, NTCLASS and MRECEIVERID are read on
		// click, and MID is read when marking a message as read.
		String[] soapKeys = { "MID", "MSENDER", "MTITLE", "MRECEIVERID",
				"MCONTENT", "MSTATUS", "MTIME", "NTCLASS" };
		Superfluity superfluity = new Superfluity() {
            @Override
            public void doMoreThings() {                   //刷新消息列表
            	mMessageAdapter.notifyDataSetChanged();
            }
        };
        Superfluity failSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
			}
        };
        mSuperUtil.setSuperfluity(superfluity);
        mSuperUtil.setFailSuperfluity(failSuperfluity);
        mSuperUtil.getListNew(attrKeys, attrValues, soapKeys, infos, "GetMessageNew");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes infos directly, matching the adapter's order.
		HashMap<String, String> hashMap = infos.get(position);
		String status = hashMap.get("MSTATUS");
		// A status that is neither "1" nor "0" makes the tap do nothing.
		if("1".equals(status)){
			Intent intent;
			// Class "10" opens the purchase screen with no extras; every other class opens
			// MessageActivity with the receiver id and the class passed as "type".
			if("10".equals(hashMap.get("NTCLASS"))){
				intent = new Intent(getActivity(),BuyMagActivity.class);
			}else{
				String s=hashMap.get("MRECEIVERID");
				intent = new Intent(getActivity(),MessageActivity.class);
				intent.putExtra("recieveid", hashMap.get("MRECEIVERID"));
				intent.putExtra("type", hashMap.get("NTCLASS"));
			}
			startActivity(intent);
		}else if("0".equals(status)){
			modifyStatus(position, view);
		}
	}


	// 将消息标记为已读，并更新红点提示的未读数
	private void modifyStatus(final int position,final View view){
		String mid = infos.get(position).get("MID");
		String[] attrKeys = {"mid"};
		String[] attrValues = {mid};
		Superfluity superfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
            	// Updating the in-memory status sends a later tap on this row down the "1" branch
            	// without a refetch; the row's icon and tag colour are changed directly because
            	// the adapter is not notified.
            	infos.get(position).put("MSTATUS", "1");
            	((ImageView)view.findViewById(R.id.iv_message)).setImageResource(R.drawable.message_read);
            	((TextView)view.findViewById(R.id.tv_message_tag)).setTextColor(Color.BLUE);
//				获取的点击处的未读消息数
				numOfUnread = Integer.parseInt(badge.getText().toString().trim());
				// The badge text is parsed and lowered by one: "3" becomes "2", and "1" becomes 0,
				// which hides the badge; a count that is already 0 is left unchanged.
				if(numOfUnread>0) {
					numOfUnread -= 1;
					if (numOfUnread == 0) {//没有提示，将红点去掉
						badge.setVisibility(View.GONE);
					} else {//设置未读数值
						badge.setText(Integer.toString(numOfUnread));
					}
				}

//				加载详情
				HashMap<String, String> hashMap = infos.get(position);
				Intent intent;
				if("10".equals(hashMap.get("NTCLASS"))){
					intent = new Intent(getActivity(),BuyMagActivity.class);
				}else{
					intent = new Intent(getActivity(),MessageActivity.class);
					intent.putExtra("recieveid", hashMap.get("MRECEIVERID"));
					intent.putExtra("type", hashMap.get("NTCLASS"));
				}
				startActivity(intent);
            }
		};
		Superfluity failSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
            }
        };
        mSuperUtil.setSuperfluity(superfluity);
        mSuperUtil.setFailSuperfluity(failSuperfluity);
        // Sends "mid" to the status-update call; only a success runs the callback above, so a
        // failed update leaves the row unread and opens nothing.
        mSuperUtil.getOkInfoNew(attrKeys, attrValues, "UpdateMessageStatusNew");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
//		获取底部的tab栏
		View fa = activity.findViewById(R.id.fth_bottom);
//		自定义的tab页中设置的tag
		badge = (BadgeView) fa.findViewWithTag("badge");
	}

}
