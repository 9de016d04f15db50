/*
 * Stand-in for the edge-screen SDK's panel provider (the SDK is not served anywhere): turns the
 * host's update, enabled and visibility broadcasts into the provider's callbacks, and records the
 * panel ids that an update gives the provider.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SlookCocktailProvider extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		SlookCocktailManager manager = SlookCocktailManager.getInstance(context);
		if (SlookCocktailManager.ACTION_COCKTAIL_UPDATE.equals(action)) {
			int[] ids = intent.getIntArrayExtra(SlookCocktailManager.EXTRA_COCKTAIL_IDS);
			manager.setCocktailIds(new ComponentName(context, getClass()), ids);
			onUpdate(context, manager, ids);
		} else if (SlookCocktailManager.ACTION_COCKTAIL_ENABLED.equals(action)) {
			onEnabled(context);
		} else if (SlookCocktailManager.ACTION_COCKTAIL_VISIBILITY_CHANGED.equals(action)) {
			onVisibilityChanged(context, intent.getIntExtra(SlookCocktailManager.EXTRA_COCKTAIL_ID, 0),
					intent.getIntExtra(SlookCocktailManager.EXTRA_COCKTAIL_VISIBILITY, 0));
		}
	}

	public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
	}

	public void onEnabled(Context context) {
	}

	public void onVisibilityChanged(Context context, int cocktailId, int visibility) {
	}
}
