/*
 * Plays a video inside a Cardboard VR scene. The video is mapped onto a partial inner sphere, and
 * a row of gaze-selectable 3D buttons controls play/pause, seeking, zoom and volume. onCreate
 * reads the launch extras, builds the player and head tracker and starts the libGDX Cardboard
 * application; create() then builds the GL objects once the context exists. Each frame, onNewFrame
 * latches the video frame and applies any pending zoom layout, and onDrawEye draws the scene and
 * picks the control under the screen centre. A control fires either on a tap or trigger or when
 * the gaze rests on it until the dwell timer expires; both paths end in activateHoveredControl.
 */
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
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.google.android.exoplayer2.SimpleExoPlayer;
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
 * Serves as the Cardboard application, its render listener and the head tracker's shake listener
 * at once, so all render and input state lives in fields shared by these callbacks.
 */
public class SyvonexVrActivity extends CardBoardAndroidApplication implements CardBoardApplicationListener, HeadTracker.HeadTrackerListener
{
    /**
     * Control currently showing focus; kept so its focus can be cleared when the gaze moves to
     * another control or off all controls.
     */
    ControlButton selectedControl = null;

    /**
     * Created in onCreate, then released and set to null in onDestroy; the render paths use it
     * without a null check, so they depend on running before onDestroy.
     */
    private VideoSurfacePlayer player;
    private ShaderProgram shaderProgram;

    /**
     * 2000 ms; the dwell time used when preferences hold no progress time.
     */
    public static final int
            SHORT_DELAY_MS = (int) TimeUnit.SECONDS.toMillis(2);

    /**
     * Held as a double, so a seek step such as ONE_SECOND_MS * 5 evaluates to 5000.0 and is cast
     * back to long in activateHoveredControl.
     */
    public static final double
            ONE_SECOND_MS = TimeUnit.SECONDS.toMillis(1);

    public static final String
            LOG_TAG = SyvonexVrActivity.class.getSimpleName();

    /**
     * Set by selectZoom and consumed in applyPendingLayout during onNewFrame; volatile so a write
     * from the click path is seen by the frame callback. It starts true, so the first onNewFrame
     * lays out the controls for the stored zoom.
     */
    private volatile boolean
            needsLayout = true;

    /**
     * Gates drawing of the buttons, progress band and time labels, and also the dwell timer; while
     * false, the first trigger only reveals the controls.
     */
    private boolean
            controlsVisible = false;

    /**
     * Zoom step; the buttons select -2..2. The camera sits at zoomLevel * 0.2 on z, and
     * buildControls derives the button sizes from this value.
     */
    private float
            zoomLevel = 2.0f;

    /**
     * seekPending forces one progress-band refresh after a seek, regardless of the 200 ms
     * throttle; isReady only gates the drawing in render().
     */
    private boolean
            seekPending,
            isReady = true;

    /**
     * defaultZoomIndex is the key of the selected zoom button, 8..12; buildControls and selectZoom
     * look it up directly, so a stored key outside that range yields a null control.
     */
    private int
            seekToPositionMs,
            defaultZoomIndex = 10;

    /**
     * hoveredIndex is the control whose dwell last fired, with -2 meaning none, so the timer does
     * not restart on it; pickedIndex is the key under the screen centre this frame, or -1.
     */
    private int
            hoveredIndex = -2,
            pickedIndex;

    /**
     * Stream used when the launch intent carries no URL.
     */
    private static Uri DEFAULT_URI = Uri.parse("http://cdn.example/demo_pano.mp4");

    private com.badlogic.gdx.graphics.g3d.utils.ModelBuilder modelBuilder;

    private CardboardCamera camera;
    private Uri playerUri;
    private ModelBatch renderBatch;

    /**
     * The font is shared by both labels; each label has its own SpriteBatch so each keeps its own
     * projection matrix.
     */
    private com.badlogic.gdx.graphics.g2d.BitmapFont font;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch leftTimeLabel;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch rightTimeLabel;

    /**
     * Time of the last progress-band refresh; needsPlaybackSync compares it with lastFrameTime to
     * limit refreshes to one every 200 ms.
     */
    private long lastPickTime = 0;

    /**
     * Buttons keyed 0..17 with no gaps. Loops elsewhere pass indices 0..size()-1 to get(), which
     * only works because every key in that range is filled.
     */
    private SparseArray<ControlButton> controls = new SparseArray<ControlButton>();
    private ModelInstance trackInstance;
    private ModelInstance progressInstance;
    private Model progressModel;
    /**
     * Translations for the duration label (left) and the current-time label (right) in
     * renderTimeLabels.
     */
    private Vector3 leftTextOffset = new Vector3(0.95f, -0.355f, 0.02f);
    private Vector3 rightTextOffset = new Vector3(-0.95f, -0.370f, 0.3f);

    /**
     * One blending attribute with opacity 1.0, shared by every control and logo material.
     */
    private com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute dimMaterial = new com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute( 1.0f );
    private Texture iconTexture;
    private PlayerPreferences settings;
    private Model cameraModel;
    private Vector3 cameraAimPoint;
    private com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder cameraMeshPart;
    /**
     * Set at the start of every onDrawEye and read by needsPlaybackSync.
     */
    private long lastFrameTime;
    private ModelInstance cameraModelInstance;
    /**
     * Stream length from onReady. It stays 0 until then, and updateProgressBar builds no band
     * while it is not positive.
     */
    private long durationMs;
    private Vector3 screenCenter;
    private Vector3 cursorScreenPoint;
    private SensorManager sensorManager;
    private HeadTracker headTracker;
    /**
     * Key of the selected volume button, 13..17; key 17 means full volume.
     */
    private int activeSpeedIndex = 17;

    /**
     * How long the gaze must rest on a control before it activates.
     */
    private long gazeDwellMs;

    /**
     * Latest head pose from onNewFrame; updateGazeTimer reads its head view matrix.
     */
    private HeadTransform headTransform;
    private SurfaceTexture surfaceTexture;

