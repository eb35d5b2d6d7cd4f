package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import traditional.couple.suit.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationActivityTest {

    /** MediaStore as these screens use it: it records the deletes. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static and shared by all tests, so setUp clears it before each one.
         */
        static final List<String> deleted = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri uri, String selection, String[] args) {
            // Each entry is the selection followed by its first argument, for example "_data=? "
            // and then the file path.
            deleted.add(selection + " " + args[0]);
            return 1;
        }
    }

    private File dir;

    @Before
    public void setUp() throws Exception {
        // Registered under MediaStore's authority so that the screens' delete calls reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.deleted.clear();
        // FileProvider caches its roots, and each test has its own storage folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Couple Suit Editor");
        // Both statics carry over between activities and tests, so they start empty and at
        // position 0.
        MyPhotoCreationActivity.sharedPhotoPaths = new ArrayList<>();
        MyPhotoCreationActivity.selectedPosition = 0;
    }

    /** Saves a photo whose width tells it apart. */
    private File image(String name, int width) throws Exception {
        // Each file is a 30 px high PNG whose width is its marker; the .jpg names still hold PNG
        // data.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static View child(ViewGroup list, int position) {
        // Idling first lets the list or grid lay out its children, so getChildAt does not return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shownWidth(MyPhotoShowingActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // instantiateItem returns the page the pager already built for the current position, and
        // its image width tells which photo is shown.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        ImageView image = page.requireView().findViewById(R.id.backgroundImage);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void albumsAreGroupedByTheNumberInTheFileName() throws Exception {
        image("suit_1_10.jpg", 41);
        image("suit_1_11.jpg", 42);
        image("hairstyle_3_5.jpg", 43);
        image("manualblur_4_1700000000.png", 44);
        image("collage_5_17.png", 45);
        image("mirror_6_170.png", 46);
        // Of the names below, only those of the form name_number_ with a number from 1 to 6 make
        // albums; the last four are ignored.
        image("suit_7_1.jpg", 47);      // numbers above 6 are no album
        image("IMG_2024_1.jpg", 48);    // not a creation
        image("suit.jpg", 48);          // no number
        image("suit_copy.jpg", 48);     // no number after the prefix

        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        List<String> albums = new ArrayList<>();
        activity.albums.forEach(a -> albums.add(a.getName() + " " + a.getAlbumId() + " " + a.getPhotoCount()));
        // Albums come out in album-id order, each with its file count; both suit_1_ files join to
        // give "suit 1 2".
        assertEquals(List.of("suit 1 2", "hairstyle 3 1", "manualblur 4 1", "collage 5 1", "mirror 6 1"), albums);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals("(2 photos)", ((TextView) child(list, 0).findViewById(R.id.totalImage)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txtnodata).getVisibility());
    }

    @Test
    public void anAlbumOpensItsGridAndAPhotoOpensFullScreen() throws Exception {
        File first = image("suit_1_10.jpg", 41);
        File second = image("suit_1_11.jpg", 42);
        image("mirror_6_170.png", 46);

        MyCreationActivity albums = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ListView list = albums.findViewById(R.id.listView);
        // Album 0 opens a grid of its two photos; tapping the first photo opens the viewer on it,
        // with width 41.
        list.performItemClick(child(list, 0), 0, 0);
        Intent openAlbum = shadowOf(albums).getNextStartedActivity();
        MyPhotoCreationActivity grid = Robolectric.buildActivity(MyPhotoCreationActivity.class, openAlbum).setup().get();
        ViewGroup gridView = grid.findViewById(R.id.gridView);
        assertEquals(2, gridView.getChildCount());
        child(gridView, 0).findViewById(R.id.imageView).performClick();
        Intent openPhoto = shadowOf(grid).getNextStartedActivity();

        MyPhotoShowingActivity viewer = Robolectric.buildActivity(MyPhotoShowingActivity.class, openPhoto).setup().get();
        ViewGroup thumbnails = viewer.findViewById(R.id.thumbnails_container);
        assertEquals(2, thumbnails.getChildCount());
        assertEquals(41, shownWidth(viewer));
        // Tapping thumbnail 1 moves the pager to page 1, which shows the photo with width 42.
        thumbnails.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, viewer.galleryView.getCurrentItem());
        assertEquals(42, shownWidth(viewer));

        viewer.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the send intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is a FileProvider URI for the file on screen, with the space in the folder
        // name encoded as %20.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("fileprovider/external/DCIM/Couple%20Suit%20Editor/suit_1_11.jpg"));

        viewer.findViewById(R.id.delete).performClick();
        // Confirming the delete removes the shown file and leaves only the first path in the
        // shared list; the viewer then finishes and starts itself again.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertEquals(List.of(first.getAbsolutePath()), MyPhotoCreationActivity.sharedPhotoPaths);
        assertTrue(viewer.isFinishing());
        assertEquals(MyPhotoShowingActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGridSharesAPhotoAndDeletesItAfterTheConfirm() throws Exception {
        File photo = image("hairstyle_3_5.jpg", 43);
        // The grid reads its photo paths from the "image" string-list extra.
        Intent intent = new Intent().putStringArrayListExtra("image", new ArrayList<>(List.of(photo.getAbsolutePath())));
        MyPhotoCreationActivity grid = Robolectric.buildActivity(MyPhotoCreationActivity.class, intent).setup().get();
        ViewGroup gridView = grid.findViewById(R.id.gridView);

        child(gridView, 0).findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("traditional.couple.suit.editor.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        child(gridView, 0).findViewById(R.id.imgDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // With its only photo deleted, the grid is empty and shows its no-data view.
        assertEquals(0, MyPhotoCreationActivity.sharedPhotoPaths.size());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.no_data).getVisibility());
        // The MediaStore delete uses the canonical path, which can differ from the absolute path
        // used to write the file.
        assertEquals(List.of("_data=? " + photo.getCanonicalPath()), MediaStoreProvider.deleted);
    }

    @Test
    public void deletingAnAlbumRemovesAllItsPhotosFromTheMediaStore() throws Exception {
        File one = image("collage_5_1.png", 41);
        File two = image("collage_5_2.png", 42);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);

        child(list, 0).findViewById(R.id.imgDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The order of the two album deletes is not fixed, so they are compared as a set.
        assertEquals(Set.of("_data=? " + one.getCanonicalPath(), "_data=? " + two.getCanonicalPath()), Set.copyOf(MediaStoreProvider.deleted));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtnodata).getVisibility());
    }

    @Test
    public void withoutImagesOrStorageTheScreensSaySo() {
        MyCreationActivity albums = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(0, ((ListView) albums.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, albums.findViewById(R.id.txtnodata).getVisibility());
        // A viewer opened with no intent extras shows no-data and finishes.
        MyPhotoShowingActivity viewer = Robolectric.buildActivity(MyPhotoShowingActivity.class).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.no_data).getVisibility());
        assertTrue(viewer.isFinishing());

        // With storage removed, the album screen shows an alert, and OK closes the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MyCreationActivity noStorage = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage is not available", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(noStorage.isFinishing());
    }
}
