/*
 * Creates the single clean-record table the first time the database is opened; each caller passes
 * the file name and version itself.
 */
package com.sollanix.HistoryClean.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The clean records: each row holds the freed bytes and the time in epoch milliseconds.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both value columns are integer, so a size in bytes and an epoch-millisecond time each
		// fit SQLite's 64-bit integers.
		db.execSQL("create table table_cleandata (_id integer primary key autoincrement, cleansize integer, cleandate integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
