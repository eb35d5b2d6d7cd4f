package photo.editor.app.core.collage;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** The storage permissions the collage needs to save into DCIM. */
public abstract class Permissions {

    /**
     * Match this in onRequestPermissionsResult to tell the reply apart.
     */
    public static final int REQUEST_CODE = 1201;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Whether both are granted; if not, asks the user for them (the caller tries again later). */
    public static boolean check(Activity activity) {
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Stops at the first missing one and asks for both together.
                ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_CODE);
                return false;
            }
        }
        return true;
    }
}
