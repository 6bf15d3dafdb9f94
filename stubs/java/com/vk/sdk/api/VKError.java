/* Stand-in for the VK SDK (not rebuilt): a failed request. */
package com.vk.sdk.api;

public final class VKError {
	public static final int VK_CANCELED = -1;
	public final int errorCode;

	public VKError(int errorCode) { this.errorCode = errorCode; }
}
