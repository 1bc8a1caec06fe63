package com.syvonex.player.sdk;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A bitmap drawn over the video on its own quad. The point is the overlay's left edge and bottom
 * edge, and width and height are its size, all as fractions of the view measured from its top-left
 * corner. For example, point (0.8, 0.2) with size 0.1 x 0.1 covers x 0.8 to 0.9 and y 0.1 to 0.2.
 */
class LogoOverlay {
    final Bitmap bitmap;
    final FloatBuffer vertexBuffer;
    final FloatBuffer texCoordBuffer;

    LogoOverlay(Bitmap bitmap, PointF point, float width, float height) {
        this.bitmap = bitmap;
        // View fractions become GL coordinates, where x runs from -1 to 1 left to right and y from
        // 1 to -1 top to bottom.
        float left = point.x * 2f - 1f;
        float right = (point.x + width) * 2f - 1f;
        float bottom = 1f - point.y * 2f;
        float top = 1f - (point.y - height) * 2f;
        // Same corner order and texture coordinates as the video quad of LogoRecordingRenderer:
        // top-left, bottom-left, bottom-right, top-right.
        vertexBuffer = toBuffer(new float[]{
                left, top, 0f,
                left, bottom, 0f,
                right, bottom, 0f,
                right, top, 0f});
        texCoordBuffer = toBuffer(new float[]{
                0.0f, 1.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
                1.0f, 0.0f, 0.0f, 1.0f,
                1.0f, 1.0f, 0.0f, 1.0f});
    }

    private static FloatBuffer toBuffer(float[] values) {
        ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = bb.asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
