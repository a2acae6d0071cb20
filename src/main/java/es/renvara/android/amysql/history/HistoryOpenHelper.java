/*
 * Defines an SQLite database and table, both named history, with one row per executed command: its
 * time, text, run time and system-query flag. write opens the writable database on every call and
 * inserts the current time, command, run time and flag as a single row.
 */
package es.renvara.android.amysql.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HistoryOpenHelper extends SQLiteOpenHelper {

	private static final String TABLE_CREATE = 
			"CREATE TABLE " + 
			HistoryOpenHelper.TABLE_NAME +
			" (executeTime datetime, command text, runTime int, systemQuery int);";

	public static final String TABLE_NAME = "history";

	private static final int DATABASE_VERSION = 2;

	HistoryOpenHelper(Context context) {
		super(context, HistoryOpenHelper.TABLE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void write(String command, int runTime, boolean isSystemQuery) {

		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The time as SQLite's datetime text, in the local time zone.
		cv.put("executeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		cv.put("command", command);
		cv.put("runTime", runTime);
		// ContentValues binds the boolean flag as 1 or 0, which fits the int column.
		cv.put("systemQuery", isSystemQuery);
		db.insert(TABLE_NAME, null, cv);
	}
}
