/*
 * Checks the dialog that PermissionHelper.handlePermanentDenial shows over a FeedActivity. Its
 * positive button must start the system's application-details screen for this app's package and
 * close the dialog. Its negative button must close the dialog and start nothing.
 */
package lib.editor.common.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import traditional.couple.suit.editor.activity.FeedActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void aPermanentDenialTellsTheUserAndOffersTheAppSettings() {
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();

        PermissionHelper.handlePermanentDenial(activity);
        // getLatestDialog returns the dialog shown most recently, so the second call below picks
        // up the new dialog rather than the first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted click handling and the dismissal before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names the app's own package, so the settings screen opens on this app's
        // page.
        assertEquals("package:traditional.couple.suit.editor", settings.getDataString());
        assertFalse(dialog.isShowing());

        PermissionHelper.handlePermanentDenial(activity);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The settings intent was already taken off the queue above, so null here means the
        // negative button started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
