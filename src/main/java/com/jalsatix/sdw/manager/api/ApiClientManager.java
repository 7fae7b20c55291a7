/*
 * Turns app actions into asynchronous backend calls through the shared Retrofit client from
 * ApiClientProvider. Subscribe and unsubscribe build the same payload from the device id and the
 * stored push token, and report HTTP outcomes to a listener. Location and log uploads are
 * fire-and-forget. The status call stores the server's log and shake flags and can ask for the
 * update dialog. Every call uses enqueue, so each method returns at once and results arrive later
 * on Retrofit's callback executor.
 */
package com.jalsatix.sdw.manager.api;

import android.content.Context;

import com.jalsatix.sdw.R;
import com.jalsatix.sdw.SDWApplication;
import com.jalsatix.sdw.listener.OnSubscribeListener;
import com.jalsatix.sdw.listener.OnUnsubscribeListener;
import com.jalsatix.sdw.listener.UpdateDialogListener;
import com.jalsatix.sdw.manager.SharedPreferencesManager;
import com.jalsatix.sdw.manager.api.models.ApplicationStatus;
import com.jalsatix.sdw.manager.api.models.LocationInfo;
import com.jalsatix.sdw.manager.api.models.LogMobile;
import com.jalsatix.sdw.manager.api.models.Subscription;
import com.jalsatix.sdw.manager.api.models.SubscriptionInfo;
import com.jalsatix.sdw.util.CodeVersion;
import com.jalsatix.sdw.util.LogUtils;
import com.jalsatix.sdw.util.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class is responsive for communicating with backend.
 */
public class ApiClientManager {

    private static final String TAG = LogUtils.makeLogTag(ApiClientManager.class);
    private ApiClientInterface mApiClientInterface;
    private Context mContext;

    /**
     * Every instance shares the one client held by ApiClientProvider, so the base url is whatever
     * that client was built with.
     */
    public ApiClientManager() {
        mContext = SDWApplication.getAppContext();
        mApiClientInterface = ApiClientProvider.getApiClientProvider().getApiClient();
    }

    public void subscribe(final OnSubscribeListener listener) {
        SubscriptionInfo subscriptionInfo = setupSubscriptionInfoModel();
        Call<ResponseBody> callSubscription = mApiClientInterface.subscribe(subscriptionInfo);
        callSubscription.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null listener still sends the request; only the result is dropped.
                if (response == null || listener == null) return;

                if (response.isSuccessful()) {
                    listener.onSubscribeSucceed();
                } else {
                    // Any non-2xx status, such as 401 or 500, goes to onSubscribeFailed with that
                    // HTTP code.
                    listener.onSubscribeFailed(response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or parsing failures are only logged; the listener gets no call, so a
                // caller waiting on it sees neither outcome.
                LogUtils.LOGE(TAG, "subscribe onFailure", t);
            }
        });

    }

    /**
     * Shared by subscribe and unsubscribe, so both send the same device id and token; the token is
     * the empty string if none was saved.
     */
    private SubscriptionInfo setupSubscriptionInfoModel() {
        String deviceId = Utils.getDeviceId(mContext);
        String pushToken = new SharedPreferencesManager(mContext).retrievePushToken();
        Subscription subscription = new Subscription(deviceId, pushToken);
        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
        subscriptionInfo.setSubscription(subscription);
        return subscriptionInfo;
    }

    public void unsubscribe(final OnUnsubscribeListener listener) {
        SubscriptionInfo subscriptionInfo = setupSubscriptionInfoModel();
        Call<ResponseBody> callSubscription = mApiClientInterface.unsubscribe(subscriptionInfo);
        callSubscription.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response == null || listener == null) return;

                if (response.isSuccessful()) {
                    listener.onUnsubscribeSucceed();
                } else {
                    listener.onUnsubscribeFailed(response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // As with subscribe, failures reach only the log, not the listener.
                LogUtils.LOGE(TAG, "unsubscribe onFailure", t);
            }
        });
    }

    /**
     * Fire-and-forget: any response, successful or not, is ignored, and only transport failures
     * are logged.
     */
    public void updateLocation(double latitude, double longitude) {
        LocationInfo locationInfo = new LocationInfo(latitude, longitude);
        Call<ResponseBody> call = mApiClientInterface.updateLocation(locationInfo);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.LOGE(TAG, "locationUpdate onFailure", t);
            }
        });
    }

    /**
     * Same pattern as updateLocation: the server's reply is not checked.
     */
    public void sendLog(LogMobile logMobile) {
        Call<ResponseBody> call = mApiClientInterface.sendLogs(logMobile);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.LOGE(TAG, "sendLog onFailure", t);
            }
        });
    }

    /**
     * updateDialogListener must be non-null whenever the server can report a new version, because
     * it is called without a check.
     */
    public void updateApplicationStatus(final UpdateDialogListener updateDialogListener) {
        final SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
        Call<ApplicationStatus> call = mApiClientInterface.sendStatus(
                CodeVersion.versionName(SDWApplication.getAppContext()),
                Utils.getDeviceId(SDWApplication.getAppContext()),
                "Android",
                sharedPreferencesManager.retrieveLogin(),
                Utils.getDeviceModel());
        call.enqueue(new Callback<ApplicationStatus>() {
            @Override
            public void onResponse(Call<ApplicationStatus> call, Response<ApplicationStatus> response) {
                // Retrofit gives a null body for non-2xx responses, so an error status leaves the
                // stored flags unchanged, as a transport failure does.
                if (response.body() != null) {
                    sharedPreferencesManager.setLogEnabled(response.body().isLogEnabled());
                    sharedPreferencesManager.setShakeEnabled(response.body().isShakeEnabled());

                    if (response.body().isNewVersionAvailable()) {
                        updateDialogListener.showUpdateDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApplicationStatus> call, Throwable t) {
                LogUtils.LOGE(TAG, "updateApplicationStatus onFailure", t);
            }
        });
    }

    /**
     * Handle errorCode status.
     *
     * @param errorCode error code
     * @return processed errorCode message
     */
    private String handleErrorCode(int errorCode) {
        String errorMessage;

        switch (errorCode) {
            case 401:
                errorMessage = mContext.getString(R.string.global_unauthorized_message);
                break;
            case 400:
                errorMessage = mContext.getString(R.string.invalid_credentials);
                break;
            case 500:
                errorMessage = mContext.getString(R.string.global_internal_error_message);
                break;
            default:
                errorMessage = mContext.getString(R.string.global_internal_error_message);
                break;
        }

        return errorMessage;
    }

}
