/*
 * Holds the three flags the status call returns. Gson fills the private fields by name, and any
 * flag missing from the reply stays false.
 */
package com.jalsatix.sdw.manager.api.models;

/**
 * Reply of the config call, read by Gson.
 */
public class ApplicationStatus {
    private boolean logEnabled;
    private boolean shakeEnabled;
    private boolean newVersionAvailable;

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isShakeEnabled() {
        return shakeEnabled;
    }

    public boolean isNewVersionAvailable() {
        return newVersionAvailable;
    }
}
