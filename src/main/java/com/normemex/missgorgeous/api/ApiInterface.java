/*
 * Declares the app's REST calls for Retrofit, which generates the implementation. Each method only
 * builds a Call; nothing is sent until the caller runs execute or enqueue on it. Paths, header
 * names and parameter names all come from ApiContract, so a method and its constant must be
 * changed together. Some calls made before sign-in carry a fixed Content-Type and App-Secret pair
 * in @Headers; the two registration calls take the secret as an argument instead. Most other calls
 * take the Authorization value and the content type from the caller each time. Ids reach the URL
 * either through an @Path placeholder or inside a whole, already formatted, relative URL passed
 * with @Url.
 */
package com.normemex.missgorgeous.api;

import com.normemex.missgorgeous.model.Activities;
import com.normemex.missgorgeous.model.CheckEmailResponse;
import com.normemex.missgorgeous.model.CheckUsernameResponse;
import com.normemex.missgorgeous.model.CreateDialogResponse;
import com.normemex.missgorgeous.model.GetAccountResponse;
import com.normemex.missgorgeous.model.GetFirebaseTokenResponseModel;
import com.normemex.missgorgeous.model.LoginResponse;
import com.normemex.missgorgeous.model.NotifySettings;
import com.normemex.missgorgeous.model.Photo;
import com.normemex.missgorgeous.model.Photos;
import com.normemex.missgorgeous.model.RegistrationResponseModel;
import com.normemex.missgorgeous.model.Trips;
import com.normemex.missgorgeous.model.UploadImageResponseModel;
import com.normemex.missgorgeous.model.Users;
import com.normemex.missgorgeous.model.VersionResponse;
import com.normemex.missgorgeous.model.info.UserInfoResponse;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Package-private, so only classes in this package can refer to it.
 */
interface ApiInterface {

    // REGISTRATION / LOGIN / FORGOT STUFF
    @Headers({ApiContract.Header.CONTENT_TYPE_KEY + ": " + ApiContract.Header.CONTENT_TYPE_VALUE,
            ApiContract.Header.APP_SECRET_KEY + ": " + ApiContract.Header.APP_SECRET_VALUE
    })
    @POST(ApiContract.Path.Authorization.PASSWORD_FORGET)
    Call<Void> forgetPasswordRequest(
            @Body JsonObject body
    );

    /**
     * The headers are fixed in the annotation, so the caller passes only the JSON body;
     * JsonProperty.Request.ForgotUsername names its email key.
     */
    @Headers({ApiContract.Header.CONTENT_TYPE_KEY + ": " + ApiContract.Header.CONTENT_TYPE_VALUE,
            ApiContract.Header.APP_SECRET_KEY + ": " + ApiContract.Header.APP_SECRET_VALUE
    })
    @POST(ApiContract.Path.Authorization.USERNAME_FORGET)
    Call<Void> forgetUsernameRequest(
            @Body JsonObject body
    );

    /**
     * The address travels under the key named by JsonProperty.Request.CheckEmail.EMAIL.
     */
    @Headers({ApiContract.Header.CONTENT_TYPE_KEY + ": " + ApiContract.Header.CONTENT_TYPE_VALUE,
            ApiContract.Header.APP_SECRET_KEY + ": " + ApiContract.Header.APP_SECRET_VALUE
    })
    @POST(ApiContract.Path.Authorization.EMAIL_CHECK)
    Call<CheckEmailResponse> emailCheck(
            @Body JsonObject body
    );

    @Headers({ApiContract.Header.CONTENT_TYPE_KEY + ": " + ApiContract.Header.CONTENT_TYPE_VALUE,
            ApiContract.Header.APP_SECRET_KEY + ": " + ApiContract.Header.APP_SECRET_VALUE
    })
    @POST(ApiContract.Path.Authorization.USERNAME_CHECK)
    Call<CheckUsernameResponse> usernameCheck(
            @Body JsonObject body
    );

