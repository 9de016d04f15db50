/*
 * Stand-in for the edge-screen SDK's sub window (the SDK is not served anywhere). The edge screen
 * of the device it plays is a strip at the right of the activity's own window, so that
 * findViewById reaches the views of the sub content.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlookCocktailSubWindow {
	public static void setSubContentView(Activity activity, int layoutResID) {
		activity.addContentView(activity.getLayoutInflater().inflate(layoutResID, null),
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
	}
}
