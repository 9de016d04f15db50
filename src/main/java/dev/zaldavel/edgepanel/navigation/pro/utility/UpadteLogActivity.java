package dev.zaldavel.edgepanel.navigation.pro.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import dev.zaldavel.edgepanel.navigation.pro.R;
import dev.zaldavel.edgepanel.navigation.pro.preference.PreferenceDriver;

/**
 * Shows what changed in this version. Its button closes it and records the version, so the log is
 * not shown again until the next update.
 */
public class UpadteLogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upadte_log);

		findViewById(R.id.update_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveVersion loads the settings itself, so it works even if nothing loaded them
				// in this process. Afterwards checkVersion gives "true" until the running version
				// changes.
				PreferenceDriver.saveVersion(getApplicationContext());
				finish();
			}
		});
	}
}
