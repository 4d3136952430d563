/*
 * Same customer edit form as its parent, shown with another layout through getLayout.
 */
package com.telrilio.jiancai.activity.customer;

import com.telrilio.jiancai.R;

/**
 * 修改订单客户：同修改意向客户，用订单客户的布局
 */
public class ModifyCustomerActivity extends AddIntentCustomerActivity {

	@Override
	protected int getLayout() {
		return R.layout.activity_cus_modifycus;
	}
}
