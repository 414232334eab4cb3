/*
 * Builds and opens the local area.db SQLite database: the first time a writable handle is
 * requested, onCreate runs each line of the bundled area.sql asset as one SQL statement, and after
 * that the existing file is simply opened.
 */
package com.elvolix.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

/**
 * 省市区和学校数据库，数据来自assets中的area.sql
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "area.db";
	private final Context context;

	public DataBaseHelper(Context context) {
		// The version stays 1, so onUpgrade is never triggered and an existing area.db is reused
		// as it is.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/**
	 * 第一次使用时由assets中的SQL建库
	 */
	public void createDataBase() throws IOException {
		// Asking for a writable handle is what makes SQLiteOpenHelper create the file and call
		// onCreate when it does not exist yet.
		getWritableDatabase();
	}

	public void openDataBase() throws SQLException {
		try {
			getWritableDatabase();
		} catch (RuntimeException e) {
			// Open failures, including those raised inside onCreate, reach callers as
			// java.sql.SQLException carrying only the message.
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("area.sql"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped; every other line must hold one complete statement,
				// because lines are never joined.
				if (line.trim().length() > 0) {
					db.execSQL(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			// An unreadable asset aborts creation with an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
