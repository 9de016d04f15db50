/*
 * Drives an edge panel built on SlookCocktailProvider. It renders one of two flip pages as
 * RemoteViews, wires five buttons per page to a launch, broadcast or URI intent, and toggles
 * device settings when a button's broadcast returns through onReceive. The lifecycle callbacks and
 * the runtime receiver all end in updateCocktailBarManager, as does onReceive once it finds a
 * button for the action. That method reloads PreferenceDriver, rebuilds the page named by
 * flip_page and pushes it to every cocktail id of this component. Static fields carry state across
 * calls: the current page, the flip tap count and the battery text shown beside the clock. A flip
 * broadcast opens a 200 ms window in which one tap switches pages and two or more try to lock the
 * screen.
 */
package dev.zaldavel.edgepanel.navigation.pro.cocktail;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.qs.samsungbadger.Badge;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import dev.zaldavel.edgepanel.navigation.pro.R;
import dev.zaldavel.edgepanel.navigation.pro.preference.PreferenceDriver;
import dev.zaldavel.edgepanel.navigation.pro.utility.C;
import dev.zaldavel.edgepanel.navigation.pro.utility.ScreenOffAdminReceiver;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Values that must survive between callbacks are kept in static fields. Instance fields are set up
 * again by each call that needs them.
 */
public class CocktailProvider extends SlookCocktailProvider {
	private static final String TAG = "CocktailProvider";

	/**
	 * Page drawn by updateCocktailBarManager: 1 selects flip_panel_1 with the clock and 2 selects
	 * flip_panel_2. Only is_it_flip_or_sleep changes it, swapping 1 and 2.
	 */
	private static int flip_page = 1;

	private SlookCocktailManager mCocktailBarManager = null;
	private int mCocktailIds[] = null;

	/**
	 * Suffix added to the battery percentage. It is one marker when the last status was charging
	 * or full, "%" otherwise, and "?" until the first battery or power broadcast arrives.
	 */
	private static String battery_status = "?";
	/**
	 * Battery text that setTime appends to the clock line. It starts as "???" and later becomes a
	 * percentage with battery_status, or "FULL".
	 */
	private static String battery_level = "??" + battery_status;

	/**
	 * Flip broadcasts counted since the last decision. The first one arms the timer, and
	 * is_it_flip_or_sleep reads the count and resets it to 0.
	 */
	static int flip_count = 0;

	/**
	 * The application context that mBroadcastReceiver is registered on. Each broadcast makes a new
	 * provider, so one registration serves them all.
	 */
	private static Context receiver_context = null;

	/**
	 * Runtime receiver for the actions in the filter built by onEnabled and onUpdate. It changes
	 * only the static battery fields and then redraws, so the clock text also refreshes on each
	 * minute tick.
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@SuppressLint("DefaultLocale")
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean charging;

			Log.d("mBroadcastReceiver", "OnReceive " + intent.getAction());

			String action = intent.getAction();

			// These actions carry no data to store. They fall through to the redraw below so the
			// clock and layout are rebuilt.
			if (action.equals(Intent.ACTION_TIME_TICK)
					|| action.equals(Intent.ACTION_CONFIGURATION_CHANGED)
					|| action.equals(Intent.ACTION_SCREEN_ON)) {
			} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				charging = status == BatteryManager.BATTERY_STATUS_CHARGING
						|| status == BatteryManager.BATTERY_STATUS_FULL;
				if (charging)
					battery_status = "‰";
				else
					battery_status = "%";

				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Integer percentage, e.g. level 57 with scale 100 gives 57 and the text "57%", or
				// 57 with the charging marker in place of "%". Exactly 100 shows "FULL" with no
				// suffix. A missing level counts as 0 and a missing scale as 100.
				int percentage = (level * 100) / scale;
				if (percentage == 100) {
					battery_level = "FULL";
				} else {
					battery_level = String.valueOf(percentage) + battery_status;
				}
			} else if (action.equals(Intent.ACTION_POWER_CONNECTED)
					|| action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				// Power events refresh only the charging marker. battery_level keeps its old
				// suffix until the next ACTION_BATTERY_CHANGED rebuilds it.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				charging = status == BatteryManager.BATTERY_STATUS_CHARGING
						|| status == BatteryManager.BATTERY_STATUS_FULL;
				if (charging)
					battery_status = "‰";
				else
					battery_status = "%";
			}
			// Runs for every received action, including ones that none of the branches above
			// match.
			updateCocktailBarManager(context);
		}
	};

	/**
	 * Registers on the application context so the receiver outlives this provider call. onUpdate
	 * registers the same filter, but only the first of the two registers it in a process.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

		registerReceiverOnce(context, filter);

		updateCocktailBarManager(context);
	}

	/**
	 * The cocktailBarManager and cocktailIds passed in are not used. updateCocktailBarManager
	 * fetches its own manager and looks up the ids for this component.
	 */
	@Override
	public void onUpdate(Context context, SlookCocktailManager cocktailBarManager, int[] cocktailIds) {
		Log.v(TAG, "OnUpdate");

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

		registerReceiverOnce(context, filter);

		updateCocktailBarManager(context);
	}

