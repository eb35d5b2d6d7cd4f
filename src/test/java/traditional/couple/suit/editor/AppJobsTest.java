/*
 * startTheApp grants storage permissions, mounts external storage, reports OpenGL ES 2.0 support,
 * clears EditorState.background, puts one 160 x 120 photo into FakeMediaStore and opens
 * MainActivity. tap clicks a main-screen button and steps through Dexter's screen when it appears.
 * pick opens the picker, taps cells and presses Select. throughPickerAndCrop crops and checks
 * EditorState.background before opening the tool. EditorState.background is static state shared by
 * the crop screen and the tools, which is why each test starts with it cleared.
 */
package traditional.couple.suit.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import app.effect.EditorState;
import lib.photo.editor.core.picker.fragment.FakeMediaStore;
import photo.editor.app.core.collage.puzzle.PuzzlePiece;
import traditional.couple.suit.editor.activity.CoupleSuitEditorActivity;
import traditional.couple.suit.editor.activity.CropPhotoActivity;
import traditional.couple.suit.editor.activity.EditActivity;
import traditional.couple.suit.editor.activity.MainActivity;
import traditional.couple.suit.editor.activity.MirrorEffectActivity;
import traditional.couple.suit.editor.activity.MyCreationActivity;
import traditional.couple.suit.editor.activity.PhotoEditActivity;
import traditional.couple.suit.editor.activity.SetBeardoActivity;
import traditional.couple.suit.editor.new_collage.CollageViewActivity;
import traditional.couple.suit.editor.picker.PhotoPickerActivity;

