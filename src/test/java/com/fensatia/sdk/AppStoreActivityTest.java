/*
 * Checks AppStoreActivity under Robolectric. The activity loads its intent's link in the WebView.
 * Its WebViewClient lets ordinary pages load, rewrites market links to the Play Store web page,
 * and injects script only once a store page has finished. The second test starts straight from a
 * market link and checks that the WebView's animation leaves it fully visible. Each test
 * initializes FensaTia first.
 */
package com.fensatia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.animation.Transformation;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppStoreActivityTest
{
	@Test public void loadsLinkRedirectsMarketAndScriptsOnlyStorePages()
	{
		FensaTia.getInstance().initialize(RuntimeEnvironment.getApplication());
		String link = "http://localhost:18321/click?app=a.b";
		AppStoreActivity activity = Robolectric.buildActivity(AppStoreActivity.class, new Intent().setData(Uri.parse(link))).setup().get();
		ShadowWebView web = shadowOf(activity.webView);
		assertEquals(link, web.getLastLoadedUrl());

		WebViewClient client = web.getWebViewClient();
		// A plain http link is not overridden, and finishing it must not start a new load, so the
		// last loaded URL stays the link.
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, link));
		client.onPageFinished(activity.webView, link);
		assertEquals(link, web.getLastLoadedUrl());

		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "market://details?id=a.b"));
		String store = "https://play.google.com/store/apps/details?id=a.b";
		assertEquals(store, web.getLastLoadedUrl());
		client.onPageFinished(activity.webView, store);
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:"));
	}

	@Test public void marketLinkOpensAsVisibleStorePage()
	{
		FensaTia.getInstance().initialize(RuntimeEnvironment.getApplication());
		AppStoreActivity activity = Robolectric.buildActivity(AppStoreActivity.class, new Intent().setData(Uri.parse("market://details?id=a.b"))).setup().get();
		assertEquals("https://play.google.com/store/apps/details?id=a.b", shadowOf(activity.webView).getLastLoadedUrl());
		Transformation shown = new Transformation();
		// Samples the WebView's animation at the current uptime; alpha 1 means the store page ends
		// up shown, not left faded out.
		activity.webView.getAnimation().getTransformation(SystemClock.uptimeMillis(), shown);
		assertEquals(1f, shown.getAlpha(), 0f);
	}
}
