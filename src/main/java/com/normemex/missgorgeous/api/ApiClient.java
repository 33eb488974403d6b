/*
 * Wraps the app's HTTP API in static methods. Each method builds a JSON body or a path string,
 * adds a Bearer authorization header and a JSON content type string, and enqueues the call on one
 * shared Retrofit interface. Most methods read the access token from UserCache through the given
 * Context and wrap the caller's callback with checkNullRetrofitResponse. That wrapper sends only
 * HttpStatusCodes.OK responses to onResponse, turns other statuses into onFailure, and for status
 * 429 either shows an update dialog or logs the user out. Several methods return early on null or
 * empty arguments without enqueueing anything, so the callback is never called. A few methods
 * enqueue the raw callback or return an unsent Call, and those bypass the status handling.
 */
package com.normemex.missgorgeous.api;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.normemex.missgorgeous.model.Activities;
import com.normemex.missgorgeous.model.CheckEmailResponse;
import com.normemex.missgorgeous.model.CheckUsernameResponse;
import com.normemex.missgorgeous.model.CreateDialogResponse;
import com.normemex.missgorgeous.model.GetAccountResponse;
import com.normemex.missgorgeous.model.GetFirebaseTokenResponseModel;
import com.normemex.missgorgeous.model.Interests;
import com.normemex.missgorgeous.model.LoginResponse;
import com.normemex.missgorgeous.model.NotifySettings;
import com.normemex.missgorgeous.model.Photo;
import com.normemex.missgorgeous.model.Photos;
import com.normemex.missgorgeous.model.RegistrationResponseModel;
import com.normemex.missgorgeous.model.Trip;
import com.normemex.missgorgeous.model.Trips;
import com.normemex.missgorgeous.model.TripsSearchRequestBody;
import com.normemex.missgorgeous.model.UploadImageResponseModel;
import com.normemex.missgorgeous.model.Users;
import com.normemex.missgorgeous.model.VersionResponse;
import com.normemex.missgorgeous.model.info.UserInfoResponse;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.dialogs.UpdateAppDialogFragment;
import com.normemex.missgorgeous.utils.UserCache;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds no instance state: every member is static and shares the one client and interface built
 * when the class is initialized.
 */
public class ApiClient {

    /**
     * Built once when the class loads and shared by every request; write and read timeouts are 60
     * seconds each, while the connect timeout keeps OkHttp's default.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Created once over the shared client with a Gson converter on default settings, so JsonObject
     * bodies are written as built and responses are parsed into the model classes. Path strings
     * formatted in this class, such as api/v1/users/5/favorite for id 5, are handed to the
     * interface methods next to the header values.
     */
    private static final ApiInterface apiInterface = new Retrofit.Builder()
            .baseUrl(ApiContract.HOST)
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
            .client(client).build().create(ApiInterface.class);

