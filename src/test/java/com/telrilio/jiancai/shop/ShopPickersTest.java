/*
 * Checks that each picker hands its choice back to the screen that opened it. A test stores the
 * rows a picker lists and opens the opening screen from the main screen with open. It then opens
 * the picker, takes its first row and compares the fields that were filled. pickFirst and pickFrom
 * carry this loop and expect every picker's list to have the id lv_choice_pro. The two pickers
 * with no opener are built directly with Robolectric, and their result code and intent are checked
 * instead.
 */
package com.telrilio.jiancai.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.activity.ChoiceAllCustomizedProActivity;
import com.telrilio.jiancai.activity.ChoiceDesignerActivity;
import com.telrilio.jiancai.activity.ChoiceInstallerActivity;
import com.telrilio.jiancai.activity.ChoiceNoCustomizedProActivity;
import com.telrilio.jiancai.activity.ChoiceProductActivity;
import com.telrilio.jiancai.activity.ChoiceProductNameByClass;
import com.telrilio.jiancai.activity.ChoiceServicerActivity;
import com.telrilio.jiancai.activity.ChoiceServicerWithoutTelActivity;
import com.telrilio.jiancai.activity.customer.AddIntentCustomerActivity;
import com.telrilio.jiancai.activity.customer.CustomerMagActivity;
import com.telrilio.jiancai.activity.install.InstallAddActivity;
import com.telrilio.jiancai.activity.install.InstallMagActivity;
import com.telrilio.jiancai.activity.order.OrderAddActivity;
import com.telrilio.jiancai.activity.order.OrderDetailActivity;
import com.telrilio.jiancai.activity.order.OrderDetailModifyMeasureInfoActivity;
import com.telrilio.jiancai.activity.order.OrderMagNewActivity;
import com.telrilio.jiancai.activity.service.ServiceAddActivity;
import com.telrilio.jiancai.activity.service.ServiceMagActivity;
import com.telrilio.jiancai.activity.stock.StockAddStockActivity;
import com.telrilio.jiancai.activity.stock.StockMagActivity;
import com.telrilio.jiancai.install.InstallStockBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The pickers, opened from the screens that open them in the app (reached from sign-in): the picked item shows in
 * the opening screen. ChoiceProductNameByClass and ChoiceAllCustomizedProActivity have no opener in the app.
 */
public class ShopPickersTest extends InstallStockBase {

	/** waits for the picker's list, picks its first row and returns the finished picker */
	private <T extends Activity> T pickFirst(T picker) {
		final ListView lv = picker.findViewById(R.id.lv_choice_pro);
		// Waits for at least one data row: if the only row is a footer, getCount exceeds the
		// footer count by 0 and the wait goes on.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getFooterViewsCount());
		// Clicks position 0, with id 0, on a freshly built row view.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Picking finishes the picker; waiting for that lets its result be final before it is
		// handed back.
		waitUntil(picker::isFinishing);
		return picker;
	}

	/** clicks id on screen, picks the first row of the picker it opens and hands the result back */
	private void pickFrom(Activity screen, int id, Class<? extends Activity> picker) {
		screen.findViewById(id).performClick();
		// next takes the picker that the click started, and back passes the finished picker's
		// result to screen, so its fields can be checked right after.
		back(pickFirst(next(screen, picker)), screen);
	}

	@Test
	public void orderScreensTakeDesignerAndMeasurer() {
		seedOrder();
		// Designer and phone are set on the seeded order, so the designer picker's first row is
		// expected to carry them.
		order.put("DESIGNER", "陈工");
		order.put("DESIGNERTEL", "13900000001");
		// The service record's worker gives the measurer picker a row; only the name is checked
		// there.
		db().insert("SERVICES", "SRECORDID", row("ORDERID", order.get("ORDERID"), "SERVICEWORKER", "赵师傅",
				"WORKERTEL", "13900000003", "SHOPNAME", "testshop"));
		OrderMagNewActivity mag = open(R.id.mag_dingd, OrderMagNewActivity.class, true);
		mag.findViewById(R.id.iv_order_mag_add).performClick();
		OrderAddActivity add = next(mag, OrderAddActivity.class);
		pickFrom(add, R.id.tv_order_add_choicedesigner, ChoiceDesignerActivity.class);
		assertEquals("陈工", text(add, R.id.et_order_add_designer));
		assertEquals("13900000001", text(add, R.id.et_order_add_designer_tel));

		final ListView lv = mag.findViewById(R.id.lv_orders);
		waitUntil(() -> count(lv) - lv.getFooterViewsCount() == 1);
		// The order list sits in the management screen that stays under the add screen.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		OrderDetailActivity detail = next(mag, OrderDetailActivity.class);
		detail.findViewById(R.id.layout_measure_info).performClick();
		OrderDetailModifyMeasureInfoActivity measure = next(detail, OrderDetailModifyMeasureInfoActivity.class);
		pickFrom(measure, R.id.tv_order_detail_choicepeople, ChoiceServicerWithoutTelActivity.class);
		assertEquals("赵师傅", text(measure, R.id.et_order_detail_mb_measurepeople));
	}

