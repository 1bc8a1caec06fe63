package com.syvonex.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.policy.PrivacyPolicyPreferences;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.login.app_v2.StartActivity;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.splash.SplashActivity;

import clubserver.ClubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: starts the club server stand-in on a data file, points
 * the app at it through the custom server URL the app keeps, starts the manifest's launcher activity
 * as the launcher would, and follows the activities the app opens. For each screen it prints the
 * activity, its fragments and the texts shown, and saves a screenshot to target/screens/.
 * Properties: start.data (data file), start.email and start.password (start signed in, as a
 * returning user who accepted the policy and whose access token is stored).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        ClubServer server = serve(System.getProperty("start.data", "stubs/clubserver/sample-data.json"));
        try {
            SyvonexApplication app = (SyvonexApplication) RuntimeEnvironment.getApplication();
            ServiceLocator component = app.getComponent();
            String email = System.getProperty("start.email");
            if (email != null && !email.isEmpty()) {
                component.getAuthStorage().setAccessToken(signIn(component.getApiHelper().getApiUrl(), email, System.getProperty("start.password", "")));
                PrivacyPolicyPreferences.Companion.create(app).markPrivacyPolicyShown();
            }
            System.out.println("Club server: " + component.getApiHelper().getApiUrl());

            Activity activity = show(Robolectric.buildActivity(SplashActivity.class, launcher()));
            for (int screen = 1; screen <= MAX_SCREENS; screen++) {
                Intent next = settle(activity);
                print(screen, activity);
                if (next == null || next.getComponent() == null) break;
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = show(Robolectric.buildActivity(type, next));
            }
        } finally {
            server.stop();
        }
    }

    /** Starts an activity as the system does: created, resumed, shown, its window given the focus. */
    public static Activity show(ActivityController<? extends Activity> controller) {
        return controller.setup().windowFocusChanged(true).get();
    }

    /**
     * Starts the club server stand-in on a data file, points the app at it through the custom server
     * URL the app keeps (as the About screen's setting does) and starts the app's process (startProviders).
     */
    public static ClubServer serve(String dataFile) throws Exception {
        ClubServer server = ClubServer.start(0, Paths.get(dataFile));
        android.content.Context app = RuntimeEnvironment.getApplication();
        ((SyvonexApplication) app).getComponent().getApiHelper().setCustomUrl("http://127.0.0.1:" + server.port() + "/");
        startProviders(app);
        return server;
    }

    /**
     * The host's part that Robolectric leaves out when the app's process starts: Android creates the
     * manifest's content providers (here the Facebook SDK's init provider and the FileProvider), a new
     * process has none of the support library's statics of the one before (JobIntentService's enqueuers,
     * holding the last test's JobScheduler, LocalBroadcastManager, holding its receivers, and FileProvider's
     * paths into the last test's data folder), its DownloadManager numbers downloads from 1, and Android
     * binds FileDownloader's download service, where Robolectric hands the connection no binder.
     * Android grants the manifest's normal permissions (internet, network state, wake lock) at install;
     * Robolectric grants none.
     */
    public static void startProviders(android.content.Context app) throws Exception {
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.WAKE_LOCK);
        java.lang.reflect.Field enqueuers = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Android's DownloadManager ids are row ids, from 1 on; Robolectric's restart at 0.
        java.lang.reflect.Field downloadIds = org.robolectric.shadows.ShadowDownloadManager.class.getDeclaredField("queueCounter");
        downloadIds.setAccessible(true);
        downloadIds.setLong(null, 0L);
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        android.content.pm.PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        if (info.providers == null) return;
        for (android.content.pm.ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class))
                    .create(provider);
        }
    }

    /**
     * The club server stand-in on a data file for each test, as a JUnit rule: started (serve) before
     * the test's own @Before steps, stopped after its @After steps.
     */
    public static class Server extends org.junit.rules.ExternalResource {
        private final String dataFile;
        private boolean policyAccepted;
        private ClubServer server;

        public Server(String dataFile) {
            this.dataFile = dataFile;
        }

        /** The user accepted the privacy policy before this start. */
        public Server policyAccepted() {
            policyAccepted = true;
            return this;
        }

        @Override
        protected void before() throws Throwable {
            server = serve(dataFile);
            if (policyAccepted) PrivacyPolicyPreferences.Companion.create(RuntimeEnvironment.getApplication()).markPrivacyPolicyShown();
        }

        @Override
        protected void after() {
            server.stop();
        }

        public int port() {
            return server.port();
        }

        /** The app's API URL on this server. */
        public String apiUrl() {
            return ((SyvonexApplication) RuntimeEnvironment.getApplication()).getComponent().getApiHelper().getApiUrl();
        }
    }

    /** What a returning user did before: signed in at the server's login (auth/local). */
    public static String signIn(String apiUrl, String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(apiUrl + "auth/local").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("email", email).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new IllegalStateException("sign-in refused: " + c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).getJSONArray("included").getJSONObject(0).getString("id");
        }
    }

    /** The launcher's intent for the manifest's launcher activity. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** A new user's start from the launcher: the splash opens the start screen (its login tab). */
    public static StartActivity startScreen() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher());
        Intent next = settle(show(splash));
        if (next == null || !StartActivity.class.getName().equals(next.getComponent().getClassName())) throw new AssertionError("the start opened " + next);
        StartActivity start = (StartActivity) show(Robolectric.buildActivity(StartActivity.class, next));
        finished(splash);
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /**
     * A returning user's start: signed in before (the access token stored, the policy accepted), the
     * launcher starts the splash, which opens the main screen.
     */
    public static ActivityController<NavigationActivity> mainScreen(String email, String password) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        ServiceLocator component = ((SyvonexApplication) app).getComponent();
        component.getAuthStorage().setAccessToken(signIn(component.getApiHelper().getApiUrl(), email, password));
        PrivacyPolicyPreferences.Companion.create(app).markPrivacyPolicyShown();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher());
        Intent next = settle(show(splash));
        if (next == null || !NavigationActivity.class.getName().equals(next.getComponent().getClassName())) throw new AssertionError("the start opened " + next);
        ActivityController<NavigationActivity> main = Robolectric.buildActivity(NavigationActivity.class, next);
        show(main);
        finished(splash);
        settle(main.get());
        return main;
    }

    /** The system destroys an activity that finished once the next one is shown. */
    public static void finished(ActivityController<? extends Activity> controller) {
        if (controller.get().isFinishing()) controller.pause().stop().destroy();
    }

    /**
     * Another client's request to the club server (the user's other phone, or a check of the
     * server's state) with a token, bare or as the app stores it ("Bearer ..."): its JSON answer, or an
     * AssertionError when it is not a success.
     */
    public static JSONObject api(String method, String path, String token, Object body) throws Exception {
        String apiUrl = ((SyvonexApplication) RuntimeEnvironment.getApplication()).getComponent().getApiHelper().getApiUrl();
        java.net.http.HttpResponse<String> answer = java.net.http.HttpClient.newBuilder().version(java.net.http.HttpClient.Version.HTTP_1_1).build().send(
                java.net.http.HttpRequest.newBuilder(java.net.URI.create(apiUrl + path))
                        .header("Authorization", token.startsWith("Bearer ") ? token : "Bearer " + token).header("Content-Type", "application/json")
                        .method(method, body == null ? java.net.http.HttpRequest.BodyPublishers.noBody()
                                : java.net.http.HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString());
        if (answer.statusCode() >= 300) throw new AssertionError(method + " " + path + ": " + answer.statusCode());
        return new JSONObject(answer.body().isEmpty() ? "{}" : answer.body());
    }

    /** The activity's fragment of the given type. */
    public static <F extends Fragment> F fragment(Activity activity, Class<F> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " on " + activity);
    }

    /** The texts of the toasts shown so far (the app's own toast view, or the system's). */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView text = toast.getView() == null ? null : toast.getView().findViewById(android.support.v4.R.id.text);
            if (text == null && toast.getView() != null) text = toast.getView().findViewById(android.R.id.message);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Runs the main looper, with time for the app's network threads, until the condition holds. */
    public static void waitFor(Supplier<Boolean> condition) throws Exception {
        for (int i = 0; i < 60; i++) {
            if (condition.get()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
        if (!condition.get()) throw new AssertionError("condition not met in time");
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out, false);
        return out;
    }

    /** The shown event card (R.id.root_card_view) under the view whose name (R.id.event_name) is the name, or null. */
    public static View card(View view, String name) {
        if (view.getId() == syvonex.socialgoal.R.id.root_card_view && view.isShown()) {
            TextView title = view.findViewById(syvonex.socialgoal.R.id.event_name);
            return title != null && name.contentEquals(title.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = card(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the public feed (its bottom navigation item) at the tab, settled. */
    public static void publicTab(Activity main, int tab) throws Exception {
        main.findViewById(syvonex.socialgoal.R.id.action_feed_public).performClick();
        settle(main);
        ((android.support.v4.view.ViewPager) main.findViewById(syvonex.socialgoal.R.id.view_pager)).setCurrentItem(tab);
        settle(main);
    }

    /** Taps the shown event card with that name on the screen: the intent of the screen it opens. */
    public static Intent tapCard(Activity screen, String name) throws Exception {
        View card = card(screen.getWindow().getDecorView(), name);
        if (card == null) throw new AssertionError("no card " + name + " in " + texts(screen.getWindow().getDecorView()));
        card.performClick();
        return settle(screen);
    }

    /**
     * Taps the shown event card with that name on the screen and shows the player (EventActivity) it
     * opens, in the orientation given as a qualifier ("+land" or "+port"), settled.
     */
    public static EventActivity play(Activity screen, String name, String orientation) throws Exception {
        Intent opened = tapCard(screen, name);
        if (opened == null || !EventActivity.class.getName().equals(opened.getComponent().getClassName())) throw new AssertionError("the card opened " + opened);
        RuntimeEnvironment.setQualifiers(orientation);
        EventActivity player = (EventActivity) show(Robolectric.buildActivity(EventActivity.class, opened));
        settle(player);
        return player;
    }

    /** A finger drags the view (a thumb) sideways by dx and lets go. */
    public static void drag(View thumb, float dx) {
        long now = SystemClock.uptimeMillis();
        float x = thumb.getX() + thumb.getWidth() / 2f;
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + dx, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + dx, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type under the view (the view itself, then depth first), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the card's "more" icon: the list of the popup menu it opens. Lists such as the clips take
     * taps 300 ms apart (SingleClickTracker, on the wall clock), so the tap comes after that, as a user's does.
     */
    public static ListView menu(View card) throws InterruptedException {
        Thread.sleep(350);
        card.findViewById(syvonex.socialgoal.R.id.more_option_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popupMenu();
    }

    /** The list of the popup menu opened last, which is showing. */
    public static ListView popupMenu() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) throw new AssertionError("no popup menu shown");
        ListView menu = find(popup.getContentView(), ListView.class);
        if (menu == null) throw new AssertionError("no list in the popup");
        return menu;
    }

    /** The titles of the menu's items. */
    public static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) titles.add(String.valueOf(menu.getAdapter().getItem(i)));
        return titles;
    }

    /** Taps the menu's item with this title. */
    public static void tap(ListView menu, int title) {
        String text = RuntimeEnvironment.getApplication().getString(title);
        int i = titles(menu).indexOf(text);
        if (i < 0) throw new AssertionError("no menu item " + text + " in " + titles(menu));
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The access token as the app stores it ("Bearer ..."), for StartApp.api. */
    public static String token() {
        return ((SyvonexApplication) RuntimeEnvironment.getApplication()).getComponent().getAuthStorage().getAccessToken();
    }

    /**
     * A finger pulls the list down from its top and lets go. The host's part: Android calls the spinner view's
     * onAnimationEnd when its move to the refresh position ends (SwipeRefreshLayout's cue for onRefresh);
     * Robolectric's view-animation runner only clears the animation.
     */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field circleField = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circleField.setAccessible(true);
        final View circle = (View) circleField.get(swipe);
        final java.lang.reflect.Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        float[] ys = {10, 40, 200, 600, 600};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + 20 * i, action, x, ys[i], 0);
            swipe.dispatchTouchEvent(event);
            event.recycle();
        }
        if (circle.getAnimation() != null) {
            circle.getAnimation().setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                @Override public void onAnimationStart(android.view.animation.Animation animation) { }
                @Override public void onAnimationRepeat(android.view.animation.Animation animation) { }
                @Override public void onAnimationEnd(android.view.animation.Animation animation) {
                    try {
                        ended.invoke(circle);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            });
        }
    }

    /** Runs the main looper, with time for the app's network threads, until a screen is started or all is quiet. */
    public static Intent settle(Activity activity) throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            draw(activity.getWindow().getDecorView());
            runJobs(activity.getApplicationContext());
            runDownloads(activity.getApplicationContext());
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            if (activity.isFinishing()) return null;
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * The system's part: Robolectric's JobScheduler keeps enqueued JobIntentService work pending and
     * drops its work item; the system would start the service and hand it the work. Each pending job
     * of a JobIntentService is run here with an intent for its service (the work item's extras are lost).
     */
    public static void runJobs(android.content.Context app) throws Exception {
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) app.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        for (android.app.job.JobInfo job : scheduler.getAllPendingJobs()) {
            Class<?> type = Class.forName(job.getService().getClassName());
            if (!android.support.v4.app.JobIntentService.class.isAssignableFrom(type)) continue;
            scheduler.cancel(job.getId());
            Intent work = new Intent(app, type);
            android.app.Service service = Robolectric.buildService(type.asSubclass(android.app.Service.class), work).create().get();
            java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, work);
            service.onDestroy();
        }
    }

    /**
     * The system's part: Android's DownloadManager fetches each enqueued request's URL into its
     * destination and then broadcasts ACTION_DOWNLOAD_COMPLETE with the download's id; Robolectric's
     * keeps the requests pending. Each pending request is fetched here: written to its destination and
     * marked successful with its size, or marked failed when the server does not answer 200.
     */
    public static void runDownloads(android.content.Context app) throws Exception {
        android.app.DownloadManager manager = (android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        List<Long> done = pendingDownloads(manager);
        for (long id : done) {
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
            HttpURLConnection http = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            if (http.getResponseCode() == 200) {
                File file = new File(request.getDestination().getPath());
                file.getParentFile().mkdirs();
                try (InputStream in = http.getInputStream()) {
                    java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                request.setTotalSize(file.length());
                request.setBytesSoFar(file.length());
                request.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            } else {
                request.setStatus(android.app.DownloadManager.STATUS_FAILED);
            }
            http.disconnect();
        }
        for (long id : done) {
            app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /**
     * The system's part while a download runs: Android's DownloadManager reports each pending request
     * under way, with the server's size and the bytes fetched so far, and broadcasts nothing yet.
     */
    public static void runDownloadsPart(android.content.Context app, long bytesSoFar) throws Exception {
        android.app.DownloadManager manager = (android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        for (long id : pendingDownloads(manager)) {
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
            HttpURLConnection http = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            request.setTotalSize(http.getContentLengthLong());
            http.disconnect();
            request.setBytesSoFar(bytesSoFar);
            request.setStatus(android.app.DownloadManager.STATUS_RUNNING);
        }
    }

    /** The ids of the DownloadManager's requests that have not ended. */
    private static List<Long> pendingDownloads(android.app.DownloadManager manager) {
        List<Long> ids = new ArrayList<>();
        try (android.database.Cursor c = manager.query(new android.app.DownloadManager.Query())) {
            while (c.moveToNext()) {
                int status = c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
                if (status == android.app.DownloadManager.STATUS_SUCCESSFUL || status == android.app.DownloadManager.STATUS_FAILED) continue;
                ids.add(c.getLong(c.getColumnIndex(android.app.DownloadManager.COLUMN_ID)));
            }
        }
        return ids;
    }

    /**
     * The display's part: the window is drawn, so drawables and animations run their frames, and each
     * shown TextureView gets its SurfaceTexture, as a hardware-drawn window gives it (its listener told).
     */
    public static Bitmap draw(View root) {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return null;
        surfaces(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void surfaces(View view) {
        if (view instanceof android.view.TextureView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && !((android.view.TextureView) view).isAvailable()) {
            android.view.TextureView texture = (android.view.TextureView) view;
            android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(0);
            texture.setSurfaceTexture(surface);
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void print(int screen, Activity activity) throws Exception {
        System.out.println("== Screen " + screen + ": " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("   fragment " + f.getClass().getName() + (f.isVisible() ? "" : " (hidden)"));
            }
        }
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        texts(root, texts, true);
        for (String t : texts) System.out.println("   text: " + t.trim().replace('\n', ' '));
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = draw(root);
        if (bitmap != null) {
            File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + png.getPath());
        }
    }

    /** Texts of views that are shown (on screen), or of views that are visible themselves. */
    private static void texts(View view, List<String> out, boolean shownOnly) {
        if (shownOnly ? !view.isShown() : view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out, shownOnly);
        }
    }
}
