/*
 * Stand-in for the edge-screen SDK's panel manager (the SDK is not served anywhere). It keeps the
 * panel ids that the edge-screen host gave each provider and the views pushed to each panel, which
 * the host side shows.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

public class SlookCocktailManager {
	public static final String ACTION_COCKTAIL_UPDATE = "com.samsung.android.cocktail.action.COCKTAIL_UPDATE";
	public static final String ACTION_COCKTAIL_ENABLED = "com.samsung.android.cocktail.action.COCKTAIL_ENABLED";
	public static final String ACTION_COCKTAIL_VISIBILITY_CHANGED = "com.samsung.android.cocktail.action.COCKTAIL_VISIBILITY_CHANGED";
	public static final String EXTRA_COCKTAIL_IDS = "cocktailIds";
	public static final String EXTRA_COCKTAIL_ID = "cocktailId";
	public static final String EXTRA_COCKTAIL_VISIBILITY = "cocktailVisibility";

	private static SlookCocktailManager sInstance;
	private final Map<ComponentName, int[]> mIds = new HashMap<ComponentName, int[]>();
	private final Map<Integer, RemoteViews> mViews = new HashMap<Integer, RemoteViews>();

	public static synchronized SlookCocktailManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SlookCocktailManager();
		}
		return sInstance;
	}

	synchronized void setCocktailIds(ComponentName provider, int[] ids) {
		mIds.put(provider, ids);
	}

	/**
	 * Gives null until an update broadcast has reached the provider, whereas the SDK asks the
	 * edge-screen host.
	 */
	public synchronized int[] getCocktailIds(ComponentName provider) {
		return mIds.get(provider);
	}

	public synchronized void updateCocktail(int cocktailId, RemoteViews views) {
		mViews.put(cocktailId, views);
	}

	/** The host side: the views last pushed to a panel, or null. */
	public synchronized RemoteViews getCocktailViews(int cocktailId) {
		return mViews.get(cocktailId);
	}
}
