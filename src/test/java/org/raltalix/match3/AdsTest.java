/*
 * Checks how MainActivity routes the engine's ad calls made through GameEngineInterface, reading
 * each network's ad as an AlertDialog by title and message. An interstitial uses the loaded AdMob
 * ad first and falls back to Chartboost while that one is showing. A rewarded video reports its
 * reward to the engine when closed. The startup ad, more-games ad and Unity video show at once.
 * Engine.calls records the native calls the activity makes.
 */
package org.raltalix.match3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Engine;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Clears the recorded calls, builds a new MainActivity and runs queued main-thread work, so ad
	 * loading started at creation has finished.
	 */
	private static void start() {
		Engine.calls.clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog shown(String title, String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(title, shadowOf(d).getTitle().toString());
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void interstitialIsGoogleWhenLoadedElseChartboost() {
		start();
		assertTrue(GameEngineInterface.CanShowInterstitialAd());
		GameEngineInterface._cbShowInterstitial();
		idle();
		AlertDialog google = shown("AdMob interstitial", "YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		GameEngineInterface._cbShowInterstitial();
		idle();
		shown("Chartboost Interstitial", "Level Complete");
		// With the AdMob ad open and the Chartboost one shown, no interstitial is ready;
		// dismissing AdMob makes one ready again.
		assertFalse(GameEngineInterface.CanShowInterstitialAd());
		google.dismiss();
		idle();
		assertTrue(GameEngineInterface.CanShowInterstitialAd());
	}

	@Test
	public void rewardedVideoRewardsTheEngineWhenClosed() {
		start();
		assertTrue(GameEngineInterface.CanShowVideoAd());
		GameEngineInterface._cbShowRewardedVideo();
		assertFalse(GameEngineInterface.CanShowVideoAd());
		shown("Chartboost Rewarded video", "Level Complete").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button closes the video, and the engine is told of a reward of 10.
		assertTrue(Engine.calls.contains("nativeOnCompleteRewardedVideo(10)"));
	}

	@Test
	public void startupAdCachedAtStartAndMoreGames() {
		start();
		GameEngineInterface._cbShowAdAtStartup();
		shown("Chartboost Interstitial", "Startup");
		GameEngineInterface._cbShowMoreGames();
		shown("Chartboost More apps", "Home Screen");
	}

	@Test
	public void unityVideoShowsOnceFetched() {
		start();
		GameEngineInterface.s_showUnityAds();
		shown("Unity Ads video", "YOUR_UNITY_GAME_ID");
	}
}
