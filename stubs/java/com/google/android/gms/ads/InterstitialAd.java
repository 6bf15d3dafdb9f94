/*
 * Stand-in for Google Mobile Ads (not rebuilt): an interstitial loads on the main looper and
 * shows as a plain dialog; no network.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) { this.context = context; }
	public void setAdUnitId(String id) { adUnitId = id; }
	public void setAdListener(AdListener l) { listener = l; }
	public boolean isLoaded() { return loaded; }

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { loaded = true; }
		});
	}

	/** Uses up the loaded ad; closing it tells the listener. */
	public void show() {
		if (!loaded) return;
		loaded = false;
		AlertDialog d = new AlertDialog.Builder(context).setTitle("AdMob interstitial")
				.setMessage(adUnitId).setPositiveButton("Close", null).create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) listener.onAdClosed();
			}
		});
		d.show();
	}
}
