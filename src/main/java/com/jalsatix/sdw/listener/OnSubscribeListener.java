/*
 * Receives the result of a push subscribe call: success, or an HTTP status code.
 */
package com.jalsatix.sdw.listener;

public interface OnSubscribeListener {
    void onSubscribeSucceed();

    void onSubscribeFailed(int code);
}
