/*
 * Builds the application-wide dependencies and hands them out through the ServiceLocator getters.
 * The Context constructor creates everything in one pass, in an order where later objects take
 * earlier ones. The shared-preferences settings feed the API helper, the auth storage and the
 * error processor. The API helper feeds the Mixpanel token lookup, and the string resolver feeds
 * the error processor. Each getter returns the same stored reference on every call, so all callers
 * share one instance; after the no-argument constructor every getter returns null.
 */
package com.syvonex.player;

import android.app.DownloadManager;
import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.auth.CrashReporter;
import com.syvonex.player.error.AuthErrorHandler;
import com.syvonex.player.core.StringResolver;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.analytics.MixpanelHelper;
import com.syvonex.player.core.api.AuthStorage;
import com.syvonex.player.core.api.ApiClientFactory;
import com.syvonex.player.core.api.PrefsAuthStorage;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.environment.ApiHelperImpl;
import com.syvonex.player.core.api.environment.EventLabelPrefs;
import com.syvonex.player.core.api.environment.TimeoutHelper;
import com.syvonex.player.core.api.environment.TimeoutHelperImpl;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.presentation.events.FetchPolicy;
import com.syvonex.player.core.presentation.events.FetchPolicyImpl;
import com.syvonex.player.core.subscriber.DefaultSchedulerProvider;
import com.syvonex.player.core.subscriber.SchedulerProvider;
import com.syvonex.player.core.util.ExceptionLogger;
import com.syvonex.player.core.util.Settings;
import com.syvonex.player.core.util.SharedPrefsSettings;
import com.syvonex.player.ui.LocalAuthConfig;

/**
 * Holds one instance of each dependency for the application's lifetime. It is built once from
 * SyvonexApplication.configure.
 */
public class AppComponent implements ServiceLocator {

    private AuthStorage apiService;
    private ApiHelper club;
    private TimeoutHelper apiHelper;
    private EventLabelPrefs apiConfig;
    private ExceptionLogger messageChannel;
    /**
     * Shared by club, apiService and errorHandler, and returned by getSettings through its
     * Settings interface.
     */
    private SharedPrefsSettings store;
    private ErrorProcessor errorHandler;

    private DownloadManager manager;
    private MixpanelAPI tracker;
    private StringResolver schedulers;

    private ApiClientFactory authApi;
    private FetchPolicy presentationMapper;
    private SchedulerProvider eventSchedulers;


    private ToastProvider toastProvider;

    /**
     * Leaves every dependency unset; only the Context constructor fills the fields.
     */
    public AppComponent() {
    }

    /**
     * envConfig is passed only to ApiClientFactory; the application passes its isDebugBuild result
     * here.
     */
    public AppComponent(final Context context,
                        boolean envConfig) {

        // Created first because the API helper, auth storage and error processor below all read
        // from it.
        store = SharedPrefsSettings.create(context);

        // Must exist before the Mixpanel instance is requested, since the token lookup takes it as
        // an argument.
        club = new ApiHelperImpl(store, new LocalAuthConfig().getLabelsByKey());
        apiHelper = TimeoutHelperImpl.Companion.create(context);
        apiConfig = EventLabelPrefs.Companion.create(context);
        apiService = new PrefsAuthStorage(store);

        presentationMapper = new FetchPolicyImpl(context);

        // getSystemService returns Object, hence the cast to DownloadManager.
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        MixpanelHelper token = MixpanelHelper.INSTANCE;
        // The token comes from MixpanelHelper using the context and the API helper built above,
        // and the Mixpanel instance is obtained for that token.
        tracker = MixpanelAPI.getInstance(context, token.getToken(context, club));
        // Built before errorHandler, which takes it as its first argument.
        schedulers = new ResourceStringProvider(context);
        authApi = new ApiClientFactory(envConfig);
        eventSchedulers = new DefaultSchedulerProvider();
        messageChannel = new CrashReporter("release");
        // Receives the same resolver and settings instances that getStringResolver and getSettings
        // hand out.
        errorHandler = new AuthErrorHandler(schedulers, store);
        toastProvider = new ToastProviderImpl();
    }

    @Override
    public ApiHelper getApiHelper() {
        return club;
    }

    @Override
    public MixpanelAPI getAnalytics() {
        return tracker;
    }

    @Override
    public AuthStorage getAuthStorage() {
        return apiService;
    }

    @Override
    public DownloadManager getDownloadManager() {
        return manager;
    }

    @Override
    public StringResolver getStringResolver() {
        // Returns the string resolver. The scheduler provider comes from getSchedulerProvider.
        return schedulers;
    }

    @Override
    public EventLabelPrefs getEventLabelPrefs() {
        return apiConfig;
    }

    @Override
    public Settings getSettings() {
        // Returns the concrete SharedPrefsSettings typed as its Settings interface, so callers see
        // only that interface.
        return store;
    }

    @Override
    public ApiClientFactory getApiClientFactory() {
        return authApi;
    }

    @Override
    public TimeoutHelper getTimeoutHelper() {
        return apiHelper;
    }

    @Override
    public ExceptionLogger getExceptionLogger() {
        return messageChannel;
    }

    @Override
    public ToastProvider getToastProvider() {
        return toastProvider;
    }

    @Override
    public FetchPolicy getFetchPolicy() {
        return presentationMapper;
    }

    @Override
    public ErrorProcessor getErrorProcessor() {
        return errorHandler;
    }

    @Override
    public SchedulerProvider getSchedulerProvider() {
        return eventSchedulers;
    }
}
