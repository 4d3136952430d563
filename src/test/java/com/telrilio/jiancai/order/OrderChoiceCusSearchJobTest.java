/*
 * Checks that typing part of a name filters the customer chooser of a new order. Two customers are
 * seeded, typing 李 leaves only 李四, and choosing that row returns its customer id as nameId.
 */
package com.telrilio.jiancai.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.order.OrderAddActivity;
import com.telrilio.jiancai.activity.order.OrderAddChoiceCusActivity;
import com.telrilio.jiancai.activity.order.OrderMagNewActivity;

import org.junit.Test;

/** new order: searching the customer to choose by a part of the name */
public class OrderChoiceCusSearchJobTest extends OrderTestBase {

	@Test
	public void searchTheCustomerOfANewOrder() {
		seedShop();
		customer("张三");
		String lisi = customer("李四");
		OrderMagNewActivity mag = openOrders(true);
		click(mag, R.id.iv_order_mag_add);
		OrderAddActivity add = next(mag, OrderAddActivity.class);
		click(add, R.id.tv_order_add_choicecustomer);
		OrderAddChoiceCusActivity choice = next(add, OrderAddChoiceCusActivity.class);
		final ListView cus = choice.findViewById(R.id.lv_order_add_choice);
		waitUntil(() -> count(cus) == 2);
		type(choice, R.id.et_order_add_choice_search, "李");
		waitUntil(() -> count(cus) == 1);
		// Here the adapter items are plain names, not row maps, so the item is compared with the
		// name itself.
		assertEquals("李四", cus.getAdapter().getItem(0));
		clickRow(cus, 0);
		assertEquals(lisi, shadowOf(choice).getResultIntent().getStringExtra("nameId"));
	}
}
