/*
 * Stand-in for the Facebook SDK 3 (not rebuilt): tracks the share dialog call in flight and
 * completes it from the activity result; no session, no network.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private FacebookDialog.PendingCall pending;

	public UiLifecycleHelper(Activity activity, Object statusCallback) {}

	public void onCreate(Bundle savedInstanceState) {}
	public void onResume() {}
	public void onPause() {}
	public void onSaveInstanceState(Bundle outState) {}
	public void onDestroy() {}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call) { pending = call; }

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		FacebookDialog.PendingCall call = pending;
		if (call == null || requestCode != call.getRequestCode()) return;
		pending = null;
		Bundle extras = data == null ? null : data.getExtras();
		if (resultCode == Activity.RESULT_OK) callback.onComplete(call, extras);
		else callback.onError(call, new Exception("share not completed: " + resultCode), extras);
	}
}
