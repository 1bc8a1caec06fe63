/*
 * Draws video frames that arrive on an external-texture SurfaceTexture onto a quad, blends bitmap
 * logo overlays on top and, while recording, copies each drawn frame into a hardware video
 * encoder. onInitGl sets up the GL side: the geometry, a SurfaceTexture on the first of two
 * textures, and the shaders. onFrameAvailable and onError flag that a redraw is needed, and
 * shouldDrawFrame consumes those flags under the object lock before it draws. prepareOutput
 * creates the encoder and its EGL surface; after that, onFrame blits the displayed frame into it
 * with a timestamp, and onStopped tears this down. setOutputSize and setOutputFormat shape the
 * quad and the cropping limit the shader uses.
 */
package com.syvonex.player.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;

import com.syvonex.player.sdk.exception.EncoderInitializationException;
import com.syvonex.player.sdk.gl.EglSurface;
import com.syvonex.player.sdk.gl.GlUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

public class LogoRecordingRenderer extends GlRenderer implements NavigationSink {
    public static final String TAG = "a";

    /**
     * Two triangles, (0,1,2) and (0,2,3), that together cover the quad whose corners are stored in
     * vertices.
     */
    private static final short[] INDICES = new short[]{0, 1, 2, 0, 2, 3};
    private static float quadHalfWidth = 1.0f;
    private static float quadHalfHeight = 1.0f;
    private final Map<Integer, LogoOverlay> overlays = new ConcurrentHashMap<>();
    private final List<Point> outputSizes = new ArrayList<>();
    /**
     * Corners in the order top-left, bottom-left, bottom-right, top-right, three floats each;
     * updateGeometry rewrites the x and y entries in place.
     */
    private final float[] vertices = {
            -quadHalfWidth, quadHalfHeight, 0f,
            -quadHalfWidth, -quadHalfHeight, 0f,
            quadHalfWidth, -quadHalfHeight, 0f,
            quadHalfWidth, quadHalfHeight, 0f};
    /**
     * Four components per corner (s, t, 0, 1) so the vertex shader can multiply them by the 4x4
     * SurfaceTexture transform.
     */
    private final float[] texCoords = {
            0.0f, 1.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f};
    /**
     * Index 0 is the external video texture behind surfaceTexture; index 1 is the 2D texture that
     * each overlay bitmap is uploaded into while drawing.
     */
    private final int[] textureIds = new int[2];
    /**
     * Set when an overlay is removed, so shouldDrawFrame redraws even without a new video frame;
     * uploadTexCoords clears it.
     */
    private AtomicBoolean overlayDirty = new AtomicBoolean(false);

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    private Rect destRect;
    /**
     * Set by a successful prepareOutput and cleared by onStopped; onFrame feeds the encoder only
     * while it is non-null.
     */
    private MovieEncoder eglWindowSurface;
    private EglSurface encoderSurface;
    private SurfaceTexture surfaceTexture;
    private int shaderProgram;
    private MuxerEncoder encoder;
    private boolean firstFrame = true;
    private FrameRateCounter recordCounter = new FrameRateCounter();
    /**
     * Largest texture y the shader shows before painting black; setOutputFormat lowers it when the
     * decoded buffer is taller than the visible picture.
     */
    private float upperLimit = 0.999999f;
    private MuxerEncoder.EncoderListener encoderListener;
    private float[] textureTransform = new float[16];
    /**
     * Notified on the first frame after construction or after flush.
     */
    private GlRenderer.StopListener startListener;

    LogoRecordingRenderer(SurfaceTexture newSurface, int width, int height, GlRenderer.StopListener listener) {
        super(newSurface, width, height);
        this.startListener = listener;
        recordCounter.setListener(new FrameRateCounter.Listener() {
            @Override
            public void onCount(int count) {
                Log.d("RecordTracker", "onEvent: record count:" + count);
            }
        });
    }

