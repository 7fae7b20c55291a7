/*
 * Runs MainActivity against the mock server from ReachServerTest and checks the start-up status
 * call end to end. Each test queues one reply, then start launches the activity, which sends the
 * config request, and start checks that request's path, query and identity header. The reply's
 * flags are stored in preferences. A newVersionAvailable of true leads to an update dialog whose
 * positive button opens a store page. Tests poll the main looper with await, because the reply is
 * delivered there.
 */
package com.jalsatix.sdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalsatix.sdw.manager.SharedPreferencesManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends ReachServerTest {
    /**
     * Reply that turns logging on and shake off and asks for an update; both dialog tests use it.
     */
    private static final String NEW_VERSION = "{\"logEnabled\":true,\"shakeEnabled\":false,\"newVersionAvailable\":true}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesManager preferences = new SharedPreferencesManager(app);

    private void start(MockResponse reply) throws Exception {
        server.enqueue(reply);
        // Fixes ANDROID_ID so the device.id query value is known; Utils.getDeviceId reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The saved login becomes device.userEmail, URL-encoded so the '@' appears as %40 in the
        // expected path.
        preferences.saveLogin("ann@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        RecordedRequest request = take();
        // Under Robolectric, appVersion 1.0 comes from CodeVersion and model robolectric comes
        // from Build.MODEL.
        assertEquals("/reach/api/mobile/config?device.appVersion=1.0&device.id=device-1&device.platformName=Android"
                + "&device.userEmail=ann%40example.com&device.model=robolectric", request.getPath());
        assertEquals("YOUR_IDENTITY_TOKEN", request.getHeader("Reach-Mobile-Identity-Token"));
    }

    private void pressUpdate() throws Exception {
        // The dialog appears only after the reply reaches the main looper, so the test waits for
        // it before reading it.
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version is available", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the started activity is recorded before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startStoresFlagsAndUpdateDialogOpensStore() throws Exception {
        start(new MockResponse().setBody(NEW_VERSION));
        pressUpdate();
        assertTrue(preferences.isLogEnabled());
        assertFalse(preferences.isShakeEnabled());
        // Without checkActivities, the market: intent counts as started even though no activity
        // resolves it.
        assertEquals("market://details?id=com.jalsatix.sdw", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateDialogFallsBackToWebStore() throws Exception {
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.jalsatix.sdw");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URI has a resolving activity. With checkActivities on, starting the market:
        // intent fails, so the dialog has to fall back to the browser URL.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app).checkActivities(true);
        start(new MockResponse().setBody(NEW_VERSION));
        pressUpdate();
        assertEquals(web, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void noNewVersionShowsNoDialog() throws Exception {
        start(new MockResponse().setBody("{\"logEnabled\":true,\"shakeEnabled\":true,\"newVersionAvailable\":false}"));
        // Waits on the stored flag rather than on a dialog, because no dialog should appear here.
        await(preferences::isLogEnabled);
        assertTrue(preferences.isLogEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void errorReplyLeavesFlagsAndShowsNoDialog() throws Exception {
        preferences.setLogEnabled(true);
        preferences.setShakeEnabled(false);
        // The 500 body carries the opposite flags, so if an error reply were parsed, the stored
        // values would flip.
        start(new MockResponse().setResponseCode(500).setBody(
                "{\"logEnabled\":false,\"shakeEnabled\":true,\"newVersionAvailable\":true}"));
        // An ignored error reply changes no state that could be polled, so the test waits a fixed
        // time and drains the looper before checking.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences.isLogEnabled());
        assertFalse(preferences.isShakeEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
