/*
 * Application base class that sets up Realm and the bitmap cache at startup and tracks which
 * activities are alive. onCreate initializes Realm before building and installing the default
 * configuration, then sizes the bitmap cache from the device memory class. trackActivity records
 * the current activity through weak references and has the service locator's toast provider show
 * on it; unregisterActivity removes an activity and prunes collected references. Subclasses supply
 * configuration, endpoints, tokens and dependency setup through the abstract methods.
 */
package com.syvonex.player.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.syvonex.player.core.database.RealmDbHelper;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.error.ErrorProcessor;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class SyvonexApplicationCore extends MultiDexApplication {

    public static final String TAG = "SyvonexApplicationCore";

    /**
     * Assigned by no code here, so getInstance returns null until a subclass sets it.
     */
    protected static SyvonexApplicationCore instance;
    private BitmapCache bitmapCache;

    /**
     * Weak references let finished activities be garbage collected; the concurrent queue tolerates
     * access from more than one thread.
     */
    protected WeakReference<Activity> currentActivity = new WeakReference<>(null);
    protected Queue<WeakReference<Activity>> activities = new ConcurrentLinkedQueue<>();
    protected ErrorProcessor config;
    protected RealmConfiguration realmConfig;
    protected ServiceLocator component;

    public static SyvonexApplicationCore getInstance() {
        return instance;
    }

    protected void trackActivity(Activity activity) {
        if (activity != null) {

            Activity current = this.currentActivity.get();
            if (current == null) {
                registerActivity(activity);
            } else {
                // Skips only a repeat of the current activity; an activity returning after a
                // different one is added to the queue again, so duplicates are possible.
                if (!current.equals(activity)) {
                    registerActivity(activity);
                }
            }
        }
    }

    protected void registerActivity(Activity activity) {
        this.currentActivity = new WeakReference<>(activity);
        this.activities.add(new WeakReference<>(activity));
        // Requires component to be set, for example by setUpDependencies, before the first
        // activity is tracked, or this call fails.
        this.component.getToastProvider().showOn(activity);
    }

    protected void unregisterActivity(Activity activity) {
        // Removing during iteration is allowed here because the concurrent queue's iterator is
        // weakly consistent and throws no ConcurrentModificationException; currentActivity is left
        // unchanged.
        for (WeakReference<Activity> reference : this.activities) {
            Activity current = reference.get();
            if (current != null) {
                if (current.equals(activity)) {
                    this.activities.remove(reference);
                }
            } else {
                // A cleared reference means its activity was collected, so the entry is pruned on
                // the way.
                this.activities.remove(reference);
            }
        }
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public ServiceLocator getComponent() {
        return component;
    }

    public RealmConfiguration getRealmConfig() {
        return realmConfig;
    }

    public ErrorProcessor getConfig() {
        return config;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, " build type debug false type = release");

        // Must run before the configuration is built and installed; RealmRunnable and
        // RealmSupplier without a configuration depend on the default set here.
        Realm.init(this);

        realmConfig = RealmDbHelper.INSTANCE.getRealmConfig();
        Realm.setDefaultConfiguration(realmConfig);

        bitmapCache = BitmapCache.fromActivityManager(
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
    }

    public void start() {
        // Only delegates to configure.
        configure();
    }

    protected abstract void configure();

    public abstract ErrorProcessor getBuildConfig();

    public abstract String getServerUrl();

    public abstract String getAnalyticsToken();

    public abstract String getMixpanelToken();

    public abstract boolean isDebugBuild();

    public abstract String getBaseUrl();

    public abstract String getStoragePath();

    public abstract String getCdnUrl();

    public abstract void setUpDependencies();


}
