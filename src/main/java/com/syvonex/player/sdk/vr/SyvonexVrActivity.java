package com.syvonex.player.sdk.vr;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.CardBoardAndroidApplication;
import com.badlogic.gdx.backends.android.CardBoardApplicationListener;
import com.badlogic.gdx.backends.android.CardboardCamera;
import com.badlogic.gdx.graphics.a.d_2;
import com.badlogic.gdx.graphics.a.e.h;
import com.badlogic.gdx.graphics.a.e_2;
import com.badlogic.gdx.graphics.a.f;
import com.badlogic.gdx.graphics.a.g;
import com.badlogic.gdx.graphics.g2d.e;
import com.badlogic.gdx.graphics.glutils.l;
import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.i;
import com.google.android.exoplayer2.s;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.syvonex.player.sdk.PlayerListener;
import com.syvonex.player.sdk.Resources2;
import com.syvonex.player.sdk.VideoSurfacePlayer;
import com.syvonex.player.sdk.vr.util.PlayerPreferences;
import com.syvonex.player.sdk.vr.util.StreamUtils;

import java.util.concurrent.TimeUnit;

/**
 * Plays a 360 video on a sphere around a Cardboard camera. On-screen controls are activated by the
 * trigger, a tap, or by resting the gaze on them for gazeDwellMs.
 */
public class SyvonexVrActivity extends CardBoardAndroidApplication implements CardBoardApplicationListener, HeadTracker.HeadTrackerListener
{
    ControlButton selectedControl = null;

    private VideoSurfacePlayer player;
    private l shaderProgram;

    public static final int
            SHORT_DELAY_MS = (int) TimeUnit.SECONDS.toMillis(2);

    public static final double
            ONE_SECOND_MS = TimeUnit.SECONDS.toMillis(1);

    public static final String
            LOG_TAG = SyvonexVrActivity.class.getSimpleName();

    /**
     * selectZoom can run from the overlay's click listener on the main thread, while
     * applyPendingLayout reads this flag in the frame callback. It is volatile so that write is
     * seen there.
     */
    private volatile boolean
            needsLayout = true;

    private boolean
            controlsVisible = false;

    private float
            zoomLevel = 2.0f;

    private boolean
            seekPending,
            isReady = true;

    private int
            seekToPositionMs,
            defaultZoomIndex = 10;

    /**
     * hoveredIndex starts at -2, a value pickControlIndex never returns (it gives -1 on a miss or
     * a key from 0 to 17). So the first real pick always differs from it.
     */
    private int
            hoveredIndex = -2,
            pickedIndex;

    private static Uri DEFAULT_URI = Uri.parse("http://cdn.example/demo_pano.mp4");

    private com.badlogic.gdx.graphics.a.e.h modelBuilder;

    private CardboardCamera camera;
    private Uri playerUri;
    private f renderBatch;

    private com.badlogic.gdx.graphics.g2d.b font;
    private com.badlogic.gdx.graphics.g2d.e leftTimeLabel;
    private com.badlogic.gdx.graphics.g2d.e rightTimeLabel;

    private long lastPickTime = 0;

    private SparseArray<ControlButton> controls = new SparseArray<ControlButton>();
    private g trackInstance;
    private g progressInstance;
    private e_2 progressModel;
    private i leftTextOffset = new i(0.95f, -0.355f, 0.02f);
    private i rightTextOffset = new i(-0.95f, -0.370f, 0.3f);

    private com.badlogic.gdx.graphics.a.a.a_2 dimMaterial = new com.badlogic.gdx.graphics.a.a.a_2( 1.0f );
    private m iconTexture;
    private PlayerPreferences settings;
    private e_2 cameraModel;
    private i cameraAimPoint;
    private com.badlogic.gdx.graphics.a.e.g cameraMeshPart;
    private long lastFrameTime;
    private g cameraModelInstance;
    private long durationMs;
    private i screenCenter;
    private i cursorScreenPoint;
    private SensorManager sensorManager;
    private HeadTracker headTracker;
    private int activeSpeedIndex = 17;

    private long gazeDwellMs;

    private HeadTransform headTransform;
    private SurfaceTexture surfaceTexture;

    private float ringAngle;
    private long timerStartMs = System.currentTimeMillis();
    private boolean timerRunning = true;
    private g overlayInstance;
    private g loginLogoInstance;
    private LoadingRing loadingRing;
    private e cursorBatch;
    private j sphereMesh;
    private e_2 backgroundModel;
    private com.badlogic.gdx.graphics.a.a.b cameraBackground;
    private Matrix4 tmpModelMatrix = new Matrix4();
    private Matrix4 tmpTransformMatrix = new Matrix4();
    private Matrix4 tmpInverseMatrix = new Matrix4();

