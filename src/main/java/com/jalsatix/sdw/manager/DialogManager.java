/*
 * Builds three alert dialogs in the light AppCompat alert theme and returns them unshown, so the
 * caller decides when to show them. The debug dialog shows the version name and code. On stage
 * builds it also has an editable base url field, whose value is written to
 * SharedPreferencesManager when the positive button is pressed. The update dialog sends the user
 * to the store listing for this package. The permission dialog hands its OK button to a listener
 * the caller supplies.
 */
package com.jalsatix.sdw.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.jalsatix.sdw.R;
import com.jalsatix.sdw.SDWApplication;
import com.jalsatix.sdw.util.CodeVersion;
import com.jalsatix.sdw.util.Utils;

public class DialogManager {
    /**
     * Holds -1 until a stage-build debug dialog is built; each such build replaces it with a newly
     * generated view id for the url field, so callers can find that field with findViewById on the
     * latest dialog.
     */
    public static int DIALOG_WITH_DEBUG_INFO_INPUT_RES_ID = -1;

    public static AlertDialog getDialogWithDebugInfo(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        String message = "Application ver name =" + CodeVersion.versionName(context) + " ver code = " + CodeVersion.versionCode(context);
        builder.setMessage(message).setTitle("Debug Information");
        // Stage builds let the base server url be edited from this dialog
        if (Utils.isItStageBuildVariant()) {
            final SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(SDWApplication.getAppContext());
            final EditText input = new EditText(context);
            input.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            input.setTextColor(Color.parseColor("#bdbdbd"));
            input.setHint("base server url http://....");
            DIALOG_WITH_DEBUG_INFO_INPUT_RES_ID = ViewCompat.generateViewId();
            input.setId(DIALOG_WITH_DEBUG_INFO_INPUT_RES_ID);
            builder.setView(input);
            // Prefilled from getBaseURL: the url saved by this dialog, else the base_url string
            // resource.
            input.setText(sharedPreferencesManager.getBaseURL());
            DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(SDWApplication.getAppContext());
                        // The text is read when the button is pressed, not when the dialog is
                        // built, so the edits made in the dialog are the ones saved.
                        String urlInput = input.getText().toString();
                        // ApiClientProvider reads the base url only when its single instance is
                        // first built, so a client built earlier in the process keeps the old url.
                        preferencesManager.saveBaseURL(urlInput);
                    }
                }
            };
            builder.setPositiveButton("Update url", dialogOnClickListener);
        }
        return builder.create();
    }

    public static AlertDialog getUpdateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.dialog_new_version_is_available_title)
                .setMessage(R.string.dialog_new_version_is_available_message)
                .setPositiveButton(R.string.dialog_new_version_is_available_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            final String appPackageName = context.getPackageName();
                            try {
                                // The market scheme opens an installed store app; when no activity
                                // handles it, startActivity throws ActivityNotFoundException and
                                // the web listing for the same package id is opened instead.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    }
                });
        return builder.create();
    }

    /**
     * Only shows the explanation; the caller's listener receives the OK click and performs any
     * permission request that follows.
     */
    public static AlertDialog getPermissionStorageDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.dialog_title_permission)
                .setMessage(R.string.dialog_storage_permission)
                .setPositiveButton(android.R.string.ok, listener);

        return builder.create();
    }

}
