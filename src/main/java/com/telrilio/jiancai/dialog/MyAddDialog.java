/*
 * A dialog with two text inputs and a submit button passes a tap on submit to a listener given in
 * its constructor. Only the two- and three-argument constructors store a listener and the context,
 * and onClick calls the listener directly. The input fields have no getters here, so the listener
 * receives only the clicked view.
 */
package com.telrilio.jiancai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telrilio.jiancai.R;

public class MyAddDialog extends Dialog implements android.view.View.OnClickListener {
	private Context context;
	private EditText name;
	private EditText des;
	private Button submit;
	private LeaveMyAddDialogListcner listener;
	public MyAddDialog(Context context) {
		super(context);
	}
	public MyAddDialog(Context context, int theme,LeaveMyAddDialogListcner listener) {
		super(context,theme);
		this.context=context;
		this.listener=listener;
	}
	
	public MyAddDialog(Context context,LeaveMyAddDialogListcner listener) {
		super(context);
		this.context=context;
		this.listener=listener;
	}
	/**
	 * 提交按钮的点击回调，交给dialog外部处理
	 */
	public interface LeaveMyAddDialogListcner {
		public void onclick(View v);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myadd);
		name=(EditText) findViewById(R.id.add_tezheng);
		des=(EditText) findViewById(R.id.add_tedes);
		submit=(Button) findViewById(R.id.dialog_sub);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Matching on the view id limits the handler to the submit button; any other id falls
		// through and nothing happens.
		switch (v.getId()) {
		case R.id.dialog_sub:
			listener.onclick(v);
			break;

		}
		
	}

}
