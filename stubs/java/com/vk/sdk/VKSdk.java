/*
 * Stand-in for the VK SDK (not rebuilt): sign-in is VK's sign-in activity, started for result
 * with the scope; its result carries the access token.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public final class VKSdk {
	public static final String ACTION_LOGIN = "com.vk.sdk.LOGIN";
	public static final String EXTRA_TOKEN = "access_token";
	public static final int LOGIN_REQUEST_CODE = 0x564b;

	public static void login(Activity activity, String... scope) {
		activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("scope", scope), LOGIN_REQUEST_CODE);
	}

	/** False for any request code but the sign-in's. */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
		if (requestCode != LOGIN_REQUEST_CODE) return false;
		String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null) callback.onResult(new VKAccessToken(token));
		else callback.onError(new VKError(VKError.VK_CANCELED));
		return true;
	}
}