    /**
     * Builds the intent that starts this activity at the given offset in milliseconds. A null URI
     * falls back to DEFAULT_URI in onCreate.
     */
    public static Intent createLaunchIntent(Context context, long seekToPositionMs, Uri playerUrl)
    {
        Intent i = new Intent(context, SyvonexVrActivity.class);
        // These extra keys must match the ones read in onCreate.
        i.putExtra("_seek_to_", seekToPositionMs);
        i.putExtra("_extra_url_", playerUrl);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Input data
        Intent data = getIntent();
        if(data != null && data.getExtras() != null)
        {
            // The long extra is narrowed to int, so offsets above 2,147,483,647 ms wrap around.
            seekToPositionMs = (int) data.getExtras().getLong("_seek_to_", 0);
            playerUri = data.getExtras().getParcelable("_extra_url_");
        }

        //Use default URL for demo
        if(playerUri == null)
        {
            playerUri = DEFAULT_URI;
        }

        //Loading preferences (zoom values)
        settings = PlayerPreferences.create(this);
        // Preferences are read before initialize, because buildControls, run from a(), uses
        // zoomLevel and defaultZoomIndex.
        zoomLevel = settings.getZoom(2.0f);
        defaultZoomIndex = settings.getZoomIndex(10);

        Log.d(LOG_TAG, "PlayerUri:" + playerUri);

        //Creating the player
        player = new VideoSurfacePlayer(this, playerUri, seekToPositionMs, playerListener);

        //Setting progress delay
        gazeDwellMs = settings.getProgressTime(SHORT_DELAY_MS);

        //Sensors initial
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        headTracker = new HeadTracker();
        headTracker.setShakeListener(this);
        headTracker.setSensitivity(settings.getSensitivity(1.20f));


        //Creating essential components
        initialize(this, new AndroidApplicationConfiguration());

        //Overlaying view with tap detection
        View baseView = new View(getApplicationContext());
        // Added last to the content frame, so this full-size transparent view lies on top of the
        // views already there. Its clicks act as the Cardboard trigger.
        baseView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout mainLayout = (FrameLayout) findViewById(android.R.id.content);
        mainLayout.addView(baseView);
        baseView.setBackgroundResource(android.R.color.transparent);
        baseView.setOnClickListener(triggerListener);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stopping rewinds playback; pausing alone keeps the position.
        player.rewind();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        player.pause();

        // Sensor listening is paired: unregistered here and registered again in onResume.
        headTracker.unregister();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        headTracker.register(sensorManager);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (player != null)
        {
            //Removing a listener
            if(player.getSurfaceTexture() != null)
            {
                // The frame listener is cleared before the player is released and dropped.
                player.getSurfaceTexture().setOnFrameAvailableListener(null);
            }
            player.rewind();
            player.release();
            player = null;
        }

        if (backgroundModel != null)
        {
            backgroundModel.dispose();
        }

        if (renderBatch != null)
        {
            renderBatch.dispose();
        }

        if (sphereMesh != null)
        {
            sphereMesh.dispose();
        }

        // Like the other loops over controls, this relies on keys 0 to 17 being filled without
        // gaps.
        for (int i = 0; i < controls.size(); i++)
        {
            controls.get(i).dispose();
        }
    }

    // Initializes the GL components.
    @Override
    public void a()
    {
        // surfaceTexture must be set here, before any onNewFrame, which latches frames from it.
        player.getExternalTexture().a(0);
        surfaceTexture = player.getSurfaceTexture();

        camera = new CardboardCamera();
        // 0.4 equals the default zoomLevel 2 times 0.2. needsLayout starts true, so the first
        // onNewFrame moves the camera to the stored zoom and rebuilds the controls anyway.
        camera.position.a(0f, 0f, 0.4f);

        camera.lookAt(0, 0, 1f);
        camera.near = 0.1f;
        camera.far = 1000f;

        // managers and batches
        screenCenter = new i(com.badlogic.gdx.e_2.b.getWidth()/2, com.badlogic.gdx.e_2.b.getHeight()/2, 0.7f);          //Screen center
        // The gaze cursor sits 22 px right of and 28 px off from the screen center on the y axis.
        // updateGazeTimer recomputes it with the same offsets.
        cursorScreenPoint = new i(com.badlogic.gdx.e_2.b.getWidth()/2 + 22, com.badlogic.gdx.e_2.b.getHeight()/2 - 28, 0.7f);          //Cursor point, offset from the screen center
        String vertexShader = StreamUtils.readAll(getResources().openRawResource(Resources2.ResRaw.shader_v));
        String fragmentShader = StreamUtils.readAll(getResources().openRawResource(Resources2.ResRaw.shader_f));

        shaderProgram = new l(vertexShader, fragmentShader);
        renderBatch = new f();
        modelBuilder = new h();

        buildControls();

        com.badlogic.gdx.graphics.a.e.f sphereBuilder = new com.badlogic.gdx.graphics.a.e.f();
        sphereBuilder.a(17L, 4);
        sphereBuilder.a(2f, 2f, 2f, 100, 100, 180f, 0f, 70f, 110f);
        sphereMesh = sphereBuilder.a();

        final int accentColor = getResources().getColor(Resources2.ResColor.color_accent);
        //ARGB to RGBA
        com.badlogic.gdx.graphics.a.a.b accentAttribute = com.badlogic.gdx.graphics.a.a.b.a(new com.badlogic.gdx.graphics.b(accentColor << 8 | accentColor >>> (4 * 6)));
        progressModel = modelBuilder.a(2f, 2f, 2f, 100, 100, 4,
                new d_2(accentAttribute), 17L, 180f, 0f, 110f, 112f);
        trackInstance = new g(progressModel);

        font = new com.badlogic.gdx.graphics.g2d.b(
                com.badlogic.gdx.e_2.e.internal( "font.fnt" ),
                com.badlogic.gdx.e_2.e.internal( "font.png" ),
                true);

        leftTimeLabel = new com.badlogic.gdx.graphics.g2d.e();
        rightTimeLabel = new com.badlogic.gdx.graphics.g2d.e();

        cursorBatch = new e();

        com.badlogic.gdx.graphics.a.e.b cameraController = new com.badlogic.gdx.graphics.a.e.b(camera);
        com.badlogic.gdx.e_2.d.setInputProcessor(cameraController);

        cameraBackground = new com.badlogic.gdx.graphics.a.a.b(com.badlogic.gdx.graphics.a.a.b.b, com.badlogic.gdx.graphics.b.e);

        createLoadingRing(0, 0);
        //Starting timer
        restartGazeTimer();
    }

    private void createLoadingRing(int w, int h)
    {
        m loadingTexture = new m(com.badlogic.gdx.e_2.e.internal( "circular.png" ));

        com.badlogic.gdx.graphics.g2d.g loadingRegion = new com.badlogic.gdx.graphics.g2d.g(loadingTexture);

        loadingRing = new LoadingRing(loadingRegion);
        loadingRing.setColor(com.badlogic.gdx.graphics.b.c);
    }

