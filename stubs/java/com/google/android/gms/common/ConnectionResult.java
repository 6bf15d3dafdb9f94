/* Stand-in for Google Play services (not rebuilt): why a connection failed, and the screen that may resolve it. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;
	private final Intent resolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() { return errorCode; }
	public boolean hasResolution() { return resolution != null; }

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (resolution == null) throw new IntentSender.SendIntentException("no resolution");
		// Starts a plain intent, where the library sends the resolution's PendingIntent through
		// startIntentSenderForResult.
		activity.startActivityForResult(resolution, requestCode);
	}

	@Override
	public String toString() { return "ConnectionResult{" + errorCode + "}"; }
}
