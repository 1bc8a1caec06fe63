/*
 * Declares the Retrofit HTTP endpoints for sign-in, sign-up, password reset, the current user's
 * profile, club lists, club membership and join requests. Each method's annotations set the verb
 * and the relative path. Each parameter's annotation says whether it becomes the JSON body, a path
 * segment, a query parameter or the whole URL. A Call sends nothing until it is executed or
 * enqueued, and an Observable sends its request when subscribed.
 */
package com.syvonex.player.core.api;

import com.syvonex.player.core.api.model.clubs.GetClubsEntity;
import com.syvonex.player.core.api.model.management.users.RequestEntity;
import com.syvonex.player.core.api.model.notifications.NotificationEntity;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeData;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntity;
import com.syvonex.player.core.api.model.password.reset.ResetPasswordData;
import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.api.model.user.LoginFacebookData;
import com.syvonex.player.core.api.model.user.SignUpData;
import com.syvonex.player.core.api.model.user.UpdatePictureData;
import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.api.model.users.UsersEntity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit service for user, club and password-reset endpoints. Some methods return a Call and
 * others an Observable, so callers must handle each return type as declared.
 */
public interface UserApi {


    @Headers("Content-Type: application/json")
    @PUT("users/resetPassword")
    Call<UserInfoEntity> resetPassword(@Body ResetPasswordData data);

    @Headers("Content-Type: application/json")
    @POST("auth/facebook/mobile")
    Call<UserInfoEntity> loginWithFacebook(@Body LoginFacebookData data);

    @Headers("Content-Type: application/json")
    @POST("users")
    Call<UserInfoEntity> signUp(@Body SignUpData data);

    /**
     * No path is fixed here; the url argument is the endpoint itself, and Retrofit resolves a
     * relative value against the service's base URL.
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<UserInfoEntity> login(@Url String url, @Body LoginData loginData);

    /**
     * All three values become URL-encoded path segments and no body is sent; for example clubId
     * "c1", requestId "r9" and status "s" post to clubs/c1/request/r9/s.
     */
    @Headers("Content-Type: application/json")
    @POST("clubs/{clubId}/request/{requestId}/{status}")
    Call<NotificationEntity> updateClubRequestStatus(@Path("clubId") String clubId, @Path("requestId") String requestId, @Path("status") String status);

    /**
     * Reads the profile that updateUserPicture patches at the same users/me path.
     */
    @GET("users/me")
    @Headers("Content-Type: application/json")
    Observable<UserInfoEntity> getCurrentUser();

    /**
     * offset and limit are primitive ints, so both are always sent, even when 0.
     */
    @GET("users/me/admin/clubs")
    @Headers("Content-Type: application/json")
    Observable<GetClubsEntity> getAdminClubs(@Query("offset") int offset, @Query("limit") int limit);

    @Headers("Content-Type: application/json")
    @POST("users/checkResetCode")
    Call<CheckResetCodeEntity> checkResetCode(@Body CheckResetCodeData data);

    /**
     * Returns the raw ResponseBody, which the subscriber must close after reading or ignoring it.
     */
    @Headers("Content-Type: application/json")
    @POST("users/sendResetCode")
    Observable<ResponseBody> sendResetCode(@Body SendEmailForResetData data);

    @Headers("Content-Type: application/json")
    @PATCH("users/me")
    Observable<UserInfoEntity> updateUserPicture(@Body UpdatePictureData data);

    /**
     * Takes a full or relative URL in place of a fixed path, so a caller can request a page
     * address it already has; getUsersPage works the same way for users.
     */
    @GET
    @Headers("Content-Type: application/json")
    Observable<GetClubsEntity> getClubsPage(@Url String url);

    @DELETE("users/{userId}/clubs/{clubId}")
    @Headers("Content-Type: application/json")
    Observable<UserEntity> removeUserFromClub(@Path("userId") String userId,
                                       @Path("clubId") String clubId);

    /**
     * Same filters as getUsers, but clubId goes into the admin path rather than the query;
     * Retrofit leaves a null joinStatus, name or sort out of the query.
     */
    @GET("users/me/admin/clubs/{clubId}/users")
    @Headers("Content-Type: application/json")
    Observable<UsersEntity> getClubUsers(@Path("clubId") String clubId,
                                  @Query("joinStatus") String joinStatus,
                                  @Query("limit") int limit, @Query("name") String name,
                                  @Query("sort") String sort);

    @GET("users")
    @Headers("Content-Type: application/json")
    Call<UsersEntity> getUsers(@Query("clubId") String clubId, @Query("joinStatus") String joinStatus,
                               @Query("limit") int limit, @Query("name") String name,
                               @Query("sort") String sort);


    /**
     * The userId query key is filled from the userID argument; a null userID or status leaves that
     * key out.
     */
    @GET("clubs/{clubId}/request")
    @Headers("Content-Type: application/json")
    Call<RequestEntity> getClubRequests(@Path("clubId") String clubId, @Query("userId") String userID,
                                        @Query("status") String status);

    @GET("users/me/clubs")
    @Headers("Content-Type: application/json")
    Observable<GetClubsEntity> getUserClubs(@Query("offset") int offset, @Query("limit") int limit);

    @GET
    @Headers("Content-Type: application/json")
    Observable<UsersEntity> getUsersPage(@Url String path);
}
