/*
 * Robolectric tests of PreferenceStartupActivity, the settings screen for panel buttons, colours,
 * background and clock. Each test starts with the preference defaults from edge_navi_pref and a
 * launchable app whose icon is a blue ColorDrawable, then opens the screen. The tests click
 * preferences and answer the dialogs that appear. They also build the child activities
 * (ActionPreferenceActivity, IconPreferenceActivity, CropImage) from the intents the screen
 * started and pass those activities' results back with receiveResult. Each test then checks the
 * stored values and the summaries shown.
 */
package dev.zaldavel.edgepanel.navigation.pro.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.camera.CropImage;

import dev.zaldavel.edgepanel.navigation.pro.R;
import dev.zaldavel.edgepanel.navigation.pro.utility.C;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics gives bitmaps real pixels, which the crop checks read with getPixel and the
 * picked picture needs to be written as PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferenceStartupActivityTest {
	/**
	 * Package name of the app installed only in the shadow package manager.
	 */
	private static final String APP = "org.example.mail";
	/**
	 * Kept so pickAndCrop can rebuild the screen while a crop is pending.
	 */
	private ActivityController<PreferenceStartupActivity> screen;
	/**
	 * Replaced whenever the screen is recreated.
	 */
	private PreferenceStartupActivity a;
	private SharedPreferences prefs;

	@Before
	public void openAsTheSetupScreenDoes() {
		// With false as the last argument, defaults are written only if they have not been applied
		// before; this gives the screen summaries such as "Back".
		PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.edge_navi_pref, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		PackageInfo installed = new PackageInfo();
		installed.packageName = APP;
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = APP;
		// Installing the package, giving it an icon and adding a MAIN/LAUNCHER filter to an
		// activity make the app show up wherever launchable apps are listed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(APP,
				new ColorDrawable(Color.BLUE));
		ComponentName mail = new ComponentName(APP, APP + ".Inbox");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, launcher);
		screen = Robolectric.buildActivity(PreferenceStartupActivity.class).setup();
		a = screen.get();
	}

	private Preference pref(String key) {
		return a.findPreference(key);
	}

	/**
	 * idle() lets any dialog the click posts come up before the test looks for it.
	 */
	private void click(Preference p) {
		p.performClick(a.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Picks the entry at the given index of the most recent list dialog.
	 */
	private void chooseItem(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the action screen for a button and picks a kind of action in its dialog. */
	private ActionPreferenceActivity openActionKind(String key, int kind) {
		// The action screen is built from the very intent the settings screen started, so it sees
		// whatever that intent carries.
		click(pref(key));
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActionPreferenceActivity.class.getName(), request.intent.getComponent().getClassName());
		ActionPreferenceActivity action = Robolectric.buildActivity(ActionPreferenceActivity.class, request.intent).setup().get();
		// Lets the action screen show its dialog of action kinds before one is chosen.
		shadowOf(Looper.getMainLooper()).idle();
		chooseItem(kind);
		return action;
	}

	/**
	 * The action screen must already have finished with its result. A fresh intent naming the same
	 * component stands for the original request when the result is handed back.
	 */
	private void returnResult(ActionPreferenceActivity action) {
		assertTrue(action.isFinishing());
		shadowOf(a).receiveResult(new Intent(a, ActionPreferenceActivity.class),
				shadowOf(action).getResultCode(), shadowOf(action).getResultIntent());
	}

	/**
	 * Writes a picture filled with red as a PNG in the public Pictures directory and returns its
	 * file URI as the gallery's answer.
	 */
	private Uri galleryImage(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/**
	 * Answers the gallery request with the user's picture, runs the crop screen (the settings screen is
	 * made anew meanwhile, when asked) and returns its result; the picture stays.
	 */
	private Bitmap pickAndCrop(int width, int height, boolean remade) throws Exception {
		// The gallery request is sent through a chooser.
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		Uri picked = galleryImage(width, height);
		// Answering with the picked URI makes the screen start the crop screen next.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		// Rebuilding here checks that the crop result still lands after the screen has been
		// recreated.
		if (remade) {
			a = screen.recreate().get();
		}
		Intent cropped = shadowOf(cropper).getResultIntent();
		shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), cropped);
		// Cropping must not delete the user's picture.
		assertTrue(new File(picked.getPath()).exists());
		// The cropped bitmap travels in the "data" extra.
		return (Bitmap) cropped.getParcelableExtra("data");
	}

	@Test
	public void opensWithEverySummary() {
		// Actions show their label and icons show their name. Colours show as #AARRGGBB text.
		// Panel 2's first button has a system action, so its icon cannot be picked.
		assertEquals("Back", pref("pref_panel1_btn1_action").getSummary());
		assertEquals("arrow_back", pref("pref_panel1_btn1_icon").getSummary());
		assertEquals("Sound mode", pref("pref_panel2_btn1_action").getSummary());
		assertFalse(pref("pref_panel2_btn1_icon").isSelectable());
		assertEquals("#FFFFFFFF", pref("pref_panel1_btn3_color").getSummary());
		assertEquals("#00000000", pref("panel_background_color").getSummary());
		assertEquals("#FFFFFFFF", pref("watch_text_color").getSummary());
		assertNotNull(a.findViewById(R.id.background_image_preview).getBackground());

		// the app of a button is gone since: the screen opens all the same
		prefs.edit().putString("pref_panel1_btn3_action", "org.example.gone").putInt("pref_panel1_btn3_icon", -1).commit();
		assertNotNull(Robolectric.buildActivity(PreferenceStartupActivity.class).setup().get().findPreference("pref_panel1_btn3_icon"));
	}

	@Test
	public void systemAndDeviceActionsAreStoredWithTheirIcons() {
		// Kind 3, item 1 is Wi-Fi. The action and its fixed icon are stored, and the icon
		// preference is disabled.
		ActionPreferenceActivity action = openActionKind("pref_panel1_btn2_action", 3);
		chooseItem(1);
		returnResult(action);
		assertEquals("android.intent.action.WiFi", prefs.getString("pref_panel1_btn2_action", null));
		assertEquals(R.drawable.ic_network_wifi_white_48dp, prefs.getInt("pref_panel1_btn2_icon", 0));
		assertEquals("Wi-Fi", pref("pref_panel1_btn2_action").getSummary());
		assertFalse(pref("pref_panel1_btn2_icon").isSelectable());

		// Kind 0, item 7 is the camera. Its icon comes from C.findIconFromAction and can then be
		// changed.
		action = openActionKind("pref_panel1_btn2_action", 0);
		chooseItem(7);
		returnResult(action);
		assertEquals("android.intent.action.CAMERA", prefs.getString("pref_panel1_btn2_action", null));
		assertEquals(C.findIconFromAction("android.intent.action.CAMERA"), prefs.getInt("pref_panel1_btn2_icon", 0));
		assertEquals("camera_alt", pref("pref_panel1_btn2_icon").getSummary());
		assertTrue(pref("pref_panel1_btn2_icon").isSelectable());
	}

	@Test
	public void applicationFromTheLauncherGrid() {
		// Kind 1 lists launchable apps in a grid. Every cell is built and only the fake app's
		// image is clicked.
		ActionPreferenceActivity action = openActionKind("pref_panel1_btn3_action", 1);
		GridView grid = (GridView) action.findViewById(R.id.grid_app);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (APP.equals(((android.content.pm.ResolveInfo) grid.getAdapter().getItem(i)).activityInfo.packageName)) {
				cell.findViewById(R.id.grid_app_item_image1).performClick();
			}
		}
		returnResult(action);
		// An app is stored by package name, with icon -1 (the app's own icon) and colour 0. The
		// shown icon is the blue ColorDrawable given to the app.
		assertEquals(APP, prefs.getString("pref_panel1_btn3_action", null));
		assertEquals(-1, prefs.getInt("pref_panel1_btn3_icon", 0));
		assertEquals(0, prefs.getInt("pref_panel1_btn3_color", 1));
		assertTrue(pref("pref_panel1_btn3_icon").getIcon() instanceof ColorDrawable);

		// "default" icon puts back the app's own icon
		prefs.edit().putInt("pref_panel1_btn3_icon", R.drawable.ic_home_white_48dp).commit();
		click(pref("pref_panel1_btn3_icon"));
		chooseItem(0);
		assertEquals(-1, prefs.getInt("pref_panel1_btn3_icon", 0));
		assertTrue(pref("pref_panel1_btn3_icon").getIcon() instanceof ColorDrawable);
	}

	@Test
	public void shortcutFromAnAppThatOffersOne() {
		// An activity answering ACTION_CREATE_SHORTCUT in the fake app is what kind 2 lists.
		ComponentName maker = new ComponentName(APP, APP + ".MakeShortcut");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(maker);
		IntentFilter filter = new IntentFilter(Intent.ACTION_CREATE_SHORTCUT);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(maker, filter);

		Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("mail:inbox"));
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		// One answer carries the icon as a bitmap, the other as a resource. Both must end with an
		// image stored under the button.
		Intent[] answers = {
				new Intent().putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap),
				new Intent().putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(a, R.drawable.ic_home_white_48dp)) };
		for (Intent answer : answers) {
			ActionPreferenceActivity action = openActionKind("pref_panel2_btn1_action", 2);
			LinearLayout items = (LinearLayout) action.findViewById(R.id.items);
			// The first row is the shortcut maker, which the action screen starts for a result.
			items.getChildAt(0).performClick();
			ShadowActivity.IntentForResult request = shadowOf(action).getNextStartedActivityForResult();
			assertEquals(maker, request.intent.getComponent());
			answer.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox");
			shadowOf(action).receiveResult(request.intent, Activity.RESULT_OK, answer);
			returnResult(action);

			String stored = prefs.getString("pref_panel2_btn1_action", null);
			// The shortcut intent is stored as its URI string, so it starts with the data
			// "mail:inbox" followed by "#Intent". The icon value is -3, and the image is stored as
			// Base64.
			assertTrue(stored, stored.startsWith("mail:inbox#Intent"));
			assertEquals(-3, prefs.getInt("pref_panel2_btn1_icon", 0));
			assertNotNull(C.decodeBase64(prefs.getString("pref_panel2_btn1_image", null)));
			assertEquals("Inbox", pref("pref_panel2_btn1_action").getSummary());
			// Removing the image lets the second round prove that the image is written again.
			prefs.edit().remove("pref_panel2_btn1_image").commit();
		}

		// "default" icon on a shortcut only toasts
		click(pref("pref_panel2_btn1_icon"));
		chooseItem(0);
		assertEquals("not supported at the moment", ShadowToast.getTextOfLatestToast());
		assertEquals(-3, prefs.getInt("pref_panel2_btn1_icon", 0));
	}

	@Test
	public void predefinedIconIsPickedWithTwoTaps() {
		// Item 1 opens the list of built-in icons.
		click(pref("pref_panel1_btn4_icon"));
		chooseItem(1);
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		IconPreferenceActivity icons = Robolectric.buildActivity(IconPreferenceActivity.class, request.intent).setup().get();
		LinearLayout items = (LinearLayout) icons.findViewById(R.id.items);
		ViewGroup row = null;
		// Each row's image view carries the drawable id as its view id, which is how the flip row
		// is found.
		for (int i = 0; i < items.getChildCount(); i++) {
			ViewGroup r = (ViewGroup) items.getChildAt(i);
			if (r.getChildAt(0).getId() == R.drawable.ic_flip_white_48dp) {
				row = r;
			}
		}
		assertEquals("flip", ((android.widget.TextView) row.getChildAt(1)).getText().toString());
		// The first tap only highlights the row in white. The second tap on the same row finishes
		// with the choice.
		row.performClick();
		assertFalse(icons.isFinishing());
		assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
		row.performClick();
		assertTrue(icons.isFinishing());
		shadowOf(a).receiveResult(request.intent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
		assertEquals(R.drawable.ic_flip_white_48dp, prefs.getInt("pref_panel1_btn4_icon", 0));
		assertEquals("flip", pref("pref_panel1_btn4_icon").getSummary());

		// "default" puts back the icon of the button's action
		click(pref("pref_panel1_btn4_icon"));
		chooseItem(0);
		assertEquals(R.drawable.ic_notifications_white_48dp, prefs.getInt("pref_panel1_btn4_icon", 0));
	}

	@Test
	public void galleryAndShortcutIconsAreCropped() throws Exception {
		// Item 2 crops a square. A 400×300 picture becomes 192×192, red from the corner, with icon
		// value -2 and a 192-wide image stored.
		click(pref("pref_panel1_btn1_icon"));
		chooseItem(2);
		Bitmap square = pickAndCrop(400, 300, false);
		assertEquals(192, square.getWidth());
		assertEquals(192, square.getHeight());
		assertEquals(Color.RED, square.getPixel(0, 0));
		assertEquals(-2, prefs.getInt("pref_panel1_btn1_icon", 0));
		assertEquals(192, C.decodeBase64(prefs.getString("pref_panel1_btn1_image", null)).getWidth());

		click(pref("pref_panel1_btn2_icon"));
		// Item 3 crops a circle of the same 192 size. Its corner is transparent, and its centre at
		// (96, 96) is red.
		chooseItem(3);
		Bitmap circle = pickAndCrop(300, 300, false);
		assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
		assertEquals(Color.RED, circle.getPixel(96, 96));
		assertEquals(-2, prefs.getInt("pref_panel1_btn2_icon", 0));
	}

	@Test
	public void cancelledPicksChangeNothing() {
		// A cancelled gallery pick must not start the crop screen.
		click(pref("pref_panel1_btn1_icon"));
		chooseItem(2);
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(a).getNextStartedActivityForResult());

		ActionPreferenceActivity action = openActionKind("pref_panel1_btn1_action", 0);
		// Finishing with no result comes back as cancelled, and neither the action key nor the
		// icon key gets written.
		action.finish();
		shadowOf(a).receiveResult(new Intent(a, ActionPreferenceActivity.class), Activity.RESULT_CANCELED, null);
		assertFalse(prefs.contains("pref_panel1_btn1_action"));
		assertFalse(prefs.contains("pref_panel1_btn1_icon"));
	}

	/**
	 * Types the hex text into the dialog's field. The summary must show the same text, and the
	 * stored int must equal Color.parseColor of it.
	 */
	private void setColor(String key, String hex) {
		click(pref(key));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(hex);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(hex, pref(key).getSummary());
		assertEquals(Color.parseColor(hex), prefs.getInt(key, 0));
	}

	@Test
	public void coloursAreStoredAndShown() {
		setColor("pref_panel2_btn3_color", "#FF00FF00");
		setColor("watch_text_color", "#FF123456");
		setColor("panel_background_color", "#80FF0000");
		// The background colour tints the background preview through a PorterDuff filter holding
		// the same ARGB int.
		PorterDuffColorFilter tint = (PorterDuffColorFilter) a.findViewById(R.id.background_image_preview)
				.getBackground().getColorFilter();
		assertEquals(Color.parseColor("#80FF0000"), tint.getColor());
	}

	@Test
	public void backgroundImageFromTheGalleryOrDefault() throws Exception {
		// Item 1 picks the background from the gallery. A 600×1200 picture is cropped to a
		// 120×1920 strip while the screen is rebuilt, and the strip is stored and shown as a
		// bitmap.
		click(pref("panel_background_image"));
		chooseItem(1);
		Bitmap strip = pickAndCrop(600, 1200, true);
		assertEquals(120, strip.getWidth());
		assertEquals(1920, strip.getHeight());
		assertEquals(120, C.decodeBase64(prefs.getString("panel_background_image", null)).getWidth());
		assertTrue(a.findViewById(R.id.background_image_preview).getBackground() instanceof BitmapDrawable);

		// A non-zero colour first, so that resetting it can be seen.
		prefs.edit().putInt("panel_background_color", Color.BLUE).commit();
		click(pref("panel_background_image"));
		chooseItem(0);
		// Item 0 stores the text "default background image" and puts the background colour back to
		// 0.
		assertEquals("default background image", prefs.getString("panel_background_image", null));
		assertEquals(0, prefs.getInt("panel_background_color", 1));
	}

	@Test
	public void clockAndVibrationSettingsAreReadBack() {
		// These switches must all read false afterwards, so each starts on and one click turns it
		// off.
		click(pref("is_watch_on"));
		click(pref("is_watch_english"));
		click(pref("is_watch_24"));
		click(pref("is_vibration_on"));
		// Both are text preferences saved as strings. loadSetting must read them back as the float
		// 22 and the int 120.
		String[][] numbers = { { "watch_text_size", "22" }, { "how_long_vibration_duration", "120" } };
		for (String[] number : numbers) {
			EditTextPreference p = (EditTextPreference) pref(number[0]);
			click(p);
			p.getEditText().setText(number[1]);
			((AlertDialog) p.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// loadSetting copies the stored values into PreferenceDriver's static fields, which are
		// read next.
		PreferenceDriver.loadSetting(a);
		assertFalse(PreferenceDriver.is_watch_on);
		assertFalse(PreferenceDriver.is_watch_english);
		assertFalse(PreferenceDriver.is_watch_24);
		assertFalse(PreferenceDriver.is_vibration_on);
		assertEquals(22f, PreferenceDriver.watch_text_size, 0f);
		assertEquals(120, PreferenceDriver.how_long_vibration_duration);
	}
}
