/*
 * Shows seven message settings on one Android screen and saves them to a server; each setting is a
 * day-count text field paired with an on/off switch. When the screen opens, showSetttings fetches
 * the stored settings one type at a time, and each success callback fills a field and its switch,
 * then asks for the next type. Once all seven types have been handled, text watchers are attached.
 * On submit, getValue reads the fields into value[] and submit sends seven rows in sequence, each
 * callback sending the next one. The arrays type, valid and value, the counters stepUpLoad and
 * stepDownload, and the one SuperUtil instance (whose callbacks are replaced before each request)
 * are state shared by both chains.
 */
package com.telrilio.jiancai.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SharedPreferencesUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.HashMap;

/**
 * 消息设置
 */
public class MessageSettingActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageView ivBack;
	private TextView tvSubmit;

	/**
	 * The seven fields and seven switches form pairs by number; index i in ets and sts refers to
	 * the same setting as index i in type, valid and value.
	 */
	private EditText etSetting1;
	private EditText etSetting2;
	private EditText etSetting3;
	private EditText etSetting4;
	private EditText etSetting5;
	private EditText etSetting6;
	private EditText etSetting7;

	private Switch switchSetting1;
	private Switch switchSetting2;
	private Switch switchSetting3;
	private Switch switchSetting4;
	private Switch switchSetting5;
	private Switch switchSetting6;
	private Switch switchSetting7;


	private Context context;
	private SuperUtil mSuperUtil;
	private HashMap<String, String> info;

	private EditText[] ets;
	private Switch[] sts;
	

	/**
	 * type holds "1" to "7", valid holds "0" or "1" for each setting, and value holds the trimmed
	 * day text, or "0" when the field is empty.
	 */
	private String[] type;
	private String[] valid;
	private String[] value;
	
	//上传服务计数指针
	private int stepUpLoad;
	
	//更新服务计数指针
	private int stepDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_setting);
		ExitApplication.getInstance().addActivity(this);
		
		// initVarsAfter must run before showSetttings, because showSetttings reads
		// type[stepDownload] and the switch callbacks write into valid.
		initVars();
		initVeiws();
		initVarsAfter();
		showSetttings();
	}

	/**
	 * 初始化变量
	 */
	private void initVars() {
		context = getApplicationContext();
		initValid();
		// Both counters start at 0, so the first request in either chain is for type "1".
		stepUpLoad=0;
		stepDownload=0;
		mSuperUtil = new SuperUtil();
		info = new HashMap<String, String>();
	}
