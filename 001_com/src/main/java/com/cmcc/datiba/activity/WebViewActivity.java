/*
 * Shows a web page inside the app under a title bar. generateParamIntent puts the URL and the
 * title into intent extras, and onCreate reads them back. JavaScript is enabled, and a plain
 * WebViewClient is installed so that followed links load in this WebView instead of an external
 * browser. The system back key steps back through page history before leaving the screen, while
 * the title-bar back button closes the screen at once.
 */
package com.cmcc.datiba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cmcc.datiba.utils.DTBConstants;
import com.example.datiba.servey.R;

/**
 * 在应用内显示网页（轮播图链接、赚取积分、帮助）
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;

	public static Intent generateParamIntent(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(DTBConstants.INTENT_EXTRA_WEB_URL, url);
		intent.putExtra(DTBConstants.INTENT_EXTRA_WEB_TITLE, title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);

		Intent intent = getIntent();
		((TextView) findViewById(R.id.text_view_title_bar))
				.setText(intent.getStringExtra(DTBConstants.INTENT_EXTRA_WEB_TITLE));
		View backView = findViewById(R.id.btn_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(intent.getStringExtra(DTBConstants.INTENT_EXTRA_WEB_URL));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// When no page history is left, back leaves the activity in the normal way.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
