/*
 * Settings screen for two edge panels of five buttons each, plus a panel background image and
 * color and a watch text color. onCreate inflates the preferences, attaches the shared listeners
 * and fills every summary and icon from stored values. If Slook reports the checked feature, it
 * also shows a live background preview in the edge sub-window; if not, the activity finishes.
 * Clicks open dialogs or child activities whose request codes carry both the request type and the
 * panel and button; onActivityResult decodes them, writes the keys and refreshes the summaries. A
 * gallery pick goes through a second crop request before its bitmap is stored as a Base64 string.
 */
package dev.zaldavel.edgepanel.navigation.pro.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.look.Slook;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailSubWindow;

import dev.zaldavel.edgepanel.navigation.pro.R;
import dev.zaldavel.edgepanel.navigation.pro.utility.C;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URISyntaxException;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class PreferenceStartupActivity extends PreferenceActivity {
	private static final String TAG = "PreferenceStartupActivity";
	/**
	 * Content URI returned by the gallery picker. It is kept from the pick result until the crop
	 * result, so the crop branch can delete the source file afterwards when that file sits in this
	 * app's cache folder.
	 */
	private Uri mImageCaptureUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be inflated before the next two calls, because both look
		// preferences up by key.
		addPreferencesFromResource(R.xml.edge_navi_pref);
		setOnClickChangeListener();
		loadPreferenceAndSetSummary();
		
		// initialize throws SsdkUnsupportedException where the Samsung SDK is not supported.
		// onCreate then returns with the settings already built, but without the sub-window
		// preview and without the toast below.
		Slook mSlook = new Slook();
		try {
			mSlook.initialize(this);
		} catch (SsdkUnsupportedException e) {
			return;
		}
		// The sub-window preview is set up only when isFeatureEnabled(6) is true; otherwise the
		// user is told and the activity finishes.
		if (mSlook.isFeatureEnabled(6)) {
			SlookCocktailSubWindow.setSubContentView(this, R.layout.background_image_preview);
			
			// Getting background color from SharedPreferences for ImageBackground
			String key_color = "panel_background_color";
			SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// A color that was never set reads as 0.
			int color = mPref.getInt(key_color, 0);
			
			// Getting background image from SharedPreferences for ImageBackground
			String panel_background_image = mPref.getString("panel_background_image", "default background image");

			// Applying the loaded preference
			View v = findViewById(R.id.background_image_preview);
			// The string "default background image" is both the missing-value default and the
			// value written by the background dialog's default choice, so it selects the
			// transparent drawable. Any other value is a Base64 bitmap written after a crop.
			if (panel_background_image.equals("default background image")){
				v.setBackgroundResource(R.drawable.bg_transparent);
			} else {
				v.setBackground(new BitmapDrawable(getResources(), C.decodeBase64(panel_background_image)));
			}
			// The filter goes onto whichever drawable was just set, so it has to come after both
			// setBackground calls.
			v.getBackground().setColorFilter(color, PorterDuff.Mode.DARKEN);
		} else {
			String s = "This is not a Galaxy Note Edge device.\nTerminating the app.";
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * Sets the summary and icon of each preference from the stored values, using the same keys and
	 * value forms that onActivityResult writes. onCreate calls it once, after the listeners are
	 * attached; setting a summary this way does not fire the change listener.
	 */
	private void loadPreferenceAndSetSummary(){
		int color;
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		color = mPref.getInt("panel_background_color", 0);
		Preference pf = findPreference("panel_background_color");
		pf.setSummary(ColorPickerPreference.convertToARGB(color));
		color = mPref.getInt("watch_text_color", 0);
		pf = findPreference("watch_text_color");
		pf.setSummary(ColorPickerPreference.convertToARGB(color));
		
		// Panels 1 and 2 with buttons 1 to 5 build the key names; panel 2 button 3 gives
		// pref_panel2_btn3_action, _color, _icon and _image. C.action and C.icon are indexed from
		// zero, hence i-1 and j-1.
		for (int i = 1; i <= 2; i++){
			for (int j = 1; j<= 5; j++){
				String action_key = "pref_panel"+i+"_btn"+j+"_action";
				String color_key = "pref_panel"+i+"_btn"+j+"_color";
				String icon_key = "pref_panel"+i+"_btn"+j+"_icon";
				String image_key = "pref_panel"+i+"_btn"+j+"_image";
								
				color = mPref.getInt(color_key, 0);
				pf = findPreference(color_key);
				pf.setSummary(ColorPickerPreference.convertToARGB(color));
				
				// ============ Action ============
				String action_preference = mPref.getString(action_key, C.action[i-1][j-1]);
				
				// Set the action preference summary
				Intent intent = getBaseContext().getApplicationContext().getPackageManager().getLaunchIntentForPackage(action_preference);
				if ( intent == null ){ // when intent == null, the value is not an installed package: it is either a predefined action or a shortcut URI.
					if (C.isThisAction(action_preference)){
						String [] system_list_intent = getResources().getStringArray(R.array.system_list_intent);
						String [] device_list_intent = getResources().getStringArray(R.array.device_list_intent);
						// The two intent arrays are joined in the same order as the two select
						// arrays below, so the index found here also picks the matching label
						// there. For example, with three system entries, the second device entry
						// sits at index 4 in both joined arrays.
						String [] action_list_intent = new String[system_list_intent.length + device_list_intent.length];
						System.arraycopy(system_list_intent, 0, action_list_intent, 0, system_list_intent.length);
						System.arraycopy(device_list_intent, 0, action_list_intent, system_list_intent.length, device_list_intent.length);
						
						int index = 0;
						while (index < action_list_intent.length) {
							if (action_list_intent[index].equals(action_preference)){
								break;
							} index++;
						}
						
						// Finding Icon Preference, and disabling it, since there is no Icon available in this action.
						for (int ii = 0; ii < device_list_intent.length; ii++) {
							if (device_list_intent[ii].equals(action_preference)){
								pf = findPreference(icon_key);
								pf.setSelectable(false);
								break;
							}
						}
						
						String [] system_list_select = getResources().getStringArray(R.array.system_list_select);
						String [] device_list_select = getResources().getStringArray(R.array.device_list_select);
						String [] action_list_select = new String[system_list_select.length + device_list_select.length];
						System.arraycopy(system_list_select, 0, action_list_select, 0, system_list_select.length);
						System.arraycopy(device_list_select, 0, action_list_select, system_list_select.length, device_list_select.length);
						
						String action_summary = action_list_select[index];
						pf = findPreference(action_key);
						pf.setSummary(action_summary);
					} else {
						Intent shortcut_intent = null;
						try {
							// Shortcut actions are stored as Intent.toUri(0) with
							// EXTRA_SHORTCUT_NAME already put into the intent, so parsing the URI
							// gives the label back.
							shortcut_intent = Intent.parseUri(action_preference,  0);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
						pf = findPreference(action_key);
						pf.setSummary(shortcut_intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
					}
				} else { // when intent != null, the Package Name is found in the application_list, and the intent is starter for some application.
					PackageManager pm = getPackageManager();
					ResolveInfo app_info = pm.resolveActivity(intent, 0);
					pf = findPreference(action_key);
					pf.setSummary(app_info.activityInfo.loadLabel(pm).toString());
				}

				// ============ Icon ============
				int icon = mPref.getInt(icon_key, C.icon[i-1][j-1]);

				// Apply the pre-defined icons to the Preference Icon
				if (C.isThisIconPredefined(icon)) {
					pf = findPreference(icon_key);
					
					pf.setIcon(mPref.getInt(icon_key, C.icon[i-1][j-1]));
					// The below reflection code will get String description of the icon, and set to the summary
					Field[] drawables = R.drawable.class.getFields();
					for (Field f : drawables) {
						try {
							if (f.getInt(null) == mPref.getInt(icon_key, C.icon[i-1][j-1])) {
								String s = f.getName();
								s = s.replace("ic_", "");
								s = s.replace("_white_48dp", "");
								pf.setSummary(s);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
				
				// Get the default icon from the APP Icon
				} else if (icon == -1){
					PackageManager pm = getPackageManager();
					// An icon value of -1 is written only together with an app package as the
					// action, so intent is the launch intent found above, or null once that app is
					// gone; then getApplicationIcon throws and the summary stays.
					ResolveInfo app_info = intent == null ? null : pm.resolveActivity(intent, 0);
					pf = findPreference(icon_key);
					try{
						Drawable drw = pm.getApplicationIcon(action_preference);
						pf.setIcon(drw);
						pf.setSummary(app_info.activityInfo.loadLabel(pm).toString());
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

				} else if (icon == -2) {
					// Value -2 is written in the crop result branch together with the Base64 image
					// under this _image key.
					Bitmap bitmap = C.decodeBase64(mPref.getString(image_key, "default background image"));
					Drawable drw = new BitmapDrawable(getResources(), bitmap);
					pf = findPreference(icon_key);
					pf.setIcon(drw);
					pf.setSummary("custom icon");
					
				} else if (icon == -3) {
					// Same URI round trip as in the action section: the shortcut name is read back
					// from the parsed intent's extras.
					Intent shortcut_intent = null;
					try {
						shortcut_intent = Intent.parseUri(action_preference,  0);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					Bitmap bitmap = C.decodeBase64(mPref.getString(image_key, "default background image"));
					Drawable drw = new BitmapDrawable(getResources(), bitmap);
					pf = findPreference(icon_key);
					pf.setIcon(drw);
					pf.setSummary(shortcut_intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
					
				}
			}
		}
	}
	
	/*
	 * The following two Listeners change the summary of the Preference itself
	 */
	protected void setOnClickChangeListener () {
		Preference pf;
		pf = findPreference("panel_background_color");
		pf.setOnPreferenceChangeListener(onPreferenceChangeListener);
		pf = findPreference("panel_background_image");
		pf.setOnPreferenceClickListener(onPreferenceClickListener);
		pf = findPreference("watch_text_color");
		pf.setOnPreferenceChangeListener(onPreferenceChangeListener);

		for (int i = 1; i <= 2; i++){
			for (int j = 1; j<= 5; j++){
				String action_key = "pref_panel"+i+"_btn"+j+"_action";
				String color_key = "pref_panel"+i+"_btn"+j+"_color";
				String icon_key = "pref_panel"+i+"_btn"+j+"_icon";
				
				pf = findPreference(action_key);
				if (pf != null) {
					pf.setOnPreferenceClickListener(onPreferenceClickListener);
					pf.setOnPreferenceChangeListener(onPreferenceChangeListener);
				}
				
				pf = findPreference(color_key);
				if (pf != null) 
					pf.setOnPreferenceChangeListener(onPreferenceChangeListener);
				
				pf = findPreference(icon_key);
				if (pf != null) 
					pf.setOnPreferenceClickListener(onPreferenceClickListener);
			}
		}
	}
	
	/**
	 * Dispatches by key. The background image key opens a two-item dialog, keys containing icon
	 * open a four-item dialog, and keys containing action start ActionPreferenceActivity.
	 * Returning true marks the click as handled.
	 */
	private Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(final Preference preference) {
			String key = preference.getKey();
			if (key.equals("panel_background_image")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PreferenceStartupActivity.this);
				String[] items;
				items = getResources().getStringArray(R.array.background_list_choose);
				builder.setTitle(R.string.choose_which_background).setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 0. default
							String key_color = "panel_background_color";
							String key_image = "panel_background_image";
							Preference pf_color = findPreference(key_color);
							((ColorPickerPreference)pf_color).setPreviewColor(0);
							pf_color.setSummary(ColorPickerPreference.convertToARGB(0));
							SharedPreferences.Editor editor_color = pf_color.getEditor();
							editor_color.putInt(key_color, 0);
							editor_color.apply();
							
							Preference pf_image = findPreference(key_image);
							SharedPreferences.Editor editor_image = pf_image.getEditor();
							editor_image.putString(key_image, "default background image");
							editor_image.apply();
							
							// Applying the loaded preference
							View v = findViewById(R.id.background_image_preview);
							v.setBackgroundResource(R.drawable.bg_transparent);
							v.getBackground().setColorFilter(0, PorterDuff.Mode.OVERLAY);
							break;
							
						case 1:
							// 1. gallery
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							intent = Intent.createChooser(intent, "Get image source from...");
							// 9800 decodes as type 98 with button digits 00. The 00 later tells
							// the crop result that it belongs to the background and not to a
							// button.
							int requestCode = 9800;
							startActivityForResult(intent, requestCode);
							break;
							
						}
						
					}
				});
				builder.create().show();
			}
			
			if (key.contains("icon")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PreferenceStartupActivity.this);
				String[] items;
				items = getResources().getStringArray(R.array.icon_list_choose);
				builder.setTitle(R.string.choose_which_icon).setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 0. default
							String key_icon = preference.getKey();
							String key_action = preference.getKey().replace("icon", "action");
							String key_image = preference.getKey().replace("icon", "image");

							SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
							// an action never set is the button's default one; the key's digits are at 10 and 15
							String chosen_intent = mPref.getString(key_action, C.action[key_icon.charAt(10) - '1'][key_icon.charAt(15) - '1']);
							
							Preference pf_icon = findPreference(key_icon);
							SharedPreferences.Editor edit_icon = pf_icon.getEditor();
							Preference pf_image = findPreference(key_image);
							SharedPreferences.Editor edit_image = pf_image.getEditor();
							
							// The default icon depends on the kind of action. A package gets its
							// launcher icon and marker -1; a predefined action gets the drawable
							// id from C.findIconFromAction; a shortcut URI only shows a toast.
							Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(chosen_intent);
							if ( intent == null ){ // when intent == null, the value is not an installed package: it is either a predefined action or a shortcut URI.
								if (C.isThisAction(chosen_intent)){
									pf_icon.setIcon(C.findIconFromAction(chosen_intent));
									edit_icon.putInt(key_icon, C.findIconFromAction(chosen_intent));
									edit_icon.apply();
									
									// The below reflection code will get String description of the icon, and set to the summary
									Field[] drawables = R.drawable.class.getFields();
									for (Field f : drawables) {
										try {
											if (f.getInt(null) == C.findIconFromAction(chosen_intent)) {
												String s = f.getName();
												s = s.replace("ic_", "");
												s = s.replace("_white_48dp", "");
												pf_icon.setSummary(s);
										    }
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} else {
									Toast.makeText(getApplicationContext(), "not supported at the moment", Toast.LENGTH_SHORT).show();
								}
							} else { // when intent != null, the Package Name is found in the application_list, and the intent is starter for some application.
								Drawable icon = null;
								try {
									icon = getApplicationContext().getPackageManager().getApplicationIcon(chosen_intent);
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								pf_icon.setIcon(icon);
								PackageManager pm = getApplicationContext().getPackageManager();
								ApplicationInfo ai;
								try {
									ai = pm.getApplicationInfo(chosen_intent, 0);
								} catch (final PackageManager.NameNotFoundException e) {
									ai = null;
								}
								pf_icon.setSummary(pm.getApplicationLabel(ai));
								
								edit_icon.putInt(key_icon, -1);
								edit_icon.apply();
							}
							break;
							
						case 1:
							// 2. predefined
							Toast.makeText(getApplicationContext(), "Loading images...\nPlease wait", Toast.LENGTH_SHORT).show();
							// Strips the key down to its two digits: pref_panel1_btn4_icon becomes
							// 14, so the request code is 10514, which onActivityResult splits into
							// 105 and 14.
							String key = preference.getKey();
							key = key.replace("pref_panel", "");
							key = key.replace("_btn", "");
							key = key.replace("_icon", "");
							int requestCode = Integer.parseInt(key)+10500;
							intent = new Intent(PreferenceStartupActivity.this,IconPreferenceActivity.class);
							startActivityForResult(intent, requestCode);
							break;
							
						case 2:
							// 3. gallery
							key = preference.getKey();
							key = key.replace("pref_panel", "");
							key = key.replace("_btn", "");
							key = key.replace("_icon", "");
							intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							intent = Intent.createChooser(intent, "Get image source from...");
							requestCode = Integer.parseInt(key)+31900;
							startActivityForResult(intent, requestCode);
							
							break;
							
						case 3:
							// 4. shortcut
							key = preference.getKey();
							key = key.replace("pref_panel", "");
							key = key.replace("_btn", "");
							key = key.replace("_icon", "");
							intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							intent = Intent.createChooser(intent, "Get image source from...");
							requestCode = Integer.parseInt(key)+30300;
							startActivityForResult(intent, requestCode);
							
							break;

						}
					}
				});
				builder.create().show();
			}else if (key.contains("action")) {
				// pref_panel1_btn5_action becomes 15 and request code 9715.
				// ActionPreferenceActivity and IconPreferenceActivity both answer through
				// onActivityResult.
				key = preference.getKey();
				key = key.replace("pref_panel", "");
				key = key.replace("_btn", "");
				key = key.replace("_action", "");
				int requestCode = Integer.parseInt(key)+9700;
				Intent intent = new Intent(PreferenceStartupActivity.this,ActionPreferenceActivity.class);
				startActivityForResult(intent, requestCode);
			}
			return true;
		}
	};

	/**
	 * Updates the summary to match the new value before it is saved. Returning true lets the
	 * preference keep the value.
	 */
	private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d(TAG, preference.toString() + " // " + newValue.toString());
			String stringValue = newValue.toString();
			if (preference instanceof EditTextPreference) {
				preference.setSummary(stringValue);

			} else if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

			} else if (preference instanceof ColorPickerPreference) {
				// The color arrives as a boxed int. Going through String.valueOf turns it back
				// into an int, whose ARGB text becomes the summary.
				int stringInt = Integer.valueOf(String.valueOf(newValue));
				preference.setSummary(ColorPickerPreference.convertToARGB(stringInt));
				
				// Applying the new color upon ImageBackground
				if (preference.getKey().equals("panel_background_color")) {
					View v = findViewById(R.id.background_image_preview);
					v.getBackground().setColorFilter(stringInt, PorterDuff.Mode.DARKEN);
				}

			} else if (preference instanceof Preference) {

			}
			return true;
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The hundreds encode the request type, the last two digits encode panel and button
		int preferenceCode = requestCode/100;
		// Example: 31921 gives type 319 and 21, which means panel 2, button 1.
		requestCode = requestCode%100;
		
		// A cancelled child leaves all preferences unchanged.
		if (resultCode == RESULT_OK) {
			if (preferenceCode == 105) {
				// 2. predefined returning
				String key_icon = "pref_panel" + (requestCode)/10 + "_btn" + (requestCode)%10 + "_icon";
				String return_string = data.getStringExtra("dev.zaldavel.edgepanel.navigation.iconString");
				int return_id = data.getIntExtra("dev.zaldavel.edgepanel.navigation.iconId", R.drawable.ic_question_answer_white_48dp);
				
				Preference pf = findPreference(key_icon);
				pf.setSummary(return_string);
				pf.setIcon(return_id);
				SharedPreferences.Editor editor = pf.getEditor();
				editor.putInt(key_icon, return_id);
				editor.apply();
				
			} else if (preferenceCode == 97) {
				// Action Preference requested.				
				String action_catalogue = data.getStringExtra("action_catalogue");
				SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				
				String key_action = "pref_panel" + (requestCode)/10 + "_btn" + (requestCode)%10 + "_action";
				String key_icon = "pref_panel" + (requestCode)/10 + "_btn" + (requestCode)%10 + "_icon";
				String key_color = "pref_panel" + (requestCode)/10 + "_btn" + (requestCode)%10 + "_color";
				String key_image = "pref_panel" + (requestCode)/10 + "_btn" + (requestCode)%10 + "_image";
				
				Preference pf_action = findPreference(key_action);
				Preference pf_icon = findPreference(key_icon);
				Preference pf_color = findPreference(key_color);
				Preference pf_image = findPreference(key_image);
				
				SharedPreferences.Editor edit_action = pf_action.getEditor();
				SharedPreferences.Editor edit_icon = pf_icon.getEditor();
				SharedPreferences.Editor edit_color = pf_color.getEditor();
				SharedPreferences.Editor edit_image = pf_image.getEditor();
				
				// Makes the icon selectable again before the new action is applied. Only the
				// device branch turns it off, which is the same rule loadPreferenceAndSetSummary
				// applies to device actions.
				pf_icon.setSelectable(true);
				
				
				// The child reports which list the choice came from. Each branch writes the action
				// in the form loadPreferenceAndSetSummary later parses: an action string, a
				// package name, or a shortcut URI.
				if ( action_catalogue.equals("system") ) {
					// System Applications
					String chosen_intent = data.getStringExtra("dev.zaldavel.edgepanel.navigation.SystemIntent");
					String chosen_intent_summary = data.getStringExtra("dev.zaldavel.edgepanel.navigation.SystemSummary");
					pf_action.setSummary(chosen_intent_summary);
					edit_action.putString(key_action, chosen_intent);
					pf_icon.setIcon(C.findIconFromAction(chosen_intent));
					edit_icon.putInt(key_icon, C.findIconFromAction(chosen_intent));
					
					// The below reflection code will get String description of the icon, and set to the summary
					Field[] drawables = R.drawable.class.getFields();
					for (Field f : drawables) {
						try {
							if (f.getInt(null) == C.findIconFromAction(chosen_intent)) {
								String s = f.getName();
								s = s.replace("ic_", "");
								s = s.replace("_white_48dp", "");
								pf_icon.setSummary(s);
					        }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				} else if ( action_catalogue.equals("application") ) {
					// User Applications
					String chosen_app_package = data.getStringExtra("dev.zaldavel.edgepanel.navigation.AppPackage");
					String chosen_app_summary = data.getStringExtra("dev.zaldavel.edgepanel.navigation.AppSummary");
					pf_action.setSummary(chosen_app_summary);
					// App actions reset the button color to 0 and store icon -1, so the package's
					// launcher icon is shown.
					edit_action.putString(key_action, chosen_app_package);
					((ColorPickerPreference)pf_color).setPreviewColor(0);
					edit_color.putInt(key_color, 0);
					pf_icon.setSummary(chosen_app_summary);
					try {
						Drawable icon = getPackageManager().getApplicationIcon(chosen_app_package);
						pf_icon.setIcon(icon);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					edit_icon.putInt(key_icon, -1);
					
				} else if ( action_catalogue.equals("device") ) {
					// Devices
					String chosen_intent = data.getStringExtra("dev.zaldavel.edgepanel.navigation.DeviceIntent");
					String chosen_intent_summary = data.getStringExtra("dev.zaldavel.edgepanel.navigation.DeviceSummary");
					pf_action.setSummary(chosen_intent_summary);
					edit_action.putString(key_action, chosen_intent);
					// Device actions get their icon from the action and lock the icon preference,
					// so no other icon can be picked for them.
					pf_icon.setIcon(C.findIconFromAction(chosen_intent));
					pf_icon.setSelectable(false);
					edit_icon.putInt(key_icon, C.findIconFromAction(chosen_intent));
					
					// The below reflection code will get String description of the icon, and set to the summary
					Field[] drawables = R.drawable.class.getFields();
					for (Field f : drawables) {
						try {
							if (f.getInt(null) == C.findIconFromAction(chosen_intent)) {
								String s = f.getName();
								s = s.replace("ic_", "");
								s = s.replace("_white_48dp", "");
								pf_icon.setSummary(s);
					        }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				} else if ( action_catalogue.equals("shortcut") ) {
					// Shortcut Intent
					Intent chosen_shortcut_intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
					String chosen_shortcut_name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
					BitmapDrawable icon = null;
					if (data.getExtras().containsKey(Intent.EXTRA_SHORTCUT_ICON)){
						// The shortcut returned its icon as a bitmap.
						Log.d(TAG, "했음 " + Intent.EXTRA_SHORTCUT_ICON);
						Parcelable icon_parcelable = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
						Bitmap bitmap = (Bitmap)icon_parcelable;
						icon = new BitmapDrawable(getResources(), bitmap);
						chosen_shortcut_intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
						
					} else if (data.getExtras().containsKey(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)){
						// Intent.EXTRA_SHORTCUT_ICON Not Available, using EXTRA_SHORTCUT_ICON_RESOURCE instead
						Log.d(TAG, "했음 " + Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
						Parcelable icon_parcelable = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
						Intent.ShortcutIconResource shortcutIconResource = (Intent.ShortcutIconResource)icon_parcelable;
						
						// now, we must load the resource as a drawable, and get its bitmap representation.
						PackageManager pm = getPackageManager();
						try {
							Resources resources = pm.getResourcesForApplication(shortcutIconResource.packageName);
							int id = resources.getIdentifier(shortcutIconResource.resourceName, null, null);
							icon = (BitmapDrawable)resources.getDrawable(id);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						
						chosen_shortcut_intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);
					}
					if (chosen_shortcut_intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) == null 
						&& chosen_shortcut_intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE) == null){
						Log.d(TAG, "없음 "+ chosen_shortcut_intent.toString());
					} else {
						Log.d(TAG, "있음 getParcelableExtra "+ chosen_shortcut_intent.toString());
					}
					chosen_shortcut_intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, chosen_shortcut_name);
					pf_action.setSummary(chosen_shortcut_name);
					// The action is stored as an intent URI that includes the name extra; the icon
					// summary for marker -3 reads the name back from it.
					edit_action.putString(key_action, chosen_shortcut_intent.toUri(0));
					((ColorPickerPreference)pf_color).setPreviewColor(0);
					edit_color.putInt(key_color, 0);
					pf_icon.setSummary(chosen_shortcut_name);
					pf_icon.setIcon(icon);
					edit_icon.putInt(key_icon, -3);
					// The shortcut icon is saved as Base64 under the _image key, paired with
					// marker -3.
					edit_image.putString(key_image, C.encodeTobase64(icon.getBitmap()));
				}
				
				// Each of the four editors applies its own puts here, after the branch, so one
				// apply per key covers all four catalogue cases.
				edit_action.apply();
				edit_icon.apply();
				edit_color.apply();
				edit_image.apply();
				
				
			} else if ( preferenceCode == 98 
					|| preferenceCode == 319	 // 3. gallery requested
					|| preferenceCode == 303) { // 4. shortcut requested
				// Remembered for the cleanup after the crop returns.
				mImageCaptureUri = data.getData();
				CropImageIntentBuilder cropImage = null;
				// The background crop keeps a 1:16 proportion with a 120 by 1920 output. The new
				// code 9900 has remainder 0, so the crop result goes to the background branch.
				if (preferenceCode == 98){
					// 1. gallery
					cropImage = new CropImageIntentBuilder(1, 16, 120, 1920, null);
					requestCode = 9900;

				} else if ( preferenceCode == 319 ){
					// 3. gallery
					cropImage = new CropImageIntentBuilder(1, 1, 192, 192, null);
					// 21400 plus the panel and button digits: 21 gives 21421, which decodes as 214
					// and 21.
					requestCode = 21400 + requestCode;

				} else if ( preferenceCode == 303) {
					// 4. shortcut
					cropImage = new CropImageIntentBuilder(1, 1, 192, 192, null);
					cropImage.setCircleCrop(true);
					// Same scheme for shortcut images: 12 gives 19812, which decodes as 198 and
					// 12.
					requestCode = 19800 + requestCode;
				}
				cropImage.setScale(true);
				cropImage.setSourceImage(data.getData());
				// Return data makes the cropped bitmap come back in the result extras under the
				// key data, which the next branch reads.
				cropImage.setReturnData(true);
				startActivityForResult(cropImage.getIntent(this), requestCode);
				
				
			} else if ( preferenceCode == 99
					|| preferenceCode == 214 // 3. gallery cropped
					|| preferenceCode == 198) { // 4. shortcut cropped
				// Returning cropped image
				Bundle extras = data.getExtras();
		        if (extras != null) {
		        	// Setup the Background to have the color as transparent.
		        	String key_color = null;
		        	String key_image = null;
		        	String key_icon = null;
		        	
		        	Bitmap bitmap = extras.getParcelable("data");
		        	Drawable d = new BitmapDrawable(getResources(), bitmap);
		        	
		        	// A remainder of 0 only comes from the background request, because button
		        	// codes run from 11 to 25.
		        	if (requestCode == 0){
		        		key_color = "panel_background_color";
		        		key_image = "panel_background_image";
			        	Preference pf_color = findPreference(key_color);
			        	((ColorPickerPreference)pf_color).setPreviewColor(0);
			        	pf_color.setSummary(ColorPickerPreference.convertToARGB(0));
			        	SharedPreferences.Editor editor_color = pf_color.getEditor();
			        	editor_color.putInt(key_color, 0);
			        	editor_color.apply();

			        	Preference pf_image = findPreference(key_image);
			        	SharedPreferences.Editor editor_image = pf_image.getEditor();
			        	editor_image.putString(key_image, C.encodeTobase64(bitmap));
			        	editor_image.apply();
			        	// Applying the loaded preference
			        	View v = findViewById(R.id.background_image_preview);
			        	v.setBackground(d);
			            v.getBackground().setColorFilter(0, PorterDuff.Mode.OVERLAY);
			        	
		        	} else {
		        		// Cropped icons from both the gallery choice and the shortcut choice end
		        		// here. Both store the image with marker -2 and reset the button color to
		        		// 0.
		        		key_color = "pref_panel" + (requestCode)/10 + "_btn" + (requestCode)%10 + "_color";
			        	key_image = "pref_panel" + (requestCode)/10 + "_btn" + (requestCode)%10 + "_image";
			        	key_icon = "pref_panel" + (requestCode)/10 + "_btn" + (requestCode)%10 + "_icon";
			        	Preference pf_color = findPreference(key_color);
			        	((ColorPickerPreference)pf_color).setPreviewColor(0);
			        	pf_color.setSummary(ColorPickerPreference.convertToARGB(0));
			        	SharedPreferences.Editor editor_color = pf_color.getEditor();
			        	editor_color.putInt(key_color, 0);
			        	editor_color.apply();
			        	
			        	Preference pf_image = findPreference(key_image);
			        	SharedPreferences.Editor editor_image = pf_image.getEditor();
			        	editor_image.putString(key_image, C.encodeTobase64(bitmap));
			        	editor_image.apply();
		        	
			        	Preference pf_icon = findPreference(key_icon);
			        	pf_icon.setIcon(d);
			        	pf_icon.setSummary("custom icon");
			        	SharedPreferences.Editor editor_icon = pf_icon.getEditor();
			        	editor_icon.putInt(key_icon, -2);
			        	editor_icon.apply();
		        	}
		            
		        }
		        // Removes the source image after a crop result is handled, when it is a temporary file
		        // of this app's cache folder; a picture of the user's stays. After the screen was made
		        // anew the source is not known.
		        File f = mImageCaptureUri == null ? null : new File(mImageCaptureUri.getPath());
		        if (f != null && f.exists() && getCacheDir().equals(f.getParentFile())) {
		        	f.delete();
		        }
			}
		}
	}
}
