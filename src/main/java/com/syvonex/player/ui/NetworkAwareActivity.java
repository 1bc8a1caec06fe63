/*
 * Activity base that tracks whether a network is available and gives subclasses the app-wide
 * services. onCreate checks connectivity once and then pulls the service locator, exception
 * logger, analytics and toast provider. While the activity is started, a CONNECTIVITY_ACTION
 * receiver repeats the same check, which stores the flag and calls onNetworkEnabled or
 * onNetworkDisabled for subclasses to override. onDestroy releases any unbinder and flushes
 * analytics.
 */
package com.syvonex.player.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import butterknife.Unbinder;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.util.ExceptionLogger;

@SuppressLint("Registered")
public class NetworkAwareActivity extends AppCompatActivity {
    private static final String TAG = "b";
    private final IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private boolean networkEnabled;
    /**
     * Never changed in this class, so onStart always registers the receiver.
     */
    private boolean receiveNetworkChanges = true;
    protected ExceptionLogger dataStore;
    protected ServiceLocator appComponent;
    private MixpanelAPI analytics;

    final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleConnectivity(context);
        }
    };

    protected ToastProvider messenger;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before appComponent and the other service fields are set, so overrides of the
        // network hooks cannot use them during onCreate.
        handleConnectivity(this);
        appComponent = SyvonexApplication.getInstance2().getComponent();
        dataStore = appComponent.getExceptionLogger();
        analytics = appComponent.getAnalytics();
        messenger = appComponent.getToastProvider();

    }

    /**
     * Unbound and set to null in onDestroy if it is non-null.
     */
    protected Unbinder unbinder;

    protected MixpanelAPI getAnalytics() {
        return analytics;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        analytics.flush();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (receiveNetworkChanges) {
            registerReceiver(networkReceiver, networkFilter);
            // Records the registration so that onStop unregisters only a receiver that was
            // registered.
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiverRegistered) {
            unregisterReceiver(networkReceiver);
        }

    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    private boolean receiverRegistered = false;

    private void handleConnectivity(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Any active NetworkInfo counts as enabled; its connected state is not checked.
        if (networkInfo != null) {
            networkEnabled = true;
            Log.d(TAG, "onNetworkEnabled");
            onNetworkEnabled();
        } else {
            networkEnabled = false;
            Log.d(TAG, "onNetworkDisabled");
            onNetworkDisabled();
        }
    }

    /**
     * Empty hooks here. They are called from onCreate and on every connectivity broadcast while
     * the activity is started.
     */
    protected void onNetworkDisabled() {

    }

    protected void onNetworkEnabled() {

    }


}
