/* Stand-in for Google+ sign-in in Google Play services (not rebuilt): the API and scope names. */
package com.google.android.gms.plus;

public final class Plus {
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "plus.login";
}
