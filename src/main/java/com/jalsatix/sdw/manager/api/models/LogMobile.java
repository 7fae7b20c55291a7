package com.jalsatix.sdw.manager.api.models;

/**
 * One log entry posted by ApiClientManager.sendLog.
 */
public class LogMobile {
    private String message;

    public LogMobile(String message) {
        this.message = message;
    }
}
