/*
 * Stand-in for the Chartboost SDK (not rebuilt): ads are made ready per location by the cache
 * calls and shown as plain dialogs over the current activity; no network.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
	/** The reward a completed rewarded video reports. */
	public static int rewardedVideoReward = 10;

	private static String appId, appSignature;
	private static ChartboostDelegate delegate = new ChartboostDelegate();
	private static Activity activity;
	private static AlertDialog showing;
	private static final Set<String> interstitials = new HashSet<String>();
	private static final Set<String> videos = new HashSet<String>();
	private static final Set<String> moreApps = new HashSet<String>();

	public static void startWithAppId(Activity a, String id, String signature) {
		activity = a;
		appId = id;
		appSignature = signature;
		showing = null;
	}

	public static void setDelegate(ChartboostDelegate d) { delegate = d; }
	public static void onCreate(Activity a) { activity = a; }
	public static void onStart(Activity a) { activity = a; }
	public static void onResume(Activity a) { activity = a; }
	public static void onPause(Activity a) {}
	public static void onStop(Activity a) {}

	public static void onDestroy(Activity a) {
		if (activity == a) activity = null;
	}

	public static void cacheInterstitial(String location) {
		if (delegate.shouldRequestInterstitial(location)) interstitials.add(location);
	}

	public static void cacheRewardedVideo(String location) { videos.add(location); }
	public static void cacheMoreApps(String location) { moreApps.add(location); }
	public static boolean hasInterstitial(String location) { return interstitials.contains(location); }
	public static boolean hasRewardedVideo(String location) { return videos.contains(location); }

	public static void showInterstitial(String location) {
		// Nothing is fetched here: showing a location that was never cached fails with
		// NO_AD_FOUND, and the dialog names the location instead of showing a downloaded ad.
		if (!interstitials.contains(location)) fail(location);
		else if (delegate.shouldDisplayInterstitial(location)) {
			interstitials.remove(location);
			show("Interstitial", location, null);
		}
	}

	public static void showRewardedVideo(final String location) {
		// A missing rewarded video or more-apps ad is reported through didFailToLoadInterstitial,
		// unlike the SDK, which has separate failure callbacks, and any dismissal, back press
		// included, counts as a finished video.
		if (!videos.remove(location)) fail(location);
		else show("Rewarded video", location, new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				delegate.didCompleteRewardedVideo(location, rewardedVideoReward);
			}
		});
	}

	public static void showMoreApps(String location) {
		if (!moreApps.remove(location)) fail(location);
		else show("More apps", location, null);
	}

	/** Closes a showing ad; false when none shows. */
	public static boolean onBackPressed() {
		if (showing == null || !showing.isShowing()) return false;
		showing.dismiss();
		return true;
	}

	private static void fail(String location) {
		delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
	}

	private static void show(String kind, String location, DialogInterface.OnDismissListener onClose) {
		showing = new AlertDialog.Builder(activity).setTitle("Chartboost " + kind)
				.setMessage(location).setPositiveButton("Close", null).create();
		showing.setOnDismissListener(onClose);
		showing.show();
	}
}
