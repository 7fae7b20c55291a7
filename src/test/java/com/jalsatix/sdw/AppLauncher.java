package com.jalsatix.sdw;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.jalsatix.sdw.manager.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric, its host here, against the stand-in server of stubs/ and prints
 * what it showed. Surefire's default run leaves it out: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences stored = SDWApplication.getAppContext().getSharedPreferences("com.jalsatix.sdw.settings", 0);
        SharedPreferencesManager preferences = new SharedPreferencesManager(SDWApplication.getAppContext());
        ReachServerTest.await(() -> stored.contains("isLogEnabled"));
        assertTrue("no status reply from " + preferences.getBaseURL(), stored.contains("isLogEnabled"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(dialog == null ? "No update dialog" : "Update dialog: " + ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        System.out.println("Log enabled: " + preferences.isLogEnabled() + ", shake enabled: " + preferences.isShakeEnabled());
    }
}
