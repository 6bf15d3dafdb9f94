/* Stand-in for Google Mobile Ads (not rebuilt): an ad request naming the test devices. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
	final List<String> testDevices;

	private AdRequest(List<String> testDevices) { this.testDevices = testDevices; }

	public static final class Builder {
		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(String id) {
			testDevices.add(id);
			return this;
		}

		public AdRequest build() { return new AdRequest(testDevices); }
	}
}
