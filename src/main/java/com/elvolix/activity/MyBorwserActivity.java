/*
 * Loads a detail web page for the record whose encrypted id arrives in the "flag" extra, appending
 * the current login id and that id to a base URL. JavaScript and plugins are turned on before
 * loading. When the extra is missing or empty, nothing is loaded and the view stays blank.
 */
package com.elvolix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;

import com.telbeto.ui.R;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.Tool;

public class MyBorwserActivity extends Activity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_browser_layout);
		webView = (WebView) findViewById(R.id.my_browser_webview);
		WebSettings set = webView.getSettings();
		set.setPluginState(PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		Intent intent = getIntent();
		String encrypedId = intent.getStringExtra("flag");
		System.out.println(MyUrl.getSystemDetailedInfoUrl + "&LOGINID="
						+ Tool.getNewLoginId(getApplicationContext())
						+ "&ENCRYPEDID=" + encrypedId);
		if (encrypedId != null && !"".equals(encrypedId)) {
			webView.loadUrl(MyUrl.getSystemDetailedInfoUrl + "&LOGINID="
							+ Tool.getNewLoginId(getApplicationContext())
							+ "&ENCRYPEDID=" + encrypedId);
		} 
	}

}
