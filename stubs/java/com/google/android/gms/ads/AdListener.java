/* Stand-in for Google Mobile Ads (not rebuilt): ad events, here only the close. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {}
}
