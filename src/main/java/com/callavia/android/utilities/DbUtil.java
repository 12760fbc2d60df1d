/*
 * Keeps bookmarks in a SQLite table keyed by uuid, with the card's title beside it. init must run
 * before the other methods, because they use the helper it sets. toggleBookmark first checks
 * isBookmarked and then deletes or inserts, so each call flips the card's state.
 */
package com.callavia.android.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callavia.android.models.Card;

/** The user's bookmarks, kept in SQLite. */
public class DbUtil {
    /**
     * Null until init runs, and every query goes through it.
     */
    private static SQLiteOpenHelper helper;

    public static void init(Context context) {
        // The application context keeps the helper from holding an activity. SQLiteOpenHelper
        // creates the database at version 1 on the first getReadableDatabase or
        // getWritableDatabase call, which is when onCreate makes the table.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "callavia.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE bookmarks (uuid TEXT PRIMARY KEY, title TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static boolean isBookmarked(String uuid) {
        // The uuid is bound as a parameter, and try-with-resources closes the cursor. The result
        // is true exactly when some row matches.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT 1 FROM bookmarks WHERE uuid = ?", new String[]{uuid})) {
            return cursor.moveToFirst();
        }
    }

    /** Adds the card to the bookmarks, or removes it if it is there. */
    public static void toggleBookmark(Card card) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isBookmarked(card.uuid)) {
            db.delete("bookmarks", "uuid = ?", new String[]{card.uuid});
        } else {
            ContentValues values = new ContentValues();
            values.put("uuid", card.uuid);
            values.put("title", card.title);
            db.insert("bookmarks", null, values);
        }
    }
}
