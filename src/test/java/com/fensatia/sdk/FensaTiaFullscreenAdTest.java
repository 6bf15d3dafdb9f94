/*
 * Runs a whole ad flow against a local AdServer on port 18321. The game's ShowFensatia call must
 * lead to a FensaTiaFullscreenAd dialog and count one impression. The skip button is enabled only
 * after five seconds, a tap opens AppStoreActivity with the server's click link, and skip closes
 * the dialog. The server is stopped in finally, so the port is freed even when an assertion fails.
 */
package com.fensatia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalix.match3.GameEngineInterface;
import org.raltalix.match3.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FensaTiaFullscreenAdTest
{
	@Test public void showFensatiaShowsServedAdReportsItAndOpensStoreOnTap() throws Exception
	{
		AdServer server = AdServer.start(18321);
		try
		{
			Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			GameEngineInterface.ShowFensatia();
			// The ad arrives over a real socket on another thread. The loop polls up to 50 times,
			// 100 ms apart (about five seconds), and idles the main looper each time so posted
			// callbacks run.
			for (int i = 0; i < 50 && (server.impressions.get() == 0 || !(ShadowDialog.getLatestDialog() instanceof FensaTiaFullscreenAd)); i++)
			{
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			FensaTiaFullscreenAd ad = (FensaTiaFullscreenAd) ShadowDialog.getLatestDialog();
			assertTrue(ad.isShowing());
			assertTrue(shadowOf(ad.webView).getLastLoadDataWithBaseURL().data.contains("FULLSCREEN"));
			assertEquals(1, server.impressions.get());

			assertFalse(ad.skipButton.isEnabled());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertTrue(ad.skipButton.isEnabled());

			// Clears earlier starts, so the next started activity is the one the tap caused.
			shadowOf(activity).clearNextStartedActivities();
			ad.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			Intent store = shadowOf(activity).getNextStartedActivity();
			assertEquals(AppStoreActivity.class.getName(), store.getComponent().getClassName());
			assertTrue(store.getDataString().startsWith("http://localhost:18321/click?"));

			ad.skipButton.performClick();
			assertFalse(ad.isShowing());
		}
		finally
		{
			server.stop();
		}
	}
}
