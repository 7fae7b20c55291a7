/*
 * Builds the single Retrofit client used for all backend calls, lazily on the first request for
 * it. The base url is read from SharedPreferencesManager once, at build time, while an interceptor
 * reads the cookie on every request. Stage builds add full HTTP logging and Stetho inspection.
 */
package com.jalsatix.sdw.manager.api;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jalsatix.sdw.SDWApplication;
import com.jalsatix.sdw.manager.SharedPreferencesManager;
import com.jalsatix.sdw.util.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Responsible for retrieving ApiClient.
 */
public class ApiClientProvider {

    private static ApiClientProvider sInstance;
    private ApiClientInterface mApiClientInterface;

    /**
     * Runs for every request, so a cookie saved later is picked up by the next call without
     * rebuilding the client.
     */
    private Interceptor mRequestInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder requestBuilder = request.newBuilder();
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(SDWApplication.getAppContext());
            String cookies = sharedPreferencesManager.retrieveCookie();
            // addHeader appends rather than replaces, and with no saved cookie the header is sent
            // with an empty value.
            requestBuilder.addHeader("Cookie", cookies);
            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        }
    };

    private ApiClientProvider() {
        // Assigned only once Retrofit is built, so a failed build leaves nothing cached.
        // getApiClientProvider then assigns the same object again.
        mApiClientInterface = getRetrofit().create(ApiClientInterface.class);
        sInstance = this;
    }

    /**
     * Creates the instance on the first call and returns it on later calls, so a changed base url
     * only takes effect in a new process.
     */
    public static ApiClientProvider getApiClientProvider() {
        return sInstance == null ? (sInstance = new ApiClientProvider()) : sInstance;
    }

    public ApiClientInterface getApiClient() {
        return mApiClientInterface;
    }

    private Retrofit getRetrofit() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(SDWApplication.getAppContext());
        // Retrofit.Builder.baseUrl throws IllegalArgumentException for a url that cannot be parsed
        // or whose path does not end in a slash, and that exception propagates out of the
        // constructor.
        return new Retrofit.Builder()
                .baseUrl(sharedPreferencesManager.getBaseURL())
                .addConverterFactory(GsonConverterFactory.create())
                .client(setupOkHttpClient())
                .build();
    }

    private OkHttpClient setupOkHttpClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        setupInterceptors(httpClient);
        return httpClient.build();
    }

    private void setupInterceptors(OkHttpClient.Builder httpClient) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Full request logging (including the Cookie header) only on stage builds
        loggingInterceptor.setLevel(Utils.isItStageBuildVariant()
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);
        httpClient.networkInterceptors().add(loggingInterceptor);
        // Application interceptors run before network interceptors, so the logging and Stetho
        // interceptors see the Cookie header this one adds.
        httpClient.interceptors().add(mRequestInterceptor);
        if (Utils.isItStageBuildVariant()) {
            httpClient.addNetworkInterceptor(new StethoInterceptor());
        }
    }

}
