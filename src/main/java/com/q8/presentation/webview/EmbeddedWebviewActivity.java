package com.q8.presentation.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.q8.infrastructure.BeanProvider;

/**
 * Shows the page in the "url" extra in a WebView inside the app.
 */
public class EmbeddedWebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		WebView webView = new WebView(this);
		// Links followed in the page stay in this view instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(url);
		if (BeanProvider.analyticsHelper() != null) {
			BeanProvider.analyticsHelper().trackWebView(url);
		}
	}
}
