/*
 * Stand-in for the Facebook SDK 3 (not rebuilt): the share dialog is the Facebook app's
 * (com.facebook.katana) share activity, started for result with the link and name.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
	public static final String FACEBOOK_APP = "com.facebook.katana";
	public static final String ACTION_SHARE = "com.facebook.SHARE";
	static final int REQUEST_CODE = 0xface;

	public enum ShareDialogFeature { SHARE_DIALOG }

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);
		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) { this.requestCode = requestCode; }

		public int getRequestCode() { return requestCode; }
	}

	/**
	 * The features argument is ignored and an installed Facebook app is enough, whereas the SDK
	 * also checks that the app's version supports each requested feature.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private final Activity activity;
	private final String link, name;

	private FacebookDialog(Activity activity, String link, String name) {
		this.activity = activity;
		this.link = link;
		this.name = name;
	}

	public PendingCall present() {
		PendingCall call = new PendingCall(REQUEST_CODE);
		activity.startActivityForResult(new Intent(ACTION_SHARE).setPackage(FACEBOOK_APP)
				.putExtra("link", link).putExtra("name", name), call.getRequestCode());
		return call;
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String link, name;

		public ShareDialogBuilder(Activity activity) { this.activity = activity; }

		public ShareDialogBuilder setLink(String link) { this.link = link; return this; }
		public ShareDialogBuilder setName(String name) { this.name = name; return this; }
		public FacebookDialog build() { return new FacebookDialog(activity, link, name); }
	}
}