    /**
     * Sends the credentials as a JSON object with username and password keys; the call carries
     * only this body, with no Authorization header.
     */
    public static void logIn(Context context, String username, String password, Callback<LoginResponse> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("password", password);
        apiInterface.login(jsonObject).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Adds a fixed device value of android next to the email. A non-OK status reaches the caller's
     * onFailure with the error body text as the Throwable message.
     */
    public static void checkEmail(Context context, String email, Callback<CheckEmailResponse> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("device", "android");
        apiInterface.emailCheck(jsonObject).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Mirrors checkEmail, with the username under its own key and the same fixed device value.
     */
    public static void checkUsername(Context context, String username, Callback<CheckUsernameResponse> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("device", "android");
        apiInterface.usernameCheck(jsonObject).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Carries only the email and no token; success is signalled by an OK status with a Void body.
     */
    public static void forgotUsername(Context context, String email, Callback<Void> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        apiInterface.forgetUsernameRequest(jsonObject).enqueue(checkNullRetrofitResponse(context, callback));
    }

    public static void forgotPassword(Context context, String email, Callback<Void> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        apiInterface.forgetPasswordRequest(jsonObject).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Takes the token as an argument instead of reading UserCache, and enqueues the caller's
     * callback directly. Any status, including errors and 429, therefore arrives in onResponse,
     * and the caller must check response.code itself.
     */
    public static void logout(String accessToken, Callback<Void> callback) {
        apiInterface.logout(getAuth(accessToken), "application/json").enqueue(callback);
    }

    /**
     * Returns the Call without enqueueing it, so the caller must execute or enqueue it, and its
     * responses skip checkNullRetrofitResponse. Each of the three Integer arguments may be null
     * and is passed as given.
     */
    public static Call<Users> getUsers(Context context, Integer lastUserId, Integer minAge, Integer maxAge) {
        return apiInterface.getUsers(getAuth(UserCache.getAccessToken(context)), "application/json",
                lastUserId,
                minAge,
                maxAge);
    }

    /**
     * lastUserId is not checked, so null goes straight to the interface method.
     */
    public static void getFavourites(Context context, Integer lastUserId, Callback<Users> callback) {
        apiInterface.getFavourites(
                getAuth(UserCache.getAccessToken(context)),
                "application/json",
                lastUserId
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Sends the new token under the fcm_token key, authorized with the current session token from
     * UserCache.
     */
    public static void updateFcmToken(Context context, String fcmToken, Callback<Void> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fcm_token", fcmToken);
        apiInterface.updateFcmToken(jsonObject, getAuth(UserCache.getAccessToken(context)), "application/json").enqueue(checkNullRetrofitResponse(context, callback));
    }

    public static void getBlacklisted(Context context, Callback<Users> callback) {
        apiInterface.getBlacklisted(
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * The caller builds the whole filter body; this method adds only the header values and
     * lastUserId, and checks neither.
     */
    public static void search(Context context, JsonObject body, Integer lastUserId, Callback<Users> callback) {
        apiInterface.search(
                getAuth(UserCache.getAccessToken(context)),
                "application/json",
                body,
                lastUserId
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * The accessToken argument is what goes into the Bearer header here, not the token from
     * UserCache.
     */
    public static void getAccount(Context context, String accessToken, Callback<GetAccountResponse> callback) {
        // Goes through the wrapper, so a 429 during this call shows the update dialog when context
        // is a LoginActivity and logs out otherwise.
        apiInterface.getAccount(
                getAuth(accessToken),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Serializes the trip with its own Gson that drops some fields. It then parses the JSON text
     * back into a JsonObject because the interface takes a JsonObject body.
     */
    public static void addTrip(Context context, Trip trip, Callback<Void> callback) {
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                // The test is a case-sensitive substring match on the Java field name. A field
                // named id, or any name containing those two lowercase letters such as valid, is
                // skipped, while tripId is kept because its Id is upper case. Renaming a Trip
                // field can therefore add it to or remove it from the request with no other
                // change.
                return fieldAttributes.getName().contains("id")
                        || fieldAttributes.getName().contains("isChanged")
                        || fieldAttributes.getName().contains("cityName")
                        || fieldAttributes.getName().contains("isUploaded");
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                // No class is excluded as a whole, so nested objects are serialized under the same
                // field-name rule.
                return false;
            }
        }).create();
        // Gson writes the trip using the declared Trip type, and the round trip through text turns
        // the filtered output into a JsonObject.
        JsonObject bodyJSON = new JsonParser().parse(gson.toJson(trip, Trip.class)).getAsJsonObject();
        apiInterface.addTrip(
                getAuth(UserCache.getAccessToken(context)),
                "application/json",
                bodyJSON
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * tripId is not null-checked, unlike the path-building methods below, and goes straight to the
     * interface method.
     */
    public static void deleteTrip(Context context, Integer tripId, Callback<Void> callback) {
        apiInterface.deleteTrip(
                getAuth(UserCache.getAccessToken(context)),
                "application/json",
                tripId
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    public static void getTrips(Context context, Callback<Trips> callback) {
        apiInterface.getTrips(
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Returns silently on a null id, so the callback is never called; for id 42 the path becomes
     * api/v1/users/42/favorite.
     */
    public static void addToFavourites(Context context, Integer receiverId, Callback<Void> callback) {
        if (receiverId == null) return;
        apiInterface.addToFavourites(
                String.format("api/v1/users/%d/favorite", receiverId),
                getAuth(UserCache.getAccessToken(context)),
                "application/json").enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Builds the same path as addToFavourites; only the interface method called differs.
     */
    public static void removeFromFavourites(Context context, Integer receiverId, Callback<Void> callback) {
        if (receiverId == null) return;
        apiInterface.removeFromFavourites(
                String.format("api/v1/users/%d/favorite", receiverId),
                getAuth(UserCache.getAccessToken(context)),
                "application/json").enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Needs both ids: 7 and 3 give api/v1/users/7/complain/3. The raw callback is enqueued, so
     * error statuses and 429 reach onResponse instead of being converted.
     */
    public static void complainUser(Context context, Integer id, Integer idReason, Callback<Void> callback) {
        if (id == null || idReason == null) return;
        apiInterface.complainUser(
                String.format("api/v1/users/%d/complain/%d", id, idReason),
                getAuth(UserCache.getAccessToken(context)),
                "application/json").enqueue(callback);
    }

    /**
     * For id 11 the path is api/v1/users/11/blacklist; a null id ends the method before any
     * request.
     */
    public static void addToBlacklist(Context context, Integer blacklistedId, Callback<Void> callback) {
        if (blacklistedId == null) return;
        apiInterface.addToBlacklist(
                String.format("api/v1/users/%d/blacklist", blacklistedId),
                getAuth(UserCache.getAccessToken(context)),
                "application/json").enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Shares its path with addToBlacklist; only the interface method called differs.
     */
    public static void deleteFromBlacklist(Context context, Integer blacklistedId, Callback<Void> callback) {
        if (blacklistedId == null) return;
        apiInterface.deleteFromBlacklist(
                String.format("api/v1/users/%d/blacklist", blacklistedId),
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * The public and private photo listings differ only in the last path segment, public or
     * private, after api/v1/users/{id}/photos.
     */
    public static void getOtherUserPublicPhotos(Context context, Integer userId, Callback<Photos> callback) {
        if (userId == null) return;
        apiInterface.getOtherUserPublicPhotos(
                String.format("api/v1/users/%d/photos/public", userId),
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    public static void getOtherUserPrivatePhotos(Context context, Integer userId, Callback<Photos> callback) {
        if (userId == null) return;
        apiInterface.getOtherUserPrivatePhotos(
                String.format("api/v1/users/%d/photos/private", userId),
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Both ids are required: user 7 and photo 12 give api/v1/users/7/photos/public/12/like.
     */
    public static void likeOtherUserPublicPhoto(Context context, Integer userId, Integer photoId, Callback<Void> callback) {
        if (userId == null || photoId == null) return;
        apiInterface.likeOtherUserPublicPhoto(
                String.format("api/v1/users/%d/photos/public/%d/like", userId, photoId),
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Same shape as the public like, with private in the path instead of public.
     */
    public static void likeOtherUserPrivatePhoto(Context context, Integer id, Integer photoId, Callback<Void> callback) {
        if (id == null || photoId == null) return;
        apiInterface.likeOtherUserPrivatePhoto(
                String.format("api/v1/users/%d/photos/private/%d/like", id, photoId),
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Sends the given id in the body under the key id rather than in the path.
     */
    public static void changeAvatar(Context context, Integer id, Callback<Void> callback) {
        if (id == null) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        apiInterface.changeAvatar(jsonObject, getAuth(UserCache.getAccessToken(context)), "application/json")
                .enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Rejects a null or empty string before building the body. The string goes out unchanged under
     * the image key, so any encoding must already be done by the caller.
     */
    public static void uploadNewPublicPhoto(Context context, String base64, Callback<Photo> callback) {
        if (base64 == null || base64.isEmpty()) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("image", base64);
        apiInterface.uploadNewPublicPhoto(jsonObject, getAuth(UserCache.getAccessToken(context)), "application/json").enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Account photo paths carry no user id; for id 9 the path is api/v1/account/photos/public/9.
     */
    public static void deletePublicPhoto(Context context, Integer id, Callback<Void> callback) {
        if (id == null) return;
        apiInterface.deletePublicPhoto(
                String.format("api/v1/account/photos/public/%d", id),
                getAuth(UserCache.getAccessToken(context)),
                "application/json").enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Same checks and body shape as the public upload; only the interface method differs.
     */
    public static void uploadNewPrivatePhoto(Context context, String base64, Callback<Photo> callback) {
        if (base64 == null || base64.isEmpty()) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("image", base64);
        apiInterface.uploadNewPrivatePhoto(jsonObject, getAuth(UserCache.getAccessToken(context)), "application/json").enqueue(checkNullRetrofitResponse(context, callback));
    }

    public static void deletePrivatePhoto(Context context, Integer id, Callback<Void> callback) {
        if (id == null) return;
        apiInterface.deletePrivatePhoto(
                String.format("api/v1/account/photos/private/%d", id),
                getAuth(UserCache.getAccessToken(context)),
                "application/json").enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Only null is rejected; negative offsets are passed through, unlike in getTop.
     */
    public static void whosWhere(Context context, Integer offset, Callback<Trips> callback) {
        if (offset == null) return;
        apiInterface.whosWhere(
                getAuth(UserCache.getAccessToken(context)),
                "application/json",
                offset
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Uses a plain Gson, so every field of the body is serialized except nulls, which Gson leaves
     * out by default; the offset is not checked.
     */
    public static void findTrips(Context context, TripsSearchRequestBody tripsSearchRequestBody,
                                 Integer offset, Callback<Trips> callback) {
        apiInterface.findTrips(
                new JsonParser().parse(new Gson().toJson(tripsSearchRequestBody)).getAsJsonObject(),
                offset,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    public static void getTop(Context context, Integer offset, Callback<Photos> callback) {
        // Negative offsets are dropped silently. Zero is allowed through to the server.
        if (offset == null || offset < 0) return;
        apiInterface.getTop(
                getAuth(UserCache.getAccessToken(context)),
                "application/json",
                offset
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Negative ids are dropped while zero passes; id 5 gives the path api/v1/users/5/test.
     */
    public static void getUserById(Context context, Integer id, Callback<GetAccountResponse> callback) {
        if (id == null || id < 0) return;
        apiInterface.getUserById(
                String.format("api/v1/users/%d/test", id),
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Sends a fixed literal string in the token slot instead of a Bearer header from getAuth. Only
     * null is rejected, so an empty image string still goes out.
     */
    public static void uploadRegistrationImage(Context context, String image, Callback<UploadImageResponseModel> callback) {
        if (image == null) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("image", image);
        apiInterface.uploadRegistrationImage(
                jsonObject,
                "YOUR_X_ACCESS_TOKEN",
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Uses the same fixed literal in the token slot as uploadRegistrationImage; the caller
     * supplies the whole body.
     */
    public static void registerUser(Context context, JsonObject jsonObject,
                                    Callback<RegistrationResponseModel> callback) {
        if (jsonObject == null) return;
        apiInterface.registerUser(
                jsonObject,
                "YOUR_X_ACCESS_TOKEN",
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * A null or empty email returns without a request or a callback.
     */
    public static void changeEmail(Context context, String email, Callback<Void> callback) {
        if (email == null || email.isEmpty()) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        apiInterface.changeEmail(
                jsonObject,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Both passwords must be non-empty; they travel under the old_password and new_password keys.
     */
    public static void changePassword(Context context, String oldPass, String newPass,
                                      Callback<Void> callback) {
        if (newPass == null || newPass.isEmpty() ||
                oldPass == null || oldPass.isEmpty()) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("old_password", oldPass);
        jsonObject.addProperty("new_password", newPass);
        apiInterface.changePassword(
                jsonObject,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Sends no body; the request is identified only by the Bearer token read from UserCache.
     */
    public static void deleteAccount(Context context, Callback<Void> callback) {
        apiInterface.deleteAccount(
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * The email argument is sent under the subject key and the message under body. Empty strings
     * pass the check; only nulls stop the call.
     */
    public static void contactUs(Context context, String email, String message,
                                 Callback<Void> callback) {
        if (email == null || message == null) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("subject", email);
        jsonObject.addProperty("body", message);
        apiInterface.contactUs(
                jsonObject,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Sends both strings under subscription_id and token; empty values are not rejected.
     */
    public static void subscription(Context context, String id, String token,
                                    Callback<Void> callback) {
        if (id == null || token == null) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("subscription_id", id);
        jsonObject.addProperty("token", token);
        apiInterface.subscription(
                jsonObject,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Enqueues the raw callback, so the caller sees every status in onResponse and 429 is not
     * handled here.
     */
    public static void firstNameChange(Context context, String firstName, Callback<Void> callback) {
        if (firstName == null || firstName.isEmpty()) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("first_name", firstName);
        apiInterface.firstNameChange(
                jsonObject,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(callback);
    }

    /**
     * The date string is sent as given; this method does not check its format.
     */
    public static void birthdayChange(Context context, String date, Callback<Void> callback) {
        if (date == null || date.isEmpty()) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("birthday", date);
        apiInterface.birthdayChange(
                jsonObject,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * city_id is sent as a string property, not a number. As in firstNameChange, the raw callback
     * is used.
     */
    public static void cityChange(Context context, String cityId, Callback<Void> callback) {
        if (cityId == null || cityId.isEmpty()) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("city_id", cityId);
        apiInterface.cityChange(
                jsonObject,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(callback);
    }

    /**
     * Copies the four boolean flags from Interests into their own keys; the raw callback is
     * enqueued, so error statuses reach onResponse.
     */
    public static void interestsChange(Context context, Interests interests, Callback<Void> callback) {
        if (interests == null) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("relationship", interests.isRelationship());
        jsonObject.addProperty("chat", interests.isChat());
        jsonObject.addProperty("partner", interests.isPartner());
        jsonObject.addProperty("marriage", interests.isMarriage());
        apiInterface.interestsChange(
                jsonObject,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(callback);
    }

    /**
     * The lastId is not checked and may be passed as null.
     */
    public static void getActivities(Context context, Integer lastId, Callback<Activities> callback) {
        apiInterface.getActivities(
                getAuth(UserCache.getAccessToken(context)),
                "application/json",
                lastId
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Null and negative ids are rejected; user 3 gives api/v1/users/3/create-dialog.
     */
    public static void createDialog(Context context, Integer userId,
                                    Callback<CreateDialogResponse> callback) {
        if (userId == null || userId < 0) return;
        apiInterface.createDialog(
                String.format("api/v1/users/%d/create-dialog", userId),
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Shares createDialog's checks and CreateDialogResponse result type; only the final path
     * segment, delete-dialog, differs.
     */
    public static void deleteDialog(Context context, Integer userId,
                                    Callback<CreateDialogResponse> callback) {
        if (userId == null || userId < 0) return;
        apiInterface.deleteDialog(
                String.format("api/v1/users/%d/delete-dialog", userId),
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * For activity 8 the path is api/v1/activity/8; a null id sends nothing.
     */
    public static void removeActivityById(Context context, Integer activityId, Callback<Void> callback) {
        if (activityId == null) return;
        apiInterface.removeActivityById(
                String.format("api/v1/activity/%d", activityId),
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    public static void getFirebaseToken(Context context, Callback<GetFirebaseTokenResponseModel> callback) {
        apiInterface.getFirebaseToken(
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Sends a single boolean key. The likes flag and the messages flag are changed by separate
     * requests, each with its own callback.
     */
    public static void changeNotifyLikes(Context context, boolean notifyLikes, Callback<Void> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("notify_likes", notifyLikes);
        apiInterface.changeNotifyLikes(
                jsonObject,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    public static void changeNotifyMessages(Context context, boolean notifyMessages,
                                            Callback<Void> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("notify_messages", notifyMessages);
        apiInterface.changeNotifyMessages(
                jsonObject,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Returns both notification flags through the NotifySettings model, after the wrapper's status
     * check.
     */
    public static void getNotifySettings(Context context, Callback<NotifySettings> callback) {
        apiInterface.getNotifySettings(
                getAuth(UserCache.getAccessToken(context)),
                "application/json")
                .enqueue(checkNullRetrofitResponse(context, callback));
    }

    public static void getAccountInfo(Context context, Callback<UserInfoResponse> callback) {
        apiInterface.getAccountInfo(
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * userId is an int here, so it cannot be null, and it is passed to the interface without the
     * range check that getUserById applies.
     */
    public static void getOtherAccountInfo(Context context, int userId, Callback<UserInfoResponse> callback) {
        apiInterface.getUserInfo(userId,
                getAuth(UserCache.getAccessToken(context)),
                "application/json")
                .enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * The UserInfoBody object goes to the interface as-is and is serialized by the converter's
     * Gson.
     */
    public static void updateMyInfo(Context context, UserInfoBody userInfoBody, Callback<Void> callback) {
        apiInterface.updateMyInfo(
                userInfoBody,
                getAuth(UserCache.getAccessToken(context)),
                "application/json"
        ).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Goes through the wrapper, so a 429 reply here triggers the same update-or-logout handling as
     * any other wrapped call.
     */
    public static void getCurrentVersion(Context context, Callback<VersionResponse> callback) {
        apiInterface.getCurrentVersion(
                getAuth(UserCache.getAccessToken(context)),
                "application/json")
                .enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * The username and location are passed straight through without null checks.
     */
    public static void sendLogInfo(Context context, String username, String location, Callback<Void> callback) {
        apiInterface.sendLogInfo(
                getAuth(UserCache.getAccessToken(context)),
                "application/json",
                username, location).enqueue(checkNullRetrofitResponse(context, callback));
    }

    /**
     * Adapts a caller's callback so it sees only usable results. onResponse fires just for
     * HttpStatusCodes.OK, every other status except 429 becomes onFailure, and transport errors
     * pass through unchanged. The returned callback holds the given context for the whole request.
     */
    public static <T> Callback<T> checkNullRetrofitResponse(Context context, Callback<T> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(retrofit2.Call<T> call, Response<T> response) {
                // On 429 the caller's callback receives neither onResponse nor onFailure; the
                // reaction depends only on the type of the context.
                if (response != null && response.code() == 429) { // error too old version
                    // Only a LoginActivity context gets the update dialog, shown through its
                    // support fragment manager under a fixed tag.
                    if (context instanceof LoginActivity) {
                        new UpdateAppDialogFragment().show(((AppCompatActivity) context).getSupportFragmentManager(), "UpdateAppDialogFragment");
                    } else {
                        // Any other context, including a non-activity one, is handed to
                        // BaseActivity.logout.
                        BaseActivity.logout(context);
                    }
                } else if (response != null && response.code() == HttpStatusCodes.OK) {
                    // This is the only path on which the wrapped callback sees a response, so
                    // callers can assume the status was HttpStatusCodes.OK.
                    callback.onResponse(call, response);
                } else {
                    try {
                        // The error body is read into a string once and used as the Throwable
                        // message, for example the JSON text sent back with a 400. With no error
                        // body, the message is null.
                        if (response != null && response.errorBody() != null) {
                            callback.onFailure(call, new Throwable(response.errorBody().string()));
                        } else {
                            callback.onFailure(call, new Throwable());
                        }
                    } catch (IOException e) {
                        // If reading the error body throws, the stack trace is printed and the
                        // callback is not notified.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<T> call, Throwable t) {
                // Transport failures, such as running past the 60-second read timeout, are
                // forwarded unchanged.
                callback.onFailure(call, t);
            }
        };
    }

    private static String getAuth(String accessToken) {
        // Prefixes the token with Bearer and a space. A null token gives the text Bearer null,
        // because string concatenation does not reject null.
        return "Bearer " + accessToken;
    }
}
