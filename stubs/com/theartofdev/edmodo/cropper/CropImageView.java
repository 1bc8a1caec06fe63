// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (android-image-cropper): not served by
// any registry here. Shows the loaded bitmap and crops it to its crop window, with no drag handles
// or overlay: the window is the whole image after loading, setCropRect replaces it, a fixed aspect
// ratio (1:1) shrinks it to the centred square, setRotatedDegrees turns the loaded image and resets
// the window to all of it. No progress bar is drawn. Loading and saving run as posts to the main
// looper and report to the listeners there.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;
    private Bitmap loadedBitmap;
    private Bitmap bitmap;
    private Rect cropRect = new Rect();
    private boolean fixAspectRatio;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /**
     * In the library this setting shows a progress bar while an image loads or crops; here the
     * call does nothing.
     */
    public void setShowProgressBar(boolean show) {
    }

    public void setImageUriAsync(final Uri uri) {
        // The library decodes the image on a background thread; here the decode runs on the main
        // looper, so a large image holds that thread until it is done.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    Bitmap decoded = BitmapFactory.decodeStream(in);
                    if (decoded == null) {
                        throw new IllegalArgumentException("Cannot decode image " + uri);
                    }
                    loadedBitmap = decoded;
                    showBitmap(decoded);
                } catch (Exception e) {
                    error = e;
                }
                if (onSetImageUriCompleteListener != null) {
                    onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, error);
                }
            }
        });
    }

    public void setCropRect(Rect rect) {
        cropRect = new Rect(rect);
        if (bitmap != null && !cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            cropRect.setEmpty();
        }
        applyAspectRatio();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        applyAspectRatio();
    }

    public void setRotatedDegrees(int degrees) {
        if (loadedBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees % 360);
        showBitmap(Bitmap.createBitmap(loadedBitmap, 0, 0, loadedBitmap.getWidth(),
                loadedBitmap.getHeight(), matrix, true));
    }

    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat saveCompressFormat,
                                      final int saveCompressQuality, final int reqWidth, final int reqHeight,
                                      final RequestSizeOptions options) {
        // The library crops and writes the file on a background thread; here both run on the main
        // looper, so they hold that thread until the listener has been called.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    if (bitmap == null || cropRect.isEmpty()) {
                        throw new IllegalStateException("No image or empty crop window");
                    }
                    Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top,
                            cropRect.width(), cropRect.height());
                    cropped = resize(cropped, reqWidth, reqHeight, options);
                    try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                        if (!cropped.compress(saveCompressFormat, saveCompressQuality, out)) {
                            throw new IllegalStateException("Cannot write image to " + saveUri);
                        }
                    }
                } catch (Exception e) {
                    error = e;
                }
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(CropImageView.this,
                            new CropResult(saveUri, error));
                }
            }
        });
    }

    private void showBitmap(Bitmap shown) {
        bitmap = shown;
        setImageBitmap(shown);
        cropRect = new Rect(0, 0, shown.getWidth(), shown.getHeight());
        applyAspectRatio();
    }

    private void applyAspectRatio() {
        if (fixAspectRatio && cropRect.width() != cropRect.height()) {
            int side = Math.min(cropRect.width(), cropRect.height());
            int left = cropRect.centerX() - side / 2;
            int top = cropRect.centerY() - side / 2;
            cropRect.set(left, top, left + side, top + side);
        }
    }

    private static Bitmap resize(Bitmap source, int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (reqWidth <= 0 || reqHeight <= 0 || options == RequestSizeOptions.NONE) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (options == RequestSizeOptions.RESIZE_EXACT) {
            return Bitmap.createScaledBitmap(source, reqWidth, reqHeight, true);
        }
        float scale = Math.min(reqWidth / (float) width, reqHeight / (float) height);
        if (options == RequestSizeOptions.RESIZE_INSIDE && scale >= 1f) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    public enum CropShape {
        RECTANGLE
    }

    /**
     * How the cropped image is fitted to the requested width and height: NONE keeps its size,
     * RESIZE_INSIDE only shrinks it to fit, RESIZE_FIT shrinks or grows it to fit (keeping its
     * aspect ratio), RESIZE_EXACT stretches it to exactly that size.
     */
    public enum RequestSizeOptions {
        NONE,
        RESIZE_INSIDE,
        RESIZE_FIT,
        RESIZE_EXACT
    }

    public interface OnSetImageUriCompleteListener {

        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {

        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
