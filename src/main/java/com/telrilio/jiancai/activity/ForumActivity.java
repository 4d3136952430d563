/*
 * Shows a mobile forum page in a WebView with JavaScript enabled. A progress bar hides when
 * loading reaches 100. The back arrow closes the screen, and the back key walks the page history
 * first.
 */
package com.telrilio.jiancai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telrilio.jiancai.R;

public class ForumActivity extends Activity implements View.OnClickListener {
	private ImageView ivBack;
	private WebView wbForum;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum);
		initVars();
		initViews();
		initVarsAfter();
		initWebView();
	}

	private void initVars() {

	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_forum_back);
		bar = (ProgressBar) findViewById(R.id.pb_forum);
		wbForum = (WebView) findViewById(R.id.wv_forum);
		wbForum.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// 网页加载完成
					bar.setVisibility(View.INVISIBLE);
				} else {
					// 加载中
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}

				super.onProgressChanged(view, newProgress);
			}

		});

		setListeners();
	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
	}

	private void initVarsAfter() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_forum_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void initWebView() {
		wbForum.loadUrl("http://www.forum.example/forum/forum.php?mobile=yes/");

		wbForum.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// 启用JavaScript
		wbForum.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only while there is page history; on the first page it falls through
		// and the activity closes normally.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wbForum.canGoBack()) {
			wbForum.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
