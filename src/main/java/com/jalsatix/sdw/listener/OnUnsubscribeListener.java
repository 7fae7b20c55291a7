/*
 * Receives the result of a push unsubscribe call: success, or an HTTP status code.
 */
package com.jalsatix.sdw.listener;

public interface OnUnsubscribeListener {
    void onUnsubscribeSucceed();

    void onUnsubscribeFailed(int code);
}
