/*
 * Stand-in for the edge-screen SDK's exception (the SDK is not served anywhere): thrown when the
 * device does not support the SDK.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
	public SsdkUnsupportedException(String message) {
		super(message);
	}
}