    /**
     * JsonProperty.Request.LogIn names the username and password keys. A Retrofit Call reports a
     * non-2xx reply as a Response with a null body rather than as an exception, so the status code
     * has to be checked, for instance against HttpStatusCodes.UNAUTHORIZED.
     */
    @Headers({ApiContract.Header.CONTENT_TYPE_KEY + ": " + ApiContract.Header.CONTENT_TYPE_VALUE,
            ApiContract.Header.APP_SECRET_KEY + ": " + ApiContract.Header.APP_SECRET_VALUE
    })
    @POST(ApiContract.Path.Authorization.LOGIN)
    Call<LoginResponse> login(
            @Body JsonObject body
    );

    /**
     * From here on, the caller supplies both header values per call. Retrofit omits a header whose
     * argument is null.
     */
    @GET(ApiContract.Path.MyAccount.ACCOUNT_GET)
    Call<GetAccountResponse> getAccount(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                        @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @GET(ApiContract.Path.Activity.ACTIVITY_GET)
    Call<Activities> getActivities(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                   @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType,
                                   @Query(ApiContract.Params.LAST_USER_ID) Integer lastId
    );

    /**
     * Shares its path with updateMyInfo, which POSTs a UserInfoBody there; only the HTTP method
     * tells the two apart.
     */
    @GET(ApiContract.Path.MyAccount.ACOUNT_INFO)
    Call<UserInfoResponse> getAccountInfo(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                          @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * userId replaces {userId}, so 7 gives api/v1/users/7/info. As an int it can never be null,
     * which Retrofit would reject for a path value.
     */
    @GET(ApiContract.Path.MyAccount.OTHER_USER_INFO)
    Call<UserInfoResponse> getUserInfo(@Path("userId") int userId,
                                       @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                       @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @GET(ApiContract.Path.MyAccount.CHANGE_NOTIFY_GET)
    Call<NotifySettings> getNotifySettings(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                           @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * A DELETE without a body. Call<Void> discards any reply body, leaving only the status to
     * inspect.
     */
    @DELETE(ApiContract.Path.MyAccount.ACCOUNT_DELETE)
    Call<Void> deleteAccount(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                             @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @POST(ApiContract.Path.Authorization.LOGOUT)
    Call<Void> logout(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                      @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * Sends username and location as URL-encoded query parameters of a body-less POST; a null
     * value leaves its key out.
     */
    @POST(ApiContract.Path.Authorization.LOG_DATA)
    Call<Void> sendLogInfo(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                           @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType,
                           @Query(ApiContract.Params.USERNAME) String userName,
                           @Query(ApiContract.Params.LOCATION) String location
    );


    /**
     * Like the change calls that follow, this PUTs a JsonObject to its own account/change path and
     * returns only a status. The parameter order is body first, then the two headers.
     */
    @PUT(ApiContract.Path.MyAccount.INTERESTS_CHANGE)
    Call<Void> interestsChange(@Body JsonObject body,
                               @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                               @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @PUT(ApiContract.Path.MyAccount.CITY_CHANGE)
    Call<Void> cityChange(@Body JsonObject body,
                          @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                          @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @PUT(ApiContract.Path.MyAccount.CHANGE_NOTIFY_MESSAGES)
    Call<Void> changeNotifyMessages(@Body JsonObject body,
                                    @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                    @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @PUT(ApiContract.Path.MyAccount.CHANGE_NOTIFY_LIKES)
    Call<Void> changeNotifyLikes(@Body JsonObject body,
                                 @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                 @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @PUT(ApiContract.Path.MyAccount.PASSWORD_CHANGE)
    Call<Void> changePassword(@Body JsonObject body,
                              @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                              @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @PUT(ApiContract.Path.MyAccount.EMAIL_CHANGE)
    Call<Void> changeEmail(@Body JsonObject body,
                           @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                           @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @PUT(ApiContract.Path.MyAccount.BIRTHDAY_CHANGE)
    Call<Void> birthdayChange(@Body JsonObject body,
                              @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                              @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @PUT(ApiContract.Path.MyAccount.FIRST_NAME_CHANGE)
    Call<Void> firstNameChange(@Body JsonObject body,
                               @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                               @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @PUT(ApiContract.Path.MyAccount.AVATAR_CHANGE)
    Call<Void> changeAvatar(@Body JsonObject body,
                            @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                            @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @POST(ApiContract.Path.MyAccount.ACOUNT_INFO)
    Call<Void> updateMyInfo(@Body UserInfoBody body,
                            @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                            @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * Pages with "offset" rather than "last"; a null offset is left off the URL.
     */
    @GET(ApiContract.Path.Users.TOP_GET)
    Call<Photos> getTop(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                        @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType,
                        @Query(ApiContract.Params.OFFSET) Integer offset
    );

    /**
     * Query values go after the fixed device=android in the path. A null lastUserId with ages 18
     * and 30 gives api/v1/users?device=android&min_age=18&max_age=30.
     */
    @GET(ApiContract.Path.Users.USERS_GET)
    Call<Users> getUsers(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                         @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType,
                         @Query(ApiContract.Params.LAST_USER_ID) Integer lastUserId,
                         @Query(ApiContract.Params.MIN_AGE) Integer minAge,
                         @Query(ApiContract.Params.MAX_AGE) Integer maxAge
    );

    /**
     * Uses the one Authorization path that starts with "/", so Retrofit resolves it from the host
     * root.
     */
    @GET(ApiContract.Path.Authorization.VERSION)
    Call<VersionResponse> getCurrentVersion(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                            @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );


    @GET
    Call<GetAccountResponse> getUserById(@Url String url,
                                         @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                         @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * Takes the whole relative URL. Formatting Users.CREATE_DIALOG with 5 gives
     * api/v1/users/5/create-dialog, requested with GET.
     */
    @GET
    Call<CreateDialogResponse> createDialog(@Url String url,
                                            @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                            @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * A POST whose reply is parsed into the same CreateDialogResponse type that createDialog uses.
     */
    @POST
    Call<CreateDialogResponse> deleteDialog(@Url String url,
                                            @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                            @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * Favourites.ADD_TO_FAVOURITES formatted with 5 gives api/v1/users/5/favorite.
     * removeFromFavourites sends DELETE where this sends POST.
     */
    @POST
    Call<Void> addToFavourites(@Url String url,
                               @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                               @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @DELETE
    Call<Void> removeFromFavourites(@Url String url,
                                    @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                    @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * A fixed path paged by the "last" query, with no user id in the URL.
     */
    @GET(ApiContract.Path.Favourites.FAVOURITES_GET)
    Call<Users> getFavourites(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                              @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType,
                              @Query(ApiContract.Params.LAST_USER_ID) Integer lastUserId
    );

    /**
     * Criteria go in the JSON body and paging in the "last" query parameter, so one POST carries
     * both.
     */
    @POST(ApiContract.Path.Users.SEARCH)
    Call<Users> search(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                       @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType,
                       @Body JsonObject body,
                       @Query(ApiContract.Params.LAST_USER_ID) Integer lastUserId
    );

    @GET(ApiContract.Path.Blacklist.BLACKLISTED_GET)
    Call<Users> getBlacklisted(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                               @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * The URL carries two ids, in the shape of Users.USER_COMPLAIN, and both must be formatted in
     * before the call.
     */
    @POST
    Call<Void> complainUser(@Url String url,
                            @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                            @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * Blacklist.ADD_TO_BLACKLIST formatted with 5 gives api/v1/users/5/blacklist.
     * deleteFromBlacklist sends DELETE where this sends POST.
     */
    @POST
    Call<Void> addToBlacklist(@Url String url,
                              @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                              @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @DELETE
    Call<Void> deleteFromBlacklist(@Url String url,
                                   @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                   @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * GET on the shared trips path; addTrip POSTs to the same path.
     */
    @GET(ApiContract.Path.Trips.TRIPS_GET)
    Call<Trips> getTrips(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                         @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @POST(ApiContract.Path.Trips.TRIP_ADD)
    Call<Void> addTrip(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                       @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType,
                       @Body JsonObject body
    );

    @DELETE(ApiContract.Path.Trips.TRIP_DELETE)
    Call<Void> deleteTrip(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                          @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType,
                          @Path(ApiContract.Params.TRIP_ID) Integer tripId
    );

    /**
     * The URL holds both the photo owner's id and the photo id, in the shape of
     * Users.PUBLIC_PHOTO_LIKE.
     */
    @POST
    Call<Void> likeOtherUserPublicPhoto(@Url String url,
                                        @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                        @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @POST
    Call<Void> likeOtherUserPrivatePhoto(@Url String url,
                                         @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                         @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * The reply is parsed as a single Photo. Private uploads go through uploadNewPrivatePhoto,
     * which differs only in the path.
     */
    @POST(ApiContract.Path.MyPhotos.PUBLIC_PHOTO_NEW)
    Call<Photo> uploadNewPublicPhoto(@Body JsonObject body,
                                     @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                     @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @POST(ApiContract.Path.MyPhotos.PRIVATE_PHOTO_NEW)
    Call<Photo> uploadNewPrivatePhoto(@Body JsonObject body,
                                      @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                      @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * Formatting MyPhotos.PUBLIC_PHOTO_DELETE with 14 gives api/v1/account/photos/public/14.
     */
    @DELETE
    Call<Void> deletePublicPhoto(@Url String url,
                                 @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                 @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @DELETE
    Call<Void> deletePrivatePhoto(@Url String url,
                                  @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                  @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * The URL carries another user's id, in the shape of Users.PUBLIC_PHOTOS_GET; the reply is
     * parsed into Photos.
     */
    @GET
    Call<Photos> getOtherUserPublicPhotos(@Url String url,
                                          @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                          @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @GET
    Call<Photos> getOtherUserPrivatePhotos(@Url String url,
                                           @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                           @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * Formatting Activity.ACTIVITY_REMOVE with an id gives a URL of the form this call expects.
     */
    @DELETE
    Call<Void> removeActivityById(@Url String url,
                                  @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                  @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * Combines a JSON body, an offset query and both headers. JsonProperty.Request.TripsSearch
     * lists the city_id and dates keys.
     */
    @POST(ApiContract.Path.Trips.TRIPS_FIND)
    Call<Trips> findTrips(@Body JsonObject jsonObject,
                          @Query(ApiContract.Params.OFFSET) Integer offset,
                          @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                          @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * JsonProperty.Request.FCMUpdateRequest names the fcm_token key.
     */
    @PUT(ApiContract.Path.FCM.FCM_PUT)
    Call<Void> updateFcmToken(@Body JsonObject body,
                              @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                              @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @POST(ApiContract.Path.Authorization.REGISTRATION)
    Call<RegistrationResponseModel> registerUser(@Body JsonObject body,
                                                 @Header(ApiContract.Header.APP_SECRET_KEY) String appSecretKey,
                                                 @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * Same header pattern as registerUser; the reply is parsed as UploadImageResponseModel.
     */
    @POST(ApiContract.Path.Authorization.IMAGE_UPLOAD)
    Call<UploadImageResponseModel> uploadRegistrationImage(@Body JsonObject body,
                                                           @Header(ApiContract.Header.APP_SECRET_KEY) String appSecretKey,
                                                           @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    /**
     * Paged by "offset"; a null value leaves it off.
     */
    @GET(ApiContract.Path.Trips.WHOS_WHERE)
    Call<Trips> whosWhere(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                          @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType,
                          @Query(ApiContract.Params.OFFSET) Integer offset

    );


    /**
     * The path starts with "/", so it is resolved from the host root.
     */
    @POST(ApiContract.Path.MyAccount.CONTACT_US)
    Call<Void> contactUs(@Body JsonObject body,
                         @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                         @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType

    );

    @GET(ApiContract.Path.MyAccount.GET_FIREBASE_TOKEN)
    Call<GetFirebaseTokenResponseModel> getFirebaseToken(@Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                                                         @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );

    @POST(ApiContract.Path.MyAccount.STORE_SUBSCRIPTION)
    Call<Void> subscription(@Body JsonObject body,
                            @Header(ApiContract.Header.AUTHORIZATION_KEY) String accessToken,
                            @Header(ApiContract.Header.CONTENT_TYPE_KEY) String contentType
    );
}
