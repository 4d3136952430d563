/*
 * Tests the message list with its unread badge, the message detail screens and the per-shop
 * reminder settings. message inserts MESSAGES rows for receiver 1 and shop 1 with a chosen status
 * and class. Customer, order, install and setting rows are inserted before signIn so the screens
 * find them when they load. openFirstMessage and openSettings walk the UI from MainActivity to the
 * screen under test, waiting at each step for asynchronous loading. setting reads back the saved
 * MSGSETTINGS row of one class so ISVALID and KEYVALUE can be checked after a save.
 */
package com.telrilio.jiancai.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.message.MessageActivity;
import com.telrilio.jiancai.activity.message.MessageSettingActivity;
import com.telrilio.jiancai.activity.shop.ShopStartActivity;
import com.telrilio.jiancai.activity.track.TrackAddActivity;
import com.telrilio.jiancai.activity.track.TrackMagActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages with the unread badge, message settings */
public class MessageJobTest extends AccountTestBase {

	/**
	 * Only MSTATUS and NTCLASS vary. The tests use status "0" for unread and "1" for read, class
	 * "9" together with customer rows and class "7" together with install rows.
	 */
	void message(String status, String ntclass) {
		db().insert("MESSAGES", "MID", row("MSENDER", "系统", "MTITLE", "准客户回访", "MRECEIVERID", "1",
				"MCONTENT", "今天有准客户需要回访", "MSTATUS", status, "MTIME", "2016-01-05T08:00:00", "NTCLASS", ntclass,
				"SHOPID", "1"));
	}

	/** the first message on the 消息提醒 tab opened: MessageActivity with its rows */
	MessageActivity openFirstMessage(MainActivity main, int count) {
		((FragmentTabHost) main.findViewById(R.id.fth_bottom)).setCurrentTab(2);
		// The list is only used once its adapter holds exactly count rows, so the click below does
		// not hit a list that is still loading.
		waitUntil(() -> main.findViewById(R.id.lv_message) != null
				&& ((ListView) main.findViewById(R.id.lv_message)).getAdapter().getCount() == count);
		ListView lv = (ListView) main.findViewById(R.id.lv_message);
		// performItemClick needs a row view, so one is made from the adapter for position 0, with
		// 0 also passed as the row id.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		MessageActivity detail = next(main, MessageActivity.class);
		// The detail list fills asynchronously; returning earlier would let the caller read a null
		// adapter.
		waitUntil(() -> ((ListView) detail.findViewById(R.id.lv_message_detail)).getAdapter() != null);
		return detail;
	}

	@Test
	public void unreadCountOnTabAndOpenedMessageIsMarkedRead() {
		seedShop();
		db().insert("CUSTOMERS", "CUSTOMERID", row("CUSTOMERCLASS", "0", "CUSTOMERNAME", "张三",
				"CUSTOMERTEL", "13700000000", "CUSTOMERAR", "阳光小区", "CUSTOMERADDR", "1号楼",
				"FTIME", "2016-01-05T00:00:00", "SHOPNAME", "testshop"));
		// Two unread messages and one read one, so the badge is expected to show 2.
		message("0", "9");
		message("0", "9");
		message("1", "9");
		MainActivity main = signIn();
		waitUntil(() -> main.badge.getVisibility() == View.VISIBLE && "2".equals(main.badge.getText().toString()));

		MessageActivity detail = openFirstMessage(main, 3);
		// Opening the first message (MID 1) marks it read, which drops the badge from 2 to 1; both
		// changes are awaited together.
		waitUntil(() -> "1".equals(db().first("MESSAGES", "MID", "1").get("MSTATUS"))
				&& "1".equals(main.badge.getText().toString()));
		ListView lvDetail = (ListView) detail.findViewById(R.id.lv_message_detail);
		assertEquals(1, lvDetail.getAdapter().getCount());
		View item = lvDetail.getAdapter().getView(0, null, lvDetail);
		assertEquals("张三", ((TextView) item.findViewById(R.id.tv_item_message_detail1)).getText().toString());
		// The date cell shows only the date part of the customer's FTIME "2016-01-05T00:00:00".
		assertEquals("2016-01-05", ((TextView) item.findViewById(R.id.tv_item_message_detail33)).getText().toString());
	}

