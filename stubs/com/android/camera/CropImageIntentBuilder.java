/*
 * Replacement for the crop library's intent builder (no registry here serves it): builds the
 * intent that opens the crop screen, CropImage, with the aspect, the output size and the options.
 */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropImageIntentBuilder {
	static final String EXTRA_ASPECT_X = "aspectX";
	static final String EXTRA_ASPECT_Y = "aspectY";
	static final String EXTRA_OUTPUT_X = "outputX";
	static final String EXTRA_OUTPUT_Y = "outputY";
	static final String EXTRA_SCALE = "scale";
	static final String EXTRA_CIRCLE_CROP = "circleCrop";
	static final String EXTRA_RETURN_DATA = "return-data";

	private final int aspectX, aspectY, outputX, outputY;
	private boolean circleCrop, scale, returnData;
	private Uri sourceImage;

	/** The crop screen returns its image as data; a save uri is not supported. */
	public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
	}

	public void setCircleCrop(boolean circleCrop) {
		this.circleCrop = circleCrop;
	}

	public void setScale(boolean scale) {
		this.scale = scale;
	}

	public void setSourceImage(Uri sourceImage) {
		this.sourceImage = sourceImage;
	}

	public void setReturnData(boolean returnData) {
		this.returnData = returnData;
	}

	public Intent getIntent(Context context) {
		return new Intent(context, CropImage.class).setData(sourceImage)
				.putExtra(EXTRA_ASPECT_X, aspectX).putExtra(EXTRA_ASPECT_Y, aspectY)
				.putExtra(EXTRA_OUTPUT_X, outputX).putExtra(EXTRA_OUTPUT_Y, outputY)
				.putExtra(EXTRA_SCALE, scale).putExtra(EXTRA_CIRCLE_CROP, circleCrop)
				.putExtra(EXTRA_RETURN_DATA, returnData);
	}
}
