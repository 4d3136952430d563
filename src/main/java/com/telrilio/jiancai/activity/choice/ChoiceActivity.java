/*
 * An activity whose onCreate runs three private setup methods in a fixed order; all three are
 * empty, and no layout is ever set.
 */
package com.telrilio.jiancai.activity.choice;

import android.app.Activity;
import android.os.Bundle;

public class ChoiceActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		initViews();
		initVars();
	}
	
	private void initVar(){
		
	}
	
	private void initViews(){
		
	}
	
	private void initVars(){
		
	}
	
}
