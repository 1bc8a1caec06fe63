/*
 * Holds a handle to a native camera calibration object and routes every operation to a JNI method
 * that takes that handle. A calibration is built either from an XML description or, with the
 * three-argument constructor, as a frame camera derived from panorama XML at a given pixel size.
 * finalize frees the handle when it is non-zero. calculateTransformMatrixByBlock combines this
 * object's handle with another calibration's handle for one pixel block.
 */
package com.syvonex.player.sdk;

final class CameraCalibration
{
    public static final int PAN = 1;
    public static final int TILT = 2;
    public static final int ROLL = 3;
    public static final int ZOOM = 4;
    public static final int ROTATION_MATRIX = 5;
    public static final int ROTATION_MATRIX_RESET = 6;
    public static final int START_PAN = 7;
    public static final int END_PAN = 8;

    /**
     * Native pointer returned by the init functions; 0 means there is no native object, and
     * finalize then has nothing to free.
     */
    private long nativeObj;


    /**
     * Leaves the handle at 0, so finalize skips the native free for instances made this way.
     */
    private CameraCalibration() {
        nativeObj = 0;
    }

    public CameraCalibration(String xml)
    {
        nativeObj = initFromXml(xml);
    }

    public CameraCalibration(String xml, int width, int height)
    {
        nativeObj = createFrameCameraFromPanoXml(xml, width, height);
    }

    @Override
    protected void finalize() throws Throwable {
        if (nativeObj != 0)
            freeCamereCalibration(nativeObj);
        nativeObj = 0;
        super.finalize();
    }

    /**
     * Passes both native handles, so the other calibration must still hold a live native object.
     */
    public double[] calculateTransformMatrixByBlock(CameraCalibration calibration, int blockMinX, int blockMinY, int blockWidth, int blockHeight)
    {
        return calculateTransformMatrixByBlock(getNativeObj(), calibration.getNativeObj(), blockMinX, blockMinY, blockWidth, blockHeight);
    }

    public double getFrameHeight()
    {
        return getFrameHeight(getNativeObj());
    }

    public double getFrameWidth()
    {
        return getFrameWidth(getNativeObj());
    }

    public long getNativeObj() {
        return nativeObj;
    }

    public static native double[] calculateTransformMatrixByBlock(long nNativeObj, long nNativeObj1, int blockMinX, int blockMinY, int blockWidth, int blockHeight);

    private native long createFrameCameraFromPanoXml(String xml, int width, int height);

    private static native void freeCamereCalibration(long nativeObj);

    private static native double getFrameHeight(long nativeObj);

    private static native double getFrameWidth(long nativeObj);

    private native long initFromXml(String xml);

    public native void endMovementAt(long nativeObj, double x, double y);

    public native void processMove(int moveType, double nativeObj, long timestamp);

    public native void startMovementFrom(double x, double y);

    public native void updateRotation(double nativeObj[], boolean isResetMatrix, long timestamp);
}
