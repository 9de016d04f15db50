/*
 * Shows a four-item list dialog and passes the tapped position to one of the four
 * NoticeDialogListener callbacks. Each callback gets the fragment itself, so the host can tell
 * which dialog answered. The host activity must implement that interface, because onAttach casts
 * the activity and stores it in mListener before any click can arrive.
 */
package dev.zaldavel.edgepanel.navigation.pro.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dev.zaldavel.edgepanel.navigation.pro.R;

/**
 * Asks which kind of action a button gets (system, application, shortcut or device) and hands the
 * pick to the host activity.
 */
public class ChooseActionDialogFragment extends DialogFragment {
	public interface NoticeDialogListener {
		public void onDialogSystemClick(DialogFragment dialog);

		public void onDialogApplicationClick(DialogFragment dialog);

		public void onDialogShortcutClick(DialogFragment dialog);

		public void onDialogDeviceClick(DialogFragment dialog);
	}

	NoticeDialogListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement NoticeDialogListener fails here with a
		// ClassCastException as soon as the fragment attaches.
		mListener = (NoticeDialogListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.choose_which_action)
				.setItems(R.array.action_list_choose, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// the items of action_list_choose: System, Application, Shortcut, Device
						switch (which) {
						// A position outside 0 to 3 matches no case, so such a tap calls no
						// callback.
						case 0:
							mListener.onDialogSystemClick(ChooseActionDialogFragment.this);
							break;
						case 1:
							mListener.onDialogApplicationClick(ChooseActionDialogFragment.this);
							break;
						case 2:
							mListener.onDialogShortcutClick(ChooseActionDialogFragment.this);
							break;
						case 3:
							mListener.onDialogDeviceClick(ChooseActionDialogFragment.this);
							break;
						}
					}
				}).create();
	}
}
