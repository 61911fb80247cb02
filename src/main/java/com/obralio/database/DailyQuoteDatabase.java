/*
 * Reads one randomly chosen quote and its author from a prepackaged SQLite database and returns
 * them as a TextPair, or null when the table has no rows.
 */
package com.obralio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.obralio.model.TextPair;

public class DailyQuoteDatabase extends SQLiteAssetHelper {

    public DailyQuoteDatabase(Context context) {
        // SQLiteAssetHelper copies the bundled daily_quotes.db from the app's assets on first
        // open; version 1 is the schema version it checks.
        super(context, "daily_quotes.db", null, 1);
    }

    public TextPair getDailyQuote() {
        TextPair quotePair = null;
        SQLiteDatabase db = getReadableDatabase();
        // ORDER BY RANDOM() LIMIT 1 makes SQLite shuffle the rows and keep one, so repeated calls
        // can return different quotes.
        Cursor cursor = db.rawQuery("SELECT * FROM mytable ORDER BY RANDOM() LIMIT 1", null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            quotePair = new TextPair();
            quotePair.setFirst(cursor.getString(cursor.getColumnIndex("quote")));
            quotePair.setSecond(cursor.getString(cursor.getColumnIndex("author")));
        }

        if (cursor != null) {
            cursor.close();
        }
        db.close();

        return quotePair;
    }
}
