/*
 * Keeps a local SQLite store of railway stations in two tables with the same station columns: a
 * full station list that callers can replace with clearStations then insertStations and read with
 * getAllStations, and a search history that addToHistory fills and getRecentStations reads newest
 * first. History rows also carry a recent flag and a search timestamp. Each station and history
 * method opens the database, does its work and closes it before returning on its normal path.
 */
package com.obralio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obralio.model.Station;
import com.obralio.prefs.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TrainDatabaseHelper extends SQLiteOpenHelper {

    public Context context;
    private static final String TABLE_ALL_STATIONS = "table_all_stations";
    /**
     * _id is the integer primary key in both tables; inserts leave it out so SQLite assigns it.
     */
    private static final String STATION_Id = "_id";
    private static final String STATION_CODE = "code";
    private static final String STATION_Name = "name";
    private static final String STATION_LATITUDE = "latitude";
    private static final String STATION_LONGITUDE = "longitude";

    private static final String DATABASE_NAME = "ireland_trains.db";
    /**
     * Raising this number makes onUpgrade drop and rebuild both tables, discarding stored stations
     * and history.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String TABLE_HISTORY = "table_history";
    private static final String IS_STATION_IN_RECENT = "is_recent";
    private static final String RECENT_SEARCH_CREATED_AT = "search_time";


    public TrainDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getRecentStations calls onCreate again after dropping only the history table; IF NOT
        // EXISTS keeps that second run from failing on the station table, which still exists.
        String CREATE_ALL_STATIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ALL_STATIONS + " ("
                + STATION_Id + " INTEGER PRIMARY KEY," + STATION_Name + " TEXT,"
                + STATION_LATITUDE + " TEXT," + STATION_LONGITUDE + " TEXT,"
                + STATION_CODE + " TEXT " + ")";
        db.execSQL(CREATE_ALL_STATIONS_TABLE);

        // search_time defaults to CURRENT_TIMESTAMP, which SQLite writes as UTC text in
        // 'yyyy-MM-dd HH:mm:ss' form, so a fresh insert is stamped without the caller setting it.
        String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + " ("
                + STATION_Id + " INTEGER PRIMARY KEY," + STATION_Name + " TEXT,"
                + STATION_LATITUDE + " TEXT," + STATION_LONGITUDE + " TEXT,"
                + STATION_CODE + " TEXT," + IS_STATION_IN_RECENT + " TEXT,"
                + RECENT_SEARCH_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP" + " )";
        db.execSQL(CREATE_HISTORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all data rather than migrating it; the history table must be
        // dropped before onCreate because its CREATE statement has no IF NOT EXISTS.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALL_STATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    public void clearStations() {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row but keeps the table, so insertStations can refill it.
        db.execSQL("delete from " + TABLE_ALL_STATIONS);
        db.close();
    }
    public void clearHistory() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + TABLE_HISTORY);
        db.close();
    }

    public void insertStations(List<Station> stations) {
        SQLiteDatabase db = getWritableDatabase();
        // Each station becomes one new row with no duplicate check, so inserting without clearing
        // first adds repeated rows.
        for(Station station : stations) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(STATION_Name, station.description);
            contentValues.put(STATION_LATITUDE, station.latitude);
            contentValues.put(STATION_LONGITUDE, station.longitude);
            contentValues.put(STATION_CODE, station.stationCode);
            db.insert(TABLE_ALL_STATIONS, "null", contentValues);
        }
        db.close();
    }
    public List<Station> getAllStations() {

        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = String.format("Select * from %s;", TABLE_ALL_STATIONS);
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Stays null, not an empty list, when the table has no rows, so callers must check for
        // null.
        List<Station> stations = null;
        if (cursor != null && cursor.getCount() > 0) {
            stations = new ArrayList<>();
            cursor.moveToFirst();
            // moveToFirst has already placed the cursor on row one, so do/while reads it before
            // advancing; moveToNext returns false after the last row and ends the loop.
            do {
                Station station = new Station();
                station.description = cursor.getString(cursor.getColumnIndex(STATION_Name));
                station.stationCode = cursor.getString(cursor.getColumnIndex(STATION_CODE));
                station.latitude = cursor.getString(cursor.getColumnIndex(STATION_LATITUDE));
                station.longitude = cursor.getString(cursor.getColumnIndex(STATION_LONGITUDE));
                stations.add(station);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        db.close();

        return stations;
    }

    public List<Station> getRecentStations() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Only rows flagged 'Y' are returned, latest search_time first; both the column default
        // and addToHistory write the same fixed-width, year-first UTC text, so text order matches
        // time order.
        String selectQuery = String.format("select * from %s where %s = 'Y' ORDER BY %s DESC;", TABLE_HISTORY, IS_STATION_IN_RECENT, RECENT_SEARCH_CREATED_AT);
        AppUtils.logDebug("getRecentStations: " + selectQuery);
        Cursor cursor;
        try {
            cursor = db.rawQuery(selectQuery, null);
        } catch (SQLiteException e) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
            onCreate(db);
            cursor = db.rawQuery(selectQuery, null);
        }

        List<Station> stationList = null;
        // A read error is logged through AppUtils.logException and whatever stations were
        // collected before it are returned.
        try {
            if (cursor != null && cursor.getCount() > 0) {
                stationList = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    Station station = new Station();
                    station.description = cursor.getString(cursor.getColumnIndex(STATION_Name));
                    station.stationCode = cursor.getString(cursor.getColumnIndex(STATION_CODE));
                    station.latitude = cursor.getString(cursor.getColumnIndex(STATION_LATITUDE));
                    station.longitude = cursor.getString(cursor.getColumnIndex(STATION_LONGITUDE));
                    stationList.add(station);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        db.close();
        closeCursor(cursor);
        return stationList;
    }

    public void addToHistory(Station station) {

        try {
            // The existence check opens and closes its own connection before this method opens the
            // writable one.
            boolean isStationInHistory = isStationInHistory(station.stationCode);
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // A station already in history is only re-flagged and re-stamped, which moves it to
            // the top of getRecentStations without a second row; its name and coordinates are not
            // refreshed.
            if (isStationInHistory) {
                //Update current date
                values.put(IS_STATION_IN_RECENT, "Y");
                // Same format and time zone as CURRENT_TIMESTAMP
                SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                values.put(RECENT_SEARCH_CREATED_AT, timestampFormat.format(new Date()));
                // Rows are matched by station code, the same key isStationInHistory checks.
                db.update(TABLE_HISTORY, values, STATION_CODE + " =?", new String[]{station.stationCode});
            } else {
                //insert
                values.put(STATION_Name, station.description);
                values.put(STATION_LATITUDE, station.latitude);
                values.put(STATION_LONGITUDE, station.longitude);
                values.put(STATION_CODE, station.stationCode);
                values.put(IS_STATION_IN_RECENT, "Y");
                // search_time is left out so the column default stamps the insert time.
                db.insert(TABLE_HISTORY, "null", values);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isStationInHistory(String stationCode) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = String.format("select %s from %s WHERE %s = ?;", STATION_CODE, TABLE_HISTORY,
                STATION_CODE);
        // The code is bound as a ? argument rather than pasted into the SQL; String.valueOf turns
        // a null code into the text 'null'.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(stationCode)});
        AppUtils.logDebug("checkStationExistsInHistory: " + selectQuery);
        if (cursor == null) {
            db.close();
            return false;
        }
        // Any matching row counts, whether or not it is flagged recent.
        if (cursor.getCount() > 0) {
            closeCursor(cursor);
            db.close();
            return true;
        }
        closeCursor(cursor);
        db.close();
        return false;
    }

    /**
     * Skips a cursor that is null or already closed, so callers can use it on any cursor they
     * hold.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }


}
