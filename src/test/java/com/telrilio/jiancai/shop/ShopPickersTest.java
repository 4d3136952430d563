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

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The pickers, as the screens of the other areas open them (for a result, with their extras): each lists what the
 * shop holds and hands the picked item back.
 */
public class ShopPickersTest extends ShopTestBase {

	/** opens picker, waits for n rows in its list, picks row `pick` and returns the result handed back */
	private Intent pick(Class<? extends Activity> picker, Intent extras, int list, int n, int pick, int resultCode) {
		Intent intent = extras == null ? new Intent() : extras;
		intent.setClassName("com.telrilio.jiancai", picker.getName());
		Activity a = Robolectric.buildActivity(picker, intent).setup().get();
		ListView lv = (ListView) a.findViewById(list);
		waitUntil(() -> count(lv) == n);
		clickRow(lv, pick);
		waitUntil(a::isFinishing);
		assertEquals(resultCode, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent();
	}

	@Test
	public void peoplePickersHandBackNameAndPhone() {
		signIn();
		String order = row("ORDERS", "ORDERID", "SHOPNAME", "testshop", "DESIGNER", "陈工", "DESIGNERTEL", "13900000001").get("ORDERID");
		row("ORDERS", "ORDERID", "SHOPNAME", "othershop", "DESIGNER", "别家", "DESIGNERTEL", "1");
		row("INSTALLS", "INSTALLID", "ORDERID", order, "INSTALLER", "李师傅", "INSTALLERTEL", "13900000002");
		row("INSTALLS", "INSTALLID", "ORDERID", order, "INSTALLER", "李师傅", "INSTALLERTEL", "13900000002");
		row("SERVICES", "SERVICEID", "ORDERID", order, "SERVICEWORKER", "赵师傅", "WORKERTEL", "13900000003");

		Intent d = pick(ChoiceDesignerActivity.class, null, R.id.lv_choice_pro, 1, 0, 1);
		assertEquals("陈工", d.getStringExtra("designer"));
		assertEquals("13900000001", d.getStringExtra("designerTel"));
		Intent i = pick(ChoiceInstallerActivity.class, null, R.id.lv_choice_pro, 1, 0, 1);
		assertEquals("李师傅", i.getStringExtra("installer"));
		assertEquals("13900000002", i.getStringExtra("installertel"));
		Intent s = pick(ChoiceServicerActivity.class, null, R.id.lv_choice_pro, 1, 0, 1);
		assertEquals("赵师傅", s.getStringExtra("servicer"));
		assertEquals("13900000003", s.getStringExtra("servicertel"));
		assertEquals("赵师傅", pick(ChoiceServicerWithoutTelActivity.class, null, R.id.lv_choice_pro, 1, 0, 1)
				.getStringExtra("servicer"));
	}

	@Test
	public void productPickersListTheShopsProductsByClass() {
		signIn();
		String floor = product("地板", "大自然", "A1", "0", "1").get("SHOPPRODUCTID");
		String tile = product("瓷砖", "东鹏", "C3", "1", "1").get("SHOPPRODUCTID");
		product("旧砖", "东鹏", "C0", "1", "0");

		Intent all = pick(ChoiceProductActivity.class, null, R.id.lv_choice_pro, 3, 1, 1);
		assertEquals("瓷砖", all.getStringExtra("proName"));
		assertEquals(tile, all.getStringExtra("proId"));
		Intent cus = pick(ChoiceAllCustomizedProActivity.class, null, R.id.lv_choice_pro, 1, 0, 2);
		assertEquals("地板 大自然 A1", cus.getStringExtra("proName"));
		assertEquals(floor, cus.getStringExtra("shopproid"));
		Intent non = pick(ChoiceNoCustomizedProActivity.class, null, R.id.lv_choice_pro, 1, 0, 1);
		assertEquals("瓷砖 东鹏 C3", non.getStringExtra("proName"));
		assertEquals(tile, non.getStringExtra("shopproid"));
		Intent byClass = pick(ChoiceProductNameByClass.class, new Intent().putExtra("productclass", "1"),
				R.id.lv_choice_pro, 1, 0, 1);
		assertEquals("瓷砖", byClass.getStringExtra("proName"));
	}

	@Test
	public void calendarHandsBackThePickedDay() {
		Intent intent = new Intent().putExtra("title", "安装日期").putExtra("initDate", "2016-1-4");
		intent.setClassName("com.telrilio.jiancai", CalendarActivity.class.getName());
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		assertEquals("安装日期", text(a, R.id.tv_calendar));
		a.onSelectedDayChange(null, 2016, 1, 9);
		a.findViewById(R.id.bt_incus_ok).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("2016-2-9", shadowOf(a).getResultIntent().getStringExtra("date"));
	}
}