    /**
     * Remaining arc of the dwell ring in degrees, shrinking from 360 toward 0.
     */
    private float ringAngle;
    /**
     * Dwell timer state. It counts as running from construction; restartGazeTimer only resets the
     * start time after the timer has been stopped.
     */
    private long timerStartMs = System.currentTimeMillis();
    private boolean timerRunning = true;
    private ModelInstance overlayInstance;
    private ModelInstance loginLogoInstance;
    private LoadingRing loadingRing;
    private SpriteBatch cursorBatch;
    private Mesh sphereMesh;
    private Model backgroundModel;
    private com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute cameraBackground;
    /**
     * Reusable matrices for the dwell-ring projection, so no matrices are allocated per frame.
     */
    private Matrix4 tmpModelMatrix = new Matrix4();
    private Matrix4 tmpTransformMatrix = new Matrix4();
    private Matrix4 tmpInverseMatrix = new Matrix4();

    /**
     * Builds the intent that opens this activity; the extra keys must match those read in
     * onCreate. The seek offset is stored as a long, but onCreate narrows it to int.
     */
    public static Intent createLaunchIntent(Context context, long seekToPositionMs, Uri playerUrl)
    {
        Intent i = new Intent(context, SyvonexVrActivity.class);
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
            // Narrowed to int, so offsets above Integer.MAX_VALUE ms, about 24.8 days, wrap.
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
        // Zoom defaults to 2.0 and the zoom key to 12, which activateHoveredControl maps to zoom
        // 2.0, so the two defaults agree.
        zoomLevel = settings.getZoom(2.0f);
        defaultZoomIndex = settings.getZoomIndex(12);

        // The player is built next with the start offset and playerListener, whose onReady
        // supplies durationMs.
        Log.d(LOG_TAG, "PlayerUri:" + playerUri);

        //Creating the player
        player = new VideoSurfacePlayer(this, playerUri, seekToPositionMs, playerListener);

        //Setting progress delay
        gazeDwellMs = settings.getProgressTime(SHORT_DELAY_MS);

        //Sensors initial
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The tracker reports shakes back to onShake, with its threshold taken from the stored
        // sensitivity (default 1.20). It is started in onResume and stopped in onPause, not here.
        headTracker = new HeadTracker();
        headTracker.setListener(this);
        headTracker.setThreshold(settings.getSensitivity(1.20f));


        //Creating essential components
        initialize(this, new AndroidApplicationConfiguration());

        //Overlaying view with tap detection
        View baseView = new View(getApplicationContext());
        // This transparent full-screen view is added to the content frame after initialize has set
        // up the GL view, so it sits on top and turns any tap into the same action as the
        // Cardboard trigger.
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
        // Rewinds whenever the activity stops; onPause has already paused playback.
        player.rewind();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // onResume restarts only the head tracker, not the player.
        player.pause();

        headTracker.stop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        headTracker.start(sensorManager);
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
                // The frame listener is cleared before release so no further frame callbacks reach
                // the released player.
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

        // Relies on the control keys running 0..size()-1 without gaps.
        for (int i = 0; i < controls.size(); i++)
        {
            controls.get(i).dispose();
        }
    }

    // Initializes the GL components.
    @Override
    public void create()
    {
        // Binds the video's external texture to unit 0, the same unit the u_texture sampler reads
        // in prepareEyeView.
        player.getExternalTexture().bind(0);
        surfaceTexture = player.getSurfaceTexture();

        camera = new CardboardCamera();
        // Starts at z 0.4, which is zoom 2.0 * 0.2; applyPendingLayout moves it to zoomLevel * 0.2
        // on the first frame.
        camera.position.set(0f, 0f, 0.4f);

        camera.lookAt(0, 0, 1f);
        camera.near = 0.1f;
        camera.far = 1000f;

        // managers and batches
        screenCenter = new Vector3(com.badlogic.gdx.Gdx.graphics.getWidth()/2, com.badlogic.gdx.Gdx.graphics.getHeight()/2, 0.7f);          //Screen center
        // The cursor point is offset from the screen centre by +22 px in x and -28 px in y;
        // updateGazeTimer recomputes it each frame.
        cursorScreenPoint = new Vector3(com.badlogic.gdx.Gdx.graphics.getWidth()/2 + 22, com.badlogic.gdx.Gdx.graphics.getHeight()/2 - 28, 0.7f);          //Cursor point, offset from the screen center
        // The shader program read here must accept the u_texture and u_MVP uniforms that
        // prepareEyeView sets.
        String vertexShader = StreamUtils.readAll(getResources().openRawResource(Resources2.ResRaw.shader_v));
        String fragmentShader = StreamUtils.readAll(getResources().openRawResource(Resources2.ResRaw.shader_f));

        shaderProgram = new ShaderProgram(vertexShader, fragmentShader);
        renderBatch = new ModelBatch();
        modelBuilder = new ModelBuilder();

        // buildControls uses modelBuilder, so it must run after the line above.
        buildControls();

        com.badlogic.gdx.graphics.g3d.utils.MeshBuilder sphereBuilder = new com.badlogic.gdx.graphics.g3d.utils.MeshBuilder();
        // The video surface is a partial sphere of diameter 2, with u from 180 to 0 degrees and v
        // from 70 to 110 degrees. The camera stays inside it, with |z| at most 0.4.
        sphereBuilder.begin(17L, 4);
        sphereBuilder.sphere(2f, 2f, 2f, 100, 100, 180f, 0f, 70f, 110f);
        sphereMesh = sphereBuilder.end();

        // Android colours are ARGB, and the shift below rotates them left by 8 bits into the RGBA
        // order of libGDX Color; for example, 0xFF336699 becomes 0x336699FF.
        final int accentColor = getResources().getColor(Resources2.ResColor.color_accent);
        //ARGB to RGBA
        com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute accentAttribute = com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.createDiffuse(new com.badlogic.gdx.graphics.Color(accentColor << 8 | accentColor >>> (4 * 6)));
        // The progress track in the accent colour covers the same u range just below the video (v
        // 110..112). trackInstance keeps this model, and progressModel points to it until
        // updateProgressBar first replaces it.
        progressModel = modelBuilder.createSphere(2f, 2f, 2f, 100, 100, 4,
                new Material(accentAttribute), 17L, 180f, 0f, 110f, 112f);
        trackInstance = new ModelInstance(progressModel);

        // Loaded with flip set to true; the label matrices in renderTimeLabels also turn 180
        // degrees about X.
        font = new com.badlogic.gdx.graphics.g2d.BitmapFont(
                com.badlogic.gdx.Gdx.files.internal( "font.fnt" ),
                com.badlogic.gdx.Gdx.files.internal( "font.png" ),
                true);

        leftTimeLabel = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        rightTimeLabel = new com.badlogic.gdx.graphics.g2d.SpriteBatch();

        cursorBatch = new SpriteBatch();

        // The libGDX CameraInputController becomes the input processor, so touch input can also
        // move the camera.
        com.badlogic.gdx.graphics.g3d.utils.CameraInputController cameraController = new com.badlogic.gdx.graphics.g3d.utils.CameraInputController(camera);
        com.badlogic.gdx.Gdx.input.setInputProcessor(cameraController);

        cameraBackground = new com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.Diffuse, com.badlogic.gdx.graphics.Color.GRAY);

