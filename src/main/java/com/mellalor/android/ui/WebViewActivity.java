/*
 * open passes "url" and "title" extras, and onCreate loads the "url" extra into the layout's
 * WebView with the user agent from WebUtils.getUA().
 */
package com.mellalor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.mellalor.android.R;
import com.mellalor.android.utils.WebUtils;

/**
 * Shows a web page (url) in a WebView, with the app's user agent.
 */
public class WebViewActivity extends Activity {

	public static void open(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		WebView webView = (WebView) findViewById(R.id.webView);
		// The user agent is set before loadUrl, so the first request already carries it.
		webView.getSettings().setUserAgentString(WebUtils.getUA());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
