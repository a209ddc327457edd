/*
 * Keeps bookmarked jokes in a local SQLite table. insertBookmark and deleteBookmark open a
 * writable database for each call and close it afterwards. The two list methods turn matching rows
 * back into Joke objects, and the two count methods report how many rows share a title or a
 * thumbnail. Each method gets its own database handle from SQLiteOpenHelper, so callers only need
 * to construct the helper with a Context.
 */
package com.soldaria.adult.hindi.jokes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores bookmarked jokes in a single "bookmarked" table. isImage is 1 for text jokes, which the
 * two list queries filter on.
 */
public class BookmarkDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade drop and recreate the table, which deletes every saved
     * bookmark.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "soldaria";

    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESC = "desc";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_IS_IMAGE = "isImage";

    public BookmarkDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert when no id is supplied, as
        // in insertBookmark.
        String query = "CREATE TABLE " + "bookmarked" + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"+
                KEY_TITLE + " TEXT," +
                KEY_DESC + " TEXT," +
                KEY_THUMBNAIL + " TEXT," +
                KEY_IS_IMAGE +" INTEGER" +")";

        db.execSQL(query);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: old rows are discarded rather than converted.
        db.execSQL("DROP TABLE IF EXISTS " + "bookmarked");
        onCreate(db);
    }


    public void insertBookmark(Joke jokeObj){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // The joke's own id is not written, so the row gets a fresh database id. deleteBookmark
        // matches on that id, so only Joke objects read back from this table carry an id it can
        // delete by.
        values.put(KEY_TITLE, jokeObj.getTitle());
        values.put(KEY_DESC, jokeObj.getDesc());
        values.put(KEY_THUMBNAIL, jokeObj.getThumbnail());
        values.put(KEY_IS_IMAGE, jokeObj.getIsImage());

        // On failure insert returns -1 rather than throwing, so this method returns normally
        // either way.
        db.insert("bookmarked", null, values);
        db.close();
    }


    public List<Joke> getTextBookmarks(){
        List<Joke> jokeList = new ArrayList<Joke>();
        SQLiteDatabase db = this.getWritableDatabase();

        // select query
        Cursor cursor = db.query("bookmarked", new String[]{KEY_ID, KEY_TITLE, KEY_DESC, KEY_THUMBNAIL, KEY_IS_IMAGE},
                KEY_IS_IMAGE + "=?",
                new String[]{String.valueOf(1)}, null, null, null, null);

        // moveToFirst returns false for an empty result, so no matching rows gives an empty list,
        // not null.
        if (cursor.moveToFirst()) {
            do {
                Joke jokeObj = new Joke();

                // Columns are looked up by name, so the projection order above does not have to
                // match these reads.
                jokeObj.setId(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)));
                jokeObj.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TITLE)));
                jokeObj.setDesc(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC)));
                jokeObj.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_THUMBNAIL)));
                jokeObj.setIsImage(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_IS_IMAGE)));

                jokeList.add(jokeObj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return jokeList;
    }


    /**
     * Same as getTextBookmarks, but limited to rows whose desc equals desc exactly.
     */
    public List<Joke> getTextBookmarksByDesc(String desc){
        List<Joke> jokeList = new ArrayList<Joke>();
        SQLiteDatabase db = this.getWritableDatabase();

        // desc is bound as a parameter, so quotes or wildcard characters in it are compared
        // literally.
        Cursor cursor = db.query("bookmarked", new String[]{KEY_ID, KEY_TITLE, KEY_DESC, KEY_THUMBNAIL, KEY_IS_IMAGE},
                KEY_IS_IMAGE + "=? AND " + KEY_DESC + "=?",
                new String[]{String.valueOf(1), desc}, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                Joke jokeObj = new Joke();

                jokeObj.setId(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)));
                jokeObj.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TITLE)));
                jokeObj.setDesc(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC)));
                jokeObj.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_THUMBNAIL)));
                jokeObj.setIsImage(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_IS_IMAGE)));

                jokeList.add(jokeObj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return jokeList;
    }


    public void deleteBookmark(Joke jokeObj) {
        SQLiteDatabase db = this.getWritableDatabase();
        // id is the primary key, so this removes at most one row; an id with no row leaves the
        // table unchanged.
        db.delete("bookmarked", KEY_ID + " = ?", new String[]{String.valueOf(jokeObj.getId())});
        db.close();

    }


    /**
     * Counts rows whose title matches exactly, whether or not isImage is set; 0 means none are
     * stored.
     */
    public int countByTitle(String title){
        SQLiteDatabase db = this.getReadableDatabase();
        Integer count = 0;

        // select query
        Cursor cursor = db.query("bookmarked", new String[]{KEY_ID, KEY_TITLE, KEY_DESC, KEY_THUMBNAIL, KEY_IS_IMAGE},
                KEY_TITLE + "=?", new String[]{String.valueOf(title)}, null, null, null, null);

        if(cursor != null){
            cursor.moveToFirst();
            // getCount is the total number of matching rows whatever the cursor position, so 3
            // means three bookmarks share this title.
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }


    /**
     * Same count as countByTitle, but matched on the thumbnail column.
     */
    public int countByThumbnail(String thumbnail){
        SQLiteDatabase db = this.getReadableDatabase();
        Integer count = 0;

        // select query
        Cursor cursor = db.query("bookmarked", new String[]{KEY_ID, KEY_TITLE, KEY_DESC, KEY_THUMBNAIL, KEY_IS_IMAGE},
                KEY_THUMBNAIL + "=?", new String[]{String.valueOf(thumbnail)}, null, null, null, null);

        if(cursor != null){
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }
}
