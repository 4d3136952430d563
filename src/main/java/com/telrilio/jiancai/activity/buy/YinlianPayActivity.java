/*
 * Shows the yinlian payment web page in a WebView with a progress bar. initWebView builds the page
 * address from the extras PrePayActivity sends, loads it, and exposes a JsInteraction object to
 * page script under the name "finishpay". After each page load, a script ties the page's
 * 'PhoneBack' element to finishpay.finishPay(), which opens ShopStartActivity flagged as coming
 * from a buy result. The back key walks the WebView history before leaving the screen.
 */
package com.telrilio.jiancai.activity.buy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.shop.ShopStartActivity;
import com.telrilio.jiancai.util.ExitApplication;

public class YinlianPayActivity extends Activity implements View.OnClickListener {


	private ImageView ivBack;
	private ProgressBar bar;
	private WebView wbForum;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yinlianpay);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initViews();
		initVarsAfter();
		initWebView();
	}

	/** 处理数据 */
	private void initVars() {
		
	}

	/** 初始化视图 */
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_Yinlian_pay_back);
		bar = (ProgressBar) findViewById(R.id.pb_yinlian);
		wbForum = (WebView) findViewById(R.id.wv_Yinlian_pay);
		
		setListeners();
	}

	/** 设置监听 */
	private void setListeners() {
		ivBack.setOnClickListener(this);
	}

	/** 处理创建的临时变量 */
	private void initVarsAfter() {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_Yinlian_pay_back:
			finish();
			break;

		default:
			break;
		}
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		
		// Extras are concatenated as they are and joined with "&&"; a missing one appears in the
		// address as the text "null".
		String shopid = getIntent().getStringExtra("shopid");
		String orderid = getIntent().getStringExtra("orderid");
		String buyname = getIntent().getStringExtra("buyname");
		String shopname = getIntent().getStringExtra("shopname");
		String selectmonth = getIntent().getStringExtra("selectmonth");
		String selectlimit = getIntent().getStringExtra("selectlimit");

		String url = "http://www.pay-portal.example/UNIONIOS.ASPX?ORDERID=" + orderid
				+ "&&SHOPID=" + shopid + "&&BUYNAME=" + buyname
				+ "&&SHOPNAME=" + shopname + "&&SELECTMONTH=" + selectmonth
				+ "&&SELECTLIMIT=" + selectlimit;

		
		wbForum.loadUrl(url);
		// Registered under "finishpay", the name the injected script calls.
		wbForum.addJavascriptInterface(new JsInteraction(this), "finishpay");
		wbForum.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				wbForum.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// JavaScript is enabled on each page so the injected script can run; on a page
				// without a 'PhoneBack' element no handler gets attached.
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				// 页面返回按钮点击时回调 finishpay.finishPay()
				view.loadUrl("javascript:(function(){document.getElementById('PhoneBack').onclick=function(){finishpay.finishPay();}})()");
			}
		});

		wbForum.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and reappears with the new value when a later load reports
				// progress again.
				if (newProgress == 100) {
					bar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		wbForum.getSettings().setJavaScriptEnabled(true);
		
	}

	public class JsInteraction {
		private Context context;

		public JsInteraction(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void finishPay() {
			Intent intent = new Intent(new Intent(YinlianPayActivity.this,
					ShopStartActivity.class));
			intent.putExtra("isfrombuyresult", true);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back goes to the previous web page while there is history and consumes the key;
		// otherwise default handling applies, which closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && wbForum.canGoBack()) {
			wbForum.goBack();
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

}