    @Override
    protected void onFrame(long timestamp) {
        // Does nothing unless recording was prepared. The blit copies the whole display surface
        // into destRect on the encoder surface, scaling with nearest-neighbour sampling, and both
        // surfaces are then swapped so the encoder receives the frame and the display presents it.
        if (eglWindowSurface != null) {
            try {
                recordCounter.tick();
                // The timestamp is in nanoseconds and the encoder position is given in
                // microseconds, e.g. 33,366,000 ns becomes 33,366 µs.
                eglWindowSurface.sendPosition(TimeUnit.NANOSECONDS.toMicros(timestamp));
                encoderSurface.makeCurrentWithRead(surface);
                GlUtil.checkGlError("before glBlitFramebuffer");
                GLES30.glBlitFramebuffer(0, 0, surface.getWidth(), surface.getHeight(),
                        destRect.left, destRect.top, destRect.right, destRect.bottom,
                        GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
                int err = GLES30.glGetError();
                if (err != GLES30.GL_NO_ERROR) {
                    Log.w(TAG, "ERROR: glBlitFramebuffer failed: 0x" + Integer.toHexString(err));
                }
                encoderSurface.setPresentationTime(timestamp);
                encoderSurface.swapBuffers2();
                // Switches back to the display surface so that later drawing does not go into the
                // encoder.
                surface.makeCurrent();
                surface.swapBuffers2();
            } catch (Exception e) {
                // Any failure ends the recording and is reported to the listener, so later onFrame
                // calls no longer feed the encoder.
                e.printStackTrace();
                stopRecording();
                if (listener != null) {
                    listener.onFailed(e);
                } else {
                    Log.e(TAG, "Exception while recording");
                }
            }
        }
    }

    @Override
    protected void onStopped() {
        // Asks the encoder wrapper to stop and drops the references so onFrame stops writing; the
        // encoder's EGL surface is released separately.
        if (eglWindowSurface != null) {
            DebugLog.log(TAG, "stopping recorder. Thread:" + Thread.currentThread().getId());
            eglWindowSurface.requestStop();
            eglWindowSurface = null;
        }
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
    }

    @Override
    protected void prepareOutput(File output) {

        // Filled in by createEncoder with the chosen encoder size.
        destRect = new Rect();
        DebugLog.log(TAG, "starting to record. FrameRate:" + frameRate);

        if (surface == null) {
            Log.e(TAG, "Can't start Recording because surface wasn't initialized. Exiting.. ");
            stopRecording();
            return;
        }
        // The candidate list holds only 1280x720, so the fallback loop below makes a single
        // attempt.
        outputSizes.clear();
        outputSizes.add(new Point(1280, 720));
        // On an error the encoder is released and the error is passed on to the listener; on
        // completion the listener is told it is done.
        encoderListener = new MuxerEncoder.EncoderListener() {
            @Override
            public void onError(Exception exception) {
                if (encoder != null) encoder.release();
                if (listener != null)
                    listener.onFailed(exception);
            }

            @Override
            public void onFinished() {
                if (listener != null)
                    listener.onDone();
            }
        };

        // try each output size until an encoder can be created
        for (int i = 0; i < outputSizes.size(); ) {
            // i advances only when a size fails, and success breaks out of the loop. When the last
            // size fails, recording is stopped and the error is reported through encoderListener.
            // An IOException from createEncoder comes back as a RuntimeException, which this loop
            // does not catch.
            try {
                Point size = outputSizes.get(i);
                int encoderWidth = size.x;
                int encoderHeight = size.y;
                createEncoder(output, encoderWidth, encoderHeight, calculateBitrate(encoderWidth, encoderHeight));
                break;
            } catch (EncoderInitializationException e) {
                if (e.format != null)
                    Log.w(TAG, "Can't init codec with format:" + e.format);
                else Log.w(TAG, "Can't init codec.");
                if (outputSizes.size() == ++i) {
                    stopRecording();
                    this.encoderListener.onError(e);
                    return;
                }
            }
        }
        // The encoder's input surface is wrapped as an EGL window surface on eglCore; without a
        // context, recording is abandoned.
        if (eglCore != null) {
            encoderSurface = new EglSurface(eglCore, encoder.getInputSurface(), true);
            eglWindowSurface = new MovieEncoder(encoder);
            frameAvailable = true;
        } else {
            Log.e(TAG, "Can't start Recording because EGL wasn't initialized. Exiting..");
            stopRecording();
            return;
        }
    }

    @Override
    protected boolean shouldDrawFrame() {
        // released is set by setViewSize, so the viewport is reset to the full view once after
        // each size change.
        if (released) {
            adjustViewport(0, 0, viewWidth, viewHeight);
            if (!mirrored || !overlayDirty.get())
                surface.swapBuffers2();
        }
        synchronized (this) {
            // Skips drawing unless a video frame arrived (mirrored, set in onFrameAvailable) or an
            // overlay changed, and only once an output size is known. The check, the texture
            // update and the clearing of mirrored share the lock used by onFrameAvailable, so a
            // frame signalled in between is not lost.
            if ((!overlayDirty.get() && !mirrored) || outputHeight == 0 || outputWidth == 0)
                return false;
            // Latches the newest frame into texture 0 and fetches the transform that maps texture
            // coordinates for it.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(textureTransform);
            mirrored = false;
        }
        // Uniform and attribute locations are looked up again on every draw.
        GLES20.glUseProgram(shaderProgram);
        int uTextureLocation = GLES20.glGetUniformLocation(shaderProgram, "texture");
        int aTextureCoordinate = GLES20.glGetAttribLocation(shaderProgram, "vTexCoordinate");
        int aPositionHandle = GLES20.glGetAttribLocation(shaderProgram, "vPosition");
        int uTextureTransform = GLES20.glGetUniformLocation(shaderProgram, "textureTransform");
        int drawLogoHandle = GLES20.glGetUniformLocation(shaderProgram, "logo_texture");
        int drawHandle = GLES20.glGetUniformLocation(shaderProgram, "drawLogo");
        int upperLimitHandle = GLES20.glGetUniformLocation(shaderProgram, "upperLimit");
        // drawLogo 0 selects the video branch of the fragment shader.
        GLES20.glUniform1i(drawHandle, 0);
        GLES20.glUniform1f(upperLimitHandle, upperLimit);
        setupTextures();
        GLES20.glEnableVertexAttribArray(aPositionHandle);
        GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(uTextureLocation, 0);
        // logo_texture samples texture unit 1, where setupTextures bound textureIds[1].
        GLES20.glUniform1i(drawLogoHandle, 1);
        // Texture coordinates are rebuilt only when an overlay change is pending, which also
        // clears the flag.
        if (overlayDirty.get()) uploadTexCoords();
        GLES20.glEnableVertexAttribArray(aTextureCoordinate);
        GLES20.glVertexAttribPointer(aTextureCoordinate, 4, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glUniformMatrix4fv(uTextureTransform, 1, false, textureTransform, 0);
        // Draws the video quad.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        // Each overlay's bitmap is uploaded into the unit-1 texture and drawn with its own vertex
        // and texture-coordinate buffers. drawLogo 1 switches the shader to the logo branch, and
        // the blending set above composites the logo over the video.
        for (LogoOverlay overlay : overlays.values()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay.bitmap, 0);
            GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, overlay.vertexBuffer);
            GLES20.glVertexAttribPointer(aTextureCoordinate, 4, GLES20.GL_FLOAT, false, 0, overlay.texCoordBuffer);
            GLES20.glUniform1i(drawHandle, 1);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }
        GLES20.glDisableVertexAttribArray(aPositionHandle);
        GLES20.glDisableVertexAttribArray(aTextureCoordinate);
        return true;
    }

