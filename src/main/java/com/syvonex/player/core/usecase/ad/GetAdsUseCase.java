/*
 * Loads the announcement with the stored id through AnnouncementApi. Each GetAdEntity it emits
 * becomes a list of Ad models through AdMapper, on the schedulers the caller passes in.
 */
package com.syvonex.player.core.usecase.ad;

import com.syvonex.player.core.api.AnnouncementApi;
import com.syvonex.player.core.api.model.ad.GetAdEntity;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.core.presentation.model.mapper.AdMapper;
import com.syvonex.player.core.subscriber.ApiUseCase;

import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;

public class GetAdsUseCase extends ApiUseCase<AnnouncementApi> {

    /**
     * Passed unchanged to getAnnouncement, with no null check here.
     */
    private final String announcementId;

    public GetAdsUseCase(Scheduler subscribeOn, Scheduler observeOn, AnnouncementApi service, String announcementId) {
        super(subscribeOn, observeOn, service);
        this.announcementId = announcementId;
    }

    @Override
    protected Observable<List<Ad>> buildObservable() {
        return service.getAnnouncement(announcementId).map(new Func1<GetAdEntity, List<Ad>>() {
            @Override
            public List<Ad> call(GetAdEntity resources) {
                return AdMapper.INSTANCE.fromServer(resources);
            }
        });
    }
}
