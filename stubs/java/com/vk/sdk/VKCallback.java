/* Stand-in for the VK SDK (not rebuilt): the answer to a request. */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<T> {
	void onResult(T res);
	void onError(VKError error);
}
