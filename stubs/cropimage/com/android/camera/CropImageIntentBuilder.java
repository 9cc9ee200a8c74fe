// Stand-in for the image-cropping library (not served): builds the intent that opens CropImage
// on a source picture, to crop it to outputX x outputY and save it to the given URI.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImageIntentBuilder {
    static final String EXTRA_OUTPUT_X = "outputX";
    static final String EXTRA_OUTPUT_Y = "outputY";
    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_OUTLINE_COLOR = "outlineColor";
    static final String EXTRA_CIRCLE_CROP = "circleCrop";

    private final int FOutputX;
    private final int FOutputY;
    private final Uri FSaveUri;
    private int FOutlineColor = 0xFFFFFFFF;
    private Uri FSourceUri;
    private boolean FCircleCrop;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        FOutputX = outputX;
        FOutputY = outputY;
        FSaveUri = saveUri;
    }

    // Colour of the crop frame.
    public CropImageIntentBuilder setOutlineColor(int outlineColor) {
        FOutlineColor = outlineColor;
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceUri) {
        FSourceUri = sourceUri;
        return this;
    }

    // Whether the result is cut round (outside the circle left transparent).
    public CropImageIntentBuilder setCircleCrop(boolean circleCrop) {
        FCircleCrop = circleCrop;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, CropImage.class)
                .setData(FSourceUri)
                .putExtra(EXTRA_OUTPUT_X, FOutputX)
                .putExtra(EXTRA_OUTPUT_Y, FOutputY)
                .putExtra(EXTRA_OUTPUT, FSaveUri)
                .putExtra(EXTRA_OUTLINE_COLOR, FOutlineColor)
                .putExtra(EXTRA_CIRCLE_CROP, FCircleCrop);
    }
}
