package com.fensatia.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * Displays the link given in the intent in a webview; market:// links
 * are opened as their Google Play web page.
 */
class AppStoreActivity extends Activity
{
	AdWebView webView;
	
	private WebViewClient webViewClient = new WebViewClient()
	{
		@Override public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Only market:// links are redirected to the web store
			if (!url.startsWith("market://"))
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			view.loadUrl(url.replace("market://", "https://play.google.com/store/apps/"));
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			
			Log.d("TEST","Page finished: "+url);
	    	// Only store pages get the script, and it runs again after every finished load of one.
	    	if (url.startsWith("https://play.google.com/store/apps/"))
	    	{
				view.loadUrl(getJavascriptCode());
	    	}
	    }
	};
	/**
	 * Get the script that hides all but the first details section and the
	 * action bar of the store page
	 */
	private String getJavascriptCode()
	{
		StringBuilder b = new StringBuilder();
		b.append("javascript:(function() { ");
		b.append("document.getElementById(\"wrapper\").setAttribute(\"style\", \"padding-top:0px;\");var list = document.getElementsByClassName(\"details-wrapper\"); for (i=1; i<list.length; i++) { list[i].style.display = 'none'; }; document.getElementsByClassName(\"mobile-action-bar\")[0].style.display = 'none';");
		b.append("})()");
		return b.toString();
	}
	
	
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        RelativeLayout rl = new RelativeLayout(this);
        
        // ResizeMode.None makes checkSize return at once, so the page is never zoomed nor faded in.
        webView = new AdWebView(this, new AdSize(FensaTiaAdSize.FULLSCREEN));
        webView.setResizeMode(AdWebView.ResizeMode.None,null);
        webView.setAlpha(1);
        rl.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT));
        
        // The intent must carry a data URI; without one, getData() is null and this throws.
        webView.loadUrl(getIntent().getData().toString().replaceFirst("^market://", "https://play.google.com/store/apps/"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        
    		setContentView(rl);
    }
}
