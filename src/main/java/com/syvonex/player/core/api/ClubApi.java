/*
 * Declares the club endpoints for fetching one club, listing, searching or paging clubs, and
 * joining or leaving a club. All of them return Observables, so they need a Retrofit built with
 * the RxJava call adapter.
 */
package com.syvonex.player.core.api;

import com.syvonex.player.core.api.model.clubs.GetClubInfoEntity;
import com.syvonex.player.core.api.model.clubs.GetClubsEntity;
import com.syvonex.player.core.api.model.clubs.JoinToClubEntity;
import com.syvonex.player.core.api.model.clubs.LeaveClubEntity;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ClubApi {

    @GET("clubs/{clubId}")
    @Headers({"Content-Type: application/json"})
    Observable<GetClubInfoEntity> getClub(@Path("clubId") String clubId);

    /**
     * The teamId argument is sent under the query name id. getClubs and searchClubs share the
     * clubs/ path and differ only in the parameters they send.
     */
    @GET("clubs/")
    @Headers({"Content-Type: application/json"})
    Observable<GetClubsEntity> getClubs(@Query("id") String teamId,
                                                       @Query("limit") int limit);

    /**
     * Retrofit drops null string filters from the query, while offset and limit, being int, are
     * always sent. coordinates and radius are plain strings passed through as given.
     */
    @GET("clubs/")
    @Headers({"Content-Type: application/json"})
    Observable<GetClubsEntity> searchClubs(@Query("q") String q,
                                                          @Query("coordinates") String coordinates,
                                                          @Query("radius") String radius,
                                                          @Query("offset") int offset,
                                                          @Query("limit") int limit,
                                                          @Query("userStatus") String userStatus,
                                                          @Query("clubStatus") String clubStatus);

    @GET
    @Headers({"Content-Type: application/json"})
    Observable<GetClubsEntity> getClubsByUrl(@Url String url);

    /**
     * Join and leave are body-less POSTs in which the club id in the path alone identifies the
     * target.
     */
    @Headers({"Content-Type: application/json"})
    @POST("clubs/{clubId}/join")
    Observable<JoinToClubEntity> joinClub(@Path("clubId") String clubId);

    @Headers({"Content-Type: application/json"})
    @POST("clubs/{clubId}/leave")
    Observable<LeaveClubEntity> leaveClub(@Path("clubId") String clubId);

}
