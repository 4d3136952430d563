/*
 * A customer search form with a keyword box and two optional date ranges, inshop and inpro, each
 * switched on by its own checkbox. Each date button opens CalendarActivity with its own request
 * code, and onActivityResult writes the picked date back onto that button. On search,
 * setIntentExtra packs the keyword and any button text shaped like a date into a five-element
 * array. If anything was filled, the array goes back with result code 2 under "search"; otherwise
 * a toast asks for input.
 */
package com.telrilio.jiancai.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.util.ExitApplication;

import java.util.regex.Pattern;

public class CusSearchActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Button btCusSearch;
	private Button btInshopStart;
	private Button btInshopEnd;
	private Button btInproStart;
	private Button btInproEnd;
	private CheckBox cbInshopSearCh;
	private CheckBox cbInproSearch;
	private ImageView ivSearchBack;
	private EditText etCusSearch;
	private String buttonText;
	/**
	 * isInshop and isInpro mirror the checkboxes; Click will not open the calendar while the
	 * matching flag is false.
	 */
	private Boolean isInshop = false;
	private Boolean isInpro = false;
	/**
	 * Starts true and is set to false by setIntentExtra once a keyword or a date is found.
	 */
	private Boolean isExtrasEmpty = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cus_search);
		ExitApplication.getInstance().addActivity(this);
		initViews();
	}

	private void initViews() {
		etCusSearch = (EditText) findViewById(R.id.et_cus_search);
		cbInshopSearCh = (CheckBox) findViewById(R.id.cb_search_inshop);
		cbInproSearch = (CheckBox) findViewById(R.id.cb_search_inpro);

		ivSearchBack = (ImageView) findViewById(R.id.iv_cus_search_back);
		btCusSearch = (Button) findViewById(R.id.bt_cus_search);
		btInshopStart = (Button) findViewById(R.id.bt_inshop_start);
		btInshopEnd = (Button) findViewById(R.id.bt_inshop_end);
		btInproStart = (Button) findViewById(R.id.bt_inpro_start);
		btInproEnd = (Button) findViewById(R.id.bt_inpro_end);

		cbInshopSearCh.setOnCheckedChangeListener(this);
		cbInproSearch.setOnCheckedChangeListener(this);

		ivSearchBack.setOnClickListener(this);
		btCusSearch.setOnClickListener(this);
		btInshopStart.setOnClickListener(this);
		btInshopEnd.setOnClickListener(this);
		btInproStart.setOnClickListener(this);
		btInproEnd.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 to 4 map to the four date buttons in the order onClick assigns them.
		if (resultCode == 1) {
			switch (requestCode) {
			case 1:
				setButtonText(data, btInshopStart);
				break;
			case 2:
				setButtonText(data, btInshopEnd);
				break;
			case 3:
				setButtonText(data, btInproStart);
				break;
			case 4:
				setButtonText(data, btInproEnd);
				break;
			default:
				break;
			}
		}
	}

	private void setButtonText(Intent intent, Button button) {
		// Requires the result intent to carry extras with a "date" string.
		String date = intent.getExtras().getString("date");
		button.setText(date);
	}

	/**
	 * Opens the calendar only if the range's checkbox is checked; otherwise it shows a toast
	 * asking to tick name. The button's text is sent as initDate unless it still equals equString,
	 * the placeholder, in which case an empty string is sent.
	 */
	private void Click(Context context, Boolean isChoice, String name,
			Class<?> activity, int requstcode, Button button, String equString) {
		if (!isChoice) {
			Toast.makeText(context, "请勾选" + name, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(context, activity);
			intent.putExtra("title", "搜索日期");
			if (!button.getText().equals(equString)) {
				intent.putExtra("initDate", button.getText());
			} else {
				intent.putExtra("initDate", "");
			}
			startActivityForResult(intent, requstcode);
		}
	}

	/** 获取拼接的搜索内容 */

	private void setIntentExtra(Intent intent) {
		// Index 0 holds the keyword; indexes 1 to 4 hold inshop start, inshop end, inpro start and
		// inpro end, in the order of the buttons array.
		String[] extras = new String[5];
		if (!etCusSearch.getText().toString().equals("")) {
			extras[0] = etCusSearch.getText().toString();
			isExtrasEmpty = false;
		} else {
			extras[0] = "";
		}
		Button[] buttons = new Button[] { btInshopStart, btInshopEnd,
				btInproStart, btInproEnd };
		// Only text of four digits, a hyphen, one or two digits, a hyphen and one or two digits
		// counts as a date, so placeholder text gives an empty string.
		Pattern pattern = Pattern.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");

		for (int i = 0; i < buttons.length; i++) {
			String btText = buttons[i].getText().toString();
			if (pattern.matcher(btText).matches()) {
				extras[i + 1] = btText;
				if (isExtrasEmpty)
					isExtrasEmpty = false;
			} else {
				extras[i + 1] = "";
			}
		}
		// The extra is attached only when something was filled, which onClick then checks again.
		if (!isExtrasEmpty) {
			intent.putExtra("search", extras);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cus_search_back:
			finish();
			break;
		case R.id.bt_cus_search:
			/***
			 * <pre>
			 * 如果查询内容不为空或者输入的日期与初始值不一样才给extra赋值
			 * 没有任何内容通过Toast提示
			 * </pre>
			 */
			Intent searchIntent = new Intent();
			setIntentExtra(searchIntent);

			if (!isExtrasEmpty) {
				// Result code 2 with the "search" array hands the criteria back to the caller.
				setResult(2, searchIntent);
				finish();
			} else {
				Toast.makeText(this, "请输入搜索内容或选择搜索时间", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.bt_inshop_start:
			// The placeholder string is passed so Click can tell an unset button from one holding
			// a date.
			buttonText = getString(R.string.search_start);
			Click(this, isInshop, "进店时间", CalendarActivity.class, 1,
					btInshopStart, buttonText);
			break;
		case R.id.bt_inshop_end:
			buttonText = getString(R.string.search_end);
			Click(this, isInshop, "进店时间", CalendarActivity.class, 2,
					btInshopEnd, buttonText);
			break;
		case R.id.bt_inpro_start:
			buttonText = getString(R.string.search_start);
			Click(this, isInpro, "意向时间", CalendarActivity.class, 3,
					btInproStart, buttonText);
			break;
		case R.id.bt_inpro_end:
			buttonText = getString(R.string.search_end);
			Click(this, isInpro, "意向时间", CalendarActivity.class, 4,
					btInproEnd, buttonText);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_search_inshop:
			if (isChecked) {
				isInshop = true;
			} else {
				// Unchecking resets both buttons to placeholders, so their dates drop out of the
				// search because they no longer match the date pattern.
				isInshop = false;
				btInshopStart.setText(getString(R.string.search_start));
				btInshopEnd.setText(getString(R.string.search_end));
			}
			break;
		case R.id.cb_search_inpro:
			if (isChecked) {
				isInpro = true;
			} else {
				// Same reset for the inpro range; this case then falls through to default, which
				// only breaks.
				isInpro = false;
				btInproStart.setText(getString(R.string.search_start));
				btInproEnd.setText(getString(R.string.search_end));
			}
		default:
			break;
		}
	}

}
