/*
 * Opens the shared selnonia.db file and binds each instance to one table with the order columns;
 * queryBy, insert and update all work on that table and match a single column by equality.
 */
package com.selnonia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作，一个对象对应一张表
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "selnonia.db";
	private static final int DB_VERSION = 1;

	private String table;

	public DBHelper(Context context, String table) {
		super(context, DB_NAME, null, DB_VERSION);
		this.table = table;
		// Created here rather than in onCreate, which runs only when the file is first made, so
		// each new table name still gets its table; the name goes into the SQL text, so it must be
		// a plain identifier.
		getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, appid TEXT, serverid TEXT, orderid TEXT,"
				+ " uid TEXT, money TEXT, productid TEXT, productname TEXT, orderstate TEXT)");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor queryBy(String column, String value) {
		return getReadableDatabase().query(table, null, column + "=?", new String[] { value }, null, null, null);
	}

	public long insert(ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(ContentValues values, String column, String value) {
		// Returns how many rows changed; 0 when no row matches.
		return getWritableDatabase().update(table, values, column + "=?", new String[] { value });
	}
}
