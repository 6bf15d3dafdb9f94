/* Stand-in for the Chartboost SDK (not rebuilt): the callbacks the game overrides; by default every ad may load and show. */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public class ChartboostDelegate {
	public boolean shouldRequestInterstitial(String location) { return true; }
	public boolean shouldDisplayInterstitial(String location) { return true; }
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
	public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {}
	public void didCompleteRewardedVideo(String location, int reward) {}
}