        // restartGazeTimer only has an effect here if the timer is stopped and the controls are
        // visible.
        createLoadingRing(0, 0);
        //Starting timer
        restartGazeTimer();
    }

    private void createLoadingRing(int w, int h)
    {
        // The ring texture comes from assets; updateGazeTimer later sets the ring's angle.
        Texture loadingTexture = new Texture(com.badlogic.gdx.Gdx.files.internal( "circular.png" ));

        com.badlogic.gdx.graphics.g2d.TextureRegion loadingRegion = new com.badlogic.gdx.graphics.g2d.TextureRegion(loadingTexture);

        loadingRing = new LoadingRing(loadingRegion);
        loadingRing.setColor(com.badlogic.gdx.graphics.Color.WHITE);
    }

    // Called when the Cardboard trigger is pulled.
    @Override
    public void onCardboardTrigger()
    {
        // Both the Cardboard trigger and a tap on the overlay view end up here.
        activateHoveredControl();
    }

    // Called for each eye on every frame.
    @Override
    public void onDrawEye(Eye eye)
    {
        //Storing time for comparison
        lastFrameTime = System.currentTimeMillis();

        // Refreshes the progress band at most once every 200 ms, or at once after a seek.
        if(needsPlaybackSync())
        {
            updateProgressBar();
        }

        //Depth test
        com.badlogic.gdx.Gdx.gl.glEnable(2929);

        //Drawing the video sphere
        prepareEyeView(eye);

        //Controls rendering
        renderControls();

        //Text rendering
        renderTimeLabels();

        //Camera (left eye only)
        if (controlsVisible && eye != null && eye.getType() == 1)
        {
            // The aim dot and dwell ring run only for eye type 1, so the dwell timer advances once
            // per frame rather than once per eye.
            renderCameraPreview(eye);
            updateGazeTimer();
        }

        if(loginLogoInstance != null)
        {
            // buildControls creates the logo on every rebuild, so it is non-null from create()
            // onward.
            renderBatch.begin(camera);
            renderBatch.render(loginLogoInstance);
            renderBatch.end();
        }

        //Rendering overlay
        if(overlayInstance != null)
        {
            renderBatch.begin(camera);
            renderBatch.render(overlayInstance);
            renderBatch.end();
        }

        //Updating focus (left eye only)
        if(eye.getType() == 1)
        {
            // Picking runs after drawing and only once per frame, so focus changes made here show
            // from the next frame.
            selectControlAt(com.badlogic.gdx.Gdx.graphics.getWidth() / 2, com.badlogic.gdx.Gdx.graphics.getHeight() / 2);
        }

        // Depth testing is enabled only while this eye is drawn.
        com.badlogic.gdx.Gdx.gl.glDisable(2929);
    }

    @Override
    public void onNewFrame(HeadTransform headTransform)
    {
        // Kept for updateGazeTimer, which builds the dwell-ring matrix from this pose.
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
        // A single shake is ignored; two or more flip control visibility and report the shake as
        // handled.
        if(count >= 2)
        {
            controlsVisible = !controlsVisible;
            return true;
        }
        return false;
    }

    @Override
    public void render()
    {
        // Draws only while isReady is false and passes no eye, so the camera keeps its last eye
        // matrices; otherwise the per-eye callback does all drawing.
        if(!isReady)
        {
            //Drawing the video sphere
            prepareEyeView(null);

            //Drawing camera aim point
            renderCameraPreview(null);
        }

    }

    @Override
    public void resize(int width, int height)
    {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void dispose()
    {

    }

    /**
     * Called every frame from onNewFrame. When a zoom change is pending, it stores the zoom, moves
     * the camera to zoomLevel * 0.2 on z (zoom -2 gives -0.4, zoom 2 gives 0.4) and rebuilds every
     * button at the matching size.
     */
    public void applyPendingLayout()
    {
        if (needsLayout)
        {
            settings.setZoom(zoomLevel);
            camera.position.set(0, 0, zoomLevel * 0.2f);

            buildControls();

            needsLayout = false;
        }
    }

    /**
     * Disposes the old buttons and logo, then builds 18 buttons keyed 0..17 plus the logo quad.
     * Each button is a textured circle wrapped in a ControlButton and stored under the key that
     * activateHoveredControl switches on. Sizes and depths derive from zoomLevel, and the stored
     * zoom and volume selections are applied to the new buttons.
     */
    private void buildControls()
    {
        com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder meshPart1 ;
        com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder meshPart2;

        com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute textureAttribute;
        Model model;

        for (int i = 0; i < controls.size(); i++)
        {
            controls.get(i).dispose();
        }
        // The logo is not a ControlButton, so its texture and model are disposed here by hand.
        if (loginLogoInstance != null)
        {
            com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute logoTexture = (com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute) loginLogoInstance.model.materials.first().get(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse);
            logoTexture.textureDescription.texture.dispose();
            loginLogoInstance.model.dispose();
        }

        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("ic_pause.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        //Position, normal and texture coordinates
        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        // Button scale from zoom: zoom -2 gives 3.0, zoom 0 gives 2.0 and zoom 2 gives 1.0, so
        // buttons shrink as the camera moves closer. At zoom 0, size is 0.08, the ±5 buttons
        // 0.056, the ±10 and ±30 buttons 0.042 and the zoom and volume buttons 0.0315.
        float multiplier = 3.0f - ((zoomLevel + Math.abs(-2.0f)) / 4.0f) * 2.0f;

        Log.d(LOG_TAG, "ZoomMultiplier " + multiplier + "Zoom" + zoomLevel);

        //Play/pause
        float
            base = 0.04f,
            size = base * multiplier;

        // Play/pause sits on the view axis at z 0.95, with its circle normal along -z toward the
        // camera; the other circular buttons are laid out from this centre.
        Vector3 center = new Vector3(0,0,0.95f);
        // largeCenter keeps the centre's y, so each button row stays level.
        Vector3 largeCenter = center.cpy();
        Vector3 normalDir = new Vector3(0, 0, -1);
        meshPart1.circle(size, 100, center, normalDir);

        model = modelBuilder.end();

        ControlButton button = new ControlButton(model, 0);
        button.setFocusedTexture("ic_pause_focused.png");
        button.setTexture("ic_pause.png");
        button.setSelectedTexture("play_button.png");
        controls.put(0, button);

        //5 sec step
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("fast_forward.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Specular, iconTexture);

        meshPart2 = modelBuilder.part("part2", 4, 25L, new Material(textureAttribute, dimMaterial));

        float arrowSize = size * 0.7f;
        // Buttons farther from the centre sit slightly nearer the camera. At multiplier 2, the ±5
        // buttons are at z 0.93, ±10 at 0.89, ±30 at 0.87 (0.95 - size) and the zoom and volume
        // columns at 0.81.
        float arrowDepth = 0.95f - multiplier * 0.01f;
        // Forward buttons step toward negative x. Each offset equals the sum of the two
        // neighbours' radii plus a small gap, so the circles just touch; at multiplier 2, the +5
        // button centre is at x = -(0.136 + 0.003) = -0.139.
        Vector3 leftFrontCorner = center.cpy().set(center.x - size * 1.7f - 0.003f, center.y, arrowDepth);
        meshPart2.circle(arrowSize, 100, leftFrontCorner, normalDir);

        model = modelBuilder.end();
        button = new ControlButton(model, 1);
        button.setFocusedTexture("fast_forward_focused.png");
        button.setTexture("fast_forward.png");
        controls.put(1, button);

        //10
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("forward_additional_10.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        float seekSize = arrowSize * 0.75f;
        float seekDepth = 0.95f - multiplier * 0.03f;
        final Vector3 leftBackCorner = leftFrontCorner.cpy().set(leftFrontCorner.x - arrowSize * 1.75f - 0.001f, largeCenter.y, seekDepth);
        meshPart1.circle(seekSize, 100, leftBackCorner, normalDir);

        model = modelBuilder.end();
        button = new ControlButton(model, 3);
        button.setFocusedTexture("forward_additional_10_focused.png");
        button.setTexture("forward_additional_10.png");
        controls.put(3, button);

        //30
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("forward_additional_30.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        float seek30Size = seekSize * 1.0f;
        float seek30Depth = 0.95f - size;
        final Vector3 leftBottomBackCorner = leftBackCorner.cpy().set(leftBackCorner.x - seekSize * 2.0f - 0.001f, largeCenter.y, seek30Depth);
        meshPart1.circle(seek30Size, 100, leftBottomBackCorner, normalDir);

        model = modelBuilder.end();
        button = new ControlButton(model, 4);
        button.setFocusedTexture("forward_additional_30_focused.png");
        button.setTexture("forward_additional_30.png");
        controls.put(4, button);

//        -------------- ZOOM -------------


        normalDir.set(0.5f,0,1);

        //3.0
        modelBuilder.begin();
        // The zoom column uses normal (0.5, 0, 1), which tilts its circles; placeControl then
        // turns each one about its own centre.
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("zoom_3x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        // Zoom column: 3x sits on the centre row, 2x and 1x step down by zoomStep + 0.003, and 4x
        // and 5x step up by the same amount. zoomStep is one diameter, so vertical neighbours
        // touch, and the x shifts of 0.0033 and 0.006 bend the column slightly.
        float zoomSize = seek30Size * 0.75f;
        float zoomDepth = 0.95f - multiplier * 0.07f;
        final Vector3 center3x = leftBottomBackCorner.cpy().set(leftBottomBackCorner.x - seek30Size * 1.75f - 0.001f, largeCenter.y, zoomDepth);
        meshPart1.circle(zoomSize, 100, center3x, normalDir);
        model = modelBuilder.end();
        button = new ControlButton(model, 10);

        // Only the zoom and volume buttons are turned by placeControl.
        placeControl(center3x, button);

        button.setFocusedTexture("zoom_3x_focused.png");
        button.setTexture("zoom_3x.png");
        button.setSelectedTexture("zoom_3x_sel.png");
        controls.put(10, button);

        //2.0
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("zoom_2x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        float zoomStep = zoomSize * 2.0f;
        final Vector3 center2x = center3x.cpy().set(center3x.x + 0.0033f, largeCenter.y - zoomStep - 0.003f, zoomDepth);
        meshPart1.circle(zoomSize, 100, center2x, normalDir);
        model = modelBuilder.end();
        button = new ControlButton(model, 9);

        placeControl(center2x, button);

        button.setFocusedTexture("zoom_2x_focused.png");
        button.setTexture("zoom_2x.png");
        button.setSelectedTexture("zoom_2x_sel.png");
        controls.put(9, button);

        //1.0
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("zoom_1x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        final Vector3 center1x = center2x.cpy().set(center2x.x + 0.006f, center2x.y - zoomStep - 0.003f, center2x.z);
        meshPart1.circle(zoomSize, 100, center1x, normalDir);
        model = modelBuilder.end();
        button = new ControlButton(model, 8);

        placeControl(center1x, button);

        button.setFocusedTexture("zoom_1x_focused.png");
        button.setTexture("zoom_1x.png");
        button.setSelectedTexture("zoom_1x_sel.png");
        controls.put(8, button);

        //4.0
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("zoom_4x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        final Vector3 center4x = center1x.cpy().set(center1x.x - 0.006f, largeCenter.y + zoomStep + 0.003f, center1x.z);
        meshPart1.circle(zoomSize, 100, center4x, normalDir);
        model = modelBuilder.end();
        button = new ControlButton(model, 11);

        placeControl(center4x, button);

        button.setFocusedTexture("zoom_4x_focused.png");
        button.setTexture("zoom_4x.png");
        button.setSelectedTexture("zoom_4x_sel.png");
        controls.put(11, button);

        //5.0
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("zoom_5x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        final Vector3 center5x = center4x.cpy().set(center4x.x + 0.006f, center4x.y + zoomStep + 0.003f, center4x.z);
        meshPart1.circle(zoomSize, 100, center5x, normalDir);
        model = modelBuilder.end();
        button = new ControlButton(model, 12);

        placeControl(center5x, button);

        button.setFocusedTexture("zoom_5x_focused.png");
        button.setTexture("zoom_5x.png");
        button.setSelectedTexture("zoom_5x_sel.png");
        // All zoom keys 8..12 exist from here, and the next step marks the stored zoom key as
        // selected.
        controls.put(12, button);


        //Initially selected
        controls.get(defaultZoomIndex).setSelected(true);

//        -----------------------------------



        //5 sec step
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("fast_backward.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);
        // The normal returns to (0, 0, -1) for the backward row, which mirrors the forward row on
        // the positive-x side with the same sizes and depths.
        normalDir.set(0,0,-1);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        // Measured from largeCenter; center5x only supplies the copied object. At multiplier 2,
        // the -5 button sits at x 0.139.
        Vector3 rightBackCenter = center5x.cpy().set(largeCenter.x + size * 1.7f + 0.003f, largeCenter.y, arrowDepth);
        meshPart1.circle(arrowSize, 100, rightBackCenter, normalDir);
        model = modelBuilder.end();
        button = new ControlButton(model, 2);
        button.setFocusedTexture("fast_backward_focused.png");
        button.setTexture("fast_backward.png");
        controls.put(2, button);

        //10
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("backward_additional_10.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        final Vector3 rightBottomBackCorner = rightBackCenter.cpy().set(rightBackCenter.x + arrowSize * 1.75f + 0.001f, largeCenter.y, seekDepth);
        meshPart1.circle(seekSize, 100, rightBottomBackCorner, normalDir);

        model = modelBuilder.end();
        button = new ControlButton(model, 5);
        button.setFocusedTexture("backward_additional_10_focused.png");
        button.setTexture("backward_additional_10.png");
        controls.put(5, button);

        //30
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("forward_additional_30.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        final Vector3 rightBottomBackCorner2 = rightBottomBackCorner.cpy().set(rightBottomBackCorner.x + seekSize * 2.0f + 0.001f, largeCenter.y, seek30Depth);
        meshPart1.circle(seek30Size, 100, rightBottomBackCorner2, normalDir);

        model = modelBuilder.end();
        button = new ControlButton(model, 6);
        button.setFocusedTexture("backward_additional_30_focused.png");
        button.setTexture("backward_additional_30.png");
        controls.put(6, button);


        //Volume buttons

        normalDir.set(-0.5f,0,1);

        //0.5
        modelBuilder.begin();
        // The volume column mirrors the zoom column with normal (-0.5, 0, 1): 0.5 on the centre
        // row, 0.25 and 0 below, and 0.75 and 1.0 above.
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("vol2.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        final Vector3 center05x = rightBottomBackCorner2.cpy().set(rightBottomBackCorner2.x + seek30Size * 1.75f + 0.001f, largeCenter.y, zoomDepth);
        meshPart1.circle(zoomSize, 100, center05x, normalDir);
        model = modelBuilder.end();
        button = new ControlButton(model, 15);

        placeControl(center05x, button);

        button.setFocusedTexture("vol_2_focused.png");
        button.setTexture("vol2.png");
        button.setSelectedTexture("vol_2_sel.png");
        controls.put(15, button);

        //0.25
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("vol1.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        final Vector3 center025x = center05x.cpy().set(center05x.x - 0.0033f, largeCenter.y - zoomStep - 0.003f, zoomDepth);
        meshPart1.circle(zoomSize, 100, center025x, normalDir);
        model = modelBuilder.end();
        button = new ControlButton(model, 14);

        placeControl(center025x, button);

        button.setFocusedTexture("vol_1_focused.png");
        button.setTexture("vol1.png");
        button.setSelectedTexture("vol_1_sel.png");
        controls.put(14, button);

        //0.0
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("vol_disabled.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        final Vector3 center0x = center025x.cpy().set(center025x.x - 0.006f, center025x.y - zoomStep - 0.003f, center025x.z);
        meshPart1.circle(zoomSize, 100, center0x, normalDir);
        model = modelBuilder.end();
        button = new ControlButton(model, 13);

        placeControl(center0x, button);

        button.setFocusedTexture("vol_x_focused.png");
        button.setTexture("vol_disabled.png");
        button.setSelectedTexture("vol_x_sel.png");
        controls.put(13, button);

        //0.75
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("vol3.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        final Vector3 center075x = center0x.cpy().set(center0x.x + 0.006f, largeCenter.y + zoomStep + 0.003f, center0x.z);
        meshPart1.circle(zoomSize, 100, center075x, normalDir);
        model = modelBuilder.end();
        button = new ControlButton(model, 16);

        placeControl(center075x, button);

        button.setFocusedTexture("vol_3_focused.png");
        button.setTexture("vol3.png");
        button.setSelectedTexture("vol_3_sel.png");
        controls.put(16, button);

        //1.0
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("vol4.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 25L, new Material(textureAttribute, dimMaterial));

        final Vector3 center1_0 = center075x.cpy().set(center075x.x - 0.006f, center075x.y + zoomStep + 0.003f, center075x.z);
        meshPart1.circle(zoomSize, 100, center1_0, normalDir);
        model = modelBuilder.end();
        button = new ControlButton(model, 17);

        placeControl(center1_0, button);

        button.setFocusedTexture("vol_4_focused.png");
        button.setTexture("vol4.png");
        button.setSelectedTexture("vol_4_sel.png");
        // All volume keys 13..17 exist from here, and the stored volume key is marked selected
        // next.
        controls.put(17, button);

        //Enabling as default
        controls.get(activeSpeedIndex).setSelected(true);

        //Exit button
        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("x.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        //Position and texture coordinates
        meshPart1 = modelBuilder.part("part1", 4, 17L, new Material(textureAttribute, dimMaterial));

        // The exit and logo quads carry position and UV only, sit near the x = -0.95 plane and are
        // not turned by placeControl. The exit quad spans 0.1 in y and 0.1 in z.
        final Vector3 closeCenter = new Vector3(-0.95f, 0.2f, 0.1f);

        com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo closeNewButton1 = new com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo()
                .setPos( closeCenter.x, closeCenter.y - 0.05f,closeCenter.z - 0.05f)
                .setUV(1,0);

        com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo closeNewButton2 = new com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo()
                .setPos( closeCenter.x + 0.005f, closeCenter.y - 0.05f, closeCenter.z + 0.05f )
                .setUV(0,0);

        com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo closeNewButton3 = new com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo()
                .setPos( closeCenter.x + 0.005f, closeCenter.y + 0.05f, closeCenter.z + 0.05f )
                .setUV(0,1);

        com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo closeNewButton4 = new com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo()
                .setPos( closeCenter.x,  closeCenter.y + 0.05f, closeCenter.z - 0.05f )
                .setUV(1,1);

        meshPart1.rect(closeNewButton4, closeNewButton3, closeNewButton2, closeNewButton1);
        model = modelBuilder.end();
        // The exit button has no selected texture; activating key 7 finishes the activity.
        button = new ControlButton(model, 7);

        button.setFocusedTexture("x_focused.png");
        button.setTexture("x.png");

        controls.put(7, button);


        //Login logo

        modelBuilder.begin();
        iconTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("login_logo.png"));
        textureAttribute = new com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute(com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.Diffuse, iconTexture);

        meshPart1 = modelBuilder.part("part1", 4, 17L, new Material(textureAttribute, dimMaterial));

        // The logo quad is 0.3 wide in z and 0.1 tall, centred at y 0.5 above the exit quad; it is
        // disposed at the next rebuild.
        final Vector3 logoCenter = new Vector3(-0.95f, 0.5f, 0.1f);

        com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo loginCorner1 = new com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo()
                .setPos( logoCenter.x, logoCenter.y - 0.05f,logoCenter.z - 0.15f)
                .setUV(1,0);

        com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo loginCorner2 = new com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo()
                .setPos( logoCenter.x + 0.005f, logoCenter.y - 0.05f, logoCenter.z + 0.15f )
                .setUV(0,0);

        com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo loginCorner3 = new com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo()
                .setPos( logoCenter.x + 0.005f, logoCenter.y + 0.05f, logoCenter.z + 0.15f )
                .setUV(0,1);

        com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo loginCorner4 = new com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo()
                .setPos( logoCenter.x,  logoCenter.y + 0.05f, logoCenter.z - 0.15f )
                .setUV(1,1);

        meshPart1.rect(loginCorner4,loginCorner3, loginCorner2, loginCorner1);
        model =  modelBuilder.end();
        loginLogoInstance = new ModelInstance(model);

    }

    /**
     * Called once per frame while the controls are visible. Draws the dwell ring at the cursor
     * point and, once the gaze has stayed longer than gazeDwellMs, activates the picked control
     * and stops the timer.
     */
    private void updateGazeTimer()
    {
        //Updating cursor point
        cursorScreenPoint = new Vector3(com.badlogic.gdx.Gdx.graphics.getWidth() / 2 + 22, com.badlogic.gdx.Gdx.graphics.getHeight() / 2 - 28, 0.7f);
        // Unprojecting at window depth 0.7 gives a world point along the view ray between the near
        // and far planes.
        Vector3 cursorPoint = camera.unproject(cursorScreenPoint);

        if (timerRunning)
        {
            //Drawing ring representing loading
            headTransform.getHeadView(headViewMatrix, 0);
            // The head view arrives as a 16-float array, which Matrix4.set reads in column-major
            // order, so the ring matrix includes the current head view.
            tmpModelMatrix.set(headViewMatrix);

            // Ring transform: move to the cursor point, scale by 0.00015 so the texture's units
            // become small in world space, and flip 180 degrees about X.
            tmpTransformMatrix
                .setToTranslation(cursorPoint)
                .scale(0.00015f, 0.00015f, 0.00015f)
                .rotate(Vector3.X, 180.0f)
            ;

            // The final ring projection is camera.combined * ring transform * head view;
            // scratchMatrixB is also reused in renderTimeLabels.
            cursorBatch.setProjectionMatrix(scratchMatrixB.set(camera.combined).mul(tmpTransformMatrix).mul(tmpModelMatrix));

            long progressTime = System.currentTimeMillis() - timerStartMs;
            // Dwell complete: with gazeDwellMs of 2000, this fires on the first frame after 2000
            // ms. Setting hoveredIndex to the fired control keeps restartGazeTimer from starting
            // again until the gaze leaves it.
            if(progressTime > gazeDwellMs)
            {
                //Clicked
                activateHoveredControl();

                //Removing loader
                stopGazeTimer();
                hoveredIndex = pickedIndex;
                return;
            }

            // The arc shrinks linearly: 500 ms into a 2000 ms dwell gives 360 - 0.25 * 360 = 270
            // degrees.
            ringAngle = 360 - (float) progressTime / (float) gazeDwellMs * 360;
            // Only angles within 0..360 are applied; otherwise the ring keeps its last angle.
            if (ringAngle >= 0 && ringAngle <= 360) //Normal progress
            {
                loadingRing.setAngle(ringAngle);
            }

            cursorBatch.begin();

            //Updating current progress
            loadingRing.draw(cursorBatch, 0f, 0f, 1f, 1f);

            cursorBatch.end();
        }
    }

    /**
     * Draws every button within one begin/end pair, walking keys 0..size()-1.
     */
    private void renderControls()
    {
        if (controlsVisible)
        {
            renderBatch.begin(camera);
            for (int i = 0; i < controls.size(); i++)
            {
                ControlButton button = controls.get(i);
                button.render(renderBatch);
            }
            renderBatch.end();
        }
    }

    /**
     * Draws a small grey sphere as the aim dot, at the world point under the screen centre at
     * depth 0.7. The model is built on first use and afterwards only moved, so no mesh is created
     * per frame.
     */
    private void renderCameraPreview(Eye eye)
    {
        //Unprojecting the screen center
        screenCenter = new Vector3(com.badlogic.gdx.Gdx.graphics.getWidth()/2, com.badlogic.gdx.Gdx.graphics.getHeight()/2, 0.7f);
        cameraAimPoint = camera.unproject(screenCenter);

        if (cameraModelInstance == null)
        {
            modelBuilder.begin();

            cameraMeshPart = modelBuilder.part("part2", 4, 25L, new Material(cameraBackground));

            Log.d(LOG_TAG, "Camera view:" + camera.combined);
            cameraMeshPart.sphere(0.003f, 0.003f, 0.003f,100, 100);

            cameraModel = modelBuilder.end();
            cameraModelInstance = new ModelInstance(cameraModel);
            // On first build, translating the identity transform is the same as setting the
            // translation.
            cameraModelInstance.transform.translate(cameraAimPoint);
        }
        else
        {
            //Updating aim point position
            cameraModelInstance.transform.setToTranslation(cameraAimPoint);
        }

        renderBatch.begin(camera);
        renderBatch.render(cameraModelInstance);
        renderBatch.end();
    }

    /**
     * While the controls show, draws the progress band and then the two time labels. Both need
     * progressInstance, which only exists after updateProgressBar has seen a positive duration.
     */
    private void renderTimeLabels()
    {
        if (controlsVisible)
        {
            //Drawing time indicator (background)
            renderBatch.begin(camera);
            if(progressInstance != null)
            {
                // The grey band (diameter 1.999) lies just inside the accent track (diameter 2),
                // so it covers the track wherever both exist.
                renderBatch.render(progressInstance);
                renderBatch.render(trackInstance);
            }

            renderBatch.end();

            if(progressInstance != null)
            {
                String text;

                //Indicator left time
                scratchVector.set(camera.position).sub(leftTextOffset);
                // Left label placement: translate to leftTextOffset, turn 265 degrees about Y,
                // flip about X and scale y by 0.00035 against 0.001 for x and z.
                scratchMatrixA.setToTranslation(leftTextOffset)
                        .rotate(Vector3.Y, 265.0f)
                        .rotate(Vector3.X, 180.0f)
                        .scale(0.001f, 0.00035f, 0.001f)
                ;
                leftTimeLabel.setProjectionMatrix(scratchMatrixB.set(camera.combined).mul(scratchMatrixA));

                //indicator right time
                scratchVector.set(camera.position).sub(rightTextOffset);
                scratchMatrixA.setToTranslation(rightTextOffset)
                        .rotate(Vector3.Y, 100.0f)
                        .rotate(Vector3.X, 180.0f)
                        .scale(0.001f, 0.00035f, 0.001f)
                ;
                rightTimeLabel.setProjectionMatrix(scratchMatrixB.set(camera.combined).mul(scratchMatrixA));


                // The left label shows the total duration; for example, 125000 ms becomes 125 s
                // and is shown as 2:05. The right label shows the current position in the same
                // format.
                text = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(durationMs));

                leftTimeLabel.begin();
                font.draw(leftTimeLabel, text, 0, 0);
                leftTimeLabel.end();

                text = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()));


                rightTimeLabel.begin();
                font.draw(rightTimeLabel, text, 0, 0);
                rightTimeLabel.end();
            }
        }
    }

    /**
     * Picks the control under the screen point and moves focus to it. A hit may start the dwell
     * timer, focuses the button and clears focus on the previous one; a miss stops the timer,
     * resets hoveredIndex so the next hit can start it, and clears focus.
     */
    private void selectControlAt(int x, int y)
    {
        pickedIndex = pickControlIndex(x, y);

        if(pickedIndex >= 0)
        {
            // Called on every frame with a hit; restartGazeTimer ignores the call unless the timer
            // is stopped, so the timer is not reset while the gaze stays on the control.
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

    /**
     * Casts a ray from the camera through the screen point and returns the first key, in ascending
     * order, whose bounding box the ray hits, or -1 if none. The offset vector is an output that
     * receives the hit point.
     */
    private int pickControlIndex(int x, int y)
    {
        com.badlogic.gdx.math.collision.Ray pickRay = camera.getPickRay(x, y);

        Vector3 offset = new Vector3(0,0,-0.8f);

        com.badlogic.gdx.math.collision.BoundingBox bounds = new com.badlogic.gdx.math.collision.BoundingBox();

        for (int i = 0; i < controls.size(); i++)
        {
            ControlButton ctr = controls.get(i);
            ctr.getBoundingBox(bounds);
            if (com.badlogic.gdx.math.Intersector.intersectRayBounds(pickRay, bounds, offset))
            {
                // The loop index is returned as the key, which holds because the keys run
                // 0..size()-1.
                return i;
            }
        }
        return -1;
    }

    /**
     * Translate, rotate, translate back: this turns the button 180 degrees about Y and then Z
     * around pos, which equals a 180-degree turn about X, and keeps its centre in place.
     */
    private void placeControl(Vector3 pos, ControlButton button)
    {
        button.transform.translate(pos)
                .rotate(Vector3.Y, 180.0f)
                .rotate(Vector3.Z, 180.0f)
                .translate(-pos.x, -pos.y, -pos.z)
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
        com.badlogic.gdx.Gdx.gl.glClear(16640);

        //Setting screen projection
        if(eye != null)
        {
            // Eye view and projection are replaced on every call with an eye; with a null eye the
            // camera keeps the previous ones. The 0.1 and 1000 match camera.near and camera.far.
            camera.setEyeViewAdjustMatrix(new Matrix4(eye.getEyeView()));

            float[] eyeProjection = eye.getPerspective(0.1f, 1000f);
            camera.setEyeProjection(new Matrix4(eyeProjection));
        }

        // update() recomputes camera.combined, which is passed straight as u_MVP because the
        // sphere vertices are already in world space.
        camera.update();

        player.getExternalTexture().bind(0);

        shaderProgram.begin();
        shaderProgram.setUniformi("u_texture",0);
        shaderProgram.setUniformMatrix("u_MVP", camera.combined);

        // Draws the sphere sampling the external video texture bound on unit 0.
        sphereMesh.render(shaderProgram, 4);
        shaderProgram.end();
    }


    /**
     * Only clears the running flag; restartGazeTimer resets the start time.
     */
    private void stopGazeTimer()
    {
        timerRunning = false;
    }

    /**
     * Sets the player volume: removes the selected mark from the previous volume key, marks the
     * new one and calls setVolume, so key 14, for example, gives 0.25. Null checks skip keys that
     * have no button.
     */
    private void selectSpeed(float speed, int index)
    {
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

    /**
     * Moves the selected mark to the new zoom key, stores the key and flags a pending layout. The
     * camera move, button rebuild and saving of zoomLevel happen in applyPendingLayout on the next
     * onNewFrame.
     */
    private void selectZoom(float zoom, int index)
    {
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
        needsLayout = true;
    }

    private boolean needsPlaybackSync()
    {
        // True when more than 200 ms have passed since the last refresh (last refresh at t, frame
        // at t + 250 gives true) or when a seek is pending.
        return lastFrameTime - lastPickTime > 200 || seekPending;
    }

    private void restartGazeTimer()
    {
        if(!timerRunning && controlsVisible)
        {
            // Starts the dwell only on a control other than the one whose dwell just fired, and
            // never on the zoom or volume button already selected; re-choosing the current setting
            // needs a trigger.
            if(hoveredIndex != pickedIndex && pickedIndex != defaultZoomIndex && pickedIndex != activeSpeedIndex )
            {
                timerStartMs = System.currentTimeMillis();
                timerRunning = true;
            }
        }
    }

    /**
     * Static, so shared by every instance; scratchMatrixB is used by both renderTimeLabels and
     * updateGazeTimer, and each sets it fully before use.
     */
    private static Matrix4 scratchMatrixA = new Matrix4();
    private static Matrix4 scratchMatrixB = new Matrix4();
    private static Vector3 scratchVector = new Vector3();

    /**
     * Receives the 4x4 head view each frame in updateGazeTimer.
     */
    private float[] headViewMatrix = new float[16];


    /**
     * Rebuilds the grey band from the player position. The throttle time is updated first, so a
     * call that returns early still waits another 200 ms. The band spans u from 180 down to
     * proportion * 180: at 25%, it covers 180..45 and leaves the accent track visible over 45..0,
     * the elapsed quarter.
     */
    private void updateProgressBar()
    {
        lastPickTime = lastFrameTime;
        if(player != null && (player.isStarted() || seekPending))
        {
            // Cleared before the duration check, so a seek made before onReady produces no later
            // forced refresh.
            seekPending = false;
            ModelBuilder progressBuilder = new ModelBuilder();
            final Material material = new Material( com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.createDiffuse(com.badlogic.gdx.graphics.Color.GRAY));

            long currentPosition = player.getCurrentPosition();

            if(durationMs <= 0)
            {
                return;
            }

            if(currentPosition < 0)
            {
                Log.e(LOG_TAG, "Current position is not valid:" + currentPosition);
                return;
            }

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

            if (progressInstance != null)
            {
                // Disposed only when a band already exists. On the first call, progressModel still
                // points at the track model from create(), which trackInstance keeps using.
                progressModel.dispose();
            }
            progressModel = progressBuilder.createSphere(1.999f, 1.999f, 1.999f, 100, 100, 4,
                material, 17L, 180f, angleProportion, 110f, 112f);

            progressInstance = new ModelInstance(progressModel);
        }
    }

    /**
     * Acts on pickedIndex. With the controls hidden, any activation only shows them. With the
     * controls visible, it stops the dwell timer and either hides the controls when nothing is
     * picked or runs the action for the picked key.
     */
    void activateHoveredControl()
    {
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

               long targetTimeMs = player.getCurrentPosition();

               switch (pickedIndex)
               {
                   // Play/pause: while paused, the button is marked selected and shows the play
                   // images; resuming restores the pause images.
                   case 0:
                       if(player.isStarted())
                       {
                           player.pause();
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
                   // Zoom keys 8..12 map to zoom -2..2, and so to camera z from -0.4 to 0.4.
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
                   // Volume keys 13..17 map to volumes 0, 0.25, 0.5, 0.75 and 1.0.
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
                   // Seek target clamping: at 58000 of 60000 ms, +5 s gives 63000, which becomes
                   // 59990; at 3000 ms, -30 s gives -27000, which becomes 0.
                   targetTimeMs = (int) durationMs - 10;
               }
               else if(targetTimeMs < 0)
               {
                   targetTimeMs = 0;
               }
               player.seekTo(targetTimeMs);
               // Makes the progress band refresh on the next frame, regardless of the 200 ms
               // throttle.
               seekPending = true;
           } else
           {
               //Hiding controls
               controlsVisible = false;
           }
       }
       else
       {
           // With the controls hidden, the first trigger or tap only reveals them.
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

    /**
     * Click handler of the transparent overlay view; sends taps to onCardboardTrigger.
     */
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
            // The duration is only known from here on; until then updateProgressBar builds no
            // band, so neither the band nor the time labels are drawn.
            durationMs = player.getDuration();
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
        public void onPlayerChanged(SimpleExoPlayer playbackParameters)
        {

        }

        @Override
        public void onCompleted()
        {

        }
    };


}
