/*
 * Serves MediaStore queries in tests from an in-memory SQLite table. install registers the
 * provider with Robolectric, and onCreate builds its empty images table. putPhoto draws a
 * half-red, half-blue bitmap, writes it to a file and inserts a row holding the path, MIME type
 * and date added. query passes the caller's projection, selection, arguments and sort order
 * straight to SQLite.
 */
package lib.photo.editor.core.picker.fragment;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore for tests: an SQLite table of images behind the "media" authority, so the
 * app's query (selection, arguments, order) runs as SQL. Photos go in through ContentResolver.insert.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * The in-memory database opened in onCreate; it lives only as long as this provider instance.
     */
    private SQLiteDatabase db;

    public static void install() {
        // Registering under MediaStore.AUTHORITY makes the app's queries on MediaStore URIs reach
        // this class.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a w x h photo (left half red, right half blue) to dir and puts it in MediaStore. */
    public static String putPhoto(Context context, File dir, String name, String mime, long dateAdded,
                                  int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int y = 0; y < h; y++) {
            // w / 2 rounds down: with w = 41, columns 0 to 19 are red and columns 20 to 40 are
            // blue.
            for (int x = 0; x < w / 2; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format depends only on the file's extension, not on mime, so anim.gif is written
            // as JPEG bytes while its row says image/gif.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        // These keys are the _data, mime_type and date_added columns created in onCreate; a value
        // under a column the table lacks would stop the row from being inserted.
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        // A null path opens a database held in memory, with no file behind it.
        db = SQLiteDatabase.create(null);
        // INTEGER PRIMARY KEY makes _id the row id, so SQLite numbers the rows 1, 2, 3 in insert
        // order.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so every query URI reads the one images table.
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row id, or -1 if the insert fails, and that id is appended to
        // the given URI.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are never deleted or changed; 0 reports that no rows were affected.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
