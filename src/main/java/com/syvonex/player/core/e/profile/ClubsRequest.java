/*
 * Builds the same club stream as ClubsAlternateRequest, but the paged path goes through
 * getAdminClubs. Every GetClubsEntity is still mapped by ClubMapper into Club objects tagged
 * ClubStatus.JOINED. A non-null clubKey switches to getClubsPage, with the key encoded by
 * ApiHelperImpl.ClipIdEncoder. The limit and offset constructor leaves clubKey null.
 */
package com.syvonex.player.core.e.profile;

import com.syvonex.player.core.api.model.clubs.GetClubsEntity;
import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.api.environment.ApiHelperImpl;
import com.syvonex.player.core.subscriber.ApiUseCase;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.presentation.model.mapper.ClubMapper;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ClubsRequest extends ApiUseCase<UserApi> {

    private final int limit;
    private final int offset;
    public final String clubKey;

    public ClubsRequest(UserApi service,
                        int limit,
                        int offset) {
        super(rx.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.limit = limit;
        this.offset = offset;
        this.clubKey = null;
    }

    public ClubsRequest(UserApi service, String clubKey) {
        super(rx.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.clubKey = clubKey;
        // The value -1 marks limit and offset as unused, because buildObservable reads them only
        // when clubKey is null.
        this.limit = -1;
        this.offset = -1;
    }

    @Override
    protected Observable buildObservable() {
        // The arguments go offset first, then limit, which is the reverse of the constructor's
        // parameter order.
        final Observable<GetClubsEntity> getClubsResponseEntityObservable = clubKey != null ?
                service.getClubsPage(ApiHelperImpl.ClipIdEncoder.encode(clubKey)) :
                service.getAdminClubs(offset, limit);
        return getClubsResponseEntityObservable.map(new Func1<GetClubsEntity, MappedResponse<List<Club>>>() {
            @Override
            public MappedResponse<List<Club>> call(GetClubsEntity getClubsEntity) {
                return ClubMapper.convertFromEntity(getClubsEntity, ClubStatus.JOINED);
            }
        });
    }
}
