/*
 * Keeps sticker rows (two thumbnail URLs, a zip URL and a category name) and background category
 * rows (SID, NAME) in two tables of one SQLite file. SQLiteOpenHelper calls onCreate on first open
 * to build both tables. The write methods each open the writable database, make one change and
 * close it. The read methods fill model lists the same way. getAllStickerRows instead hands back a
 * live Cursor and leaves the database open.
 */
package traditional.couple.suit.editor.new_collage.sticker_module;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.core.shared.base.editor.stickermodule.model.CategoryModel;
import traditional.couple.suit.editor.backgroundapi.Model_Category_database;

/**
 * Stores sticker rows and, in a second table (Bg) of the same database file, the background
 * categories' ids and names.
 */
public class DataHelper extends SQLiteOpenHelper {


    /**
     * The file name keys the on-device database, so changing it starts from an empty file.
     */
    public static final  String DATABASE_NAME = "background.db";
    public static final  String TABLE = "Bg";

    /**
     * getStickerRows reads columns by index, so this column order (ID at 0, then SMALL_THUMB,
     * BIG_THUMB, ZIP, CAT_NAME at 1 to 4) must stay as written.
     */
    public static final  String CREATE_TABLE = "CREATE TABLE sticker(ID INTEGER PRIMARY KEY AUTOINCREMENT,SMALL_THUMB TEXT,BIG_THUMB TEXT,ZIP TEXT,CAT_NAME TEXT)";
    public  final String CREATE_BACKGROUND_TABLE="create table Bg(ID INTEGER PRIMARY KEY AUTOINCREMENT,SID TEXT,NAME TEXT)";


    public DataHelper(Context context) {
        // Version 1. Raising it makes the framework call onUpgrade, which drops both tables and
        // all their rows.
        super(context, DATABASE_NAME , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_BACKGROUND_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate rebuilds them, because CREATE TABLE without IF
        // NOT EXISTS would fail on a table that is still there.
        db.execSQL("DROP TABLE IF EXISTS " +TABLE);
        db.execSQL("DROP TABLE IF EXISTS sticker");
        onCreate(db);
    }

    public  void Insert (String SMALL_THUMB, String BIG_THUMB, String ZIP,String CAT_NAME){
        SQLiteDatabase db= getWritableDatabase();
        ContentValues values= new ContentValues();
        values.put("SMALL_THUMB",SMALL_THUMB);
        values.put("BIG_THUMB" ,BIG_THUMB);
        values.put("ZIP",ZIP);
        values.put("CAT_NAME",CAT_NAME);
        db.insert("sticker",null,values);
        // Closing here closes the helper's shared connection, so a Cursor still open from
        // getAllStickerRows() stops working.
        db.close();


    }

    /**
     * Returns every sticker row whose CAT_NAME equals the argument, or an empty list when none
     * match. CatName is bound as a query parameter rather than joined into the SQL.
     */
    public ArrayList<CategoryModel> getStickerRows(String CatName) {
        ArrayList<CategoryModel> categoryItems = new ArrayList<>();
        String selectQuery = "SELECT * FROM sticker WHERE CAT_NAME = ?";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(CatName)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CategoryModel categoryItem = new CategoryModel();
                // Index 0 is ID and is skipped. Indices 1 to 4 follow the CREATE_TABLE column
                // order.
                categoryItem.setSmallThumb(cursor.getString(1));
                categoryItem.setBigThumb(cursor.getString(2));
                categoryItem.setZipUrl(cursor.getString(3));
                // The model's name is set to the row's category name.
                categoryItem.setName(cursor.getString(4));
                categoryItems.add(categoryItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return categoryItems;
    }



    /**
     * The caller owns the returned Cursor and must close it. The database opened here is not
     * closed by this method.
     */
    public Cursor getAllStickerRows() {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery("select * from sticker",  null);
    }

    /** Empties the Bg table, so it holds only the category list stored after this. */
    public void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, null, null);
        db.close();
    }

    /**
     * Adds one Bg row, and ID is assigned by AUTOINCREMENT. Pairs with clearDatabase when the
     * whole category list is stored again.
     */
    public void insertcat(String SID, String NAME) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("SID", SID);
        values.put("NAME", NAME);
        db.insert(TABLE, null, values);
        db.close();
    }

    /** The Bg rows of the category with this name (NAME is bound as a parameter). */
    public ArrayList<Model_Category_database> getAllcat(String NAME) {
        ArrayList<Model_Category_database> rows = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT SID, NAME FROM " + TABLE + " WHERE NAME = ?", new String[]{String.valueOf(NAME)});
        if (cursor.moveToFirst()) {
            do {
                Model_Category_database row = new Model_Category_database();
                row.setIds(cursor.getString(0));
                row.setName(cursor.getString(1));
                rows.add(row);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return rows;
    }
}