	/** Registers mBroadcastReceiver unless one is registered on this application context already. */
	private void registerReceiverOnce(Context context, IntentFilter filter) {
		if (receiver_context != context.getApplicationContext()) {
			receiver_context = context.getApplicationContext();
			context.getApplicationContext().registerReceiver(mBroadcastReceiver, filter);
		}
	}

	/**
	 * Makes the button send intent as a broadcast. All buttons share request code 0, so their
	 * PendingIntents are told apart only by Intent.filterEquals, and FLAG_UPDATE_CURRENT refreshes
	 * the extras of a matching one.
	 */
	private void setPendingBroadcast(Context context, int rscId, Intent intent, RemoteViews rv) {
		PendingIntent itemClickPendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(rscId, itemClickPendingIntent);
	}

	/**
	 * Same as setPendingBroadcast, but it starts intent as an activity, so two buttons with equal
	 * launch intents share one PendingIntent.
	 */
	private void setPendingIntent(Context context, int rscId, Intent intent, RemoteViews rv) {
		PendingIntent itemClickPendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(rscId, itemClickPendingIntent);
	}

	@Override
	public void onVisibilityChanged(Context context, int cocktailId, int visibility) {
		String isVisible;

		// Only the value 1 is logged as visible and any other value as invisible. The panel is
		// redrawn either way.
		if (visibility == 1) {
			isVisible = "visible";
		} else {
			isVisible = "invisible";
		}

		Log.v(TAG, "OnVisibilityChanged of " + cocktailId + " to " + isVisible + " on " + context.toString());

		updateCocktailBarManager(context);
	}

