/*
 * Callback that the application status check uses to ask for the update dialog.
 */
package com.jalsatix.sdw.listener;

public interface UpdateDialogListener {
    void showUpdateDialog();
}
