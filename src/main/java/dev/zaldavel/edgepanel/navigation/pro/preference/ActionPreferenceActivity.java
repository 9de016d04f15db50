/*
 * Lets the user pick one action and hands it back to the calling activity as a result Intent.
 * onCreate opens a chooser dialog whose four callbacks each lead to a picker: system and device
 * entries from paired string arrays, launcher apps in a grid, or shortcut-creating activities in a
 * list. Each path ends with setResult(RESULT_OK) and finish, tagging the data with an
 * "action_catalogue" extra that names the path. The shortcut path goes through one more activity,
 * and onActivityResult passes that activity's returned data on.
 */
package dev.zaldavel.edgepanel.navigation.pro.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.zaldavel.edgepanel.navigation.pro.R;
import dev.zaldavel.edgepanel.navigation.pro.utility.ChooseActionDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionPreferenceActivity extends FragmentActivity
		implements ChooseActionDialogFragment.NoticeDialogListener {
	/**
	 * Read by gridAdapter's field initialiser to get the layout inflater.
	 */
	Activity act = this;
	GridView gridView;
	/**
	 * pm and apps are filled by onDialogApplicationClick before the grid adapter is created, and
	 * gridAdapter reads both.
	 */
	private PackageManager pm;
	private List<ResolveInfo> apps;
	/**
	 * Maps each shortcut row's ImageView id to the package, class and label of its activity.
	 * onDialogShortcutClick fills it and the onClick listener reads it.
	 */
	Map<Integer, Map<String, String>> map = new HashMap<Integer, Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showChooseActionDialog();
	}

	public void showChooseActionDialog() {
		DialogFragment dialog = new ChooseActionDialogFragment();
		dialog.show(getSupportFragmentManager(), "ChooseActionDialogFragment");
	}

	@Override
	public void onDialogSystemClick(DialogFragment dialog) {
		new AlertDialog.Builder(ActionPreferenceActivity.this)
				.setTitle(R.string.setting_title)
				.setItems(R.array.system_list_select,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The 'which' argument contains the index position of the selected item

								String chosen_intent = getResources()
										.getStringArray(
												R.array.system_list_intent)[which];
								// The same index is read from system_list_select, so the two
								// arrays must keep the same length and order. For example, which =
								// 2 picks the third intent string and the third label.
								String chosen_intent_summary = getResources()
										.getStringArray(
												R.array.system_list_select)[which];

								Toast.makeText(getApplicationContext(),
										chosen_intent_summary + " selected",
										Toast.LENGTH_SHORT).show();

								// The caller tells the paths apart by action_catalogue; the system
								// intent string and its label go under their own keys.
								Intent resultData = new Intent();
								resultData.putExtra("action_catalogue",
										"system");
								resultData.putExtra(
										"dev.zaldavel.edgepanel.navigation.SystemIntent",
										chosen_intent);
								resultData
										.putExtra(
												"dev.zaldavel.edgepanel.navigation.SystemSummary",
												chosen_intent_summary);
								setResult(RESULT_OK, resultData);
								finish();
							}
						}).show();
	}

	@Override
	public void onDialogApplicationClick(DialogFragment dialog) {
		// Lists every activity that appears in the launcher. The grid built from this list
		// replaces the current content view.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		this.pm = getPackageManager();
		this.apps = pm.queryIntentActivities(mainIntent, 0);

		setContentView(R.layout.grid_app);
		this.gridView = (GridView) findViewById(R.id.grid_app);

		gridAdapter grid = new gridAdapter();
		gridView.setAdapter(grid);
		return;
	}

	/**
	 * Feeds the launcher list in apps to the grid, one cell per ResolveInfo, with the position
	 * serving as item id.
	 */
	public class gridAdapter extends BaseAdapter {
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused. The listener set below is replaced on every bind, so a
			// reused cell returns the app it now shows.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.grid_app_item, parent,
						false);

			final ResolveInfo info = apps.get(position);
			ImageView im1 = (ImageView) convertView
					.findViewById(R.id.grid_app_item_image1);
			TextView tx1 = (TextView) convertView
					.findViewById(R.id.grid_app_item_text1);

			im1.setImageDrawable(info.activityInfo
					.loadIcon(getPackageManager()));
			tx1.setText(info.activityInfo.loadLabel(pm).toString());
			// Only the icon is clickable; tapping the label does nothing.
			im1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String chosen_app_package = info.activityInfo.packageName;
					String chosen_app_class = info.activityInfo.name;
					String chosen_app_summary = info.activityInfo.loadLabel(pm)
							.toString();

					// Returns the package and class, which are enough for the caller to build an
					// explicit component, plus the label.
					Intent resultData = new Intent();
					resultData.putExtra("action_catalogue", "application");
					resultData.putExtra(
							"dev.zaldavel.edgepanel.navigation.AppPackage",
							chosen_app_package);
					resultData.putExtra(
							"dev.zaldavel.edgepanel.navigation.AppClass",
							chosen_app_class);
					resultData.putExtra(
							"dev.zaldavel.edgepanel.navigation.AppSummary",
							chosen_app_summary);
					setResult(RESULT_OK, resultData);
					finish();
				}
			});

			return convertView;
		}
	}

	/**
	 * Shared by every shortcut row. It takes the id of the row's last ImageView child and uses it
	 * as the key into map.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewGroup layout = (ViewGroup) v;
			Integer id = null;
			for (int i = 0; i < layout.getChildCount(); i++) {
				View child = layout.getChildAt(i);
				if (child instanceof ImageView) {
					id = child.getId();
				}
			}
			Map<String, String> entry = map.get(id);

			String chosen_app_package = entry.get("chosen_app_package");
			String chosen_app_class = entry.get("chosen_app_class");
			final String chosen_app_summary = entry.get("chosen_app_summary");
			Toast.makeText(getApplicationContext(),
					chosen_app_summary + " selected", Toast.LENGTH_SHORT)
					.show();
			// Asks the chosen activity to create a shortcut; its result comes back to
			// onActivityResult.
			Intent createShortcutIntent = new Intent(
					Intent.ACTION_CREATE_SHORTCUT);
			createShortcutIntent.setComponent(new ComponentName(
					chosen_app_package, chosen_app_class));
			int shortcutID = 11500; // 115 = shortcut selection, 00 = suffix
			startActivityForResult(createShortcutIntent, shortcutID);

		}
	};

	@Override
	public void onDialogShortcutClick(DialogFragment dialog) {
		// MATCH_DEFAULT_ONLY keeps only activities that handle ACTION_CREATE_SHORTCUT with the
		// default category.
		Intent mainIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		PackageManager localPackageManager = getPackageManager();
		List<ResolveInfo> localList = localPackageManager.queryIntentActivities(mainIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		setContentView(R.layout.list_icon_item);
		LinearLayout layout = (LinearLayout) findViewById(R.id.items);

		for (ResolveInfo ri : localList) {
			RelativeLayout item = new RelativeLayout(this);
			ImageView img = new ImageView(this);
			TextView des = new TextView(this);
			// The ResolveInfo's hashCode is the image id. That id is also the key into map and the
			// anchor for the label's RIGHT_OF rule.
			int imgId = ri.hashCode();
			img.setId(imgId); // set a unique id
			img.setImageDrawable(ri.activityInfo.loadIcon(localPackageManager));
			des.setTextSize(20);
			des.setText(ri.activityInfo.loadLabel(localPackageManager)
					.toString());

			item.addView(img);
			item.addView(des);
			item.setOnClickListener(onClick);
			// The icon is 180 by 180 pixels, pinned left with a 15 px left margin and a 5 px right
			// margin.
			RelativeLayout.LayoutParams item_img_param = new RelativeLayout.LayoutParams(180, 180);
			item_img_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			item_img_param.setMargins(15, 0, 5, 0);
			RelativeLayout.LayoutParams item_des_param = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			item_des_param.addRule(RelativeLayout.RIGHT_OF, img.getId());
			item_des_param.addRule(RelativeLayout.CENTER_VERTICAL, img.getId());
			img.setLayoutParams(item_img_param);
			des.setLayoutParams(item_des_param);
			layout.addView(item);
			String chosen_app_package = ri.activityInfo.packageName;
			String chosen_app_class = ri.activityInfo.name;
			String chosen_app_summary = ri.activityInfo.loadLabel(
					localPackageManager).toString();
			Map<String, String> entry = new HashMap<String, String>();
			entry.put("chosen_app_package", chosen_app_package);
			entry.put("chosen_app_class", chosen_app_class);
			entry.put("chosen_app_summary", chosen_app_summary);
			map.put(imgId, entry);
		}

		return;
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent resultData) {
		super.onActivityResult(reqCode, resultCode, resultData);
		// Request code 11500 splits into activityID 115 and shortcutID 0; only the 115 family is
		// handled here.
		int activityID = reqCode / 100;
		int shortcutID = reqCode % 100;

		// A cancelled shortcut creation leaves the list open so another entry can be picked. On
		// success, the returned data is copied and tagged as a shortcut before it is passed back.
		if ((resultCode == RESULT_OK) && (activityID == 115)) {
			Intent newIntent = (Intent) resultData.clone();
			newIntent.putExtra("action_catalogue", "shortcut");
			setResult(RESULT_OK, newIntent);
			finish();
		}
	}

	@Override
	public void onDialogDeviceClick(DialogFragment dialog) {
		new AlertDialog.Builder(ActionPreferenceActivity.this)
				.setTitle(R.string.setting_title)
				.setItems(R.array.device_list_select,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The 'which' argument contains the index position of the selected item

								String chosen_intent = getResources()
										.getStringArray(
												R.array.device_list_intent)[which];
								// The pairing works as in the system list: device_list_intent and
								// device_list_select must line up by index.
								String chosen_intent_summary = getResources()
										.getStringArray(
												R.array.device_list_select)[which];
								Toast.makeText(getApplicationContext(),
										chosen_intent_summary + " selected",
										Toast.LENGTH_SHORT).show();

								Intent resultData = new Intent();
								resultData.putExtra("action_catalogue", "device");
								resultData.putExtra(
										"dev.zaldavel.edgepanel.navigation.DeviceIntent",
										chosen_intent);
								resultData
										.putExtra(
												"dev.zaldavel.edgepanel.navigation.DeviceSummary",
												chosen_intent_summary);
								setResult(RESULT_OK, resultData);
								finish();
							}
						}).show();
	}
}
