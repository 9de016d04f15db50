/*
 * Starts the accessibility service under Robolectric, drives it with the same action broadcasts
 * the panel buttons send, and checks the effects through shadows. Memory and Volume replace
 * ActivityManager and AudioManager, and their static fields hold the fake system state.
 * enableTheService clears the killed and adjusted lists before each test, but Memory.avail and
 * Memory.freedPerKill carry over between tests. press sends a broadcast a given number of times,
 * then waits and idles so that work the service started has run before the assertions.
 */
package dev.zaldavel.edgepanel.navigation.pro.cocktail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import dev.zaldavel.edgepanel.navigation.pro.R;
import dev.zaldavel.edgepanel.navigation.pro.utility.MediaProjectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Runs the service as the system does once the user enables it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AccessibilityServiceImplementTest.Memory.class, AccessibilityServiceImplementTest.Volume.class })
public class AccessibilityServiceImplementTest {
	/** The system's memory: each killed package frees (or, negative, takes) freedPerKill bytes. */
	@Implements(ActivityManager.class)
	public static class Memory extends ShadowActivityManager {
		/**
		 * Starts at 500 MB, which is 500 shifted left by 20 bits, or 524288000 bytes.
		 */
		static long avail = 500L << 20;
		static long freedPerKill;
		static List<String> killed = new ArrayList<String>();

		@Implementation
		protected void getMemoryInfo(ActivityManager.MemoryInfo info) {
			info.availMem = avail;
		}

		@Implementation
		protected void killBackgroundProcesses(String packageName) {
			killed.add(packageName);
			// A negative freedPerKill makes available memory fall with each kill, so a test can
			// see what the service reports when less memory is free afterwards.
			avail += freedPerKill;
		}
	}

	/** The system's volume keys: records each adjustment. */
	@Implements(AudioManager.class)
	public static class Volume extends ShadowAudioManager {
		static List<Integer> adjusted = new ArrayList<Integer>();

		@Implementation
		protected void adjustVolume(int direction, int flags) {
			// Only the direction is kept, so assertions compare the sequence of raise and lower
			// calls.
			adjusted.add(direction);
		}
	}

	private Application app;
	private AccessibilityServiceImplement service;

	@Before
	public void enableTheService() {
		app = RuntimeEnvironment.getApplication();
		Memory.killed.clear();
		Volume.adjusted.clear();
		// setupService creates the service. onServiceConnected is then called directly, as it
		// would be once the system connects the service.
		service = Robolectric.setupService(AccessibilityServiceImplement.class);
		service.onServiceConnected();
	}

	private void press(String action, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			app.sendBroadcast(new Intent(action));
			// Each broadcast is delivered before the next one is sent, so two presses arrive as
			// two separate events.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The pause and the second idle give work the service started after the presses time to
		// finish before anything is checked.
		Thread.sleep(800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void panelButtonsPerformBackAndHome() {
		app.sendBroadcast(new Intent(SlookCocktailManager.ACTION_COCKTAIL_UPDATE).setPackage(app.getPackageName())
				.putExtra(SlookCocktailManager.EXTRA_COCKTAIL_IDS, new int[] { 1 }));
		shadowOf(Looper.getMainLooper()).idle();
		// Back and home are the default first two buttons of page one in C.action. The views are
		// fetched again for each click so that each click reaches the latest posted views.
		for (int id : new int[] { R.id.panel_1_btn_1, R.id.panel_1_btn_2 }) {
			SlookCocktailManager.getInstance(app).getCocktailViews(1).apply(app, new FrameLayout(app)).findViewById(id)
					.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME),
				shadowOf(service).getGlobalActionsPerformed());
		// 30 ms is the default vibration length in PreferenceDriver, so each click vibrated with
		// the default setting.
		assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void doublePressesAreMenuAndQuickSettings() throws Exception {
		// A single RECENTS press performs GLOBAL_ACTION_RECENTS. The double press that follows
		// performs no global action and only shows the work-in-progress toast.
		press("android.intent.action.RECENTS", 1);
		press("android.intent.action.RECENTS", 2);
		assertEquals("menu button\nwork in progress", ShadowToast.getTextOfLatestToast());
		// In the same way, one NOTIFICATIONS press opens the notifications and two presses open
		// quick settings, which gives the three actions in the list below.
		press("android.intent.action.NOTIFICATIONS", 1);
		press("android.intent.action.NOTIFICATIONS", 2);
		assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
				AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS), shadowOf(service).getGlobalActionsPerformed());
	}

	@Test
	public void clearMemoryVolumeAndCamera() throws Exception {
		// One package is flagged as system and one is a plain user package. The assertions require
		// that only the user package is killed.
		PackageInfo system = new PackageInfo();
		system.packageName = "org.example.system";
		system.applicationInfo = new ApplicationInfo();
		system.applicationInfo.packageName = system.packageName;
		system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		PackageInfo user = new PackageInfo();
		user.packageName = "org.example.game";
		user.applicationInfo = new ApplicationInfo();
		user.applicationInfo.packageName = user.packageName;
		shadowOf(app.getPackageManager()).installPackage(system);
		shadowOf(app.getPackageManager()).installPackage(user);

		// Each kill frees 60 MB, so the toast must report 60 times the number of packages killed,
		// for example 120MB for two.
		Memory.freedPerKill = 60L << 20;
		press("android.intent.action.CLEAR_MEMORY", 1);
		assertTrue(Memory.killed.contains("org.example.game"));
		assertFalse(Memory.killed.contains("org.example.system"));
		assertEquals("Memory of " + 60 * Memory.killed.size() + "MB was freed", ShadowToast.getTextOfLatestToast());

		// When each kill takes 10 MB, available memory ends lower than it started. The toast then
		// reports 0MB rather than a negative amount.
		Memory.freedPerKill = -(10L << 20);
		press("android.intent.action.CLEAR_MEMORY", 1);
		assertEquals("Memory of 0MB was freed", ShadowToast.getTextOfLatestToast());

		press("android.intent.action.VOLUME_UP", 1);
		press("android.intent.action.VOLUME_DOWN", 1);
		assertEquals(List.of(AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER), Volume.adjusted);

		press("android.intent.action.CAMERA", 1);
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals("com.sec.android.app.camera.Camera", camera.getComponent().getClassName());
		// The service starts the camera from a non-activity context, which requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void screenshotAsksForCaptureAndACancelSavesNothing() throws Exception {
		press("android.intent.action.SCREENSHOT", 1);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaProjectionActivity.class.getName(), started.getComponent().getClassName());

		MediaProjectionActivity capture = Robolectric.buildActivity(MediaProjectionActivity.class, started).setup().get();
		// the captured frame is the screen beneath: the activity draws nothing of its own
		assertTrue(capture.obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent }).getBoolean(0, false));
		// The content frame's first child is the root of the inflated layout.
		assertFalse(((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0).isShown());
		// The activity asked for capture permission in onCreate. Answering that request with
		// RESULT_CANCELED takes the refused path, which finishes the activity without creating a
		// reader.
		Intent request = shadowOf(capture).getNextStartedActivityForResult().intent;
		shadowOf(capture).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(capture.isFinishing());
		String[] saved = capture.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list();
		// list returns null when the directory does not exist, which also counts as nothing saved.
		assertEquals(0, saved == null ? 0 : saved.length);
	}
}
