/*
 * Fetches approved and pending counts for each id in userIds with one blocking getUsers call per
 * id. It emits a ClubStatisticInfo for each id in list order. The Observable is created with
 * BackpressureMode.DROP, so any item a consumer has not requested is discarded rather than
 * buffered.
 */
package com.syvonex.player.core.e.users;

import com.syvonex.player.core.api.model.users.UsersEntity;
import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.subscriber.ApiUseCase;
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;
import com.syvonex.player.core.presentation.model.management.users.UsersMetadata;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UserStatisticsRequest extends ApiUseCase<UserApi> {

    private final List<String> userIds;

    public UserStatisticsRequest(UserApi service, List<String> userIds) {
        super(rx.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.userIds = userIds;
    }

    @Override
    protected Observable<ClubStatisticInfo> buildObservable() {
        final Action1<Emitter<ClubStatisticInfo>> clubStatisticsFetcher = new Action1<Emitter<ClubStatisticInfo>>() {
            @Override
            public void call(Emitter<ClubStatisticInfo> event) {
                for (String userId : userIds) {
                    // isUnsubscribed is checked before each request, and once it returns true no
                    // further ids are fetched.
                    if (isUnsubscribed()) {
                        break;
                    }
                    // Only the id varies. Page 0 and null filters are passed, and only the
                    // metadata counts are read from the response.
                    final Call<UsersEntity> call = service.getUsers(userId, null, 0, null, null);

                    try {
                        final Response<UsersEntity> response = call.execute();
                        if (response.isSuccessful()) {
                            final UsersEntity usersEntity = response.body();
                            final UsersEntity.Meta meta = usersEntity.getMeta();
                            // A response without meta still produces an item, with zero approved
                            // and zero pending counts, instead of skipping that id.
                            final UsersMetadata usersMetadata = meta != null ?
                                                                new UsersMetadata(meta.getApproved(), meta.getPending()) :
                                                                new UsersMetadata(0, 0);
                            event.onNext(new ClubStatisticInfo(userId, usersMetadata));
                        } else {
                            // A response outside the 2xx range is wrapped in HttpException and
                            // passed to onError.
                            event.onError(new HttpException(response));
                        }
                    } catch (RuntimeException | IOException failure) {
                        event.onError(failure);
                    }
                }
                event.onCompleted();
            }
        };

        return Observable.create(clubStatisticsFetcher, Emitter.BackpressureMode.DROP);
    }
}
