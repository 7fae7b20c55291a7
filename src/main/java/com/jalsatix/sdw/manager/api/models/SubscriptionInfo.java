/*
 * Wraps a Subscription under the "subscription" key of the push call body.
 */
package com.jalsatix.sdw.manager.api.models;

public class SubscriptionInfo {
    private Subscription subscription;

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
