/*
 * Replacement for the colour picker library's preference (no registry here serves it): stores an
 * int colour, shows it beside the title, and lets the user set one as "#AARRGGBB" in a plain
 * dialog, through the change listener.
 */
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Keeps a colour as a persisted int shown in a swatch; a click opens a text dialog whose parsable
 * entry, once the listener accepts it, is saved and shown.
 */
public class ColorPickerPreference extends Preference {
	private int mValue = Color.BLACK;
	private View mPreview;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		String value = a.getString(index);
		return value != null && value.startsWith("#") ? Color.parseColor(value) : a.getInt(index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		mValue = restoreValue ? getPersistedInt(mValue) : (Integer) defaultValue;
		if (!restoreValue) {
			persistInt(mValue);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		if (frame != null) {
			frame.removeAllViews();
			mPreview = new View(getContext());
			int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
			frame.addView(mPreview, size, size);
			frame.setVisibility(View.VISIBLE);
			mPreview.setBackgroundColor(mValue);
		}
	}

	@Override
	protected void onClick() {
		final EditText hex = new EditText(getContext());
		hex.setText(convertToARGB(mValue));
		// The library opens a colour wheel dialog here; this stub takes typed text only.
		new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(hex)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int color;
						try {
							color = Color.parseColor(hex.getText().toString().trim());
						} catch (IllegalArgumentException e) {
							return;
						}
						if (callChangeListener(color)) {
							persistInt(color);
							setPreviewColor(color);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public void setPreviewColor(int color) {
		mValue = color;
		if (mPreview != null) {
			mPreview.setBackgroundColor(color);
		}
	}

	public static String convertToARGB(int color) {
		return String.format("#%08X", color);
	}
}
