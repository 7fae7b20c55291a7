/*
 * Retrofit declarations for the backend calls. The mobile config is fetched with a GET that
 * carries device details as query parameters and is parsed into ApplicationStatus. Logs, location
 * and push subscription are sent as request bodies. Only the config and log calls carry the fixed
 * identity token header.
 */
package com.jalsatix.sdw.manager.api;

import com.jalsatix.sdw.manager.api.models.ApplicationStatus;
import com.jalsatix.sdw.manager.api.models.LocationInfo;
import com.jalsatix.sdw.manager.api.models.LogMobile;
import com.jalsatix.sdw.manager.api.models.SubscriptionInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ApiClientInterface {
    @GET("/reach/api/mobile/config")
    @Headers("Reach-Mobile-Identity-Token: YOUR_IDENTITY_TOKEN")
    Call<ApplicationStatus> sendStatus(@Query("device.appVersion") String version, @Query("device.id") String deviceId, @Query("device.platformName") String platform, @Query("device.userEmail") String logIn, @Query("device.model") String model);

    @POST("/reach/api/mobile/logs")
    @Headers("Reach-Mobile-Identity-Token: YOUR_IDENTITY_TOKEN")
    Call<ResponseBody> sendLogs(@Body LogMobile logMobile);

    @PUT("/reach/api/location")
    Call<ResponseBody> updateLocation(@Body LocationInfo location);

    /**
     * With no leading slash, Retrofit resolves this path against the base url's path, while the
     * slash-prefixed paths above replace it; with a base path of /v1/, only these two calls land
     * under /v1/.
     */
    @POST("reach/api/push/mobile/subscribe")
    Call<ResponseBody> subscribe(@Body SubscriptionInfo subscriptionData);

    @POST("reach/api/push/mobile/unsubscribe")
    Call<ResponseBody> unsubscribe(@Body SubscriptionInfo subscriptionData);
}
