/*
 * Opens the SQLite database named "Q8" at schema version 3 and builds its schema from the SQL
 * strings in Q8Contract. On first creation onCreate runs the five CREATE TABLE statements plus
 * four StationId indexes; when the stored version is older, onUpgrade drops all five tables and
 * recreates them, discarding stored rows.
 */
package com.q8.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Q8Database extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases stored at a lower version.
     */
    private static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "Q8";

    public Q8Database(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each index is created right after its table, since CREATE INDEX needs the table to
        // exist.
        database.execSQL(Q8Contract.CREATE_STATIONS);
        database.execSQL(Q8Contract.CREATE_SERVICES);
        database.execSQL(Q8Contract.CREATE_SERVICES_INDEX);
        database.execSQL(Q8Contract.CREATE_FACILITIES);
        database.execSQL(Q8Contract.CREATE_FACILITIES_INDEX);
        database.execSQL(Q8Contract.CREATE_OPENING_HOURS);
        database.execSQL(Q8Contract.CREATE_OPENING_HOURS_INDEX);
        database.execSQL(Q8Contract.CREATE_PRICES);
        database.execSQL(Q8Contract.CREATE_PRICES_INDEX);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Database", "Database upgrade detected");
        Log.i("Database", "Dropping tables");
        // IF EXISTS keeps the upgrade from failing when a table is absent.
        db.execSQL("DROP TABLE IF EXISTS "+ Q8Contract.Stations.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+ Q8Contract.Services.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+ Q8Contract.OpeningHours.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+ Q8Contract.Prices.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+ Q8Contract.Facilities.TABLE_NAME);
        Log.i("Database", "Recreating tables");
        db.execSQL(Q8Contract.CREATE_STATIONS);
        db.execSQL(Q8Contract.CREATE_SERVICES);
        db.execSQL(Q8Contract.CREATE_FACILITIES);
        db.execSQL(Q8Contract.CREATE_OPENING_HOURS);
        db.execSQL(Q8Contract.CREATE_PRICES);

    }
}