/**
 * 初始化后
 */
	private void initVarsAfter() {
		initType();
		// Every setting starts as "0" again before the loaded values arrive and the switch
		// callbacks update them.
		initValid();
	}
	/**
	 * 初始化视图
	 */
	private void initVeiws() {
		ivBack = (ImageView) findViewById(R.id.iv_message_setting_back);
		tvSubmit = (TextView) findViewById(R.id.tv_service_add_submit);

		etSetting1 = (EditText) findViewById(R.id.et_setting1);
		etSetting2 = (EditText) findViewById(R.id.et_setting2);
		etSetting3 = (EditText) findViewById(R.id.et_setting3);
		etSetting4 = (EditText) findViewById(R.id.et_setting4);
		etSetting5 = (EditText) findViewById(R.id.et_setting5);
		etSetting6 = (EditText) findViewById(R.id.et_setting6);
		etSetting7 = (EditText) findViewById(R.id.et_setting7);

		switchSetting1 = (Switch) findViewById(R.id.switch_setting1);
		switchSetting2 = (Switch) findViewById(R.id.switch_setting2);
		switchSetting3 = (Switch) findViewById(R.id.switch_setting3);
		switchSetting4 = (Switch) findViewById(R.id.switch_setting4);
		switchSetting5 = (Switch) findViewById(R.id.switch_setting5);
		switchSetting6 = (Switch) findViewById(R.id.switch_setting6);
		switchSetting7 = (Switch) findViewById(R.id.switch_setting7);
		
		ets = new EditText[] { etSetting1, etSetting2, 
				etSetting3,	etSetting4, etSetting5, etSetting6,	etSetting7 };
		sts = new Switch[]{switchSetting1,switchSetting2,switchSetting3,switchSetting4,
				switchSetting5,switchSetting6,switchSetting7,};
		
		// Switch listeners are attached before loading starts, so each setChecked call made while
		// loading also runs onCheckedChanged and updates valid. Text watchers are attached only
		// when loading ends, so loaded text does not flip any switch.
		setListeners();
	}
	/**
	 * 设置editText与Switch的联动
	 */
	private void setEditTextWatchers() {
		for (int i = 0; i < 7; i++) {
			setEditTextWatcher(ets[i],sts[i]);
		}
	}
	/**
	 * 设置每个editText的监听
	 * @param et
	 * @param st
	 */
	private void setEditTextWatcher(final EditText et, final Switch st) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field turns its switch off, which clears valid for that setting. A
				// non-empty field turns it on, which passes checkNotEmptry and sets valid to "1".
				if (s.length() == 0) {
					st.setChecked(false);
				}else{
					st.setChecked(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_message_setting_back:
			this.finish();
			break;
		case R.id.tv_service_add_submit:
			// The button stays disabled until the seven-request chain finishes or fails, so a
			// second tap cannot start a second chain.
			tvSubmit.setSelected(true);
			tvSubmit.setClickable(false);
			// getValue must run first, because submit reads value[stepUpLoad] for every request.
			getValue();
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		ivBack.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);

		switchSetting1.setOnCheckedChangeListener(this);
		switchSetting2.setOnCheckedChangeListener(this);
		switchSetting3.setOnCheckedChangeListener(this);
		switchSetting4.setOnCheckedChangeListener(this);
		switchSetting5.setOnCheckedChangeListener(this);
		switchSetting6.setOnCheckedChangeListener(this);
		switchSetting7.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning a switch on counts only when its field has text. Otherwise checkNotEmptry turns
		// the switch back off, which re-enters this method with false and stores "0".
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.switch_setting1:
				if (checkNotEmptry(etSetting1, switchSetting1)) {
					valid[0] = "1";
				}
				break;
			case R.id.switch_setting2:
				if (checkNotEmptry(etSetting2, switchSetting2)) {
					valid[1] = "1";
				}
				break;
			case R.id.switch_setting3:
				if (checkNotEmptry(etSetting3, switchSetting3)) {
					valid[2] = "1";
				}
				break;
			case R.id.switch_setting4:
				if (checkNotEmptry(etSetting4, switchSetting4)) {
					valid[3] = "1";
				}
				break;
			case R.id.switch_setting5:
				// 第5项不要求输入天数
				valid[4] = "1";
				break;
			case R.id.switch_setting6:
				if (checkNotEmptry(etSetting6, switchSetting6)) {
					valid[5] = "1";
				}
				break;
			case R.id.switch_setting7:
				if (checkNotEmptry(etSetting7, switchSetting7)) {
					valid[6] = "1";
				}
				break;
			default:
				break;
			}
		} else {
			// Turning a switch off clears its field and marks the setting off. After loading,
			// setText("") fires the watcher, which calls setChecked(false) on a switch that is
			// already off, so no further change event follows.
			switch (buttonView.getId()) {
			case R.id.switch_setting1:
				etSetting1.setText("");
				valid[0] = "0";
				break;
			case R.id.switch_setting2:
				etSetting2.setText("");
				valid[1] = "0";
				break;
			case R.id.switch_setting3:
				etSetting3.setText("");
				valid[2] = "0";
				break;
			case R.id.switch_setting4:
				etSetting4.setText("");
				valid[3] = "0";
				break;
			case R.id.switch_setting5:
				etSetting5.setText("");
				valid[4] = "0";
				break;
			case R.id.switch_setting6:
				etSetting6.setText("");
				valid[5] = "0";
				break;
			case R.id.switch_setting7:
				etSetting7.setText("");
				valid[6] = "0";
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 检查输入项是否有天数，没有则关闭对应的Switch
	 * @param et
	 * @param st
	 * @return
	 */
	private boolean checkNotEmptry(EditText et, Switch st) {
		boolean result = true;
		
		// The text is not trimmed here, so a field holding only spaces passes this check, while
		// getValue later sends it as "0".
		if ("".equals(et.getText().toString())) {
			st.setChecked(false);
			Toast.makeText(context, "请输入天数", Toast.LENGTH_SHORT).show();
			result=false;
		}
		
		return result;
	}
	/**
	 * 对有效物进行初始化
	 */
	private void initValid() {
		// For example, the result is {"0","0","0","0","0","0","0"}.
		valid=new String[7];
		for(int i=0,t=valid.length;i<t;i++){
			valid[i]="0";
		}
		
	}
	private void initType() {
		type=new String[7];
		for(int i=0,t=type.length;i<t;i++){
			// type[0] is "1" and type[6] is "7"; the index plus one is the server's setting type.
			type[i]=Integer.toString(i+1);
		}
		
	}
	/**
	 * 获取设置的value值
	 */
	private void getValue(){
		value=new String[7];
		for(int i=0,t=value.length;i<t;i++){
			// For example, " 3 " becomes "3" and "" becomes "0".
			String valueStr=ets[i].getText().toString().trim();
			if("".equals(valueStr)){
				value[i]="0";
			}else{
				value[i]=valueStr;
			}
		}
	}
	/**
	 * 提交数据
	 */
	private void submit(){
		String shopid = SharedPreferencesUtil.getStringInfoBySp(context,
				"shopid");
		String shopname = SharedPreferencesUtil.getStringInfoBySp(context,
				"shopname");
		final String[] attrKeys = { "shopid", "shopname", "type", "valid",
				"value", "memo" };
		// One request covers only the setting at index stepUpLoad, and the memo is always sent
		// empty.
		final String[] attrValues = { shopid, shopname, type[stepUpLoad],
				valid[stepUpLoad], value[stepUpLoad], "" };

		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// stepUpLoad runs from 0 to 6, giving seven requests in all. After index 6
				// succeeds, the counter resets, the button is enabled again and the success dialog
				// is shown.
				if (stepUpLoad < 6) {
					stepUpLoad++;
					submit();
				} else {
					stepUpLoad=0;
					tvSubmit.setSelected(false);
					tvSubmit.setClickable(true);
					showOkDialog();
				}

			}
		};
		Superfluity failSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				// A failure stops the chain at that setting; the settings sent before it are not
				// undone. The counter resets, so the next submit starts again at type "1".
				Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
				stepUpLoad=0;
				tvSubmit.setSelected(false);
				tvSubmit.setClickable(true);
			}
		};
		// Both callbacks are replaced before every request, because the download and upload chains
		// share the same SuperUtil.
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.getOkInfoNew(attrKeys, attrValues,
				"InsetMessageSettingNew");
	}
	/**
	 * 显示设置成功的dialog
	 */
	private void showOkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("修改成功")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stepUpLoad=0;
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}
	/**
	 * 显示消息设置的内容
	 */
	private void showSetttings(){
		String shopid = SharedPreferencesUtil.getStringInfoBySp(context,
				"shopid");
		final String[] attrKeys = {"shopid", "type"};
		// Only the type at index stepDownload is requested.
		final  String [] attrValues={shopid,type[stepDownload]};
		final String[] soapKeys = { "SHOPID", "SHOPNAME", "NTCLASS", "ISVALID",
				"KEYVALUE", "SMEMO" };
		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				if(stepDownload<7){
					String dayStr=info.get("KEYVALUE");
					// A stored day value of "0" is shown as an empty field, the reverse of
					// getValue, which sends "0" for an empty field.
					if("0".equals(dayStr)){
						ets[stepDownload].setText("");
					}else{
						ets[stepDownload].setText(info.get("KEYVALUE"));
					}
					
					setSwitch(sts[stepDownload]);
					
					// After index 6 the loading chain ends and the text watchers are attached,
					// which links each field to its switch.
					if(stepDownload<6){
						stepDownload++;
						showSetttings();
					}else{
						setEditTextWatchers();
					}
				}
				
			}
		};
		Superfluity failSuperfluity= new Superfluity() {
	
			@Override
			public void doMoreThings() {
				// If a load fails, that setting is skipped: its field stays blank and its switch
				// stays off, and loading goes on to the next type.
				if(stepDownload<6){
					stepDownload++;
					showSetttings();
				}else{
					setEditTextWatchers();
				}
			}
		};
		
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.getItemNew(attrKeys, attrValues, soapKeys, info,
				"GetSettingNew");
		
	}
	/**
	 * 设置Switch的选中状态
	 * @param st
	 */
	private void setSwitch(Switch st){
		// Only "0" or "1" changes the switch; any other value, null included, leaves it as it is.
		// If ISVALID is "1" and KEYVALUE is "0", the field has just been emptied, so turning the
		// switch on fails checkNotEmptry: the switch goes back off and a toast appears, except for
		// setting 5.
		String checkedStr=info.get("ISVALID");
		if("0".equals(checkedStr)){
			st.setChecked(false);
		}else if("1".equals(checkedStr)){
			st.setChecked(true);
		}
	}
}
