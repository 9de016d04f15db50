package dev.zaldavel.edgepanel.navigation.pro.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import dev.zaldavel.edgepanel.navigation.pro.R;
import dev.zaldavel.edgepanel.navigation.pro.preference.PreferenceDriver;

import java.io.ByteArrayOutputStream;

/**
 * Constants shared by the panel and the settings: the actions and their icons, the default
 * buttons, the panel button ids, and the image helpers for icons stored as Base64.
 */
public class C {
	/**
	 * The system actions then the device actions, in the order of the arrays system_list_intent
	 * and device_list_intent.
	 */
	public static final String[] ALL_ACTION_LIST = {
			"android.intent.action.BACK",
			"android.intent.action.HOME",
			"android.intent.action.RECENTS",
			"android.intent.action.NOTIFICATIONS",
			"android.intent.action.CLEAR_MEMORY",
			"android.intent.action.VOLUME_UP",
			"android.intent.action.VOLUME_DOWN",
			"android.intent.action.CAMERA",
			"android.intent.action.SCREENSHOT",
			"com.samsung.android.cocktail.action.COCKTAIL_FLIP",
			"android.intent.action.SoundMode",
			"android.intent.action.WiFi",
			"android.intent.action.DeviceOrientation",
			"android.intent.action.Bluetooth",
			"android.intent.action.GPS",
			"android.intent.action.DisplayBrightness",
			"android.intent.action.WiFiHotspot" };

	/** The icon of each action of ALL_ACTION_LIST, at the same index. */
	private static final int[] ALL_ICON_LIST = {
			R.drawable.ic_arrow_back_white_48dp,
			R.drawable.ic_home_white_48dp,
			R.drawable.ic_tab_white_48dp,
			R.drawable.ic_notifications_white_48dp,
			R.drawable.ic_memory_white_48dp,
			R.drawable.ic_volume_up_white_48dp,
			R.drawable.ic_volume_down_white_48dp,
			R.drawable.ic_camera_alt_white_48dp,
			R.drawable.ic_photo_white_48dp,
			R.drawable.ic_flip_white_48dp,
			R.drawable.ic_volume_up_white_48dp,
			R.drawable.ic_network_wifi_white_48dp,
			R.drawable.ic_screen_rotation_white_48dp,
			R.drawable.ic_bluetooth_connected_white_48dp,
			R.drawable.ic_location_on_white_48dp,
			R.drawable.ic_brightness_auto_white_48dp,
			R.drawable.ic_wifi_tethering_white_48dp };

	/** Index in ALL_ACTION_LIST of the first device action. */
	private static final int FIRST_DEVICE_ACTION = 10;

	/** Default actions of pages 1 and 2; each page has a flip button to reach the other. */
	public static final String[][] action = {
			{ ALL_ACTION_LIST[0], ALL_ACTION_LIST[1], ALL_ACTION_LIST[2], ALL_ACTION_LIST[3], ALL_ACTION_LIST[9] },
			{ ALL_ACTION_LIST[10], ALL_ACTION_LIST[11], ALL_ACTION_LIST[12], ALL_ACTION_LIST[15], ALL_ACTION_LIST[9] } };

	/** Default icons, those of the default actions. */
	public static final int[][] icon = {
			{ ALL_ICON_LIST[0], ALL_ICON_LIST[1], ALL_ICON_LIST[2], ALL_ICON_LIST[3], ALL_ICON_LIST[9] },
			{ ALL_ICON_LIST[10], ALL_ICON_LIST[11], ALL_ICON_LIST[12], ALL_ICON_LIST[15], ALL_ICON_LIST[9] } };

	/**
	 * View ids of the panel buttons, indexed [page][button] like the defaults and
	 * PreferenceDriver's arrays.
	 */
	public static final int[][] btn = {
			{ R.id.panel_1_btn_1, R.id.panel_1_btn_2, R.id.panel_1_btn_3, R.id.panel_1_btn_4, R.id.panel_1_btn_5 },
			{ R.id.panel_2_btn_1, R.id.panel_2_btn_2, R.id.panel_2_btn_3, R.id.panel_2_btn_4, R.id.panel_2_btn_5 } };

	/**
	 * Anything not in ALL_ACTION_LIST gives false, such as a package name or an intent URI.
	 */
	public static boolean isThisAction(String action) {
		return indexOfAction(action) >= 0;
	}

	/**
	 * True from index 10 on, that is from android.intent.action.SoundMode. An unknown action gives
	 * -1 and so false.
	 */
	public static boolean isThisDeviceAction(String action) {
		return indexOfAction(action) >= FIRST_DEVICE_ACTION;
	}

	/** True for a drawable id; 0 is none, -1 an app's icon, -2 and -3 a stored image. */
	public static boolean isThisIconPredefined(int icon) {
		return icon != 0 && icon != -1 && icon != -2 && icon != -3;
	}

	/**
	 * An unknown action gets the question icon instead of reading index -1.
	 */
	public static int findIconFromAction(String action) {
		int index = indexOfAction(action);
		return index < 0 ? R.drawable.ic_question_answer_white_48dp : ALL_ICON_LIST[index];
	}

	/** Page and button index of the first button holding the action, or null. */
	public static int[] findIndexFromAction(String action) {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 5; j++) {
				// Searches page 1 before page 2 and lower buttons first. A duplicated action
				// reports only its first copy: with the defaults, COCKTAIL_FLIP gives {0, 4}.
				if (PreferenceDriver.action[i][j].equals(action)) {
					return new int[] { i, j };
				}
			}
		}
		return null;
	}

	private static int indexOfAction(String action) {
		for (int i = 0; i < ALL_ACTION_LIST.length; i++) {
			if (ALL_ACTION_LIST[i].equals(action)) {
				return i;
			}
		}
		return -1;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Returns the bitmap the drawable already holds, not a copy.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size reports -1. The floor of 1 keeps createBitmap from
		// rejecting the size, so such a drawable gives a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 has no effect and the image comes back unchanged
		// through decodeBase64.
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static Bitmap decodeBase64(String input) {
		byte[] bytes = Base64.decode(input, Base64.DEFAULT);
		// BitmapFactory returns null when the bytes are not an image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static Bitmap imgRotate(Bitmap bmp, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// With filtering on, angles that are not multiples of 90 give a larger bitmap that holds
		// the rotated bounds.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
