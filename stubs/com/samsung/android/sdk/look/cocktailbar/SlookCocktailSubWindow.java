/*
 * Stand-in for the edge-screen SDK's sub window (the SDK is not served anywhere). The edge screen
 * of the device it plays is a strip at the right, beside the activity's own content, which takes
 * the rest of the width; findViewById reaches the views of the sub content.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SlookCocktailSubWindow {
	public static void setSubContentView(Activity activity, int layoutResID) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		LinearLayout row = new LinearLayout(activity);
		while (content.getChildCount() > 0) {
			View main = content.getChildAt(0);
			content.removeViewAt(0);
			row.addView(main, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		row.addView(activity.getLayoutInflater().inflate(layoutResID, row, false));
		content.addView(row);
	}
}
