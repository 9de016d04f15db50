/*
 * Stand-in for the edge-screen SDK's entry point (the SDK is not served anywhere). It plays an
 * edge-screen device: initialization succeeds, and every feature is enabled once it has.
 */
package com.samsung.android.sdk.look;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Slook {
	private boolean initialized = false;

	public void initialize(Context context) throws SsdkUnsupportedException {
		initialized = true;
	}

	public boolean isFeatureEnabled(int type) {
		return initialized;
	}
}
