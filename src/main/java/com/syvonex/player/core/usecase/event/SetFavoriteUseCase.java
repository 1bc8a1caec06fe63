/*
 * Adds or removes a favorite event through EventApi, depending on a flag fixed at construction. It
 * writes a debug log naming the branch taken, and runs on io with delivery on the main thread.
 */
package com.syvonex.player.core.usecase.event;

import android.util.Log;

import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.api.model.events.FavoriteData;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SetFavoriteUseCase extends ApiUseCase<EventApi> {

    private final String tag = SetFavoriteUseCase.class.getSimpleName();
    public final boolean favorite;
    private final String eventId;

    public SetFavoriteUseCase(String eventId, boolean favorite, EventApi service) {
        super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.eventId = eventId;
        this.favorite = favorite;
    }

    @Override
    protected Observable buildObservable() {
        // True sends addFavoriteEvent with a FavoriteData wrapping the id; false sends
        // removeFavoriteEvent with the bare id.
        if (favorite) {
            Log.d(tag, "add_Favorite");
            return service.addFavoriteEvent(new FavoriteData(eventId));
        } else {
            Log.d(tag, "delete_Favorite");
            return service.removeFavoriteEvent(eventId);
        }
    }
}
