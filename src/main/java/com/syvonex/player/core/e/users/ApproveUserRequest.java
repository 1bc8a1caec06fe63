/*
 * Approves a user's pending club request with two synchronous Retrofit calls made at subscription
 * time. The first fetches the club's requests filtered by userId and the status "pending". The
 * second updates the first returned request, passing approvedUserId. On a successful update it
 * emits approvedUserId. If the update call is not successful, nothing is emitted and the stream
 * completes.
 */
package com.syvonex.player.core.e.users;

import android.util.Log;

import com.syvonex.player.core.api.model.management.users.RequestEntity;
import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;

public class ApproveUserRequest extends ApiUseCase<UserApi> {
    public static final String TAG = "a";
    private final String clubId;
    private final String userId;
    /**
     * Sent as the third argument to updateClubRequestStatus, and emitted as the result on success.
     */
    protected final String approvedUserId;

    public ApproveUserRequest(UserApi service, String clubId, String userId, String approvedUserId) {
        super(rx.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.clubId = clubId;
        this.userId = userId;
        this.approvedUserId = approvedUserId;
    }

    @Override
    protected Observable buildObservable() {
        return Observable.defer(new Func0<Observable<String>>() {

            @Override
            public Observable<String> call() {
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        Log.d(TAG, "Thread:" + Thread.currentThread().getId());

                        // Looks up the user's pending club request and updates it.
                        final Call<RequestEntity> call = service.getClubRequests(clubId, userId, "pending");
                        try {
                            // execute runs the request synchronously on whichever thread the
                            // subscription runs on.
                            final Response<RequestEntity> response = call.execute();
                            RequestEntity entity = response.body();
                            // Only the first entry of the response data is updated. A null body or
                            // an empty data list throws here, and the catch below passes that
                            // exception to onError.
                            if (service.updateClubRequestStatus(clubId, entity.getData().get(0).getId(), approvedUserId)
                                    .execute().isSuccessful()) {
                                subscriber.onNext(approvedUserId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                        subscriber.onCompleted();
                    }
                });
            }

        });
    }
}
