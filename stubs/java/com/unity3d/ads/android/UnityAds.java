/*
 * Stand-in for Unity Ads 1 (not rebuilt): fetches on the main looper and shows the video as a
 * plain dialog over the current activity; no network.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
	private static Activity activity;
	private static String gameId;
	private static IUnityAdsListener listener;
	private static boolean fetched;

	public static void init(Activity a, String id, IUnityAdsListener l) {
		activity = a;
		gameId = id;
		listener = l;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				fetched = true;
				listener.onFetchCompleted();
			}
		});
	}

	public static void changeActivity(Activity a) { activity = a; }
	public static boolean canShow() { return fetched; }

	public static boolean show() {
		if (!fetched) return false;
		AlertDialog d = new AlertDialog.Builder(activity).setTitle("Unity Ads video")
				.setMessage(gameId).setPositiveButton("Close", null).create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Any dismissal reports the video as watched, never skipped, under the reward key
				// "default", while the SDK reports a skip when the viewer skips.
				listener.onVideoCompleted("default", false);
				listener.onHide();
			}
		});
		d.show();
		listener.onShow();
		listener.onVideoStarted();
		return true;
	}
}
