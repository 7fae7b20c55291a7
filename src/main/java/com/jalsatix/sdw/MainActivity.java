package com.jalsatix.sdw;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsatix.sdw.listener.UpdateDialogListener;
import com.jalsatix.sdw.manager.DialogManager;
import com.jalsatix.sdw.manager.api.ApiClientManager;

/**
 * Launcher screen: reports the application status at start and shows the update dialog when the
 * reply asks for it.
 */
public class MainActivity extends AppCompatActivity implements UpdateDialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ApiClientManager().updateApplicationStatus(this);
    }

    @Override
    public void showUpdateDialog() {
        DialogManager.getUpdateDialog(this).show();
    }
}