	/**
	 * Handles the panel's own button broadcasts. The matching toggle changes a system setting and
	 * stores the icon for the new state under the button's key. It then optionally vibrates and
	 * redraws. Toggle branches other than GPS store next_icon, which stays 0 when no case matched.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(final Context context, Intent intent) {
		final String TAG = "OnReceive ";
		
	    Log.d("CocktailProvider", TAG + intent.getAction());

		super.onReceive(context, intent);

		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = mPref.edit();

		int next_icon = 0;
		String action = intent.getAction();

		// pair[0] and pair[1] become the panel and button numbers in key_icon. A null result ends
		// the call with no toggle and no redraw.
		int pair[] = C.findIndexFromAction(action);
		if (pair == null)
			return;

		int i = pair[0];
		int j = pair[1];

		// The indices are zero-based and the key is one-based, e.g. pair {1, 3} gives
		// "pref_panel2_btn4_icon".
		String key_icon = "pref_panel" + Integer.toString(i + 1) + "_btn" + Integer.toString(j + 1) + "_icon";

		if (action.equals("com.samsung.android.cocktail.action.COCKTAIL_FLIP")) {
			Log.i(TAG, "flip counter increment");
			// The count is static, so taps handled by separate calls add up. Later flips inside
			// the window only raise it.
			flip_count++;
			if (flip_count == 1) {
				// a second flip within the delay is treated as a sleep request
				Log.i(TAG, "flip or sleep timer register");

				Handler handMainThread;
				// The Timer is created from the main looper, but its TimerTask runs on the Timer's
				// own thread after 200 ms. is_it_flip_or_sleep and its redraw therefore run off
				// the main thread.
				handMainThread = new Handler(Looper.getMainLooper());

				Runnable r = new Runnable() {
					@Override
					public void run() {
						final Timer timer1 = new Timer();
						timer1.schedule(new TimerTask() {
							@Override
							public void run() {
								Log.i("CocktailProvider", "flip Timer start");
								is_it_flip_or_sleep(context);
								// Cancelling after the single run lets the Timer's thread end.
								timer1.cancel();
							}
						}, 200);
					}
				};
				Boolean posted = handMainThread.post(r);
				Log.i(TAG, "post to main loop post was " + posted);
			}
		} else if (action.equals("android.intent.action.SoundMode")) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Cycles the ringer from normal to vibrate to silent and back to normal, picking the
			// icon of the new mode.
			switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				next_icon = R.drawable.ic_volume_up_white_48dp;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				next_icon = R.drawable.ic_volume_off_white_48dp;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				next_icon = R.drawable.ic_vibration_white_48dp;
				break;
			}

			editor.putInt(key_icon, next_icon);

		} else if (action.equals("android.intent.action.WiFi")) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Only the fully disabled and fully enabled states toggle. While WiFi is enabling,
			// disabling or unknown, nothing changes and 0 is stored as the icon.
			switch (wifiManager.getWifiState()) {
			case WifiManager.WIFI_STATE_DISABLED:
				wifiManager.setWifiEnabled(true);
				next_icon = R.drawable.ic_network_wifi_white_48dp;
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				wifiManager.setWifiEnabled(false);
				next_icon = R.drawable.ic_signal_wifi_off_white_48dp;
				break;
			}

			editor.putInt(key_icon, next_icon);
		} else if (action.equals("android.intent.action.DeviceOrientation")) {
			// Auto-rotate counts as on only when the setting reads 1. A missing setting reads 0,
			// so the first tap turns rotation on.
			if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
				next_icon = R.drawable.ic_screen_lock_rotation_white_48dp;
			} else {
				Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
				next_icon = R.drawable.ic_screen_rotation_white_48dp;
			}

			editor.putInt(key_icon, next_icon);
		} else if (action.equals("android.intent.action.Bluetooth")) {
			// The adapter is flipped and the icon shows the requested state. enable() and
			// disable() only start the change, which completes later.
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.disable();
				next_icon = R.drawable.ic_bluetooth_disabled_white_48dp;
			} else {
				mBluetoothAdapter.enable();
				next_icon = R.drawable.ic_bluetooth_connected_white_48dp;
			}

			editor.putInt(key_icon, next_icon);
		} else if (action.equals("android.intent.action.GPS")) {
			// Location is not changed here and no icon is stored, but the vibration and redraw
			// below still run. FLAG_ACTIVITY_NEW_TASK is needed because context is not an
			// activity.
			Toast.makeText(context.getApplicationContext(), "GPS settings should be toggled only in a manual way for privacy reasons", Toast.LENGTH_SHORT).show(); 
			context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (action.equals("android.intent.action.DisplayBrightness")) {
			ContentResolver cResolver;
			try {
				cResolver = context.getContentResolver();
				// Cycles brightness from automatic to manual 0, manual 130, manual 255 and back to
				// automatic. A missing mode or level throws SettingNotFoundException, which skips
				// storing the icon but not the vibration or redraw.
				int mode = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
				if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
					Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
					next_icon = R.drawable.ic_brightness_low_white_48dp;
				} else if(mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
					int bright = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
					// Bands on the 0 to 255 scale: 40 becomes 130, 130 becomes 255, and 200
					// switches back to automatic without changing the stored level.
					if (0 <= bright && bright < 85) {
						Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 130);
						next_icon = R.drawable.ic_brightness_medium_white_48dp;
					} else if (85 <= bright && bright < 170) {
						Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 255);
						next_icon = R.drawable.ic_brightness_high_white_48dp;
					} else if (170 <= bright && bright <= 255) {
						Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
						next_icon = R.drawable.ic_brightness_auto_white_48dp;
					}
				}
				editor.putInt(key_icon, next_icon);
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}
		} else if (action.equals("android.intent.action.WiFiHotspot")) {
			
			try {
				WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				
				// Both hotspot methods are found by reflection. If either is absent or throws, the
				// exception is printed and no icon is stored.
				Method method = manager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
				Method getWifiApState = manager.getClass().getMethod("getWifiApState");
				int apStateValue = ((Integer) getWifiApState.invoke(manager));
				// Values above 10 are reduced by 10 so they index the enum ordinals, e.g. 13
				// becomes 3 (WIFI_AP_STATE_ENABLED) and 11 becomes 1 (WIFI_AP_STATE_DISABLED).
				if(apStateValue > 10){
					apStateValue -= 10;
		        }
				// The value is an ordinal into WIFI_AP_STATE. Enabling passes a null
				// configuration, and any state other than enabled or disabled leaves the hotspot
				// alone.
				final WIFI_AP_STATE apState = WIFI_AP_STATE.class.getEnumConstants()[apStateValue];
				if (apState == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED){
					method.invoke(manager, null, false);
					next_icon = R.drawable.ic_portable_wifi_off_white_48dp;
				} else if(apState == WIFI_AP_STATE.WIFI_AP_STATE_DISABLED) {
					method.invoke(manager, null, true);
					next_icon = R.drawable.ic_wifi_tethering_white_48dp;
				}
				
				editor.putInt(key_icon, next_icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d("CocktailProvider", TAG + "intent no match : " + action);
			
			updateCocktailBarManager(context);
			return;
		}
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// reads made after this call see the new icon.
		editor.apply();
		// These PreferenceDriver fields are read as the last loadSetting left them. This method
		// does not reload them first.
		if(PreferenceDriver.is_vibration_on){
			Vibrator vibr = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibr.vibrate(PreferenceDriver.how_long_vibration_duration);			
		}
		
		updateCocktailBarManager(context);
	}

	/**
	 * Rewrites the icon key of each button bound to a device toggle to match the current system
	 * state, without changing anything on the device. It scans both panels' five actions first,
	 * then handles each collected action.
	 */
	private void syncIconSettings(Context context) {
		Stack<String> toDo = new Stack<>();
		int i;
		for (i = 0; i < 2; i++) {
			for (int j = 0; j < 5; j++) {
				// Buttons whose action fails C.isThisDeviceAction are not collected.
				if (C.isThisDeviceAction(PreferenceDriver.action[i][j])) {
					toDo.push(PreferenceDriver.action[i][j]);
				}
			}
		}

		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = mPref.edit();

		// Actions pop in the reverse of scan order. Each pass writes only the key returned for its
		// own action.
		while (!toDo.empty()) {
			String action = toDo.pop();

			int pair[] = C.findIndexFromAction(action);
			// A null lookup returns before editor.apply(), so no icon from this pass is saved.
			if (pair == null)
				return;

			int next_icon = 0;
			i = pair[0];
			int j = pair[1];
			String key_icon = "pref_panel" + Integer.toString(i + 1) + "_btn" + Integer.toString(j + 1) + "_icon";

			// Each branch maps the current state to the icon showing that state. These are the
			// same pairs that onReceive stores after a toggle.
			if (action.equals("android.intent.action.SoundMode")) {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				int mode = audioManager.getRingerMode();
				switch (mode) {
				case AudioManager.RINGER_MODE_SILENT:
					next_icon = R.drawable.ic_volume_off_white_48dp;
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					next_icon = R.drawable.ic_vibration_white_48dp;
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					next_icon = R.drawable.ic_volume_up_white_48dp;
					break;
				}

				editor.putInt(key_icon, next_icon);
			} else if (action.equals("android.intent.action.WiFi")) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				int mode = wifiManager.getWifiState();
				switch (mode) {
				case WifiManager.WIFI_STATE_DISABLED:
					next_icon = R.drawable.ic_signal_wifi_off_white_48dp;
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					next_icon = R.drawable.ic_network_wifi_white_48dp;
					break;
				}

				editor.putInt(key_icon, next_icon);
			} else if (action.equals("android.intent.action.DeviceOrientation")) {
				if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					next_icon = R.drawable.ic_screen_rotation_white_48dp;
				} else {
					next_icon = R.drawable.ic_screen_lock_rotation_white_48dp;
				}

				editor.putInt(key_icon, next_icon);
			} else if (action.equals("android.intent.action.Bluetooth")) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter.isEnabled()) {
					next_icon = R.drawable.ic_bluetooth_connected_white_48dp;
				} else {
					next_icon = R.drawable.ic_bluetooth_disabled_white_48dp;
				}

				editor.putInt(key_icon, next_icon);
			} else if (action.equals("android.intent.action.GPS")) {
				// Unlike onReceive, which only opens location settings, this sets the GPS button's
				// icon from the provider's enabled state.
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					next_icon = R.drawable.ic_location_on_white_48dp;
				} else {
					next_icon = R.drawable.ic_location_off_white_48dp;
				}

				editor.putInt(key_icon, next_icon);
			} else if (action.equals("android.intent.action.DisplayBrightness")) {
				ContentResolver cResolver;
				try {
					cResolver = context.getContentResolver();
					int mode = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
					if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
						next_icon = R.drawable.ic_brightness_auto_white_48dp;
					} else if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
						int bright = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
						if (0 <= bright && bright < 85) {
							next_icon = R.drawable.ic_brightness_low_white_48dp;
						} else if (85 <= bright && bright < 170) {
							next_icon = R.drawable.ic_brightness_medium_white_48dp;
						} else if (170 <= bright && bright <= 255) {
							next_icon = R.drawable.ic_brightness_high_white_48dp;
						}
					}

					editor.putInt(key_icon, next_icon);
				} catch (SettingNotFoundException e) {
					e.printStackTrace();
				}
			} else if (action.equals("android.intent.action.WiFiHotspot")) {
				try {
					WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					Method method = manager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
					Method getWifiApState = manager.getClass().getMethod("getWifiApState");
					int apStateValue = ((Integer) getWifiApState.invoke(manager));
					if(apStateValue > 10){
						apStateValue -= 10;
			        }
					// Same ordinal folding as in onReceive. Enabled shows the tethering icon and
					// disabled the off icon, while transitional states store 0.
					final WIFI_AP_STATE apState = WIFI_AP_STATE.class.getEnumConstants()[apStateValue];
					if (apState == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED){
						next_icon = R.drawable.ic_wifi_tethering_white_48dp;
					} else if(apState == WIFI_AP_STATE.WIFI_AP_STATE_DISABLED) {
						next_icon = R.drawable.ic_portable_wifi_off_white_48dp;
					}
					
					editor.putInt(key_icon, next_icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Actions outside these cases are skipped without writing a key.
				continue;
			}
		}
		editor.apply();
	}

	/**
	 * Decides, when the 200 ms window ends, whether the taps were one flip or a sleep request. It
	 * returns true in every case.
	 */
	private Boolean is_it_flip_or_sleep(Context context) {
		Log.d(TAG, "is_it_flip_or_sleep running");

		// Two or more taps ask for sleep and leave the page unchanged. One tap swaps page 1 and
		// page 2.
		if (flip_count >= 2) {
			Log.d(TAG, "this is sleep clicking");
			turnScreenOff(context);
		} else {
			Log.d(TAG, "this is flip clicking");
			if (flip_page == 1)
				flip_page = 2;
			else if (flip_page == 2)
				flip_page = 1;
		}
		// The reset closes the window, so the next flip arms a new timer.
		flip_count = 0;

		updateCocktailBarManager(context);
		return true;
	}

	/**
	 * Fills page 1's clock and date texts, or blanks them when the watch is off. The time line
	 * ends with battery_level.
	 */
	@SuppressLint("DefaultLocale")
	private void setTime(Context context, RemoteViews rv) {
		if (!(PreferenceDriver.is_watch_on)) {
			rv.setTextViewText(R.id.panel_1_watch_time, "");
			rv.setTextViewText(R.id.panel_1_watch_date, "");
		} else {
			final String TAG = "setTime ";
			
		    Log.d("CocktailProvider", TAG);
			String Time;
			String date;
			
			// Date.toString has the fixed form "EEE MMM dd HH:mm:ss zzz yyyy". So data[0] is the
			// weekday, data[1] the month, data[2] the day and data[3] the time.
			String[] data = Calendar.getInstance().getTime().toString().split(" ");
		    if (PreferenceDriver.is_watch_english) {
				Time = data[3];
				// For example, time "13:07:42" with battery "57%" gives "13h 07m 57%" in 24-hour
				// mode and "01h 07m PM 57%" in 12-hour mode. The date line puts "d" after the day
				// number.
				date = data[0] + " " + data[1] + " " + data[2] + "d";
				
				data = Time.split(":");
				
				String t1 = data[0] + "h";
				String t2 = data[1] + "m";
				
				// 24-hour or 12-hour format
				if(PreferenceDriver.is_watch_24){
					Time = t1 + " " + t2 + " " + battery_level;
				}else{
					// 12-hour conversion: 13 becomes "01h PM", 12 stays "12h PM", and 0 stays "00h
					// AM". The seconds are not shown.
					int hour = Integer.parseInt(data[0]);
					if(hour >= 12){
						if (hour > 12)
							hour -= 12;
						t1 = (hour < 10?"0" + hour:hour) + "h";
						Time = t1 + " " + t2 + " PM " + battery_level;
					}else{
						t1 = (hour < 10?"0" + hour:hour) + "h";
						Time = t1 + " " + t2 + " AM " + battery_level;
					}
				}
			}else{
				Time = data[3];
				
				String[] weeks = new String[]{"일", "월", "화", "수", "목", "금", "토"};
				// The month is Calendar.MONTH plus 1 because that field starts at 0. The weekday
				// label is picked with DAY_OF_WEEK minus 1, so Sunday (1) maps to index 0. The day
				// number still comes from Date.toString.
				date = Calendar.getInstance().get(Calendar.MONTH) + 1 + "월 " + data[2] + "일 " + weeks[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
				
				data = Time.split(":");
				
				String t1 = data[0] + "시";
				String t2 = data[1] + "분";
				
				// 24-hour or 12-hour format
				if(PreferenceDriver.is_watch_24){
					Time = t1 + " " + t2 + " " + battery_level;
				}else{
					// Same 12-hour rule as the English branch, with this branch's own unit and
					// half-day labels.
					int hour = Integer.parseInt(data[0]);
					if(hour >= 12){
						if (hour > 12)
							hour -= 12;
						t1 = (hour < 10?"0" + hour:hour) + "시";
						Time = t1 + " " + t2 + " 오후 " + battery_level;
					}else{
						t1 = (hour < 10?"0" + hour:hour) + "시";
						Time = t1 + " " + t2 + " 오전 " + battery_level;
					}
				}
			}
			rv.setTextViewText(R.id.panel_1_watch_time, Time);
			rv.setTextViewText(R.id.panel_1_watch_date, date);
		}
	}
	
	/**
	 * Binds and draws the five buttons of one page (0 or 1). The click target is tried in order:
	 * the launch intent of an installed package named by the action, then a broadcast for an
	 * action C.isThisAction accepts, then the action parsed as an intent URI. A URI that fails to
	 * parse leaves the button with no click set.
	 */
	public void setPendingActionDriver(Context context, RemoteViews rv, int page) {
		for (int j = 0; j < 5; j++) {
			Intent LaunchIntent = context.getApplicationContext().getPackageManager()
					.getLaunchIntentForPackage(PreferenceDriver.action[page][j]);
			if (LaunchIntent == null) {
				if (C.isThisAction(PreferenceDriver.action[page][j])) {
					setPendingBroadcast(context, C.btn[page][j], new Intent(PreferenceDriver.action[page][j]), rv);
				} else {
					Intent webpageIntent;
					try {
						webpageIntent = Intent.parseUri(PreferenceDriver.action[page][j], 0);
						setPendingIntent(context, C.btn[page][j], webpageIntent, rv);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			} else {
				setPendingIntent(context, C.btn[page][j], LaunchIntent, rv);
			}

			// Icon codes: a value C.isThisIconPredefined accepts is set directly as the image
			// resource, and -1 uses the app icon of the action's package. Both -2 and -3 pass
			// PreferenceDriver.image through C.decodeBase64. Any other value keeps the layout's
			// own image.
			if (C.isThisIconPredefined(PreferenceDriver.icon[page][j])) {
				rv.setInt(C.btn[page][j], "setImageResource", PreferenceDriver.icon[page][j]);
			} else if (PreferenceDriver.icon[page][j] == -1) {
				Drawable icon = null;
				try {
					icon = context.getApplicationContext().getPackageManager()
							.getApplicationIcon(PreferenceDriver.action[page][j]);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				// A package that cannot be found leaves the layout image in place.
				if (icon != null)
					rv.setImageViewBitmap(C.btn[page][j], C.drawableToBitmap(icon));
			} else if (PreferenceDriver.icon[page][j] == -2) {
				Bitmap bmp = C.decodeBase64(PreferenceDriver.image[page][j]);
				rv.setImageViewBitmap(C.btn[page][j], bmp);
			} else if (PreferenceDriver.icon[page][j] == -3) {
				rv.setImageViewBitmap(C.btn[page][j],
						C.decodeBase64(PreferenceDriver.image[page][j]));
			}

			// The tint is applied to each button whatever the icon source.
			rv.setInt(C.btn[page][j], "setColorFilter", PreferenceDriver.color[page][j]);
		}
	}

	/**
	 * Overlays unread-count digits on app-icon buttons of one page, and does nothing where badging
	 * is not supported. It must run after setPendingActionDriver because it replaces the image
	 * that method set.
	 */
	public void displayActionIconNBadgeDriver(Context context, RemoteViews rv, int page) {
		if (!Badge.isBadgingSupported(context)) {
			return;
		}

		Badge[] badges = Badge.getAllBadges(context);

		Bitmap bmp;

		for (int j = 0; j < 5; j++) {
			Intent LaunchIntent = context.getApplicationContext().getPackageManager()
					.getLaunchIntentForPackage(PreferenceDriver.action[page][j]);
			// Only buttons that launch an installed package and use its app icon (code -1) can get
			// a badge.
			if (LaunchIntent != null && PreferenceDriver.icon[page][j] == -1) {

				Badge target = null;
				int icon_no = 1;
				for (Badge b : badges) {
					// If several badges name the package, the last one in the array wins.
					if (b.mPackage.equals(PreferenceDriver.action[page][j])) {
						Log.d("Badge", "Badge: " + b.toString());
						target = b;
						icon_no = b.mBadgeCount;
					}
				}

				// No unread count shows no badge, and a count past the nine badge images shows the last.
				if (target != null && icon_no > 0) {
					Drawable icon = null;
					try {
						icon = context.getApplicationContext().getPackageManager()
								.getApplicationIcon(PreferenceDriver.action[page][j]);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					bmp = C.drawableToBitmap(icon);
					// The icon is scaled to 192×192 and the digit to 96×96. The digit is then
					// drawn at x = 192 − 96 + 10 = 106 and y = −10, hanging 10 px past the
					// top-right corner, where it is clipped.
					bmp = Bitmap.createScaledBitmap(bmp, 192, 192, true);

					Bitmap num = C
							.drawableToBitmap(context.getResources().getDrawable(R.drawable.number_1 + (Math.min(icon_no, 9) - 1)));
					num = Bitmap.createScaledBitmap(num, 96, 96, true);

					Bitmap drawingBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
					Canvas canvas = new Canvas(drawingBitmap);

					Paint paint = new Paint();
					canvas.drawBitmap(bmp, 0, 0, paint);

					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
					canvas.drawBitmap(num, bmp.getWidth() - num.getWidth() + 10, -10, paint);

					rv.setImageViewBitmap(C.btn[page][j], drawingBitmap);
				}
			}
		}
	}

	/**
	 * Styles page 1 in order: clock text size and color, then the background, then the buttons,
	 * then the badges.
	 */
	public void setCutomizationFlipPanel1(Context context, RemoteViews rv) {
		rv.setTextViewTextSize(R.id.panel_1_watch_time, TypedValue.COMPLEX_UNIT_SP, PreferenceDriver.watch_text_size);
		rv.setTextViewTextSize(R.id.panel_1_watch_date, TypedValue.COMPLEX_UNIT_SP, PreferenceDriver.watch_text_size);
		rv.setTextColor(R.id.panel_1_watch_time, PreferenceDriver.watch_text_color);
		rv.setTextColor(R.id.panel_1_watch_date, PreferenceDriver.watch_text_color);

		// The literal "default background image" selects a plain background color. Anything else
		// is decoded as an image, rotated to the display rotation and tinted with the same color.
		if (PreferenceDriver.panel_background_image.equals("default background image")) {
			rv.setInt(R.id.flip_panel_1, "setBackgroundColor", PreferenceDriver.panel_background_color);
		} else {
			Bitmap bmp = null;

			Display dp = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			// Surface rotation constants become degrees for C.imgRotate, e.g. ROTATION_90 gives
			// 90.
			int rotation = 0;
			switch (dp.getRotation()) {
			case Surface.ROTATION_0:
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
			}
			bmp = C.imgRotate(C.decodeBase64(PreferenceDriver.panel_background_image),
					rotation);
			rv.setImageViewBitmap(R.id.flip_panel_1_background, bmp);
			rv.setInt(R.id.flip_panel_1_background, "setColorFilter", PreferenceDriver.panel_background_color);
		}

		setPendingActionDriver(context, rv, 0);
		displayActionIconNBadgeDriver(context, rv, 0);
	}

	/**
	 * Same as page 1 without the clock styling, using the page 2 views and action row 1.
	 */
	public void setCutomizationFlipPanel2(Context context, RemoteViews rv) {
		if (PreferenceDriver.panel_background_image.equals("default background image")) {
			rv.setInt(R.id.flip_panel_2, "setBackgroundColor", PreferenceDriver.panel_background_color);
		} else {
			Bitmap bmp = null;

			Display dp = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			int rotation = 0;
			switch (dp.getRotation()) {
			case Surface.ROTATION_0:
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
			}
			bmp = C.imgRotate(C.decodeBase64(PreferenceDriver.panel_background_image),
					rotation);
			rv.setImageViewBitmap(R.id.flip_panel_2_background, bmp);
			rv.setInt(R.id.flip_panel_2_background, "setColorFilter", PreferenceDriver.panel_background_color);
		}

		setPendingActionDriver(context, rv, 1);
		displayActionIconNBadgeDriver(context, rv, 1);
	}

	/**
	 * Redraws the panel from scratch on each call. It builds the layout for flip_page, pushes it
	 * to every cocktail id of this provider, then resyncs the device icon keys. A null id list
	 * skips the push but not the sync.
	 */
	public void updateCocktailBarManager(Context context) {
		String TAG = "updateCocktailBarManager ";
		
	    Log.d("CocktailProvider", TAG);

		// Called before any PreferenceDriver field is read during this redraw.
		PreferenceDriver.loadSetting(context);

		RemoteViews rv = null;

		// Only page 1 has the clock, so setTime is not called for page 2.
		if (flip_page == 1) {
			rv = new RemoteViews(context.getPackageName(), R.layout.flip_panel_1);

			setCutomizationFlipPanel1(context, rv);
			setTime(context, rv);
		} else if (flip_page == 2) {
			rv = new RemoteViews(context.getPackageName(), R.layout.flip_panel_2);

			setCutomizationFlipPanel2(context, rv);
		}

		mCocktailBarManager = SlookCocktailManager.getInstance(context);
		ComponentName CN = new ComponentName("dev.zaldavel.edgepanel.navigation.pro",
				"dev.zaldavel.edgepanel.navigation.pro.cocktail.CocktailProvider");
		// Ids are looked up by this component's fixed package and class strings, so those strings
		// must change if the class or package is renamed.
		mCocktailIds = mCocktailBarManager.getCocktailIds(CN);
		if (mCocktailIds != null) {
			for (int i = 0; i < mCocktailIds.length; i++) {
				mCocktailBarManager.updateCocktail(mCocktailIds[i], rv);
			}
		}
		// Runs after the views are pushed, so the icons it writes are not part of the views just
		// sent.
		syncIconSettings(context);
	}

	/**
	 * Locks the device through DevicePolicyManager when ScreenOffAdminReceiver is an active admin.
	 * Otherwise it tells the user that admin is not enabled.
	 */
	public static void turnScreenOff(Context context) {
		final String TAG = "turnScreenOff ";
		DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	    ComponentName adminReceiver = new ComponentName(context, ScreenOffAdminReceiver.class);
	    boolean admin = policyManager.isAdminActive(adminReceiver);

	    if (admin) {
	        Log.i("CocktailProvider", TAG + "Going to sleep now.");
	        policyManager.lockNow();
	        
	    } else {
	        Log.i("CocktailProvider", TAG + "Not an admin");
	        // The toast is posted to the main looper because this can be called from the flip
	        // Timer's thread, which has no looper to show a toast on.
	        Handler handler = new Handler(Looper.getMainLooper());
	        handler.postDelayed(new Runnable() {
	            public void run() {
	                Toast.makeText(context, R.string.device_admin_not_enabled, Toast.LENGTH_LONG).show();
	            }
	        }, 0);
	    }
	}
	
	/**
	 * The declaration order is the ordinal mapping used for the hotspot state values, from 0
	 * (disabling) to 4 (failed). Both hotspot branches depend on it.
	 */
	public enum WIFI_AP_STATE {
		WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
	}
}
