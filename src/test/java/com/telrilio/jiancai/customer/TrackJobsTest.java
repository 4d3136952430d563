/*
 * Tests follow-ups end to end. One is added from an intent customer's detail through its popup
 * menu. Others are added from the follow-up list by picking a customer in a popup, then searched
 * by keyword, opened and deleted from the swipe menu. An empty content is refused. Rows are stored
 * with the base class helpers, and screen results are passed back to callers by hand.
 */
package com.telrilio.jiancai.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.customer.CusAddTrackActivity;
import com.telrilio.jiancai.activity.customer.CustomerMagActivity;
import com.telrilio.jiancai.activity.customer.InCustomerDetailActivity;
import com.telrilio.jiancai.activity.track.TrackAddActivity;
import com.telrilio.jiancai.activity.track.TrackDetailActivity;
import com.telrilio.jiancai.activity.track.TrackMagActivity;
import com.telrilio.jiancai.activity.track.TrackSearchActivity;
import com.telrilio.swipemenulistview.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** follow-ups (tracks): add from a customer's detail and from 回访清单, list, search, open, delete */
public class TrackJobsTest extends CustomerTestBase {
	/**
	 * Builds a follow-up for the given customer, credited to and created by the customer's
	 * salesman, and stores it. The columns come from a flat array of name and value pairs, so the
	 * array must have an even length.
	 */
	Map<String, String> track(Map<String, String> cus, String text, String day) {
		Map<String, String> t = new LinkedHashMap<String, String>();
		String[] cols = { "CUSTOMERID", cus.get("CUSTOMERID"), "SALESUSERID", cus.get("SALESUSERID"),
				"TRACKDESCRIPTION", text, "TRACKMEMO", "", "TRACKTIME", day, "CREATEUSERID", cus.get("SALESUSERID"),
				"CREATETIME", day, "SHOPNAME", "testshop" };
		for (int i = 0; i < cols.length; i += 2) {
			t.put(cols[i], cols[i + 1]);
		}
		return db().insert("TRACKS", "TRACKID", t);
	}

	/**
	 * Follow-ups are always opened as a paid account.
	 */
	TrackMagActivity openTracks() {
		return open(R.id.mag_huif, TrackMagActivity.class, true);
	}

	static ListView popupList() {
		// The customer picker is the latest popup window the application has shown, and its list
		// is looked up in the popup's content view.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) pw.getContentView().findViewById(R.id.lv_order_search_popupwidow);
	}

	@Test
	public void addAFollowUpFromACustomersDetail() {
		seedShop();
		customer("郑六", "0", DAY);
		CustomerMagActivity mag = openCustomers(true);
		final ListView lv = mag.findViewById(R.id.customer_lv);
		waitUntil(() -> column(lv, "CUSTOMERNAME").size() == 1);
		lv.performItemClick(null, 0, 0);
		final InCustomerDetailActivity detail = next(mag, InCustomerDetailActivity.class);
		waitUntil(() -> "郑六".equals(text(detail, R.id.tv_incusd_name)));

		detail.findViewById(R.id.iv_incusd_addnew).performClick();
		clickInPopup(R.id.bwtv_add_revisit);
		final CusAddTrackActivity add = next(detail, CusAddTrackActivity.class);
		// The customer name on the add screen is filled after the screen opens, so the wait checks
		// both that the view exists and that it holds the name.
		waitUntil(() -> add.findViewById(R.id.bttv_track_add_cusname) != null
				&& "郑六".equals(text(add, R.id.bttv_track_add_cusname)));
		((EditText) add.findViewById(R.id.et_track_add_trackcontent)).setText("客户想看瓷砖样品");
		add.findViewById(R.id.tv_track_add_submit).performClick();
		waitUntil(add::isFinishing);

		// Request code 2 carries the add-follow-up result, and the detail then reloads its
		// follow-up list, which holds only the new entry.
		shadowOf(detail).callOnActivityResult(2, shadowOf(add).getResultCode(), null);
		final ListView tracks = detail.findViewById(R.id.listView1);
		waitUntil(() -> column(tracks, "TRACKDESCRIPTION").equals(Arrays.asList("客户想看瓷砖样品")));
	}

