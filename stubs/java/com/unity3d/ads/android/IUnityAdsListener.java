/* Stand-in for Unity Ads 1 (not rebuilt): the ad events. */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onFetchCompleted();
	void onFetchFailed();
	void onShow();
	void onHide();
	void onVideoStarted();
	void onVideoCompleted(String rewardItemKey, boolean skipped);
}
