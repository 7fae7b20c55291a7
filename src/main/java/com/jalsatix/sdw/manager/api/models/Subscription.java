/*
 * Device id and push token, sent nested in SubscriptionInfo to the push subscribe and unsubscribe
 * calls.
 */
package com.jalsatix.sdw.manager.api.models;

public class Subscription {
    private String deviceId;
    private String pushToken;

    public Subscription(String deviceId, String pushToken) {
        this.deviceId = deviceId;
        this.pushToken = pushToken;
    }
}
