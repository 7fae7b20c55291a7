/*
 * Exercises the dialogs that DialogManager builds, shown on a plain AppCompatActivity. The debug
 * dialog shows version info and an input filled with the saved base URL. Pressing OK saves
 * whatever was typed, even an empty string, and the next dialog shows that value. The permission
 * dialog passes its OK press to the listener the caller supplies.
 */
package com.jalsatix.sdw.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalsatix.sdw.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * A separate instance over the same store, used to read back what the dialog's OK saved.
     */
    private final SharedPreferencesManager preferences = new SharedPreferencesManager(activity);

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click handler posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void updateUrl(AlertDialog dialog, String url) {
        ((EditText) dialog.findViewById(DialogManager.DIALOG_WITH_DEBUG_INFO_INPUT_RES_ID)).setText(url);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void debugDialogShowsVersionAndSavesTypedUrl() {
        AlertDialog dialog = DialogManager.getDialogWithDebugInfo(activity);
        dialog.show();
        assertEquals("Application ver name =1.0 ver code = 1", text(dialog, android.R.id.message));
        // Before anything is saved, the input holds the default base URL.
        assertEquals("http://localhost:8089/", text(dialog, DialogManager.DIALOG_WITH_DEBUG_INFO_INPUT_RES_ID));
        updateUrl(dialog, "http://stage.example.com/");
        assertEquals("http://stage.example.com/", preferences.getBaseURL());

        dialog = DialogManager.getDialogWithDebugInfo(activity);
        dialog.show();
        assertEquals("http://stage.example.com/", text(dialog, DialogManager.DIALOG_WITH_DEBUG_INFO_INPUT_RES_ID));
        updateUrl(dialog, "");
        // Empty input is saved as an empty string; the test checks it through the raw key rather
        // than through getBaseURL.
        assertEquals("", preferences.getContent("SDW_KEY_BASE_URL"));
    }

    @Test
    public void permissionDialogHandsOkToListener() {
        List<Integer> pressed = new ArrayList<>();
        AlertDialog dialog = DialogManager.getPermissionStorageDialog(activity, (d, which) -> pressed.add(which));
        dialog.show();
        assertEquals("Permission needed", text(dialog, R.id.alertTitle));
        assertEquals(activity.getString(R.string.dialog_storage_permission), text(dialog, android.R.id.message));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Exactly one press reaches the listener, with BUTTON_POSITIVE as its which value.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), pressed);
    }
}