	@Test
	public void addListSearchOpenAndDeleteFollowUps() {
		seedShop();
		Map<String, String> wang = customer("王一", "1", DAY);
		Map<String, String> li = customer("李二", "0", DAY);
		track(li, "电话回访", "2026-01-06T00:00:00+08:00");
		final TrackMagActivity mag = openTracks();
		final ListView lv = mag.findViewById(R.id.lv_track_mag);
		// Only 李二's seeded follow-up is listed at first.
		waitUntil(() -> column(lv, "TRACKDESCRIPTION").size() == 1);

		// 新增回访：选客户、填内容、提交
		mag.findViewById(R.id.iv_track_mag_add).performClick();
		final TrackAddActivity add = next(mag, TrackAddActivity.class);
		waitUntil(() -> add.findViewById(R.id.bttv_track_add_cusname).hasOnClickListeners());
		add.findViewById(R.id.bttv_track_add_cusname).performClick();
		// The picker lists both customers. Their order is not assumed, so 王一's position is found
		// by comparing the adapter's plain string items.
		waitUntil(() -> popupList().getAdapter() != null && popupList().getAdapter().getCount() == 2);
		ListView choice = popupList();
		int wangAt = "王一".equals(choice.getAdapter().getItem(0)) ? 0 : 1;
		choice.performItemClick(null, wangAt, wangAt);
		((EditText) add.findViewById(R.id.et_track_add_trackcontent)).setText("上门安装回访");
		add.findViewById(R.id.tv_track_add_submit).performClick();
		waitUntil(add::isFinishing);
		// The stored follow-up must belong to the picked customer, 王一, and not to 李二.
		assertEquals(wang.get("CUSTOMERID"), db().first("TRACKS", "TRACKDESCRIPTION", "上门安装回访").get("CUSTOMERID"));
		shadowOf(mag).callOnActivityResult(2, shadowOf(add).getResultCode(), null);
		// After the result is passed back, the list holds the seeded follow-up and the new one.
		waitUntil(() -> column(lv, "TRACKDESCRIPTION").size() == 2);

		// 搜索：按关键字
		mag.findViewById(R.id.iv_track_mag_search).performClick();
		TrackSearchActivity search = next(mag, TrackSearchActivity.class);
		((EditText) search.findViewById(R.id.et_track_search)).setText("安装");
		search.findViewById(R.id.tv_track_search_submit).performClick();
		// The search screen returns its keyword in the result intent, which is passed to the list
		// with request code 1.
		shadowOf(mag).callOnActivityResult(1, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitUntil(() -> column(lv, "CUSTOMERNAME").equals(Arrays.asList("王一")));

		// 打开
		lv.performItemClick(null, 0, 0);
		final TrackDetailActivity detail = next(mag, TrackDetailActivity.class);
		waitUntil(() -> detail.findViewById(R.id.tv_track_detail_content) != null
				&& "上门安装回访".equals(text(detail, R.id.tv_track_detail_content)));
		// The detail shows the follow-up's customer name alongside its content.
		assertEquals("王一", text(detail, R.id.tv_track_detail_track_cusname));

		// 删除（左滑菜单）
		SwipeMenuLayout row = (SwipeMenuLayout) lv.getAdapter().getView(0, null, lv);
		row.getMenuView().getChildAt(0).performClick();
		// The list was filtered to 王一's single row, so deleting it empties the list while 李二's
		// follow-up stays: 2 stored minus 1 deleted leaves 1.
		waitUntil(() -> column(lv, "TRACKDESCRIPTION").isEmpty());
		assertEquals(1, db().table("TRACKS").size());
	}

	@Test
	public void aFollowUpNeedsItsContent() {
		seedShop();
		TrackMagActivity mag = openTracks();
		mag.findViewById(R.id.iv_track_mag_add).performClick();
		final TrackAddActivity add = next(mag, TrackAddActivity.class);
		waitUntil(() -> add.findViewById(R.id.bttv_track_add_cusname).hasOnClickListeners());
		// Submitting with no content shows a toast and leaves the screen open.
		add.findViewById(R.id.tv_track_add_submit).performClick();
		assertEquals("回访内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}
}
