package com.obvolin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web tab: the app's own site in a WebView that keeps links inside it.
 */
public class Web2Fragment extends BaseFragment {

	private static WebView webView;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState ) {
		webView = new WebView( getActivity() );
		webView.setWebViewClient( new WebViewClient() );
		webView.loadUrl( "http://www.obvolin.com/" );
		return webView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView = null;
	}

	/**
	 * 返回键: steps back in the page history, if the web tab was opened and can go back.
	 */
	public static void onKeyDown( int keyCode, KeyEvent event ) {
		if ( webView != null && webView.canGoBack() ) {
			webView.goBack();
		}
	}
}