	@Test
	public void installAndServiceAddTakeTheirWorker() {
		seedOrder();
		// One install and one service record, each with a worker and phone, give the two pickers
		// one row each.
		db().insert("INSTALLS", "IRECORDID", row("ORDERID", order.get("ORDERID"), "INSTALLER", "李师傅",
				"INSTALLERTEL", "13900000002", "SHOPNAME", "testshop"));
		db().insert("SERVICES", "SRECORDID", row("ORDERID", order.get("ORDERID"), "SERVICEWORKER", "赵师傅",
				"WORKERTEL", "13900000003", "SHOPNAME", "testshop"));
		InstallMagActivity imag = open(R.id.mag_anz, InstallMagActivity.class, true);
		imag.findViewById(R.id.iv_install_mag_add).performClick();
		final InstallAddActivity install = next(imag, InstallAddActivity.class);
		// The field gets its click listener only after loading, so clicking earlier would not
		// start the picker.
		waitUntil(() -> install.findViewById(R.id.et_install_add_installerchoice).hasOnClickListeners());
		pickFrom(install, R.id.et_install_add_installerchoice, ChoiceInstallerActivity.class);
		assertEquals("李师傅", text(install, R.id.et_install_add_installer));
		assertEquals("13900000002", text(install, R.id.et_install_add_installertel));

		ServiceMagActivity smag = open(R.id.mag_shouh, ServiceMagActivity.class, true);
		smag.findViewById(R.id.iv_service_mag_add).performClick();
		final ServiceAddActivity service = next(smag, ServiceAddActivity.class);
		waitUntil(() -> service.findViewById(R.id.tv_service_add_servicerchoice).hasOnClickListeners());
		pickFrom(service, R.id.tv_service_add_servicerchoice, ChoiceServicerActivity.class);
		assertEquals("赵师傅", text(service, R.id.et_service_add_servicer));
		assertEquals("13900000003", text(service, R.id.et_service_add_servicertel));
	}

	@Test
	public void customerAndStockScreensTakeProductAndDate() {
		seedOrder();                                                   // product 地板 大自然 A1, not customized
		CustomerMagActivity cus = open(R.id.mag_kehu, CustomerMagActivity.class, true);
		cus.findViewById(R.id.cus_addnew).performClick();
		AddIntentCustomerActivity add = next(cus, AddIntentCustomerActivity.class);
		pickFrom(add, R.id.tv_incus_productname, ChoiceProductActivity.class);
		assertEquals("地板", text(add, R.id.tv_incus_productname));
		add.findViewById(R.id.bt_incus_inshop_date).performClick();
		CalendarActivity cal = next(add, CalendarActivity.class);
		assertEquals("请选择进店时间", text(cal, R.id.tv_calendar));
		// The month argument counts from 0, as in Android's CalendarView callback, so 1 is
		// expected to show as month 2; the view argument is null.
		cal.onSelectedDayChange(null, 2026, 1, 9);
		cal.findViewById(R.id.bt_incus_ok).performClick();
		back(cal, add);
		assertEquals("2026-2-9", text(add, R.id.bt_incus_inshop_date));

		StockMagActivity stock = open(R.id.mag_kucun, StockMagActivity.class, true);
		stock.findViewById(R.id.iv_stock_mag_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);        // 添加库存
		StockAddStockActivity in = next(stock, StockAddStockActivity.class);
		in.findViewById(R.id.tv_stock_addstock_proname).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);        // 非定制产品
		back(pickFirst(next(in, ChoiceNoCustomizedProActivity.class)), in);
		// This picker hands back name, brand and model joined by spaces.
		assertEquals("地板 大自然 A1", text(in, R.id.tv_stock_addstock_proname));

		// no screen opens these two: built as they would be opened
		db().insert("SPRODUCTS", "SHOPPRODUCTID", row("SHOPNAME", "testshop", "PRODUCTCLASS", "0", "PRODUCTNAME",
				"瓷砖", "PRODUCTBRAND", "东鹏", "PRODUCTMODEL", "C3", "UNITOFMEASURE", "块", "ISVALID", "1"));
		// The seeded product is not customized, so the row inserted above is the only one this
		// picker can list; setup takes the activity to the resumed state.
		Activity all = pickFirst(Robolectric.buildActivity(ChoiceAllCustomizedProActivity.class).setup().get());
		assertEquals(2, shadowOf(all).getResultCode());
		// The same space-joined name, brand and model form as the stock picker, with result code
		// 2.
		assertEquals("瓷砖 东鹏 C3", shadowOf(all).getResultIntent().getStringExtra("proName"));
		// The class to list comes from the productclass extra; 0 asks for customized names, so the
		// only row is the one inserted above.
		Intent byClass = new Intent(Intent.ACTION_MAIN).putExtra("productclass", "0");
		byClass.setClassName("com.telrilio.jiancai", ChoiceProductNameByClass.class.getName());
		Activity names = pickFirst(Robolectric.buildActivity(ChoiceProductNameByClass.class, byClass).setup().get());
		// This picker hands back the name alone.
		assertEquals("瓷砖", shadowOf(names).getResultIntent().getStringExtra("proName"));
	}
}
