/*
 * Loads image files into bitmaps that are scaled down and turned upright, and encodes bitmaps as
 * JPEG data URIs. decodeRotated first runs a bounds-only decode. It then lets computeSampleSize
 * pick a power-of-two sample size that brings the longer side to at most 1000 pixels, and decodes
 * again with it. Last, it reads the EXIF orientation through readExifRotation and rotates the
 * pixels to match. toBase64Jpeg stands apart from that path.
 */
package com.syvonex.player.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BitmapUtils {

    public static String toBase64Jpeg(final Bitmap bitmap) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail at the cost of size, and NO_WRAP keeps the Base64 text
        // on one line, so the prefixed result is one unbroken data URI.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return "data:image/jpg;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Maps the EXIF orientation tag to degrees of rotation. A null path, an unreadable file, a
     * missing tag or any other orientation, mirrored ones included, all yield 0.
     */
    private static int readExifRotation(final String path) {
        if (path == null) {
            return 0;
        }
        final ExifInterface exif;
        final int orientation;
        try {
            exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            return 0;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Expects options filled by a bounds-only decode. It halves the longer side until it is at
     * most 1000, doubling inSampleSize each time, so a 4000x3000 image goes 4000, 2000, 1000 and
     * gets 4. Images already at or under 1000 keep whatever inSampleSize the options held.
     * Clearing inJustDecodeBounds makes the next decodeFile return pixels.
     */
    public static BitmapFactory.Options computeSampleSize(final BitmapFactory.Options options) {
        final int MAX_RECORDING_HEIGHT = 1000; //acceptable *MAX* size
        if (Math.max(options.outWidth, options.outHeight) > MAX_RECORDING_HEIGHT) {
            options.inSampleSize = 1;
            int tmpHeight = Math.max(options.outWidth, options.outHeight);
            while (tmpHeight > MAX_RECORDING_HEIGHT) {
                tmpHeight = tmpHeight / 2;
                options.inSampleSize = options.inSampleSize * 2;
            }
        }
        options.inJustDecodeBounds = false;
        return options;
    }

    public static Bitmap decodeRotated(final String fullPath) {
        if (fullPath == null) {
            return null;
        }
        final File file = new File(fullPath);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // check original size
        final String path = file.getAbsolutePath();
        // With inJustDecodeBounds set this returns no bitmap; it only fills outWidth and outHeight
        // for computeSampleSize.
        BitmapFactory.decodeFile(path, options);
        final Bitmap bitmap = BitmapFactory.decodeFile(path, computeSampleSize(options)); // decode now
        // A file that cannot be decoded leaves bitmap null, and null is returned without reading
        // EXIF.
        if (bitmap != null) {
            final int rotation = readExifRotation(path);
            if (rotation != 0) {
                final Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // The source is recycled right after the rotated copy is made to free its memory,
                // so only the returned bitmap may be used.
                final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmap.recycle();
                return rotated;
            }
        }
        return bitmap;
    }

}
