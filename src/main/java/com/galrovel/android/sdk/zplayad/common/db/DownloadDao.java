/*
 * Stores download records in a one-table SQLite database and maps rows to DownloadRecord objects
 * and back. One shared instance is built on the application context. queryBy and deleteBy match
 * any column by exact value, while update matches on the row id that insert writes back into the
 * record.
 */
package com.galrovel.android.sdk.zplayad.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrovel.android.sdk.zplayad.entity.DownloadRecord;

/**
 * 下载记录表，列名：id、downloadid、adid、adname、adtype、resurl、filepath、packagename、status
 */
public class DownloadDao extends SQLiteOpenHelper {

	private static final String TABLE = "download";
	/**
	 * Shared instance, rebuilt if a different application context is passed.
	 */
	private static DownloadDao instance;
	private final Context context;

	private DownloadDao(Context context) {
		super(context, "galrovel_download.db", null, 1);
		this.context = context;
	}

	public static synchronized DownloadDao getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DownloadDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an autoincrement key; its values start at 1, and insert returns them.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, downloadid TEXT, adid TEXT,"
				+ " adname TEXT, adtype INTEGER, resurl TEXT, filepath TEXT, packagename TEXT, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 按列查询第一条记录，没有时返回 null
	 */
	public DownloadRecord queryBy(String column, String value) {
		// column is concatenated into the selection while value is bound as a ? argument, so
		// column must be one of the schema's column names.
		Cursor cursor = getReadableDatabase().query(TABLE, null, column + "=?", new String[]{value},
				null, null, null);
		try {
			// Only the first matching row is read; any further rows with the same value are
			// ignored.
			if (!cursor.moveToFirst()) {
				return null;
			}
			DownloadRecord record = new DownloadRecord(cursor.getString(cursor.getColumnIndex("downloadid")),
					cursor.getString(cursor.getColumnIndex("adid")),
					cursor.getString(cursor.getColumnIndex("adname")),
					cursor.getInt(cursor.getColumnIndex("adtype")),
					cursor.getString(cursor.getColumnIndex("resurl")),
					cursor.getString(cursor.getColumnIndex("filepath")),
					cursor.getInt(cursor.getColumnIndex("status")));
			// id and packagename are not constructor arguments, so they are set afterwards.
			record.setId(cursor.getLong(cursor.getColumnIndex("id")));
			record.setPackageName(cursor.getString(cursor.getColumnIndex("packagename")));
			return record;
		} finally {
			// The cursor is closed in finally on every path, including the null return.
			cursor.close();
		}
	}

	public int deleteBy(String column, String value) {
		// Deletes every row that matches and returns how many were removed.
		return getWritableDatabase().delete(TABLE, column + "=?", new String[]{value});
	}

	public long insert(DownloadRecord record) {
		// SQLiteDatabase.insert returns -1 on failure, and that -1 is then stored as the record's
		// id.
		long id = getWritableDatabase().insert(TABLE, null, toValues(record));
		record.setId(id);
		return id;
	}

	public int update(DownloadRecord record) {
		// Returns the number of rows changed. This is 0 when the id is not in the table, e.g. a
		// record never inserted that still has id 0.
		return getWritableDatabase().update(TABLE, toValues(record), "id=?",
				new String[]{String.valueOf(record.getId())});
	}

	/**
	 * id is left out, so SQLite assigns it on insert and update never rewrites the key.
	 */
	private static ContentValues toValues(DownloadRecord record) {
		ContentValues values = new ContentValues();
		values.put("downloadid", record.getDownloadId());
		values.put("adid", record.getAdId());
		values.put("adname", record.getAdName());
		values.put("adtype", record.getAdType());
		values.put("resurl", record.getResUrl());
		values.put("filepath", record.getFilePath());
		values.put("packagename", record.getPackageName());
		values.put("status", record.getStatus());
		return values;
	}
}
