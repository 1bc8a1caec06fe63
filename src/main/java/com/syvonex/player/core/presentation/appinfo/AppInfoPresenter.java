/*
 * Fetches application info for a named app and pushes it to an AppInfoView. The constructor takes
 * the API helper, access token, settings and error processor from the ServiceLocator and builds an
 * ApplicationApi client with that token. onAttach starts a GetClubUseCase whose subscriber first
 * saves the nearest-clubs distance into Settings and then shows the info, or reports an error.
 * onDetach cancels the request and clears the view, which turns the later callbacks into no-ops.
 */
package com.syvonex.player.core.presentation.appinfo;

import android.util.Log;

import com.syvonex.player.core.api.ApplicationApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.application.AppInfoEntity;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.usecase.club.GetClubUseCase;
import com.syvonex.player.core.util.Settings;
import com.syvonex.player.core.util.SystemUtils;

public class AppInfoPresenter implements Presenter {
    private static final String TAG = "a";

    private AppInfoView view;
    private Settings clubDistanceStore;

    private GetClubUseCase infoSubscription;
    private final ApplicationApi appInfoService;

    private final String appName;
    private final String token;
    private final ErrorProcessor context;

    /**
     * providers is not checked, so a null locator fails with NullPointerException on its first
     * getter call.
     */
    public AppInfoPresenter(final AppInfoView view,
                            final String appName,
                            final ServiceLocator providers)
    {
        // validate arguments
        SystemUtils.checkNotNull(view, "Application info view is null");
        SystemUtils.checkNotNull(appName, "Name of the app is null");

        this.view = view;
        this.appName = appName;

        ApiHelper clubApiService = providers.getApiHelper();

        // The token is read only once, here, and the API client is built with it; while it is
        // null, onAttach skips loading for the life of this presenter.
        token = providers.getAuthStorage().getAccessToken();
        clubDistanceStore = providers.getSettings();
        context = providers.getErrorProcessor();

        appInfoService = providers.getApiClientFactory().createService(clubApiService, ApplicationApi.class, token,  GsonHolder.INSTANCE.selectGson(false));
    }

    @Override
    public void onAttach()
    {
        // The earlier request is cancelled before the token check, so a null token still stops it.
        if (infoSubscription != null)
        {
            infoSubscription.unsubscribe();
        }

        if (token == null)
        {
            Log.w(TAG, " Can't get application info; token == null");

            return;
        }

        if (view != null) {
            infoSubscription = new GetClubUseCase(appInfoService, appName);
            infoSubscription.subscribe(new AppInfoSubscriber(view, context));
        }
    }

    @Override
    public void onDetach()
    {
        if (infoSubscription != null)
        {
            infoSubscription.unsubscribe();
        }

        view = null;
    }

    /**
     * Subscriber that passes the loaded application info to the view and reports errors to it.
     */
    private class AppInfoSubscriber extends ErrorSubscriber {
        /**
         * viewContainer goes to ErrorSubscriber, while the callbacks below read the presenter's
         * view field, so they go silent after onDetach.
         */
        AppInfoSubscriber(BaseView viewContainer, ErrorProcessor context) {
            super(viewContainer, "AppInfoSubscriber", context);
        }

        @Override
        public void onError(final Throwable e)
        {
            // The base error handling runs first, and then the view is switched to its app-info
            // error state.
            super.onError(e);

            if (view != null) {
                view.showAppInfoError();
            }
        }

        @Override
        public void onNext(Object info) {
            final AppInfoEntity listItem = (AppInfoEntity) info;
            onAppInfoLoaded(listItem);
        }

        public void onAppInfoLoaded(AppInfoEntity info) {
            if (view != null) {

                // The distance is saved only while a view is attached, and before showAppInfo, so
                // it is already stored when the view is told.
                clubDistanceStore.setNearestClubsDistance(info.getData().getAttributes().getNearestClubsDistance());

                view.showAppInfo(info);
            }
        }
    }
}
