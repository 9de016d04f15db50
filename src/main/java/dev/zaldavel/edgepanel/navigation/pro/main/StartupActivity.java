/*
 * Shows the main screen and a row of icons on the edge sub-window, and closes itself when the
 * Slook SDK cannot initialise or its feature check fails. onCreate loads preferences into
 * PreferenceDriver's static fields, sets both content views, and gives every ImageView in the sub
 * layout one shared click listener. That listener animates the tapped icon, picks a settings
 * screen or a reset dialog by view id, vibrates if enabled, and launches any chosen intent.
 * onActivityResult restores the description text once that screen returns.
 */
package dev.zaldavel.edgepanel.navigation.pro.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.look.Slook;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailSubWindow;

import dev.zaldavel.edgepanel.navigation.pro.R;
import dev.zaldavel.edgepanel.navigation.pro.preference.PreferenceDriver;
import dev.zaldavel.edgepanel.navigation.pro.preference.PreferenceStartupActivity;
import dev.zaldavel.edgepanel.navigation.pro.utility.UpadteLogActivity;

public class StartupActivity extends Activity {
	private static final String TAG = "EdgeScreenBarSetup";
	private TextView mainText;
	static int mirrors_edge_counter = 0;

	/**
	 * The view id decides the action. Only img05 leaves intent null, so it opens a confirmation
	 * dialog instead of another screen. The animation and vibration still run for every tap,
	 * including unknown ids.
	 */
	View.OnClickListener mSubViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			playClickAnim(v);

			switch (v.getId()) {
			case R.id.img01:
				Log.i(TAG, "clicked iamge icon 01.");
				mainText.setText("Going to Edge Pannel Settings.");
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// An explicit component in another app's package, so it is started in a new task.
				intent.setComponent(new ComponentName(
						"com.samsung.android.app.cocktailbarservice",
						"com.samsung.android.app.cocktailbarservice.settings.EdgeScreenSettingsMain"));
				break;
			case R.id.img02:
				Log.i(TAG, "clicked iamge icon 02.");
				mainText.setText("Going to Accessibility Settings.");
				intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				break;
			case R.id.img03:
				Log.i(TAG, "clicked iamge icon 03.");
				mainText.setText("Going to Device Admin Settings.");
				intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
				break;
			case R.id.img04:
				Log.i(TAG, "clicked iamge icon 04.");
				mainText.setText("Going to Customization Settings.");
				intent = new Intent(StartupActivity.this,
						PreferenceStartupActivity.class);
				break;
			case R.id.img05:
				Log.i(TAG, "clicked iamge icon 05.");

				new AlertDialog.Builder(StartupActivity.this)
						.setTitle(getString(R.string.title_warning))
						.setMessage(getString(R.string.reset_settings_confirm))
						.setPositiveButton(getString(R.string.sure_thing),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// The reset runs only on the positive button; the negative
										// button's empty listener just lets the dialog close.
										PreferenceDriver
												.initializeSetting(getApplicationContext());

										String str = getString(R.string.reset_settings_report);
										Toast.makeText(StartupActivity.this, str,
												Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton(getString(R.string.nah_thangs),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).create().show();
				break;
			default:
				break;
			}

			// Uses the static values PreferenceDriver holds, which onCreate loads before any click
			// can arrive.
			if (PreferenceDriver.is_vibration_on) {
				Vibrator myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				myVib.vibrate(PreferenceDriver.how_long_vibration_duration);
			}
			if (intent != null) {
				// Request code 1 is never checked; any return lands in onActivityResult, which
				// resets the status text.
				startActivityForResult(intent, 1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate. With readAgain false, the XML defaults are written only on
		// the first run, and loadSetting then reads the stored values into PreferenceDriver's
		// static fields.
		PreferenceManager.setDefaultValues(this, R.xml.edge_navi_pref, false);
		PreferenceDriver.loadSetting(this);
		Log.v(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		Slook slook = new Slook();
		try {
			// initialize throws SsdkUnsupportedException where the SDK cannot run. The activity
			// then finishes and returns before any layout is set, as the else branch below does
			// when the feature check fails.
			slook.initialize(this);
		} catch (SsdkUnsupportedException e) {
			String errmsg = "This is not a Galaxy Note Edge device.\n"
					+ "Terminating the app.";
			Toast.makeText(this, errmsg, Toast.LENGTH_LONG).show();

			this.finish();
			return;
		}

		if (slook.isFeatureEnabled(6)) {
			setContentView(R.layout.activity_immersive_mode); // edge screen only
			SlookCocktailSubWindow.setSubContentView(this, R.layout.sub_view);
		} else {
			String errmsg = "This is not a Galaxy Note Edge device.\n"
					+ "Terminating the app.";
			Toast.makeText(this, errmsg, Toast.LENGTH_LONG).show();

			this.finish();
			return;
		}

		mainText = (TextView) findViewById(R.id.main_text);
		mainText.setText(R.string.main_description);

		// If the sub layout is not found, no listener is attached and the icons do nothing. Only
		// ImageView children get the listener.
		ViewGroup v = (ViewGroup) findViewById(R.id.sub_view_layout);
		if (v != null) {
			int count = v.getChildCount();
			for (int i = 0; i < count; i++) {
				if (v.getChildAt(i) instanceof ImageView) {
					v.getChildAt(i)
							.setOnClickListener(mSubViewOnClickListener);
				}
			}
		}

		// Any of the three listed results opens the update log. "true" does nothing, and any other
		// string matches neither branch.
		String ver = PreferenceDriver.checkVersion();
		if (ver.equals("false") || ver.equals("no_version")
				|| ver.equals("error")) {
			startActivity(new Intent(this, UpadteLogActivity.class)); // 최초실행 or 업데이트시
		} else if (ver.equals("true")) {

		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Clears the "Going to ..." message that the click listener set.
		mainText.setText(R.string.main_description);
		super.onActivityResult(reqCode, resultCode, data);
	}

	/**
	 * Grows the view by SCALE_FACTOR while shifting it back by half that fraction, so the growth
	 * stays centred. A 100 px icon scales about its top-left corner to 130 px, and the -0.15
	 * self-relative shift moves it 15 px left and up, leaving 15 px extra on each side. No
	 * fill-after is set, so the view snaps back after 150 ms.
	 */
	public static void playClickAnim(View targetView) {
		final float SCALE_FACTOR = 0.3f;

		// true makes the set's interpolator apply to both child animations.
		AnimationSet animSet = new AnimationSet(true);

		TranslateAnimation translateAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -SCALE_FACTOR / 2f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -SCALE_FACTOR / 2f);
		animSet.addAnimation(translateAnim);

		ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f + SCALE_FACTOR,
				1.0f, 1.0f + SCALE_FACTOR);
		animSet.addAnimation(anim);

		animSet.setInterpolator(new AccelerateDecelerateInterpolator());

		animSet.setDuration(150);
		targetView.startAnimation(animSet);
	}
}
