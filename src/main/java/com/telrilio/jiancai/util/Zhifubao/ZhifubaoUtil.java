// Stands in for Alipay, a payment service not rebuilt here: answers unpaid; only a test's own call sets it paid.
package com.telrilio.jiancai.util.Zhifubao;

import android.app.Activity;

import com.telrilio.jiancai.util.Superfluity;

/**
 * 支付宝支付的替身（plain stand-in for Alipay, a payment service that is not rebuilt here）。
 * 它不连接任何支付服务，总是回答“未支付”，于是程序转到支付失败页面；
 * 只有测试自己的调用（setPaidForTest）才能把支付结果设为“已支付”。
 */
public class ZhifubaoUtil {
	/** 支付结果：只由测试设置 */
	private static boolean paid = false;

	private Activity activity;
	private String orderid;
	private String totalprice;
	private String usetime;
	private Superfluity mSuperfluity;
	private Superfluity mFailSuperfluity;

	public ZhifubaoUtil(Activity activity, String orderid, String totalprice,
			String usetime) {
		this.activity = activity;
		this.orderid = orderid;
		this.totalprice = totalprice;
		this.usetime = usetime;
	}

	/** 仅供测试调用：设置替身的支付结果 */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public void setSuperfluity(Superfluity superfluity) {
		this.mSuperfluity = superfluity;
	}

	public void setFailSuperfluity(Superfluity superfluity) {
		this.mFailSuperfluity = superfluity;
	}

	/** 支付：已支付时执行成功回调，否则执行失败回调 */
	public void pay() {
		if (paid) {
			if (mSuperfluity != null) {
				mSuperfluity.doMoreThings();
			}
		} else {
			if (mFailSuperfluity != null) {
				mFailSuperfluity.doMoreThings();
			}
		}
	}
}
