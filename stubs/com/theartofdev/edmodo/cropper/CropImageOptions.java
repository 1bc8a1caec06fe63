// Stand-in for com.theartofdev.edmodo.cropper.CropImageOptions (android-image-cropper): not served
// by any registry here. The crop settings, as public fields; initialRotation -1 means "leave as
// loaded", outputUri null means "pick a file".
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

public class CropImageOptions {

    public boolean fixAspectRatio;
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    public Uri outputUri;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    public int outputCompressQuality = 90;
    public int outputRequestWidth;
    public int outputRequestHeight;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
    public Rect initialCropWindowRectangle;
    public int initialRotation = -1;
}
