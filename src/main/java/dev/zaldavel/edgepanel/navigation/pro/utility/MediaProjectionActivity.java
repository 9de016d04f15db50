/*
 * Asks for screen-capture permission as soon as it is created, then mirrors the display into an
 * ImageReader through a virtual display and turns the first frame that arrives into a PNG file.
 * Control runs from onCreate to onActivityResult, which builds the reader and the virtual display,
 * and then to the reader's listener, which calls saveFrame. The fields mProjection,
 * mVirtualDisplay and mImageReader are set along this path and released or stopped in saveFrame.
 */
package dev.zaldavel.edgepanel.navigation.pro.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import dev.zaldavel.edgepanel.navigation.pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Started by the screenshot button: asks for screen capture, saves one frame of the screen as a
 * PNG and says where. A refused request just closes it.
 */
public class MediaProjectionActivity extends Activity {
	private static final String TAG = "MediaProjectionActivity";
	private static final int REQUEST_SCREEN_CAPTURE = 1;

	private MediaProjectionManager mProjectionManager;
	private MediaProjection mProjection;
	private VirtualDisplay mVirtualDisplay;
	private ImageReader mImageReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaprojection);

		mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
		startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SCREEN_CAPTURE) {
			return;
		}
		if (resultCode == RESULT_OK) {
			// On a refused or cancelled request mProjection stays null, so the check below
			// finishes the activity before any reader or display is made.
			mProjection = mProjectionManager.getMediaProjection(resultCode, data);
		}
		if (mProjection == null) {
			Log.i(TAG, "screen capture refused");
			finish();
			return;
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		final int width = metrics.widthPixels;
		final int height = metrics.heightPixels;
		// The reader matches the screen size in RGBA_8888 and holds at most two images, so
		// acquireLatestImage can skip older frames.
		mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
		mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader reader) {
				Image image = reader.acquireLatestImage();
				if (image == null) {
					return;
				}
				Image.Plane plane = image.getPlanes()[0];
				ByteBuffer buffer = plane.getBuffer();
				// Rows may be padded. With a row stride of 4352 bytes and 4 bytes per pixel, the
				// buffer rows are 1088 pixels wide, so the bitmap is made that wide to take the
				// whole buffer. The crop below cuts it back to the screen width, for example 1080.
				int rowWidth = plane.getRowStride() / plane.getPixelStride();
				Bitmap padded = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
				padded.copyPixelsFromBuffer(buffer);
				// The image is returned to the reader as soon as its pixels are copied, before the
				// crop and the file write.
				image.close();
				saveFrame(Bitmap.createBitmap(padded, 0, 0, width, height));
			}
		}, null);
		mVirtualDisplay = mProjection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
	}

	/** Saves the first frame only, then stops capturing and closes. */
	private void saveFrame(Bitmap frame) {
		// The listener is removed first so that a later frame cannot call saveFrame again after
		// the display and projection are gone.
		mImageReader.setOnImageAvailableListener(null, null);
		mVirtualDisplay.release();
		mProjection.stop();

		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"screenshot_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Toast.makeText(this, "Screenshot saved to " + file.getPath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Log.e(TAG, "cannot save " + file, e);
			Toast.makeText(this, "Screenshot not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
