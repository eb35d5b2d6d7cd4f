package lib.editor.common.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * What follows a permanent denial of the storage permissions.
 */
public class PermissionHelper {

    /**
     * The system no longer asks, so the user is told why the permissions are needed and can open
     * the app's settings page to grant them there.
     */
    public static void handlePermanentDenial(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Permission needed");
        builder.setMessage("Storage permissions are needed to open and save photos. You can grant them in the app settings.");
        builder.setPositiveButton("Settings", (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The settings page needs this app's package as a package: URI to know which app to
            // show.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            // The dialog is already dismissed; a grant made there is seen only when the app checks
            // again.
            activity.startActivity(intent);
        });
        // Cancel only closes the dialog; the permissions stay denied.
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