    // Called when the Cardboard trigger is pulled.
    @Override
    public void onCardboardTrigger()
    {
        activateHoveredControl();
    }

    // Called for each eye on every frame.
    @Override
    public void onDrawEye(Eye eye)
    {
        //Storing time for comparison
        lastFrameTime = System.currentTimeMillis();

        // lastFrameTime is stored first, so the spacing check uses this frame's time.
        if(needsPlaybackSync())
        {
            updateProgressBar();
        }

        //Depth test
        com.badlogic.gdx.e_2.g.glEnable(2929);

        //Drawing the video sphere
        prepareEyeView(eye);

        //Controls rendering
        renderControls();

        //Text rendering
        renderTimeLabels();

        //Camera (left eye only)
        if (controlsVisible && eye != null && eye.getType() == 1)
        {
            // The aim marker and the gaze timer run only for eye type 1, so each happens once per
            // frame rather than once per eye.
            renderCameraPreview(eye);
            updateGazeTimer();
        }

        if(loginLogoInstance != null)
        {
            renderBatch.a(camera);
            renderBatch.a(loginLogoInstance);
            renderBatch.b();
        }

        //Rendering overlay
        if(overlayInstance != null)
        {
            renderBatch.a(camera);
            renderBatch.a(overlayInstance);
            renderBatch.b();
        }

        //Updating focus (left eye only)
        if(eye.getType() == 1)
        {
            // Picking runs once per frame on eye type 1 and always uses the screen center, so
            // focus follows head direction.
            selectControlAt(com.badlogic.gdx.e_2.b.getWidth() / 2, com.badlogic.gdx.e_2.b.getHeight() / 2);
        }

        com.badlogic.gdx.e_2.g.glDisable(2929);
    }

    @Override
    public void onNewFrame(HeadTransform headTransform)
    {
        this.headTransform = headTransform;

        //Latching the latest video frame
        surfaceTexture.updateTexImage();

        //Testing if zoom levels are changed
        applyPendingLayout();
    }

    @Override
    public boolean onShake(int count)
    {
        //Shake detected (2 times or more) toggles the controls
        Log.d(LOG_TAG, "shake :" + count);
        // A single shake returns false and changes nothing; two or more toggle the controls.
        if(count >= 2)
        {
            controlsVisible = !controlsVisible;
            return true;
        }
        return false;
    }

    @Override
    public void b()
    {
        if(!isReady)
        {
            //Drawing the video sphere
            prepareEyeView(null);

            //Drawing camera aim point
            renderCameraPreview(null);
        }

    }

    @Override
    public void a(int width, int height)
    {

    }

    @Override
    public void c()
    {

    }

    @Override
    public void d()
    {

    }

    @Override
    public void e()
    {

    }

    public void applyPendingLayout()
    {
        if (needsLayout)
        {
            settings.setZoom(zoomLevel);
            // The camera's distance follows the zoom: zoomLevel 2 gives 0.4, the start position
            // set in a(), and -2 gives -0.4.
            camera.position.a(0, 0, zoomLevel * 0.2f);

            buildControls();

            // Cleared only after the rebuild, so later frames skip it until selectZoom sets it
            // again.
            needsLayout = false;
        }
    }