/**
 * Each job as a user reaches it: a main-screen button, the picker and the crop where the app puts
 * them, and the screen the job opens, with what each hop hands to the next. Each screen's own work
 * (edit, save) is tested in its own test; rate, exit and the way to feedback are chained from the
 * main screen in MainActivityTest, and FeedActivityTest sends the form of the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private String photo;

    @Before
    public void startTheApp() throws Exception {
        // Granting the permissions up front lets Dexter's check pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0, with the major version in the high 16 bits.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Cleared so that a bitmap left by an earlier test cannot pass the crop checks.
        EditorState.background = null;
        FakeMediaStore.install();
        // Date added 1 makes this photo the oldest, so any photo added later with a greater date
        // comes before it in the grid.
        photo = FakeMediaStore.putPhoto(app, app.getCacheDir(), "photo.jpg", "image/jpeg", 1, 160, 120);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Checks that the intent targets the expected screen before building it, so a wrong hop
        // fails here and names both classes.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps a main-screen button; Dexter's screen, once started, checks the granted permissions. */
    private Intent tap(int button) {
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // When the button first starts Dexter, building DexterActivity runs its check; the next
        // activity main starts after that is the real target.
        if (DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
            Robolectric.buildActivity(DexterActivity.class, next).setup();
            idle();
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }

    /** Taps the button, then the photos at the grid positions, then Select; gives what Select started. */
    private Intent pick(int button, int max, int... cells) {
        Intent launch = tap(button);
        // MAX_COUNT is 1 for the single-photo tools and 9 for the collage.
        assertEquals(max, launch.getIntExtra("MAX_COUNT", 0));
        PhotoPickerActivity picker = open(launch, PhotoPickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.rv_photos);
        for (int cell : cells) {
            // Idling before each tap lets the grid bind its view holders;
            // findViewHolderForAdapterPosition returns null for a position with none bound.
            idle();
            grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        }
        picker.findViewById(R.id.select).performClick();
        return shadowOf(picker).getNextStartedActivity();
    }

    /** The button, the photo picked and cropped as it is, and the tool Next opens on it. */
    private <T extends Activity> T throughPickerAndCrop(int button, Class<T> tool) {
        Intent crop = pick(button, 1, 0);
        // A single pick hands on one path as a plain string extra.
        assertEquals(photo, crop.getStringExtra("SELECTED_PHOTOS"));
        CropPhotoActivity cropper = open(crop, CropPhotoActivity.class);
        cropper.findViewById(R.id.nextbtn).performClick();
        // Cropping without changes keeps the full 160 x 120 photo.
        assertEquals("160 x 120", EditorState.background.getWidth() + " x " + EditorState.background.getHeight());
        assertIsThePhoto(EditorState.background);
        // The intent that Next started must name the expected tool.
        return open(shadowOf(cropper).getNextStartedActivity(), tool);
    }

    /** The picture is the photo, at any scale: red on the left, blue on the right. */
    private static void assertIsThePhoto(Bitmap bitmap) {
        // Sampling at a quarter and three quarters of the width, at mid height, works at any scale
        // as long as the picture is not flipped.
        int left = bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2);
        int right = bitmap.getPixel(bitmap.getWidth() * 3 / 4, bitmap.getHeight() / 2);
        assertTrue(Integer.toHexString(left), Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Integer.toHexString(right), Color.blue(right) > 200 && Color.red(right) < 60);
    }

    private static Bitmap shown(ImageView view) {
        // The cast fails if the view shows anything other than a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void hairStyleOpensOnThePickedPhoto() {
        SetBeardoActivity hair = throughPickerAndCrop(R.id.hairstyle, SetBeardoActivity.class);
        // The tool shows EditorState.background itself, the same object.
        assertSame(EditorState.background, shown(hair.findViewById(R.id.displayimage)));
    }

    @Test
    public void manualBlurOpensOnThePickedPhoto() {
        PhotoEditActivity blur = throughPickerAndCrop(R.id.manualblur, PhotoEditActivity.class);
        // Only the content is checked here: the blur screen must show the photo, at whatever
        // scale.
        assertIsThePhoto(shown(blur.drawingView));
    }

    @Test
    public void mirrorOpensOnThePickedPhoto() {
        MirrorEffectActivity mirror = throughPickerAndCrop(R.id.mirror, MirrorEffectActivity.class);
        assertIsThePhoto(shown(mirror.mainImageView));
    }

    @Test
    public void photoEffectsOpenOnThePickedPhoto() {
        EditActivity edit = throughPickerAndCrop(R.id.editprobtn, EditActivity.class);
        assertSame(EditorState.background, shown(edit.findViewById(R.id.displayimage)));
    }

    @Test
    public void collageOpensWithAPieceForEachPickedPhoto() throws Exception {
        // Registers Picasso's provider under the authority built from the package name before the
        // collage screen opens.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // Date added 2 puts newer.png first in the grid, so cells 0 and 1 are newer.png, then
        // photo.jpg.
        String newer = FakeMediaStore.putPhoto(app, app.getCacheDir(), "newer.png", "image/png", 2, 120, 160);
        Intent intent = pick(R.id.collegephoto, 9, 0, 1);
        // The collage receives both paths in the order they were tapped.
        assertEquals(List.of(newer, photo), intent.getStringArrayListExtra("KEY_DATA_RESULT"));
        CollageViewActivity collage = open(intent, CollageViewActivity.class);
        List<PuzzlePiece> pieces = collage.puzzleView.getPuzzlePieces();
        // Up to 200 rounds of 100 ms looper time plus a real 25 ms sleep, about 5 seconds of
        // sleeping, until both pieces are in the list.
        for (int i = 0; i < 200 && pieces.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertEquals(2, pieces.size());
        assertIsThePhoto(((BitmapDrawable) pieces.get(0).getDrawable()).getBitmap());
        assertIsThePhoto(((BitmapDrawable) pieces.get(1).getDrawable()).getBitmap());
    }

    @Test
    public void coupleSuitOpensTheEditorWithItsSuit() {
        CoupleSuitEditorActivity suit = open(tap(R.id.start), CoupleSuitEditorActivity.class);
        ImageView suitImage = suit.findViewById(R.id.mainsuitimg);
        // getCreatedFromResId tells which drawable resource the shown drawable was built from.
        assertEquals(R.drawable.suit_main, shadowOf(suitImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myCreationsListsTheSavedAlbums() throws Exception {
        // The folder under DCIM named after the app's app_name string.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/" + app.getString(R.string.app_name));
        dcim.mkdirs();
        // Two file names start with suit and one with mirror.
        for (String name : new String[]{"suit_1_10.jpg", "suit_1_11.jpg", "mirror_6_12.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dcim, name))) {
                // Every file is written as a 30 x 30 PNG, including those named .jpg.
                Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        MyCreationActivity creations = open(tap(R.id.creation), MyCreationActivity.class);
        List<String> albums = new ArrayList<>();
        creations.albums.forEach(a -> albums.add(a.getName() + " " + a.getPhotoCount()));
        // One entry per leading name with its file count: suit with 2, then mirror with 1.
        assertEquals(List.of("suit 2", "mirror 1"), albums);
        // The list view shows two rows, one per album.
        assertEquals(2, ((ListView) creations.findViewById(R.id.listView)).getChildCount());
    }
}