	/** an install message (安装分配) shows the install's order and customer; its row starts a follow-up of that
	 *  customer, listed in 回访清单 */
	@Test
	public void followUpFromAnInstallMessage() {
		seedShop();
		// insert returns the stored row with its generated key, which links the order to the
		// customer and the install to the order.
		String cus = db().insert("CUSTOMERS", "CUSTOMERID", row("CUSTOMERCLASS", "1", "CUSTOMERNAME", "李四",
				"CUSTOMERTEL", "13900000000", "SHOPNAME", "testshop")).get("CUSTOMERID");
		String order = db().insert("ORDERS", "ORDERID", row("CUSTOMERID", cus, "ORDERSERIAL", "20160105001",
				"SHOPNAME", "testshop")).get("ORDERID");
		db().insert("INSTALLS", "IRECORDID", row("ORDERID", order, "INSTALLTIME", "2016-01-07T00:00:00+08:00",
				"SHOPNAME", "testshop"));
		message("0", "7");
		MainActivity main = signIn();
		MessageActivity detail = openFirstMessage(main, 1);
		ListView lvDetail = (ListView) detail.findViewById(R.id.lv_message_detail);
		View item = lvDetail.getAdapter().getView(0, null, lvDetail);
		assertEquals("20160105001", ((TextView) item.findViewById(R.id.tv_item_message_detail1)).getText().toString());
		assertEquals("李四", ((TextView) item.findViewById(R.id.tv_item_message_detail31)).getText().toString());
		assertEquals("13900000000", ((TextView) item.findViewById(R.id.tv_item_message_detail32)).getText().toString());
		// The install's INSTALLTIME "2016-01-07T00:00:00+08:00" is shown as "2016-01-07".
		assertEquals("2016-01-07", ((TextView) item.findViewById(R.id.tv_item_message_detail33)).getText().toString());

		lvDetail.performItemClick(item, 0, 0);
		TrackAddActivity add = next(detail, TrackAddActivity.class);
		// The submit button gets its listener only after the add screen has loaded, so an earlier
		// click would do nothing.
		waitUntil(() -> add.findViewById(R.id.tv_track_add_submit).hasOnClickListeners());
		((EditText) add.findViewById(R.id.et_track_add_trackcontent)).setText("安装后回访");
		add.findViewById(R.id.tv_track_add_submit).performClick();
		waitUntil(add::isFinishing);
		((FragmentTabHost) main.findViewById(R.id.fth_bottom)).setCurrentTab(0);
		waitUntil(() -> main.findViewById(R.id.mag_huif) != null);
		main.findViewById(R.id.mag_huif).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		TrackMagActivity tracks = next(main, TrackMagActivity.class);
		ListView lv = tracks.findViewById(R.id.lv_track_mag);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("李四", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("CUSTOMERNAME"));
	}

	/** Management tab -> 商铺管理 -> 提醒设置 */
	MessageSettingActivity openSettings() {
		MainActivity main = signIn();
		waitUntil(() -> main.findViewById(R.id.mag_shangpu) != null);
		main.findViewById(R.id.mag_shangpu).performClick();
		waitUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
		ShopStartActivity shop = next(main, ShopStartActivity.class);
		shop.findViewById(R.id.bt_shop_start_remindset).performClick();
		return next(shop, MessageSettingActivity.class);
	}

	@Test
	public void changeMessageSettings() {
		// A stored class-7 setting, on with 2 days, is what the screen must show when it opens.
		db().insert("MSGSETTINGS", "SETID", row("SHOPID", "1", "SHOPNAME", "testshop", "NTCLASS", "7",
				"ISVALID", "1", "KEYVALUE", "2", "SMEMO", ""));
		MessageSettingActivity set = openSettings();
		waitUntil(() -> ((Switch) set.findViewById(R.id.switch_setting7)).isChecked());
		assertEquals("2", ((EditText) set.findViewById(R.id.et_setting7)).getText().toString());

		type(set, R.id.et_setting1, "3");                      // 填写天数即打开提醒
		((Switch) set.findViewById(R.id.switch_setting7)).setChecked(false); // 关闭即清空天数
		set.findViewById(R.id.tv_service_add_submit).performClick();
		confirm("修改成功");
		// After the first save the table holds seven rows: class 1 is on with 3 days and class 7
		// is off with 0 days.
		assertEquals(7, db().table("MSGSETTINGS").size());
		Map<String, String> first = setting("1"), last = setting("7");
		assertEquals("1", first.get("ISVALID"));
		assertEquals("3", first.get("KEYVALUE"));
		assertEquals("0", last.get("ISVALID"));
		assertEquals("0", last.get("KEYVALUE"));

		type(set, R.id.et_setting1, "4");                      // saved again, its dialog left by back
		set.findViewById(R.id.tv_service_add_submit).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// After the cancelled dialog a further save still goes through, and its value 5 replaces
		// the 3 stored for class 1.
		type(set, R.id.et_setting1, "5");
		set.findViewById(R.id.tv_service_add_submit).performClick();
		confirm("修改成功");
		assertEquals("5", setting("1").get("KEYVALUE"));
	}

	@Test
	public void switchWithoutDaysStaysOff() {
		MessageSettingActivity set = openSettings();
		// With no settings stored, the screen's fields are awaited before the switch is flipped.
		waitUntil(() -> db().table("MSGSETTINGS").isEmpty() && ((EditText) set.findViewById(R.id.et_setting1)) != null);
		((Switch) set.findViewById(R.id.switch_setting2)).setChecked(true);
		// Turning a switch on with an empty days field is refused with a toast at once, and the
		// switch is set back off.
		assertEquals("请输入天数", ShadowToast.getTextOfLatestToast());
		assertEquals(false, ((Switch) set.findViewById(R.id.switch_setting2)).isChecked());
	}

	/**
	 * Scans the shop-1 settings in table order and returns the first with the given NTCLASS, or
	 * null when none matches.
	 */
	Map<String, String> setting(String type) {
		for (Map<String, String> s : db().where("MSGSETTINGS", "SHOPID", "1")) {
			if (type.equals(s.get("NTCLASS"))) {
				return s;
			}
		}
		return null;
	}
}
