/* Stand-in for the Chartboost SDK (not rebuilt): why an ad could not be shown. */
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError { NO_AD_FOUND }
}
