/*
 * Keeps the SQL history in memory as a process-wide singleton. logCommand stamps each command with
 * the current time, writes it to the log under sql_log and appends it to the list, which
 * getSqlHistory hands out directly.
 */
package es.renvara.android.amysql.history;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class SqlHistoryLogger {

	private static SqlHistoryLogger singleton;

	/**
	 * Returns null until initInstance has run. Each initInstance call replaces the instance and
	 * starts with an empty history.
	 */
	public static SqlHistoryLogger getInstance() {
		return singleton;
	}

	public static SqlHistoryLogger initInstance(Context context) {
		singleton = new SqlHistoryLogger(context);
		return singleton;
	}
	private final ArrayList<SqlHistoryEntry> sqlHistory = new ArrayList<SqlHistoryEntry>();

	private SqlHistoryLogger(Context context) {
	}

	public ArrayList<SqlHistoryEntry> getSqlHistory() {
		return sqlHistory;
	}

	public void logCommand(String command, int runTime, boolean isSystemQuery) {

		Date now = new Date();

		Log.i("sql_log", command);
		SqlHistoryEntry entry = new SqlHistoryEntry();
		entry.setExecuteTime(now);
		entry.setCommand(command);
		entry.setRunTime(runTime);
		entry.setSystemQuery(isSystemQuery);
		getSqlHistory().add(entry);
	}
}
