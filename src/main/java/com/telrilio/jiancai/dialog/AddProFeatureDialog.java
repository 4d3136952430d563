/*
 * A dialog shows a name label, a text input and an OK label from an inflated layout, and passes a
 * tap on OK to a listener the caller supplies. Call setAddProListener before the dialog is shown,
 * because onClick calls the listener directly. The view fields are filled in onCreate, which runs
 * when the dialog is first shown, so getEtFeature and getTvFeatureName return null until then.
 */
package com.telrilio.jiancai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrilio.jiancai.R;

public class AddProFeatureDialog extends Dialog implements android.view.View.OnClickListener {
	private Context context ;
	private TextView tvFeatureName;
	private TextView tvOk; 
	private EditText etFeature;
	private AddProFeatureListner mListner;
	
	public AddProFeatureDialog(Context context) {
		super(context);
		this.context=context;
	}

	public AddProFeatureDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	
	public void setAddProListener(AddProFeatureListner mListner){
		this.mListner=mListner;
	}
	public interface AddProFeatureListner{
		public void finishThings(View v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating with the stored context and a null parent gives the root view, and initViews
		// looks up its children in that view.
		View view=LayoutInflater.from(context).inflate(R.layout.add_profeature_popupwindow, null);
		setContentView(view);
		initViews(view);
		
	}
	
	private void initViews(View view){
		tvFeatureName=(TextView) view.findViewById(R.id.tv_dialog_add_profeature_name);
		tvOk=(TextView) view.findViewById(R.id.tv_dialog_add_profeature_ok);
		etFeature=(EditText) view.findViewById(R.id.et_dialog_add_profeature_input);
		tvOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is passed on, so the listener can reach the dialog's views through it
		// or through the getters.
		mListner.finishThings(v);
	}
	
	public EditText getEtFeature(){
		return etFeature;
	}
	
	public TextView getTvFeatureName(){
		return tvFeatureName;
	}
	
}
