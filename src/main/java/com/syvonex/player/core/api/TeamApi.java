/*
 * Declares the team endpoints for listing or searching teams, fetching teams by id, creating a
 * team, and obtaining a temporary signed upload URL for a team logo. All of them return
 * Observables.
 */
package com.syvonex.player.core.api;

import com.syvonex.player.core.api.model.events.team.CreateTeamData;
import com.syvonex.player.core.api.model.events.team.CreateTeamEntity;
import com.syvonex.player.core.api.model.events.team.GetTeamLogoUploadLinkEntity;
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface TeamApi {

    /**
     * limit comes before offset in this parameter list, the reverse of the paging methods in the
     * other interfaces here, so positional arguments must follow this order.
     */
    @GET("teams")
    @Headers({"Content-Type: application/json"})
    Observable<GetTeamsEntity> getTeams(@Query("limit") int limit,
                                                       @Query("offset") int offset,
                                                       @Query("tenant") String tenant,
                                                       @Query("search") String search);

    /**
     * Retrofit repeats the ids parameter once per list element, so ids "a" and "b" with limit 10
     * and offset 0 give teams?limit=10&offset=0&ids=a&ids=b.
     */
    @GET("teams")
    @Headers({"Content-Type: application/json"})
    Observable<GetTeamsEntity> getTeamsByIds(@Query("limit") int limit,
                                                            @Query("offset") int offset,
                                                            @Query("ids") List<String> ids);

    @Headers({"Content-Type: application/json"})
    @POST("teams")
    Observable<CreateTeamEntity> createTeam(@Body CreateTeamData team);

    @GET("files/signedUrl/temporary")
    @Headers({"Content-Type: application/json"})
    Observable<GetTeamLogoUploadLinkEntity> getTeamLogoUploadLink(@Query("contentType") String contentType);
}
