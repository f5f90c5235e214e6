/*
 * Opens thirtydayfit.db at schema version 1 and creates the workout table when the database file
 * is first created.
 */
package com.cylalor.thirtydaylib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkoutDbHelper extends SQLiteOpenHelper {

    /**
     * temp1 to temp3 are TEXT and temp4 to temp6 INTEGER; WorkoutDao stores the record time in
     * temp4 and sorts on it.
     */
    private final String createSql = "CREATE TABLE workout ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
            + "uid INTEGER DEFAULT 0,"
            + "date INTEGER,"
            + "during INTEGER,"
            + "category INTEGER,"
            + "level INTEGER,"
            + "day INTEGER," +
            "temp1 TEXT," +
            "temp2 TEXT," +
            "temp3 TEXT," +
            "temp4 INTEGER," +
            "temp5 INTEGER,"
            + "temp6 INTEGER)";

    public WorkoutDbHelper(Context context) {
        super(context, "thirtydayfit.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createSql);
    }

    /**
     * Empty, so raising the version number would leave the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
