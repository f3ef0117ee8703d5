/*
 * Opens a full-screen WebView with no title bar and loads the address passed in the intent's "url"
 * extra.
 */
package com.obvolin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "url" extra: an app's download address.
 */
public class WebActivity extends Activity {

	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		WebView webView = new WebView( this );
		webView.setWebViewClient( new WebViewClient() );
		setContentView( webView );
		webView.loadUrl( getIntent().getStringExtra( "url" ) );
	}
}
