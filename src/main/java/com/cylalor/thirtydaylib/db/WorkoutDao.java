/*
 * Stores and reads workout records in the workout table, opening a new WorkoutDbHelper and
 * database on every call and closing both in finally blocks. saveRecord writes a PlanInfo,
 * loadRecords reads all rows back sorted on the temp4 column, and loadLatestRecord takes the first
 * row of a descending read. Failures are reported through ErrorLogger and never thrown to the
 * caller.
 */
package com.cylalor.thirtydaylib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylalor.thirtydaylib.model.PlanInfo;
import com.cylalor.thirtydaylib.support.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class WorkoutDao {
    /**
     * Updates the row whose _id equals the item's id, or inserts a new row when the id is -1. The
     * item's time goes into temp4, the column reads sort on. Returns false when insert reports -1
     * or an exception occurs; an update returns its row count, so any count, 0 included, gives
     * true.
     */
    public static boolean saveRecord(Context mContext, PlanInfo item) {
        long result = -1L;
        WorkoutDbHelper mHelper=null;
        SQLiteDatabase mDatabase = null;

        try {
            mHelper = new WorkoutDbHelper(mContext);
            mDatabase = mHelper.getWritableDatabase();

            ContentValues initialValues = new ContentValues();
            initialValues.put("date", item.getDate());
            initialValues.put("during", item.getDurationMillis());
            initialValues.put("category", item.getCategory());
            initialValues.put("level", item.getLevel());
            initialValues.put("day", item.getDay());
            initialValues.put("temp4", item.getTime());
            if (item.getId() != -1) {
                String where = "_id=" + item.getId();
                result = mDatabase.update("workout", initialValues, where, null);
            } else {
                result = mDatabase.insert("workout", null, initialValues);
            }
        } catch (Exception e) {
            ErrorLogger.logError(mContext, "DataBaseUtils-1", e, false);
            e.printStackTrace();
        } finally {
            if (mDatabase != null) {
                mDatabase.close();
            }
            if (mHelper != null) {
                mHelper.close();
            }
        }

        return result != -1L;
    }

    /**
     * Reads every row into PlanInfo objects sorted on temp4; isAscending true puts the smallest
     * temp4 first. uid is read but saveRecord never writes it, so rows written here hold the
     * schema default 0. After an exception the list holds the rows read before it, possibly none.
     */
    public static List<PlanInfo> loadRecords(Context mContext, boolean isAscending) {
        List<PlanInfo> records = new ArrayList<>();
        WorkoutDbHelper mHelper =null;
        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        try {
            mHelper=new WorkoutDbHelper(mContext);
            String orderString = "temp4";
            mDatabase = mHelper.getReadableDatabase();
            if (isAscending) {
                orderString += " asc";
            } else {
                orderString += " desc";
            }
            cursor = mDatabase.query("workout",
                    null,
                    null,
                    null,
                    null,
                    null,
                    orderString
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long during = cursor.getLong(cursor.getColumnIndex("during"));
                    long created = cursor.getLong(cursor.getColumnIndex("date"));
                    long time = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    records.add(new PlanInfo(
                            id,
                            uid,
                            created,
                            time,
                            during,
                            category,
                            level,
                            day
                    ));
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(mContext, "DataBaseUtils-3", e, false);
            e.printStackTrace();
        }

        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (mDatabase != null) {
                mDatabase.close();
            }
            if (mHelper != null) {
                mHelper.close();
            }
        }

        return records;
    }

    /**
     * Returns the record with the largest temp4 value, or a new default PlanInfo when the table is
     * empty or the read failed, so it never returns null.
     */
    public static PlanInfo loadLatestRecord(Context mContext) {
        List<PlanInfo> entityList = loadRecords(mContext, false);
        if (entityList != null && entityList.size() > 0) {
            return entityList.get(0);
        } else {
            return new PlanInfo();
        }
    }
}
