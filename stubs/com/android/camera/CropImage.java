/*
 * Replacement for the crop library's crop screen (no registry here serves it): reads the source
 * image, cuts the largest centred part of the given aspect, scales it to the output size when
 * asked, masks it to a circle when asked, and returns it as the "data" extra.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class CropImage extends Activity {
	private static final String TAG = "CropImage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Bitmap source = null;
		try {
			InputStream is = getContentResolver().openInputStream(in.getData());
			source = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + in.getData(), e);
		}
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = in.getIntExtra(CropImageIntentBuilder.EXTRA_ASPECT_X, 1);
		int aspectY = in.getIntExtra(CropImageIntentBuilder.EXTRA_ASPECT_Y, 1);
		// the largest centred rectangle of the aspect that fits in the source
		int w = source.getWidth(), h = source.getHeight();
		if (w * aspectY > h * aspectX) {
			w = h * aspectX / aspectY;
		} else {
			h = w * aspectY / aspectX;
		}
		int left = (source.getWidth() - w) / 2, top = (source.getHeight() - h) / 2;
		int outW = w, outH = h;
		if (in.getBooleanExtra(CropImageIntentBuilder.EXTRA_SCALE, false)) {
			outW = in.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, w);
			outH = in.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, h);
		}
		Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (in.getBooleanExtra(CropImageIntentBuilder.EXTRA_CIRCLE_CROP, false)) {
			canvas.drawOval(0, 0, outW, outH, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		canvas.drawBitmap(source, new Rect(left, top, left + w, top + h), new Rect(0, 0, outW, outH), paint);
		Intent result = new Intent();
		if (in.getBooleanExtra(CropImageIntentBuilder.EXTRA_RETURN_DATA, false)) {
			result.putExtra("data", out);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
