package dev.zaldavel.edgepanel.navigation.pro.utility;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import dev.zaldavel.edgepanel.navigation.pro.R;

/**
 * Device admin with the force-lock policy, through which a double flip of the panel locks the
 * screen.
 */
public class ScreenOffAdminReceiver extends DeviceAdminReceiver {
	/**
	 * The system grants and revokes the admin. These callbacks only tell the user with a toast.
	 */
	@Override
	public void onEnabled(Context context, Intent intent) {
		Toast.makeText(context, R.string.admin_receiver_status_enabled, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		Toast.makeText(context, R.string.admin_receiver_status_disabled, Toast.LENGTH_SHORT).show();
	}
}
