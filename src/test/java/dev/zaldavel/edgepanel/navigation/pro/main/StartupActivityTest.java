/*
 * Robolectric tests that drive StartupActivity through its real layout and the app's default
 * SharedPreferences. They check four behaviours: the update log opens once per stored version,
 * each of four icons opens its settings screen while showing a message and vibrating, the reset
 * icon asks before it restores defaults, and PreferenceDriver.checkVersion answers from the
 * version it last loaded. Values written with prefs() before start() are what the activity reads
 * at setup. The reset test also reads PreferenceDriver's static fields, which the reset reloads.
 */
package dev.zaldavel.edgepanel.navigation.pro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import dev.zaldavel.edgepanel.navigation.pro.R;
import dev.zaldavel.edgepanel.navigation.pro.preference.PreferenceDriver;
import dev.zaldavel.edgepanel.navigation.pro.preference.PreferenceStartupActivity;
import dev.zaldavel.edgepanel.navigation.pro.utility.UpadteLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
	/**
	 * Same store the activity and PreferenceDriver read, so a commit here changes what the next
	 * started activity sees.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * setup() runs create, start and resume, so the startup checks, including the update-log
	 * launch, have run before the activity is returned.
	 */
	private StartupActivity start() {
		return Robolectric.buildActivity(StartupActivity.class).setup().get();
	}

	/**
	 * main_text is the line each icon click rewrites and each returned result puts back to
	 * main_description.
	 */
	private String text(Activity a) {
		return ((TextView) a.findViewById(R.id.main_text)).getText().toString();
	}

	@Test
	public void updateLogOpensOncePerVersion() {
		// Nothing is stored under app_version yet, so the first start launches the update log.
		StartupActivity first = start();
		assertEquals(first.getString(R.string.main_description), text(first));
		Intent log = shadowOf(first).getNextStartedActivity();
		assertEquals(UpadteLogActivity.class.getName(), log.getComponent().getClassName());

		UpadteLogActivity update = Robolectric.buildActivity(UpadteLogActivity.class, log).setup().get();
		// After this click the next start must launch nothing, so finishing the log leaves the
		// current version stored.
		update.findViewById(R.id.update_button).performClick();
		assertTrue(update.isFinishing());
		assertNull(shadowOf(start()).getNextStartedActivity());

		// An older stored version ("0.9") counts as out of date, so the log is launched again.
		prefs().edit().putString("app_version", "0.9").commit();
		assertEquals(UpadteLogActivity.class.getName(),
				shadowOf(start()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void iconsOpenTheirScreensAndVibrate() {
		// The duration is stored as a string; every icon click must then vibrate for exactly 77
		// ms.
		prefs().edit().putString("how_long_vibration_duration", "77").commit();
		StartupActivity a = start();
		// Drains the update-log intent started at setup, so the loop sees only the icons'
		// launches.
		shadowOf(a).getNextStartedActivity();
		Vibrator vibrator = (Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE);
		int[] icons = { R.id.img01, R.id.img02, R.id.img03, R.id.img04 };
		String[] texts = { "Going to Edge Pannel Settings.", "Going to Accessibility Settings.",
				"Going to Device Admin Settings.", "Going to Customization Settings." };
		for (int i = 0; i < 4; i++) {
			a.findViewById(icons[i]).performClick();
			assertEquals(texts[i], text(a));
			assertEquals(77, shadowOf(vibrator).getMilliseconds());
			// Each icon starts its screen for a result; case 0 names a component and needs
			// NEW_TASK, cases 1 and 2 use Settings actions, and case 3 opens the app's own
			// settings screen.
			Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
			switch (i) {
			case 0:
				assertEquals("com.samsung.android.app.cocktailbarservice.settings.EdgeScreenSettingsMain",
						next.getComponent().getClassName());
				assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
				break;
			case 1:
				assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next.getAction());
				break;
			case 2:
				assertEquals(Settings.ACTION_SECURITY_SETTINGS, next.getAction());
				break;
			case 3:
				assertEquals(PreferenceStartupActivity.class.getName(), next.getComponent().getClassName());
				break;
			}
			// Handing back a result must restore the description text before the next icon is
			// tried.
			shadowOf(a).receiveResult(next, Activity.RESULT_OK, null);
			assertEquals(a.getString(R.string.main_description), text(a));
		}
	}

	@Test
	public void noVibrationWhenItIsOff() {
		// With vibration switched off, a click must leave the vibrator idle.
		prefs().edit().putBoolean("is_vibration_on", false).commit();
		StartupActivity a = start();
		a.findViewById(R.id.img02).performClick();
		assertFalse(shadowOf((Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void resetAsksFirstThenRestoresDefaults() {
		StartupActivity a = start();
		// These are written after start, so the reset below has real changes to undo.
		prefs().edit().putBoolean("is_vibration_on", false)
				.putString("pref_panel1_btn1_action", "android.intent.action.CAMERA").commit();

		a.findViewById(R.id.img05).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.reset_settings_confirm), shadowOf(dialog).getMessage());
		assertEquals(a.getString(R.string.title_warning), shadowOf(dialog).getTitle());
		// Declining must keep both values; idle() lets posted work run before they are checked.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs().getBoolean("is_vibration_on", true));
		assertEquals("android.intent.action.CAMERA", prefs().getString("pref_panel1_btn1_action", null));

		a.findViewById(R.id.img05).performClick();
		// Confirming removes the custom action key and puts is_vibration_on back to true. It
		// reloads PreferenceDriver so its first action is Back again, and reports the reset with a
		// toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("is_vibration_on", false));
		assertFalse(prefs().contains("pref_panel1_btn1_action"));
		assertTrue(PreferenceDriver.is_vibration_on);
		assertEquals("android.intent.action.BACK", PreferenceDriver.action[0][0]);
		assertEquals(a.getString(R.string.reset_settings_report), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkVersionAnswersFromTheStoredVersion() {
		// checkVersion answers from what loadSetting last read, not from the store, so loadSetting
		// is repeated after each write: nothing stored gives "no_version", "0.9" gives "false",
		// "1.0" gives "true".
		PreferenceDriver.loadSetting(RuntimeEnvironment.getApplication());
		assertEquals("no_version", PreferenceDriver.checkVersion());
		prefs().edit().putString("app_version", "0.9").commit();
		PreferenceDriver.loadSetting(RuntimeEnvironment.getApplication());
		assertEquals("false", PreferenceDriver.checkVersion());
		prefs().edit().putString("app_version", "1.0").commit();
		PreferenceDriver.loadSetting(RuntimeEnvironment.getApplication());
		assertEquals("true", PreferenceDriver.checkVersion());
	}
}
