/*
 * Shows one web page in an in-app WebView: when the resource extra equals help it loads the
 * packaged help asset, otherwise the site address from the string resources. Link taps stay in
 * this view because the WebViewClient loads them itself.
 */
package com.torvero.youke_android_client;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：没有参数时打开官网；resource=help 时打开随应用发布的使用帮助
 */
public class WebViewActivity extends BaseActivity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		webview = (WebView) findViewById(R.id.webview);
		// 链接在本页面内打开
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true tells the WebView the load was already handled here.
				return true;
			}
		});

		if ("help".equals(getIntent().getStringExtra("resource"))) {
			initActionBar("使用帮助");
			webview.loadUrl("file:///android_asset/help.html");
		} else {
			initActionBar(getString(R.string.app_name));
			String url = getString(R.string.youke_web);
			if (!url.contains("://")) {
				url = "http://" + url;
			}
			webview.loadUrl(url);
		}
	}
}
