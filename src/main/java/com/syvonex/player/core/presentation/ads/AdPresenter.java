/*
 * Loads the ads for one event id and hands them to an AdsListener. onAttach cancels any running
 * request and starts a GetAdsUseCase, passing it the io and Android main-thread schedulers. The
 * inner subscriber forwards either the list or the error message to the listener and then clears
 * adSubscription, which is what isLoading reports. onDetach cancels the request and drops the
 * listener, after which onAttach returns without loading.
 */
package com.syvonex.player.core.presentation.ads;

import android.util.Log;

import com.syvonex.player.core.api.AnnouncementApi;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.usecase.ad.GetAdsUseCase;
import com.syvonex.player.core.util.SystemUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AdPresenter implements Presenter {
    public static final String TAG = "a";

    private AdsListener view;
    private GetAdsUseCase adSubscription;
    private final AnnouncementApi adService;
    private final String eventId;

    /**
     * Only the service and the event id are checked, and each throws IllegalArgumentException when
     * missing; view may be null.
     */
    public AdPresenter(final AdsListener view, final AnnouncementApi service, String eventId) {
        // validate arguments
        SystemUtils.checkNotNull(service, "Ad service can not be null");
        SystemUtils.checkNotNull(eventId, "Id of the event can not be null");

        this.view = view;
        this.adService = service;
        this.eventId = eventId;
    }

    @Override
    public void onDetach() {
        if (adSubscription != null) {
            adSubscription.unsubscribe();
        }
        view = null;
    }

    /**
     * True from onAttach until the subscriber's onNext or onError clears adSubscription.
     */
    public boolean isLoading() {
        return adSubscription != null;
    }

    @Override
    public void onAttach() {
        if (view == null) {
            Log.d(TAG, "Exiting as we don't have any view to subscribe to..");
            return;
        }

        if (adSubscription != null) {
            adSubscription.unsubscribe();
        }

        adSubscription = new GetAdsUseCase(Schedulers.io(), AndroidSchedulers.mainThread(), adService, eventId);
        // AdSubscriber passes null as its BaseView, and its onError override does not call super,
        // so failures are reported only through that override.
        adSubscription.subscribe(new AdSubscriber(null));
    }

    private class AdSubscriber extends ErrorSubscriber {

        AdSubscriber(BaseView view) {
            super(view, "DefaultErrorSubscriber");
        }

        @Override
        public void onError(final Throwable e) {
            Log.w("DefaultErrorSubscriber", "onError: ", e);
            if (view != null) {
                view.onAdsError(e.getMessage());
            }
            adSubscription = null;
        }

        @Override
        public void onNext(Object ads) {
            // onNext receives Object, so the list is cast here; any other emitted type would throw
            // ClassCastException.
            final List<Ad> data = (List<Ad>) ads;
            onAdsLoaded(data);
        }

        public void onAdsLoaded(List<Ad> ads) {
            if (view != null) {
                view.onAdsLoaded(ads);
            }
            adSubscription = null;
        }
    }
}