    private void buildControls()
    {
        com.badlogic.gdx.graphics.a.e.g meshPart1 ;
        com.badlogic.gdx.graphics.a.e.g meshPart2;

        com.badlogic.gdx.graphics.a.a.j textureAttribute;
        e_2 model;

        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("ic_pause.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        //Position, normal and texture coordinates
        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        // The multiplier shrinks controls as zoomLevel rises: zoom 2 gives 3 - 1 * 2 = 1, zoom 0
        // gives 2, and zoom -2 gives 3. Zoom values below -2 make it larger than 3.
        float multiplier = 3.0f - ((zoomLevel + Math.abs(-2.0f)) / 4.0f) * 2.0f;

        Log.d(LOG_TAG, "ZoomMultiplier " + multiplier + "Zoom" + zoomLevel);

        //Play/pause
        float
            base = 0.04f,
            size = base * multiplier;

        // Every control position below is computed from the one before it. Moving or resizing one
        // control shifts all those placed after it.
        i center = new i(0,0,0.95f);
        i largeCenter = center.a();
        i normalDir = new i(0, 0, -1);
        meshPart1.a(size, 100, center, normalDir);

        model = modelBuilder.b();

        ControlButton button = new ControlButton(model, 0);
        button.setFocusedTexture("ic_pause_focused.png");
        button.setTexture("ic_pause.png");
        button.setSelectedTexture("play_button.png");
        controls.put(0, button);

        //5 sec step
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("fast_backward.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.d, iconTexture);

        meshPart2 = modelBuilder.a("part2", 4, 25L, new d_2(textureAttribute, dimMaterial));

        float arrowSize = size * 0.7f;
        float arrowDepth = 0.95f - multiplier * 0.01f;
        // The left-side buttons step outward from center: play/pause, then the 5, 10 and 30 second
        // buttons, then the zoom column.
        i leftFrontCorner = center.a().a(center.a - size * 1.7f - 0.003f, center.b, arrowDepth);
        meshPart2.a(arrowSize, 100, leftFrontCorner, normalDir);

        model = modelBuilder.b();
        button = new ControlButton(model, 1);
        button.setFocusedTexture("fast_backward_focused.png");
        button.setTexture("fast_backward.png");
        controls.put(1, button);

        //10
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("forward_additional_10.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        float seekSize = arrowSize * 0.75f;
        float seekDepth = 0.95f - multiplier * 0.03f;
        final i leftBackCorner = leftFrontCorner.a().a(leftFrontCorner.a - arrowSize * 1.75f - 0.001f, largeCenter.b, seekDepth);
        meshPart1.a(seekSize, 100, leftBackCorner, normalDir);

        model = modelBuilder.b();
        button = new ControlButton(model, 3);
        button.setFocusedTexture("forward_additional_10_focused.png");
        button.setTexture("forward_additional_10.png");
        controls.put(3, button);

        //30
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("forward_additional_30.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        float seek30Size = seekSize * 1.0f;
        float seek30Depth = 0.95f - size;
        final i leftBottomBackCorner = leftBackCorner.a().a(leftBackCorner.a - seekSize * 2.0f - 0.001f, largeCenter.b, seek30Depth);
        meshPart1.a(seek30Size, 100, leftBottomBackCorner, normalDir);

        model = modelBuilder.b();
        button = new ControlButton(model, 4);
        button.setFocusedTexture("forward_additional_30_focused.png");
        button.setTexture("forward_additional_30.png");
        controls.put(4, button);

//        -------------- ZOOM -------------


        normalDir.a(0.5f,0,1);

        //3.0
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("zoom_3x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        // Sizes shrink along the chain. With multiplier 1, size is 0.04, arrowSize 0.028, seekSize
        // and seek30Size 0.021, zoomSize 0.01575 and zoomStep 0.0315.
        float zoomSize = seek30Size * 0.75f;
        float zoomDepth = 0.95f - multiplier * 0.07f;
        final i center3x = leftBottomBackCorner.a().a(leftBottomBackCorner.a - seek30Size * 1.75f - 0.001f, largeCenter.b, zoomDepth);
        meshPart1.a(zoomSize, 100, center3x, normalDir);
        model = modelBuilder.b();
        button = new ControlButton(model, 10);

        placeControl(center3x, button);

        button.setFocusedTexture("zoom_3x_focused.png");
        button.setTexture("zoom_3x.png");
        button.setSelectedTexture("zoom_3x_sel.png");
        controls.put(10, button);

        //2.0
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("zoom_2x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        float zoomStep = zoomSize * 2.0f;
        // The zoom column is centered on 3x: 2x and 1x are stacked one zoomStep plus 0.003 apart
        // on one side of it, and 4x and 5x on the other.
        final i center2x = center3x.a().a(center3x.a + 0.0033f, largeCenter.b - zoomStep - 0.003f, zoomDepth);
        meshPart1.a(zoomSize, 100, center2x, normalDir);
        model = modelBuilder.b();
        button = new ControlButton(model, 9);

        placeControl(center2x, button);

        button.setFocusedTexture("zoom_2x_focused.png");
        button.setTexture("zoom_2x.png");
        button.setSelectedTexture("zoom_2x_sel.png");
        controls.put(9, button);

        //1.0
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("zoom_1x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        final i center1x = center2x.a().a(center2x.a + 0.006f, center2x.b - zoomStep - 0.003f, center2x.c);
        meshPart1.a(zoomSize, 100, center1x, normalDir);
        model = modelBuilder.b();
        button = new ControlButton(model, 8);

        placeControl(center1x, button);

        button.setFocusedTexture("zoom_1x_focused.png");
        button.setTexture("zoom_1x.png");
        button.setSelectedTexture("zoom_1x_sel.png");
        controls.put(8, button);

        //4.0
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("zoom_4x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        final i center4x = center1x.a().a(center1x.a - 0.006f, largeCenter.b + zoomStep + 0.003f, center1x.c);
        meshPart1.a(zoomSize, 100, center4x, normalDir);
        model = modelBuilder.b();
        button = new ControlButton(model, 11);

        placeControl(center4x, button);

        button.setFocusedTexture("zoom_4x_focused.png");
        button.setTexture("zoom_4x.png");
        button.setSelectedTexture("zoom_4x_sel.png");
        controls.put(11, button);

        //5.0
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("zoom_5x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        final i center5x = center4x.a().a(center4x.a + 0.006f, center4x.b + zoomStep + 0.003f, center4x.c);
        meshPart1.a(zoomSize, 100, center5x, normalDir);
        model = modelBuilder.b();
        button = new ControlButton(model, 12);

        placeControl(center5x, button);

        button.setFocusedTexture("zoom_5x_focused.png");
        button.setTexture("zoom_5x.png");
        button.setSelectedTexture("zoom_5x_sel.png");
        // By the next line, defaultZoomIndex must be a key from 8 to 12. Any other stored value
        // makes get() return null there.
        controls.put(12, button);


        //Initially selected
        controls.get(defaultZoomIndex).setSelected(true);

//        -----------------------------------



        //5 sec step
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("fast_forward.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);
        // The normal goes back to facing the viewer for the right-side buttons, after the tilted
        // zoom column.
        normalDir.a(0,0,-1);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        // The right side mirrors the left, measured outward from largeCenter, with the same sizes
        // and depths as the matching left buttons.
        i rightBackCenter = center5x.a().a(largeCenter.a + size * 1.7f + 0.003f, largeCenter.b, arrowDepth);
        meshPart1.a(arrowSize, 100, rightBackCenter, normalDir);
        model = modelBuilder.b();
        button = new ControlButton(model, 2);
        button.setFocusedTexture("fast_forward_focused.png");
        button.setTexture("fast_forward.png");
        controls.put(2, button);

        //10
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("backward_additional_10.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        final i rightBottomBackCorner = rightBackCenter.a().a(rightBackCenter.a + arrowSize * 1.75f + 0.001f, largeCenter.b, seekDepth);
        meshPart1.a(seekSize, 100, rightBottomBackCorner, normalDir);

        model = modelBuilder.b();
        button = new ControlButton(model, 5);
        button.setFocusedTexture("backward_additional_10_focused.png");
        button.setTexture("backward_additional_10.png");
        controls.put(5, button);

        //30
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("forward_additional_30.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        final i rightBottomBackCorner2 = rightBottomBackCorner.a().a(rightBottomBackCorner.a + seekSize * 2.0f + 0.001f, largeCenter.b, seek30Depth);
        meshPart1.a(seek30Size, 100, rightBottomBackCorner2, normalDir);

        model = modelBuilder.b();
        button = new ControlButton(model, 6);
        button.setFocusedTexture("backward_additional_30_focused.png");
        button.setTexture("backward_additional_30.png");
        controls.put(6, button);


        //Volume buttons

        normalDir.a(-0.5f,0,1);

        //0.5
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("vol2.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        final i center05x = rightBottomBackCorner2.a().a(rightBottomBackCorner2.a + seek30Size * 1.75f + 0.001f, largeCenter.b, zoomDepth);
        meshPart1.a(zoomSize, 100, center05x, normalDir);
        model = modelBuilder.b();
        button = new ControlButton(model, 15);

        placeControl(center05x, button);

        button.setFocusedTexture("vol_2_focused.png");
        button.setTexture("vol2.png");
        button.setSelectedTexture("vol_2_sel.png");
        controls.put(15, button);

        //0.25
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("vol1.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        final i center025x = center05x.a().a(center05x.a - 0.0033f, largeCenter.b - zoomStep - 0.003f, zoomDepth);
        meshPart1.a(zoomSize, 100, center025x, normalDir);
        model = modelBuilder.b();
        button = new ControlButton(model, 14);

        placeControl(center025x, button);

        button.setFocusedTexture("vol_1_focused.png");
        button.setTexture("vol1.png");
        button.setSelectedTexture("vol_1_sel.png");
        controls.put(14, button);

        //0.0
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("vol_disabled.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        final i center0x = center025x.a().a(center025x.a - 0.006f, center025x.b - zoomStep - 0.003f, center025x.c);
        meshPart1.a(zoomSize, 100, center0x, normalDir);
        model = modelBuilder.b();
        button = new ControlButton(model, 13);

        placeControl(center0x, button);

        button.setFocusedTexture("vol_x_focused.png");
        button.setTexture("vol_disabled.png");
        button.setSelectedTexture("vol_x_sel.png");
        controls.put(13, button);

        //0.75
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("vol3.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        final i center075x = center0x.a().a(center0x.a + 0.006f, largeCenter.b + zoomStep + 0.003f, center0x.c);
        meshPart1.a(zoomSize, 100, center075x, normalDir);
        model = modelBuilder.b();
        button = new ControlButton(model, 16);

        placeControl(center075x, button);

        button.setFocusedTexture("vol_3_focused.png");
        button.setTexture("vol3.png");
        button.setSelectedTexture("vol_3_sel.png");
        controls.put(16, button);

        //1.0
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("vol4.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 25L, new d_2(textureAttribute, dimMaterial));

        final i center1_0 = center075x.a().a(center075x.a - 0.006f, center075x.b + zoomStep + 0.003f, center075x.c);
        meshPart1.a(zoomSize, 100, center1_0, normalDir);
        model = modelBuilder.b();
        button = new ControlButton(model, 17);

        placeControl(center1_0, button);

        button.setFocusedTexture("vol_4_focused.png");
        button.setTexture("vol4.png");
        button.setSelectedTexture("vol_4_sel.png");
        // Key 17 is selected by default, matching the initial activeSpeedIndex of 17.
        controls.put(17, button);

        //Enabling as default
        button.setSelected(true);

        //Exit button
        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        //Position and texture coordinates
        meshPart1 = modelBuilder.a("part1", 4, 17L, new d_2(textureAttribute, dimMaterial));

        // The close quad spans 0.05 on each side of closeCenter on y and z. The login quad below
        // uses 0.15 on z.
        final i closeCenter = new i(-0.95f, 0.2f, 0.1f);

        com.badlogic.gdx.graphics.a.e.g.a_2 closeNewButton1 = new com.badlogic.gdx.graphics.a.e.g.a_2()
                .a( closeCenter.a, closeCenter.b - 0.05f,closeCenter.c - 0.05f)
                .a(1,0);

        com.badlogic.gdx.graphics.a.e.g.a_2 closeNewButton2 = new com.badlogic.gdx.graphics.a.e.g.a_2()
                .a( closeCenter.a + 0.005f, closeCenter.b - 0.05f, closeCenter.c + 0.05f )
                .a(0,0);

        com.badlogic.gdx.graphics.a.e.g.a_2 closeNewButton3 = new com.badlogic.gdx.graphics.a.e.g.a_2()
                .a( closeCenter.a + 0.005f, closeCenter.b + 0.05f, closeCenter.c + 0.05f )
                .a(0,1);

        com.badlogic.gdx.graphics.a.e.g.a_2 closeNewButton4 = new com.badlogic.gdx.graphics.a.e.g.a_2()
                .a( closeCenter.a,  closeCenter.b + 0.05f, closeCenter.c - 0.05f )
                .a(1,1);

        // Built from four explicit corners, each with its own texture coordinate, instead of the
        // sized shape the other buttons use.
        meshPart1.a(closeNewButton4, closeNewButton3, closeNewButton2, closeNewButton1);
        model = modelBuilder.b();
        button = new ControlButton(model, 7);

        button.setFocusedTexture("x_focused.png");
        button.setTexture("x.png");

        controls.put(7, button);


        //Login logo

        modelBuilder.a();
        iconTexture = new m(com.badlogic.gdx.e_2.e.internal("login_logo.png"));
        textureAttribute = new com.badlogic.gdx.graphics.a.a.j(com.badlogic.gdx.graphics.a.a.j.b, iconTexture);

        meshPart1 = modelBuilder.a("part1", 4, 17L, new d_2(textureAttribute, dimMaterial));

        final i logoCenter = new i(-0.95f, 0.5f, 0.1f);

        com.badlogic.gdx.graphics.a.e.g.a_2 loginCorner1 = new com.badlogic.gdx.graphics.a.e.g.a_2()
                .a( logoCenter.a, logoCenter.b - 0.05f,logoCenter.c - 0.15f)
                .a(1,0);

        com.badlogic.gdx.graphics.a.e.g.a_2 loginCorner2 = new com.badlogic.gdx.graphics.a.e.g.a_2()
                .a( logoCenter.a + 0.005f, logoCenter.b - 0.05f, logoCenter.c + 0.15f )
                .a(0,0);

        com.badlogic.gdx.graphics.a.e.g.a_2 loginCorner3 = new com.badlogic.gdx.graphics.a.e.g.a_2()
                .a( logoCenter.a + 0.005f, logoCenter.b + 0.05f, logoCenter.c + 0.15f )
                .a(0,1);

        com.badlogic.gdx.graphics.a.e.g.a_2 loginCorner4 = new com.badlogic.gdx.graphics.a.e.g.a_2()
                .a( logoCenter.a,  logoCenter.b + 0.05f, logoCenter.c - 0.15f )
                .a(1,1);

        meshPart1.a(loginCorner4,loginCorner3, loginCorner2, loginCorner1);
        model =  modelBuilder.b();
        loginLogoInstance = new g(model);

    }

    private void updateGazeTimer()
    {
        //Updating cursor point
        cursorScreenPoint = new i(com.badlogic.gdx.e_2.b.getWidth() / 2 + 22, com.badlogic.gdx.e_2.b.getHeight() / 2 - 28, 0.7f);
        i cursorPoint = camera.unproject(cursorScreenPoint);

        if (timerRunning)
        {
            //Drawing ring representing loading
            headTransform.getHeadView(headViewMatrix, 0);
            tmpModelMatrix.a(headViewMatrix);

            tmpTransformMatrix
                .a(cursorPoint)
                .c(0.00015f, 0.00015f, 0.00015f)
                .b(i.d, 180.0f)
            ;

            cursorBatch.a(scratchMatrixB.a(camera.combined).b(tmpTransformMatrix).b(tmpModelMatrix));

            long progressTime = System.currentTimeMillis() - timerStartMs;
            // Once the gaze has rested longer than gazeDwellMs, this acts as a trigger pull on the
            // hovered control and stops the timer.
            if(progressTime > gazeDwellMs)
            {
                //Clicked
                activateHoveredControl();

                //Removing loader
                stopGazeTimer();
                // Remembering the activated key keeps restartGazeTimer from re-arming while the
                // gaze stays on the same control. It re-arms only after the gaze leaves and
                // hoveredIndex goes back to -2.
                hoveredIndex = pickedIndex;
                return;
            }

            // The ring sweeps down from 360 to 0 over the dwell time. With gazeDwellMs 2000 and
            // 500 ms elapsed, the angle is 360 - 0.25 * 360 = 270.
            ringAngle = 360 - (float) progressTime / (float) gazeDwellMs * 360;
            // The angle goes above 360 only if the clock moves back past timerStartMs. Such values
            // leave the ring at its previous angle.
            if (ringAngle >= 0 && ringAngle <= 360) //Normal progress
            {
                loadingRing.setAngle(ringAngle);
            }

            cursorBatch.b();

            //Updating current progress
            loadingRing.draw(cursorBatch, 0f, 0f, 1f, 1f);

            cursorBatch.c();
        }
    }

    private void renderControls()
    {
        if (controlsVisible)
        {
            renderBatch.a(camera);
            // Position and key are the same here because keys 0 to 17 are all filled by
            // buildControls. Adding a key outside that range would break this loop.
            for (int i = 0; i < controls.size(); i++)
            {
                ControlButton button = controls.get(i);
                button.render(renderBatch);
            }
            renderBatch.b();
        }
    }

    private void renderCameraPreview(Eye eye)
    {
        //Unprojecting the screen center
        screenCenter = new i(com.badlogic.gdx.e_2.b.getWidth()/2, com.badlogic.gdx.e_2.b.getHeight()/2, 0.7f);
        cameraAimPoint = camera.unproject(screenCenter);

        // The aim marker model is built only once. Later frames just move it to the new aim point.
        if (cameraModelInstance == null)
        {
            modelBuilder.a();

            cameraMeshPart = modelBuilder.a("part2", 4, 25L, new d_2(cameraBackground));

            Log.d(LOG_TAG, "Camera view:" + camera.combined);
            cameraMeshPart.a(0.003f, 0.003f, 0.003f,100, 100);

            cameraModel = modelBuilder.b();
            cameraModelInstance = new g(cameraModel);
            cameraModelInstance.f.c(cameraAimPoint);
        }
        else
        {
            //Updating aim point position
            cameraModelInstance.f.a(cameraAimPoint);
        }

        renderBatch.a(camera);
        renderBatch.a(cameraModelInstance);
        renderBatch.b();
    }

    private void renderTimeLabels()
    {
        if (controlsVisible)
        {
            //Drawing time indicator (background)
            renderBatch.a(camera);
            // Labels and track appear only after updateProgressBar has built a model at least
            // once.
            if(progressInstance != null)
            {
                renderBatch.a(progressInstance);
                renderBatch.a(trackInstance);
            }

            renderBatch.b();

            if(progressInstance != null)
            {
                String text;

                //Indicator left time
                scratchVector.a(camera.position).c(leftTextOffset);
                scratchMatrixA.a(leftTextOffset)
                        .b(i.e, 265.0f)
                        .b(i.d, 180.0f)
                        .c(0.001f, 0.00035f, 0.001f)
                ;
                leftTimeLabel.a(scratchMatrixB.a(camera.combined).b(scratchMatrixA));

                //indicator right time
                scratchVector.a(camera.position).c(rightTextOffset);
                scratchMatrixA.a(rightTextOffset)
                        .b(i.e, 100.0f)
                        .b(i.d, 180.0f)
                        .c(0.001f, 0.00035f, 0.001f)
                ;
                rightTimeLabel.a(scratchMatrixB.a(camera.combined).b(scratchMatrixA));


                text = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(player.getVideoWidth()));

                leftTimeLabel.b();
                font.a(leftTimeLabel, text, 0, 0);
                leftTimeLabel.c();

                text = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()));


                rightTimeLabel.b();
                font.a(rightTimeLabel, text, 0, 0);
                rightTimeLabel.c();
            }
        }
    }

    private void selectControlAt(int x, int y)
    {
        pickedIndex = pickControlIndex(x, y);

        // A hit focuses the control and takes focus from the previous one. A miss stops the timer
        // and unfocuses, but keeps selectedControl.
        if(pickedIndex >= 0)
        {
            restartGazeTimer();

            ControlButton button = controls.get(pickedIndex);
            button.setFocused(true);

            if(selectedControl != null && selectedControl != button)
            {
                selectedControl.setFocused(false);
            }

            selectedControl = button;
        }
        else
        {
            stopGazeTimer();

            //Reseting current index to avoid re-start timer
            hoveredIndex = -2;

            if(selectedControl != null)
            {
                selectedControl.setFocused(false);
            }
        }
    }

    private int pickControlIndex(int x, int y)
    {
        // Returns the first control in key order whose bounds the ray hits, or -1 when none is
        // hit.
        com.badlogic.gdx.math.a.b pickRay = camera.getPickRay(x, y);

        i offset = new i(0,0,-0.8f);

        com.badlogic.gdx.math.a.a_2 bounds = new com.badlogic.gdx.math.a.a_2();

        // get() takes a key, but this loop passes a position. That only works because
        // buildControls fills every key from 0 to 17 with no gaps, so position and key are the
        // same. The returned value is later used as a key into controls.
        for (int i = 0; i < controls.size(); i++)
        {
            ControlButton ctr = controls.get(i);
            ctr.getBoundingBox(bounds);
            if (com.badlogic.gdx.math.b.a(pickRay, bounds, offset))
            {
                return i;
            }
        }
        return -1;
    }

    private void placeControl(i pos, ControlButton button)
    {
        // Called only for the zoom and volume buttons, the ones drawn with tilted normals.
        button.transform.c(pos)
                .b(i.e, 180.0f)
                .b(i.f, 180.0f)
                .b(-pos.a, -pos.b, -pos.c)
        ;
    }

    /**
     * Clears the frame, applies the eye's view and projection to the camera and draws the video sphere.
     *
     * @param eye The transformations to apply to render for this eye, or null to keep the current ones.
     */
    private void prepareEyeView(final Eye eye)
    {
        //Color and depth buffers
        com.badlogic.gdx.e_2.g.glClear(16640);

        //Setting screen projection
        if(eye != null)
        {
            // A null eye keeps the eye view and projection from the previous call.
            camera.setEyeViewAdjustMatrix(new Matrix4(eye.getEyeView()));

            float[] eyeProjection = eye.getPerspective(0.1f, 1000f);
            camera.setEyeProjection(new Matrix4(eyeProjection));
        }

        // This runs on every call, so camera.combined is current for the MVP uniform and for every
        // batch drawn after this.
        camera.update();

        player.getExternalTexture().a(0);

        shaderProgram.c();
        shaderProgram.a("u_texture",0);
        shaderProgram.a("u_MVP", camera.combined);

        sphereMesh.a(shaderProgram, 4);
        shaderProgram.d();
    }


    private void stopGazeTimer()
    {
        timerRunning = false;
    }

    private void selectSpeed(float speed, int index)
    {
        // Only one volume button is selected at a time. The previous key is cleared before the new
        // one is stored, and either lookup may be null.
        ControlButton lastButton = controls.get(activeSpeedIndex);
        if(lastButton != null)
        {
            lastButton.setSelected(false);
        }

        activeSpeedIndex = index;

        ControlButton button = controls.get(index);
        if(button != null)
        {
            button.setSelected(true);
        }

        player.setVolume(speed);
    }

    private void selectZoom(float zoom, int index)
    {
        // Same rule as selectSpeed for the zoom buttons. The key is saved here, and zoomLevel
        // itself is saved later in applyPendingLayout.
        ControlButton lastButton = controls.get(defaultZoomIndex);
        if(lastButton != null)
        {
            lastButton.setSelected(false);
        }

        defaultZoomIndex = index;

        ControlButton button = controls.get(index);
        if(button != null)
        {
            button.setSelected(true);
        }
        settings.setZoomIndex(defaultZoomIndex);

        zoomLevel = zoom;
        // Written after zoomLevel, so this volatile write makes the new zoomLevel visible to the
        // thread that reads needsLayout in applyPendingLayout.
        needsLayout = true;
    }

    private boolean needsPlaybackSync()
    {
        // This limits progress bar rebuilds to one per 200 ms of frame time. A pending seek
        // bypasses the limit so the bar jumps right after a seek.
        return lastFrameTime - lastPickTime > 200 || seekPending;
    }

    private void restartGazeTimer()
    {
        if(!timerRunning && controlsVisible)
        {
            // The timer is armed only for a control other than the one just activated, because
            // hoveredIndex holds that key after an automatic click. It is never armed for the zoom
            // or volume button that is already selected, so staring at it does not fire it again.
            if(hoveredIndex != pickedIndex && pickedIndex != defaultZoomIndex && pickedIndex != activeSpeedIndex )
            {
                timerStartMs = System.currentTimeMillis();
                timerRunning = true;
            }
        }
    }

    /**
     * These are static, so every instance of the activity shares them.
     */
    private static Matrix4 scratchMatrixA = new Matrix4();
    private static Matrix4 scratchMatrixB = new Matrix4();
    private static i scratchVector = new i();

    private float[] headViewMatrix = new float[16];


    private void updateProgressBar()
    {
        // Stamped before any early return, so the 200 ms spacing also applies to frames where
        // nothing is rebuilt.
        lastPickTime = lastFrameTime;
        if(player != null && (player.isStarted() || seekPending))
        {
            seekPending = false;
            h progressBuilder = new h();
            final d_2 material = new d_2( com.badlogic.gdx.graphics.a.a.b.a(com.badlogic.gdx.graphics.b.e));

            long currentPosition = player.getVideoWidth();

            // No bar is drawn while durationMs is still 0, before onReady has run.
            if(durationMs <= 0)
            {
                return;
            }

            if(currentPosition < 0)
            {
                Log.e(LOG_TAG, "Current position is not valid:" + currentPosition);
                return;
            }

            // Clamped to 0..1 and then mapped onto 180 degrees. For example, 30000 of 120000 ms
            // gives 0.25, which is 45 degrees.
            float proportion = (float) currentPosition/durationMs;

            if(proportion > 1.0f)
            {
                Log.w(LOG_TAG, "Wrong proportion. CurrentOffset:" + currentPosition + ". Duration:" + durationMs);
                proportion = 1.0f;
            }

            if(proportion < 0)
            {
                Log.w(LOG_TAG, "Wrong proportion. CurrentOffset:" + currentPosition + ". Duration:" + durationMs);
                proportion = 0;
            }

            float angleProportion = proportion * 180.0f;

            progressModel = progressBuilder.a(1.999f, 1.999f, 1.999f, 100, 100, 4,
                material, 17L, 180f, angleProportion, 110f, 112f);

            progressInstance = new g(progressModel);
        }
    }

    void activateHoveredControl()
    {
       // When the controls are hidden, a trigger only shows them. When they are visible, a trigger
       // on empty space hides them.
       if(controlsVisible)
       {
           stopGazeTimer();
           if (pickedIndex >= 0)
           {
               ControlButton button = controls.get(pickedIndex);

               if(button == null)
               {
                   Log.w(LOG_TAG, "onClick: Can not find control with index:" + pickedIndex);
                   return;
               }


               Log.d(LOG_TAG, "onClick" + pickedIndex);

               long targetTimeMs = player.getVideoWidth();

               // These cases must match the keys buildControls assigns: 0 play/pause, 1 to 6 seek
               // steps, 7 exit, 8 to 12 zoom, 13 to 17 volume. Seek cases break out to the clamp
               // below, and all others return.
               switch (pickedIndex)
               {
                   case 0:
                       if(player.isStarted())
                       {
                           player.pause();
                           // The selected state shows the play icon, so the button's look follows
                           // whether the player is started.
                           button.setSelected(true);
                           button.setFocusedTexture("play_button_focused.png");
                           button.setTexture("play_button.png");
                       }
                       else
                       {
                           player.resume();
                           button.setSelected(false);
                           button.setFocusedTexture("ic_pause_focused.png");
                           button.setTexture("ic_pause.png");
                       }
                       return;
                   case 1:
                       targetTimeMs = (long) (targetTimeMs + ONE_SECOND_MS * 5); //+5 sec
                       break;
                   case 2:
                       targetTimeMs = (long) (targetTimeMs - ONE_SECOND_MS * 5); //-5 sec
                       break;
                   case 3:
                       targetTimeMs = (long) (targetTimeMs + ONE_SECOND_MS * 10); //+10 sec
                       break;
                   case 4:
                       targetTimeMs = (long) (targetTimeMs + ONE_SECOND_MS * 30); //+30 sec
                       break;
                   case 5:
                       targetTimeMs = (long) (targetTimeMs - ONE_SECOND_MS * 10); //-10 sec
                       break;
                   case 6:
                       targetTimeMs = (long) (targetTimeMs - ONE_SECOND_MS * 30); //-30 sec
                       break;
                   case 7: //Exit button
                       finish();
                       return;
                   case 8:
                       selectZoom(-2.0f, pickedIndex); return;
                   case 9:
                       selectZoom(-1.0f, pickedIndex); return;
                   case 10:
                       selectZoom(0.0f, pickedIndex); return;
                   case 11:
                       selectZoom(1.0f, pickedIndex); return;
                   case 12:
                       selectZoom(2.0f, pickedIndex); return;
                   case 13:
                       selectSpeed(0.0f, pickedIndex); return;
                   case 14:
                       selectSpeed(0.25f, pickedIndex); return;
                   case 15:
                       selectSpeed(0.50f, pickedIndex); return;
                   case 16:
                       selectSpeed(0.75f, pickedIndex); return;
                   case 17:
                       selectSpeed(1.0f, pickedIndex); return;
               }

               //Seeking video
               if(targetTimeMs > durationMs)
               {
                   targetTimeMs = (int) durationMs - 10;
               }
               else if(targetTimeMs < 0)
               {
                   targetTimeMs = 0;
               }
               player.seekTo(targetTimeMs);
               // This makes needsPlaybackSync rebuild the bar on the next frame, without waiting
               // out the 200 ms spacing.
               seekPending = true;
           } else
           {
               //Hiding controls
               controlsVisible = false;
           }
       }
       else
       {
           controlsVisible = true;
       }
    }

    @Override
    public void onFinishFrame(Viewport viewport)
    {

    }

    @Override
    public void onRendererShutdown()
    {

    }

    //Launching other activities is disabled here
    @Override
    public void startActivity(Intent intent)
    {

    }

    private View.OnClickListener triggerListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onCardboardTrigger();
        }
    };

    private PlayerListener playerListener = new PlayerListener()
    {
        @Override
        public void onReady()
        {
            durationMs = player.getCurrentPosition();
            Log.d(LOG_TAG, "onPlayerReady: duration == " + durationMs);
        }

        @Override
        public void onStateChanged(int state)
        {

        }

        @Override
        public void onError(Exception e)
        {

        }

        @Override
        public void onPlayerChanged(s playbackParameters)
        {

        }

        @Override
        public void onCompleted()
        {

        }
    };


}
