/*
 * Declares the backend's HTTP endpoints for Retrofit, which generates the implementation; paths
 * are relative and resolve against the base URL the Retrofit instance was built with. Each method
 * returns a Call that callers enqueue, as BackendHelper does, or, for fetchScoutHistoryRx, an
 * RxJava Observable. Every endpoint except login, registerNewUser and checkVersion authenticates
 * by sending username and api_key as query parameters. Typed responses are parsed into the
 * data_models classes, and the rest return the raw ResponseBody for the caller to read.
 */
package com.jalvovio.findmyscout.interfaces;

import com.jalvovio.findmyscout.data_models.FetchAlertsResponse;
import com.jalvovio.findmyscout.data_models.FetchScoutHistoryResponse;
import com.jalvovio.findmyscout.data_models.FetchScoutsResponse;
import com.jalvovio.findmyscout.data_models.FetchZoneResponse;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiSchematic {

    /**
     * Form-encoded, so each map entry becomes a form field converted to a string by Retrofit, and
     * a null key or value makes Retrofit reject the call; BackendHelper.updateScout passes its
     * field map here.
     */
    @FormUrlEncoded
    @POST("device/{device_id}")
    Call<ResponseBody> updateDevice(@Path("device_id") String deviceID,
                                    @Query("username") String username,
                                    @Query("api_key") String key,
                                    @FieldMap HashMap<String, Object> scoutInfo);

    /**
     * Unlike updateDevice, the map is sent as the request body through the Retrofit instance's
     * converter rather than as form fields.
     */
    @POST("zone")
    Call<ResponseBody> addZone(@Query("username") String username,
                               @Query("api_key") String key,
                               @Body HashMap<String, Object> zoneInfo);

    /**
     * Parsed into FetchZoneResponse, with limit sent as a query parameter.
     */
    @GET("zone")
    Call<FetchZoneResponse> fetchZones(@Query("username") String username,
                                       @Query("api_key") String key,
                                       @Query("limit") int limit);

    /**
     * Shares its path with removeZoneAssociationFromDevice; only the form field name differs
     * ("add" here, "rm" there), so the field name is what selects the operation.
     */
    @FormUrlEncoded
    @POST("devicezone/{device_id}")
    Call<ResponseBody> associateZoneWithDevice(@Path("device_id") String deviceID,
                                    @Field("add") int zoneId,
                                    @Query("username") String username,
                                    @Query("api_key") String key);

    @FormUrlEncoded
    @POST("devicezone/{device_id}")
    Call<ResponseBody> removeZoneAssociationFromDevice(@Path("device_id") String deviceID,
                                    @Field("rm") int zoneId,
                                    @Query("username") String username,
                                    @Query("api_key") String key);

    /**
     * A GET on the same path as the association calls; the body comes back unparsed.
     */
    @GET("devicezone/{device_id}")
    Call<ResponseBody> fetchZonesForDevice(@Path("device_id") String deviceID,
                                       @Query("username") String username,
                                       @Query("api_key") String key);

    /**
     * BackendHelper.sendNotificationToken fills the map with token, info and type fields.
     */
    @FormUrlEncoded
    @POST("token")
    Call<ResponseBody> sendNotificationToken(@Query("username") String username,
                                             @Query("api_key") String key,
                                             @FieldMap HashMap<String, String> tokenInfo);

    @GET("device")
    Call<FetchScoutsResponse> fetchScouts(@Query("username") String username,
                                          @Query("api_key") String key);

    /**
     * The same request as fetchScoutHistory but wrapped in an Observable, which needs an RxJava
     * call adapter registered on the Retrofit instance; startDate is sent as fix_time__gt.
     */
    @GET("data/{device_id}")
    Observable<FetchScoutHistoryResponse> fetchScoutHistoryRx(@Path("device_id") String deviceID,
                                             @Query("username") String username,
                                             @Query("api_key") String key,
                                             @Query("limit") int limit,
                                             @Query("fix_time__gt") String startDate);

    @GET("data/{device_id}")
    Call<FetchScoutHistoryResponse> fetchScoutHistory(@Path("device_id") String deviceID,
                                          @Query("username") String username,
                                          @Query("api_key") String key,
                                          @Query("limit") int limit,
                                          @Query("fix_time__gt") String startDate);

    /**
     * The device identifier and display name go as the form fields ident and name.
     */
    @FormUrlEncoded
    @POST("device")
    Call<ResponseBody> addScout(@Query("username") String username,
                                @Query("api_key") String key,
                                @Field("ident") String scoutId,
                                @Field("name") String scoutName);

    @GET("alert")
    Call<FetchAlertsResponse> fetchAlerts(@Query("username") String username,
                                          @Query("api_key") String key);

    /**
     * Credentials travel as form fields instead of the username/api_key query pair that the
     * authenticated calls use.
     */
    @POST("login")
    @FormUrlEncoded
    Call<ResponseBody> login(@Field("username") String username,
                             @Field("password") String password);

    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> registerNewUser(@Field("first") String firstName,
                                       @Field("last") String lastName,
                                       @Field("email") String email,
                                       @Field("password") String password);

    /**
     * Sends platform and version as query parameters with no credentials.
     */
    @GET("version")
    Call<ResponseBody> checkVersion(@Query("platform") String platform,
                                    @Query("version") String version);

    /**
     * The zone and scout deletes take int ids in the path, while the other device endpoints take
     * String ids.
     */
    @DELETE("zone/{zone_id}")
    Call<ResponseBody> deleteZone(@Path("zone_id") int zoneId,
                                       @Query("username") String username,
                                       @Query("api_key") String key);

    @DELETE("device/{scout_id}")
    Call<ResponseBody> deleteScout(@Path("scout_id") int scoutId,
                                  @Query("username") String username,
                                  @Query("api_key") String key);

    @GET("locate/{device_id}")
    Call<ResponseBody> locateScout(@Path("device_id") String deviceId,
                                  @Query("username") String username,
                                  @Query("api_key") String key);

    @GET("subscription")
    Call<ResponseBody> fetchSubscriptionStatus(@Query("username") String username,
                                               @Query("api_key") String key);

    /**
     * Call<Void> discards any response body; the FCM token itself is the path segment.
     */
    @DELETE("token/{fcm_token}")
    Call<Void> removeNotificationToken(@Path("fcm_token") String fcmToken,
                                   @Query("username") String username,
                                   @Query("api_key") String key);
}
