package dev.zaldavel.edgepanel.navigation.pro.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import dev.zaldavel.edgepanel.navigation.pro.R;
import dev.zaldavel.edgepanel.navigation.pro.utility.C;

/**
 * The settings of edge_navi_pref as static fields, loaded from the default SharedPreferences by
 * loadSetting. Until the first load they hold the defaults.
 */
public class PreferenceDriver {
	private static final String TAG = "PreferenceDriver";
	/** The app version for which the update log was last shown. */
	private static final String KEY_VERSION = "app_version";
	/**
	 * Value of an image setting when no picture is stored, for the panel background and for each
	 * button.
	 */
	private static final String DEFAULT_IMAGE = "default background image";

	public static boolean is_vibration_on = true;
	public static long how_long_vibration_duration = 30;
	public static boolean is_watch_on = true;
	public static boolean is_watch_english = true;
	public static boolean is_watch_24 = true;
	public static float watch_text_size = 15;
	public static int watch_text_color = Color.WHITE;
	public static String panel_background_image = DEFAULT_IMAGE;
	public static int panel_background_color = 0;

	/**
	 * Indexed [page][button]: 2 pages of 5 buttons, in the order of C.btn.
	 */
	public static String[][] action = new String[2][5];
	public static int[][] icon = new int[2][5];
	public static String[][] image = new String[2][5];
	public static int[][] color = new int[2][5];

	/**
	 * Both stay null until loadSetting runs, so checkVersion answers "error" before the first
	 * load.
	 */
	private static String stored_version = null;
	private static String running_version = null;

	static {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 5; j++) {
				action[i][j] = C.action[i][j];
				icon[i][j] = C.icon[i][j];
				image[i][j] = DEFAULT_IMAGE;
				color[i][j] = Color.WHITE;
			}
		}
	}

	/**
	 * Reads every setting, with the same defaults as the field initialisers. checkVersion reads
	 * only what this stored, so it must run first.
	 */
	public static void loadSetting(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		is_vibration_on = pref.getBoolean("is_vibration_on", true);
		is_watch_on = pref.getBoolean("is_watch_on", true);
		is_watch_english = pref.getBoolean("is_watch_english", true);
		is_watch_24 = pref.getBoolean("is_watch_24", true);
		// A stored text that is not a number leaves the field as it was. A bad duration also
		// leaves the text size unread, since both are in this one try.
		try {
			how_long_vibration_duration = Long.parseLong(pref.getString("how_long_vibration_duration", "30"));
			watch_text_size = Float.parseFloat(pref.getString("watch_text_size", "15"));
		} catch (NumberFormatException e) {
			Log.w(TAG, "a number setting is not a number", e);
		}
		watch_text_color = pref.getInt("watch_text_color", Color.WHITE);
		panel_background_image = pref.getString("panel_background_image", DEFAULT_IMAGE);
		panel_background_color = pref.getInt("panel_background_color", 0);

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 5; j++) {
				// Keys run from pref_panel1_btn1 to pref_panel2_btn5; for example, i=1, j=4 gives
				// pref_panel2_btn5.
				String key = "pref_panel" + (i + 1) + "_btn" + (j + 1);
				action[i][j] = pref.getString(key + "_action", C.action[i][j]);
				icon[i][j] = pref.getInt(key + "_icon", C.icon[i][j]);
				image[i][j] = pref.getString(key + "_image", DEFAULT_IMAGE);
				color[i][j] = pref.getInt(key + "_color", Color.WHITE);
			}
		}

		stored_version = pref.getString(KEY_VERSION, null);
		try {
			running_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// With no running version, checkVersion returns "error".
			running_version = null;
		}
	}

	/** Puts every setting back to its default, keeping the version the update log was shown for. */
	public static void initializeSetting(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// clear() would drop the shown version too. The editor reads it back before the clear is
		// applied and writes it in the same commit. commit is synchronous, so the defaults below
		// see the cleared file.
		pref.edit().clear().putString(KEY_VERSION, pref.getString(KEY_VERSION, null)).commit();
		// readAgain true writes the XML defaults even if they were written once before.
		PreferenceManager.setDefaultValues(context, R.xml.edge_navi_pref, true);
		loadSetting(context);
	}

	/** Records the running version, so that the update log is not shown again for it. */
	public static void saveVersion(Context context) {
		// Loads first, so running_version is set even when nothing loaded the settings yet.
		loadSetting(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_VERSION, running_version).apply();
		stored_version = running_version;
	}

	/**
	 * "no_version" when no version was stored yet, "false" when the stored one is not the running
	 * one, "true" when it is, and "error" when the running version is unknown.
	 */
	public static String checkVersion() {
		if (running_version == null) {
			return "error";
		}
		if (stored_version == null) {
			return "no_version";
		}
		return stored_version.equals(running_version) ? "true" : "false";
	}
}
