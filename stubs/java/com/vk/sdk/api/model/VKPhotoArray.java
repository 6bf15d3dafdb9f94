/* Stand-in for the VK SDK (not rebuilt): a list of photos. */
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKPhotoArray extends ArrayList<VKApiPhoto> {
}
