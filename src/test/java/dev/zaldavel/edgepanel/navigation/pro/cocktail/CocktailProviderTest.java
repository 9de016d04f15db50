/*
 * Drives the panel provider as the edge-screen host would. host sends a cocktail broadcast with
 * ids and idles the main looper so the provider posts RemoteViews. views and panel read those
 * views back and inflate them, so tests can read texts, icons and colors or click buttons.
 * Settings are changed by writing the default SharedPreferences before a broadcast, and button
 * icons the provider stores are read back from the same preferences. The default time zone is
 * saved and restored around each test because localTime replaces it. BadgeProvider answers badge
 * queries under the com.sec.badge authority.
 */
package dev.zaldavel.edgepanel.navigation.pro.cocktail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import dev.zaldavel.edgepanel.navigation.pro.R;
import dev.zaldavel.edgepanel.navigation.pro.utility.C;
import dev.zaldavel.edgepanel.navigation.pro.utility.ScreenOffAdminReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** Plays the edge-screen host: sends the panel broadcasts, shows the views, clicks the buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CocktailProviderTest {
	/**
	 * The same package name is used for the installed app and for the badge row, so the badge
	 * count belongs to the app button.
	 */
	private static final String APP = "org.example.mail";
	private Application app;
	private SharedPreferences prefs;
	private TimeZone zone;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		zone = TimeZone.getDefault();
	}

	@After
	public void tearDown() {
		// Restoring the zone keeps a shifted clock from reaching later tests.
		TimeZone.setDefault(zone);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void host(String action, int... ids) {
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
				.putExtra(SlookCocktailManager.EXTRA_COCKTAIL_IDS, ids).putExtra(SlookCocktailManager.EXTRA_COCKTAIL_ID, ids[0])
				.putExtra(SlookCocktailManager.EXTRA_COCKTAIL_VISIBILITY, 1));
		idle();
	}

	private RemoteViews views(int id) {
		return SlookCocktailManager.getInstance(app).getCocktailViews(id);
	}

	private View panel(int id) {
		// Each call inflates a new view tree from the provider's latest RemoteViews, so a panel
		// fetched before a change does not show that change.
		return views(id).apply(app, new FrameLayout(app));
	}

	private String clock() {
		return ((TextView) panel(1).findViewById(R.id.panel_1_watch_time)).getText().toString();
	}

	private void click(int page, int button) {
		// Clicks always go to panel id 1. C.btn maps the page and position to the button id.
		panel(1).findViewById(C.btn[page][button]).performClick();
		idle();
	}

	private void buttons(String... actions) {
		SharedPreferences.Editor editor = prefs.edit();
		for (int j = 0; j < actions.length; j++) {
			// Only page one's action keys are written, from button 1 upward. Buttons not given
			// keep what they had.
			editor.putString("pref_panel1_btn" + (j + 1) + "_action", actions[j]);
		}
		editor.commit();
		// The update broadcast makes the provider draw page one with the new actions.
		host(SlookCocktailManager.ACTION_COCKTAIL_UPDATE, 1);
	}

	private int icon(int button) {
		// 0 means the provider stored no icon for that button.
		return prefs.getInt("pref_panel1_btn" + button + "_icon", 0);
	}

	private void battery(int level, int scale, int status) {
		// The shown percentage is level over scale, so 45 of 50 gives 90.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale)
				.putExtra("status", status));
		idle();
	}

	@Test
	public void drawsPageOneForEveryPanelAndRedraws() {
		prefs.edit().putInt("pref_panel1_btn2_color", Color.RED).putInt("panel_background_color", Color.BLUE).commit();
		host(SlookCocktailManager.ACTION_COCKTAIL_UPDATE, 1, 7);
		for (int id : new int[] { 1, 7 }) {
			View page = panel(id);
			// Every id in the update is drawn with page one's layout and the shared settings.
			assertEquals(R.layout.flip_panel_1, views(id).getLayoutId());
			assertTrue(((TextView) page.findViewById(R.id.panel_1_watch_date)).getText().length() > 0);
			assertEquals(Color.BLUE, ((ColorDrawable) page.findViewById(R.id.flip_panel_1).getBackground()).getColor());
			// The red color of button 2 appears as a color filter on its image.
			assertTrue(((ImageView) page.findViewById(R.id.panel_1_btn_2)).getColorFilter() != null);
		}
		battery(45, 50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertTrue(clock(), clock().endsWith(" 90%"));

		// A time tick and connected power each make the provider post new RemoteViews, seen as a
		// different object.
		String[] redraws = { Intent.ACTION_TIME_TICK, Intent.ACTION_POWER_CONNECTED };
		for (String action : redraws) {
			RemoteViews before = views(7);
			app.sendBroadcast(new Intent(action));
			idle();
			assertNotSame(action, before, views(7));
		}
		RemoteViews before = views(7);
		host(SlookCocktailManager.ACTION_COCKTAIL_VISIBILITY_CHANGED, 7);
		assertNotSame(before, views(7));

		// A 120 by 1920 bitmap stored as Base64 in panel_background_image becomes the panel
		// background at full height.
		prefs.edit().putString("panel_background_image", C.encodeTobase64(Bitmap.createBitmap(120, 1920, Bitmap.Config.ARGB_8888)))
				.commit();
		host(SlookCocktailManager.ACTION_COCKTAIL_UPDATE, 7);
		ImageView background = (ImageView) panel(7).findViewById(R.id.flip_panel_1_background);
		assertEquals(1920, ((BitmapDrawable) background.getDrawable()).getBitmap().getHeight());

		// one receiver serves the clock and the battery, however often the panel is updated or enabled
		host(SlookCocktailManager.ACTION_COCKTAIL_ENABLED, 7);
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
	}

	@Test
	public void batteryTextHasThreeForms() {
		host(SlookCocktailManager.ACTION_COCKTAIL_UPDATE, 1);
		battery(45, 50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertTrue(clock().endsWith(" 90%"));
		battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING);
		// While charging, the same 90 is shown with ‰ instead of %. A full battery shows FULL
		// instead of a number.
		assertTrue(clock().endsWith(" 90‰"));
		battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
		assertTrue(clock().endsWith(" FULL"));
	}

	/** Sets the default zone so that local time is now hour:10. */
	private void localTime(int hour) {
		// now % 86400000 is the milliseconds since UTC midnight. With hour 12 at UTC 03:00, the
		// offset is 43200000 + 600000 - 10800000 = 33000000, which is plus 9h10m, so local time is
		// 12:10:00 at the moment of the call.
		long now = System.currentTimeMillis();
		long offset = hour * 3600000L + 600000L - now % 86400000L;
		TimeZone.setDefault(new java.util.SimpleTimeZone((int) offset, "T"));
	}

	@Test
	public void twelveHourClockAroundNoonAndMidnight() {
		prefs.edit().putBoolean("is_watch_24", false).commit();
		localTime(12);
		host(SlookCocktailManager.ACTION_COCKTAIL_UPDATE, 1);
		// In 12-hour form noon reads 12 PM and midnight reads 00 AM, with the hour padded to two
		// digits.
		assertTrue(clock(), clock().startsWith("12h 10m PM "));
		localTime(0);
		host(SlookCocktailManager.ACTION_COCKTAIL_UPDATE, 1);
		assertTrue(clock(), clock().startsWith("00h 10m AM "));

		prefs.edit().putBoolean("is_watch_english", false).commit();
		localTime(13);
		host(SlookCocktailManager.ACTION_COCKTAIL_UPDATE, 1);
		// With English off, the hour, minute and AM/PM words are Korean, and 13:10 reads with hour
		// 01.
		assertTrue(clock(), clock().startsWith("01시 10분 오후 "));
		assertTrue(((TextView) panel(1).findViewById(R.id.panel_1_watch_date)).getText().toString().contains("월 "));
	}

	@Test
	public void deviceButtonsToggleAndStoreTheirIcons() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting from normal, each click steps the ringer from normal to vibrate to silent to
		// normal, and button 1 stores the icon of the new mode.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		buttons("android.intent.action.SoundMode", "android.intent.action.WiFi", "android.intent.action.DeviceOrientation",
				"android.intent.action.Bluetooth", "android.intent.action.GPS");
		int[] modes = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL };
		int[] icons = { R.drawable.ic_vibration_white_48dp, R.drawable.ic_volume_off_white_48dp, R.drawable.ic_volume_up_white_48dp };
		for (int i = 0; i < 3; i++) {
			click(0, 0);
			assertEquals(modes[i], audio.getRingerMode());
			assertEquals(icons[i], icon(1));
		}
		assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		boolean wifiOn = wifi.isWifiEnabled();
		click(0, 1);
		assertEquals(!wifiOn, wifi.isWifiEnabled());
		// The stored icon shows the new state, so turning Wi-Fi off stores the wifi-off icon.
		assertEquals(wifiOn ? R.drawable.ic_signal_wifi_off_white_48dp : R.drawable.ic_network_wifi_white_48dp, icon(2));

		// Auto-rotation is on, so the click turns it off and stores the rotation-lock icon.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		click(0, 2);
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
		assertEquals(R.drawable.ic_screen_lock_rotation_white_48dp, icon(3));

		boolean btOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
		click(0, 3);
		assertEquals(!btOn, BluetoothAdapter.getDefaultAdapter().isEnabled());

		click(0, 4);
		// The GPS button does not switch location itself. It opens the location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void brightnessCyclesThroughItsBands() {
		// Vibration is turned off here, and the last assertion checks that no brightness click
		// vibrated.
		prefs.edit().putBoolean("is_vibration_on", false).commit();
		buttons("android.intent.action.DisplayBrightness", "android.intent.action.WiFiHotspot");
		android.content.ContentResolver resolver = app.getContentResolver();
		// From automatic mode, a click switches to manual at brightness 0 with the low icon.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		click(0, 0);
		assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals(R.drawable.ic_brightness_low_white_48dp, icon(1));
		// from each band's edges: 84 is low, 85 and 169 medium, 170 high
		int[][] steps = { { 84, 130, R.drawable.ic_brightness_medium_white_48dp }, { 85, 255, R.drawable.ic_brightness_high_white_48dp },
				{ 169, 255, R.drawable.ic_brightness_high_white_48dp } };
		// Each step sets a brightness, clicks, and expects the next band's value and icon: 84 goes
		// to 130, while 85 and 169 both go to 255.
		for (int[] step : steps) {
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, step[0]);
			click(0, 0);
			assertEquals(step[1], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
			assertEquals(step[2], icon(1));
		}
		// 170 is in the high band, so the next click returns to automatic mode with the auto icon.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 170);
		click(0, 0);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		assertEquals(R.drawable.ic_brightness_auto_white_48dp, icon(1));
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// the hotspot has no hidden methods here: its reflection path fails and stores nothing
		click(0, 1);
		assertEquals(0, icon(2));
	}

	@Test
	public void anActionNoButtonHoldsChangesNothing() {
		host(SlookCocktailManager.ACTION_COCKTAIL_UPDATE, 1);
		boolean btOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
		RemoteViews before = views(1);
		// Bluetooth is not among the default actions in C.action, so the broadcast leaves
		// Bluetooth as it was, keeps the same views object and stores no icon.
		app.sendBroadcast(new Intent("android.intent.action.Bluetooth"));
		idle();
		assertEquals(btOn, BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(before, views(1));
		assertFalse(prefs.contains("pref_panel1_btn4_icon"));
	}

	private void flipAndWait(int flips) throws InterruptedException {
		for (int i = 0; i < flips; i++) {
			// The flips are clicked back to back. Only then does the test wait and idle, so the
			// provider receives them together before it acts.
			click(0, 4);
		}
		Thread.sleep(800);
		idle();
	}

	@Test
	public void oneFlipSwapsPagesTwoLockTheScreen() throws Exception {
		host(SlookCocktailManager.ACTION_COCKTAIL_UPDATE, 1);
		flipAndWait(1);
		assertEquals(R.layout.flip_panel_2, views(1).getLayoutId());
		// Page two has no clock, so its watch view is absent.
		assertNull(panel(1).findViewById(R.id.panel_1_watch_time));
		// Page two's flip button, at position 4, returns to page one.
		panel(1).findViewById(C.btn[1][4]).performClick();
		idle();
		Thread.sleep(800);
		idle();
		assertEquals(R.layout.flip_panel_1, views(1).getLayoutId());

		flipAndWait(2);
		assertEquals(R.layout.flip_panel_1, views(1).getLayoutId());
		// Without an active device admin, two flips keep page one and show a toast instead of
		// locking.
		assertEquals(app.getString(R.string.device_admin_not_enabled), ShadowToast.getTextOfLatestToast());

		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Once ScreenOffAdminReceiver is the active admin, two flips lock the screen and page one
		// stays.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, ScreenOffAdminReceiver.class));
		flipAndWait(2);
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		assertEquals(R.layout.flip_panel_1, views(1).getLayoutId());
	}

	/**
	 * Answers any query with one row for APP's inbox activity, whose badgecount is the static
	 * count. The other operations change nothing.
	 */
	public static class BadgeProvider extends ContentProvider {
		static int count;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "package", "class", "badgecount" });
			cursor.addRow(new Object[] { 1, APP, APP + ".Inbox", count });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void appAndShortcutButtonsLaunchAndShowBadges() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = APP;
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = APP;
		shadowOf(app.getPackageManager()).installPackage(installed);
		Bitmap green = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		shadowOf(app.getPackageManager()).setApplicationIcon(APP, new BitmapDrawable(app.getResources(), green));
		ComponentName inbox = new ComponentName(APP, APP + ".Inbox");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(inbox);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(inbox, launcher);
		Robolectric.setupContentProvider(BadgeProvider.class, "com.sec.badge");
		BadgeProvider.count = 3;

		// Icon -1 marks button 1 as showing an app's icon, as in C.isThisIconPredefined.
		prefs.edit().putInt("pref_panel1_btn1_icon", -1).putInt("pref_panel1_btn1_color", 0).commit();
		// Button 1 holds an app's package name and button 2 a URI in intent form. Button 3 keeps
		// its default RECENTS action.
		buttons(APP, "mail:inbox#Intent;action=android.intent.action.VIEW;end");

		Bitmap shown = ((BitmapDrawable) ((ImageView) panel(1).findViewById(R.id.panel_1_btn_1)).getDrawable()).getBitmap();
		// With 3 unread, the 48-pixel app icon is drawn into a 192-pixel bitmap, with the app's
		// green at (20,150) and an orange badge at (154,38).
		assertEquals(192, shown.getWidth());
		assertEquals(Color.GREEN, shown.getPixel(20, 150));
		assertEquals(Color.rgb(255, 140, 0), shown.getPixel(154, 38));

		click(0, 0);
		// The app button starts the app's launcher activity.
		assertEquals(inbox, shadowOf(app).getNextStartedActivity().getComponent());
		click(0, 1);
		// The shortcut URI is parsed back into an intent whose data is mail:inbox.
		assertEquals(Uri.parse("mail:inbox"), shadowOf(app).getNextStartedActivity().getData());
		click(0, 2);
		boolean sent = false;
		// RECENTS is sent as a broadcast, so the click shows up among the sent broadcast intents.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			sent |= "android.intent.action.RECENTS".equals(i.getAction());
		}
		assertTrue(sent);

		// more unread than the nine badge images shows the last one; none unread shows the plain icon
		BadgeProvider.count = 12;
		host(SlookCocktailManager.ACTION_COCKTAIL_UPDATE, 1);
		shown = ((BitmapDrawable) ((ImageView) panel(1).findViewById(R.id.panel_1_btn_1)).getDrawable()).getBitmap();
		// The badge spot must match a pixel of the number_9 drawable, so a count of 12 reuses the
		// nine image.
		assertEquals(C.drawableToBitmap(app.getDrawable(R.drawable.number_9)).getPixel(24, 24), shown.getPixel(154, 38));
		BadgeProvider.count = 0;
		host(SlookCocktailManager.ACTION_COCKTAIL_UPDATE, 1);
		// With no unread, the bitmap keeps the app icon's own 48-pixel width.
		assertEquals(48, ((BitmapDrawable) ((ImageView) panel(1).findViewById(R.id.panel_1_btn_1)).getDrawable()).getBitmap().getWidth());

		// the app of a button is gone: the panel is drawn all the same
		RemoteViews before = views(1);
		buttons("org.example.gone");
		// A new RemoteViews object shows that the update completed.
		assertNotSame(before, views(1));
	}
}