    @Override
    protected void onInitGl() {
        // Builds the full-size quad, the two textures with the SurfaceTexture on the first, and
        // the shader program, all of which shouldDrawFrame needs.
        updateGeometry(quadHalfWidth, quadHalfHeight);
        createSurfaceTexture();
        compileShaders();
    }

    @Override
    protected void onFinish() {
        // destroy all textures
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        GLES20.glDeleteProgram(shaderProgram);
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture.setOnFrameAvailableListener(null);
        }
    }

    @Override
    public double getProgress() {
        return 1.0;
    }

    @Override
    public synchronized int locateMarker(Bitmap logoBitmap, PointF position, PointF logoSize) {
        Preconditions.checkNotNull(logoSize, "size");
        // The overlay's hashCode serves as its id, which onError later takes to remove it;
        // logoSize must be non-null.
        LogoOverlay overlay = createOverlay(logoBitmap, position, logoSize);
        int hash = overlay.hashCode();
        overlays.put(hash, overlay);
        Log.d(TAG, "displayLogo: Add overlay at position:" + position + " with size:" + logoSize + " and id:" + hash);
        return hash;
    }

    @Override
    public int getEncodedDurationUs() {
        if (encoder != null)
            return encoder.getEncodedDurationUs();
        return 0;
    }

    @Override
    public void setPosition(double lon, double lat) {

    }

    @Override
    public void setZoom(double zoom, float x, float y) {

    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void applyRotation(double[] mAm, boolean reset) {

    }

    @Override
    public void setOffset(double mineLon, double mineLat) {

    }

    @Override
    public synchronized void onError(int id) {
        // Removes the overlay with that id and flags a redraw, so it disappears without waiting
        // for a new video frame; unknown ids are only logged.
        if (overlays.containsKey(id)) {
            overlays.remove(id);
            overlayDirty.set(true);
            Log.d(TAG, "hideLogo:  overlay with id:" + id + " was removed");
        } else {
            Log.d(TAG, "hideLogo:  There is no overlay with id: " + id);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Setting mirrored under the lock pairs with the check in shouldDrawFrame.
        synchronized (this) {
            mirrored = true;
        }
        // startListener fires only for the first frame, until flush resets firstFrame.
        if (firstFrame) {
            firstFrame = false;
            if (startListener != null)
                startListener.onStop();
        }
    }

    @Override
    public void setStopListener(GlRenderer.StopListener stopListener) {
        this.startListener = stopListener;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // Flags the viewport for a reset on the next draw and recomputes the quad for the new view
        // aspect.
        released = true;
        setOutputSize(outputWidth, outputHeight);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void setOutputSize(int videoWidth, int videoHeight) {
        DebugLog.log(TAG, String.format("setVideoSize: videoWidth: %d. videoHeight: %d", videoWidth, videoHeight));
        DebugLog.log(TAG, String.format("setVideoSize: width: %d. height: %d", viewWidth, viewHeight));
        this.outputWidth = videoWidth;
        this.outputHeight = videoHeight;
        // aspectRatio becomes the quad's half-width in clip space. It drops below 1 only when the
        // video is narrower than the view: a 1920x1080 view (1.778) with a 1080x1920 video
        // (0.5625) gives 0.5625 / 1.778 = 0.316, a centred pillarbox. A wider video keeps 1 and
        // fills the width, and a zero size leaves the geometry unchanged.
        float aspectRatio = 1;
        float screenAspect = (float) viewWidth / viewHeight;
        if (videoWidth != 0 && videoHeight != 0) {
            float videoAspect = (float) videoWidth / videoHeight;
            if (videoAspect < screenAspect) {
                DebugLog.log(TAG, "Video aspect: " + videoAspect + " screenAspect" + screenAspect);
                aspectRatio = videoAspect / screenAspect;
            }
            updateGeometry(aspectRatio, quadHalfHeight);
        }
    }

    @Override
    public void setOutputFormat(int measuredWidth, int measuredHeight, MediaFormat format) {
        setOutputSize(measuredWidth, measuredHeight);
        // Starts just under 1, so without cropping nearly the whole texture height is shown.
        upperLimit = 0.999999f;
        int heightMeasured = 0;
        int widthMeasured = 0;
        Log.d(TAG, "setVideoSize: Output format:" + format);
        // measuredHeight is replaced by the buffer height when the format reports one, or else by
        // the slice height on API 23 and later.
        if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
            measuredHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        } else if (format.containsKey("slice-height")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            measuredHeight = format.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
        }
        if (format.containsKey(MediaFormat.KEY_CROP_LEFT)
                && format.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
            // Crop bounds are inclusive, hence the + 1: right 1919 and left 0 give a width of
            // 1920.
            widthMeasured = format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1
                    - format.getInteger(MediaFormat.KEY_CROP_LEFT);
            Log.d(TAG, "setVideoSize: width measured:" + widthMeasured);
        }
        if (format.containsKey(MediaFormat.KEY_CROP_TOP)
                && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
            heightMeasured = format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1
                    - format.getInteger(MediaFormat.KEY_CROP_TOP);
            Log.d(TAG, "setVideoSize:  height measured:" + heightMeasured);
            // When the cropped visible height is smaller than the buffer, upperLimit becomes
            // visible / buffer minus 0.001. For example, bottom 1079, top 0 and a buffer of 1088
            // give 1080 / 1088 - 0.001 = 0.9916, so the shader paints the rows beyond the picture
            // black.
            if (measuredHeight != heightMeasured) {
                float measureHeight1 = heightMeasured;
                upperLimit = measureHeight1 / measuredHeight - 0.001f;
            }
            Log.d(TAG, "setVideoSize: height:" + measuredHeight + "upperLimit:" + upperLimit);

        } else if (measuredHeight != 0 && outputHeight != measuredHeight) {
            // Without crop keys, the output height set above is compared with the buffer height
            // instead; 1080 of 1088 gives the same 0.9916.
            upperLimit = (float) outputHeight / measuredHeight - 0.001f;
            Log.d(TAG, "setVideoSize: Video height:" + outputHeight + " heightMeasured:" + measuredHeight);

        }
        Log.d(TAG, "setVideoSize: Resulting limit:" + upperLimit);
    }

    @Override
    public void flush() {
        // Lets startListener fire again on the next frame.
        firstFrame = true;
    }

    @Override
    public void setHeading(double mHeading) {
        // Forwards to setZoom at the view centre, which does nothing in this class.
        setZoom(mHeading, viewWidth / 2, viewHeight / 2);
    }

    private void adjustViewport(float leftX, float topY, float rightX, float bottomY) {
        Log.d(TAG, "adjustViewport: leftX:" + leftX + "topY: " + topY + "rightX:" + rightX + "bottomY:" + bottomY);
        // Converts the corner coordinates to GL's origin-plus-size form and clears released, so
        // the reset happens once per view size change.
        GLES20.glViewport((int) leftX, (int) topY, (int) (rightX - leftX), (int) (bottomY - topY));
        released = false;
    }

    private void uploadTexCoords() {
        // The texture buffer
        ByteBuffer bb = ByteBuffer.allocateDirect(texCoords.length * 4);
        // glVertexAttribPointer reads client-side arrays from direct buffers in native byte order.
        bb.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
        overlayDirty.set(false);
    }

    private void checkGlError(String operation) {
        int error;
        // Loops because GL can hold several error flags; each one is logged until GL_NO_ERROR
        // comes back.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("SurfaceTest", operation + ": glError " + GLUtils.getEGLErrorString(error));
        }
    }

    private LogoOverlay createOverlay(Bitmap bitmap, PointF point, PointF size) {
        return new LogoOverlay(bitmap, point, size.x, size.y);
    }

    private void setupTextures() {
        for (int i = 0; i < textureIds.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            // Unit 0 holds the video as an external OES texture and unit 1 holds the 2D logo
            // texture; both get linear filtering and clamp at the edges.
            int target = (i == 0) ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            GLES20.glBindTexture(target, textureIds[i]);
            checkGlError("Texture bind:" + i);
            GLES20.glTexParameteri(target, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameteri(target, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(target, GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(target, GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_CLAMP_TO_EDGE);
            checkGlError("Set parameters for texture:" + i);
        }
    }

    private void createEncoder(File output, int encoderWidth, int encoderHeight, int bitRate) {
        // The blit target covers the whole encoder frame, so the display is scaled into it
        // whatever its aspect.
        destRect.set(0, 0, encoderWidth, encoderHeight);
        DebugLog.logFormatted(TAG, "Record video with size %d * %d with bitrate: %d",
                encoderWidth, encoderHeight, bitRate);
        try {
            encoder = new MuxerEncoder(renderer, encoderWidth, encoderHeight, bitRate, output,
                    this.encoderListener, frameRate);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compile shaders
     */
    private void compileShaders() {
        // Applies the SurfaceTexture transform to each texture coordinate and passes positions
        // through unchanged.
        final String vertexShader =
                "attribute vec4 vPosition;" +
                        //initializing texture coordinate
                        "attribute vec4 vTexCoordinate;" +
                        "uniform mat4 textureTransform;" +
                        "varying vec2 v_TexCoordinate;" +
                        "uniform bool drawLogo;" +
                        "void main() {" +
                        "   v_TexCoordinate = (textureTransform * vTexCoordinate).xy;" +
                        "   gl_Position = vPosition;" +
                        "}";
        int vertShader;
        vertShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertShader, vertexShader);
        GLES20.glCompileShader(vertShader);
        checkGlError("Vertex shader compile");
        // In the logo branch, pixels with alpha above 0.5 are kept with their alpha reduced by 0.5
        // and the rest become transparent, so a fully opaque logo pixel blends at 50%. In the
        // video branch, texture y at or below about zero or above upperLimit is painted opaque
        // black, hiding the rows outside the picture.
        final String fragmentShader =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision highp float; \n" +
                        "uniform samplerExternalOES texture; \n" +
                        "uniform sampler2D logo_texture; \n" +
                        "varying vec2 v_TexCoordinate; \n" +
                        "uniform float upperLimit; \n" +
                        "uniform bool drawLogo; \n" +
                        "void main () { \n" +
                        "    vec4 color;\n" +
                        "    if(drawLogo)\n" +
                        "    {\n" +
                        "        vec4 color1 = texture2D(logo_texture, v_TexCoordinate);\n" +
                        "        if(color1.a > 0.5){\n" +
                        "            color = vec4(color1.xyz, color1.a - 0.5);\n" +
                        "        } else{\n" +
                        "            color = vec4(0,0,0,0);\n" +
                        "        }\n" +
                        "    }\n" +
                        "    else {\n" +
                        "        if((v_TexCoordinate.y < 0.0000001) || (v_TexCoordinate.y > upperLimit)){\n" +
                        "            color = vec4(0,0,0,1);\n" +
                        "        } else {\n" +
                        "            color = texture2D(texture, v_TexCoordinate);\n" +
                        "        }\n" +
                        "    }\n" +
                        "    gl_FragColor = color;\n" +
                        "}";
        int fragShader;
        fragShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragShader, fragmentShader);
        GLES20.glCompileShader(fragShader);
        checkGlError("Pixel shader compile");
        shaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(shaderProgram, vertShader);
        GLES20.glAttachShader(shaderProgram, fragShader);
        GLES20.glLinkProgram(shaderProgram);
        checkGlError("Shader program compile");
        int[] result = new int[1];
        GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, result, 0);
        // A link status other than 1 (GL_TRUE) is logged together with the program's info log.
        if (result[0] != 1)
            Log.e("SurfaceTest", "Error while linking program:\n" + GLES20.glGetProgramInfoLog(shaderProgram));
    }

    private void createSurfaceTexture() {
        // Builds the initial texture-coordinate buffer before any draw uses it.
        uploadTexCoords();
        GLES20.glGenTextures(textureIds.length, textureIds, 0);
        checkGlError("Texture generate");
        // the first texture receives the video frames
        surfaceTexture = new SurfaceTexture(textureIds[0]);
        Log.d(TAG, "setupTexture: texture: " + surfaceTexture);
        // Frame notifications go to onFrameAvailable, which schedules a redraw.
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    private void updateGeometry(float widthRatio, float heightRatio) {
        // Scale the quad corners
        vertices[0] = vertices[3] = -widthRatio;
        vertices[6] = vertices[9] = widthRatio;
        vertices[1] = vertices[10] = heightRatio;
        vertices[4] = vertices[7] = -heightRatio;
        // The index and vertex buffers are reallocated on each call, so later draws pick up the
        // new corners.
        ByteBuffer bb = ByteBuffer.allocateDirect(INDICES.length * 2);
        bb.order(ByteOrder.nativeOrder());
        indexBuffer = bb.asShortBuffer();
        indexBuffer.put(INDICES);
        indexBuffer.position(0);
        ByteBuffer bb1 = ByteBuffer.allocateDirect(vertices.length * 4);
        bb1.order(ByteOrder.nativeOrder());
        vertexBuffer = bb1.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    private int calculateBitrate(int encoderWidth, int encoderHeight) {
        // Passed to MuxerEncoder as the bit rate; 1280x720 gives 4 * 720 * 1280 = 3,686,400.
        return 4 * encoderHeight * encoderWidth;
    }
}
