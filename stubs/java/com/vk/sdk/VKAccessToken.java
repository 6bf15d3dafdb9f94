/* Stand-in for the VK SDK (not rebuilt): the token a sign-in gives. */
package com.vk.sdk;

public final class VKAccessToken {
	public final String accessToken;

	public VKAccessToken(String accessToken) { this.accessToken = accessToken; }
}
