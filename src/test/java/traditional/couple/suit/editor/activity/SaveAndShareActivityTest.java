/*
 * Checks the screen shown after a save. A magenta JPEG is written under DCIM/Couple Suit Editor,
 * and the file and bitmap are placed in ClickCounter.savedFile and EditorState.background before
 * SaveAndShareActivity is built. Each share button is then tapped in turn, and the chooser it
 * starts is unpacked. Last come the preview dialog and Home.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.effect.EditorState;
import app.touch.ClickCounter;
import traditional.couple.suit.editor.R;

/**
 * Save & Share: shows the saved image (full screen on a tap), sends the saved file through the FileProvider to
 * Instagram, Facebook, WhatsApp or any app, and Home returns to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndShareActivityTest {

    @Test
    public void showsTheSavedImageAndSendsTheSavedFileToEachApp() throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Couple Suit Editor");
        dir.mkdirs();
        File saved = new File(dir, "suit_1_42.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        EditorState.background = image;
        ClickCounter.savedFile = saved;
        SaveAndShareActivity activity = Robolectric.buildActivity(SaveAndShareActivity.class).setup().get();
        // assertSame requires the very Bitmap instance from EditorState, not a copy decoded from
        // the file.
        assertSame(image, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgSave)).getDrawable()).getBitmap());

        // The expected content URI is the provider authority, the external root name, then the
        // file's path under external storage, with the space escaped as %20.
        Uri uri = Uri.parse("content://traditional.couple.suit.editor.fileprovider/external/DCIM/Couple%20Suit%20Editor/suit_1_42.jpg");
        int[] buttons = {R.id.insta, R.id.facebook, R.id.whatsapp, R.id.sharebtn};
        // The last button, the generic share, sets no target package, so null is expected.
        String[] packages = {"com.instagram.android", "com.facebook.katana", "com.whatsapp", null};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share Image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals("image/*", send.getType());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
            // Reading the URI back through the content resolver must yield as many bytes as the
            // file on disk, so the URI resolves to that very file.
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                assertEquals(saved.length(), in.readAllBytes().length);
            }
            // Without the read-grant flag, the receiving app could not open the content URI.
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }

        // A tap on the image shows tutorialDialog, and its OK button dismisses it.
        activity.findViewById(R.id.imgSave).performClick();
        assertTrue(activity.tutorialDialog.isShowing());
        activity.tutorialDialog.findViewById(R.id.ok_bbtn).performClick();
        assertFalse(activity.tutorialDialog.isShowing());

        // Home must start MainActivity and finish this activity.
        activity.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
