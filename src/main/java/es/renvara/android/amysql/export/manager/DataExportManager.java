/*
 * Base class for every export format, run as an ObservedAsyncTask whose doWork calls executeDump.
 * executeDump calls beforeDump once, then dumpTableStructure followed by dumpTableData for each
 * base-table entry, then afterDump, and reports progress to an optional StatusListener. Subclasses
 * share the connection and config, use getRowCount and selectTable for their queries, and use the
 * writer helpers to open output files.
 */
package es.renvara.android.amysql.export.manager;

import android.util.Log;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.export.StatusListener;
import es.renvara.android.amysql.export.config.ExportConfig;
import es.renvara.android.tilib.util.ObservedAsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

public abstract class DataExportManager extends ObservedAsyncTask {

	/**
	 * Progress counters. entitiesDone runs from 0 up to entityCount, which counts every config
	 * entry, including entries that are skipped.
	 */
	protected int entitiesDone;

	protected int entityCount;
	private StatusListener statusListener;
	protected Connection connection;
	protected final ExportConfig config;

	public DataExportManager(Connection connection, ExportConfig config) {
		this.connection = connection;

		this.setParameter(R.string.action_default);

		this.config = config;
	}

	protected BufferedWriter createWriter() throws IOException {

		File fname = new File(config.getFilename());
		Log.d("ProSQL", "FILE:" + fname);

		return new BufferedWriter(new FileWriter(fname));
	}

	/**
	 * With no filename the file goes to a fixed download folder. Otherwise tabName is created
	 * inside the filename, which is used as a directory.
	 */
	protected BufferedWriter createWriterForName(String tabName)
			throws IOException {

		File fname = null;

		if (config.getFilename() == null) {
			fname = new File("/mnt/sdcard0/download/" + tabName);

		} else {
			fname = new File(config.getFilename(), tabName);
		}

		return new BufferedWriter(new FileWriter(fname));
	}

	@Override
	protected void doWork() throws Exception {
		executeDump();
	}

	/**
	 * With a null connection this only logs and returns, so no hook runs at all. The table list
	 * must be set, because its size is read directly.
	 */
	public void executeDump() throws Exception {

		if (connection == null) {
			Log.e("ProSQL", "DataExportManager::executeDump() Connection is NULL");

		} else {

			beforeDump();

			entityCount = config.getTableNames().size();
			entitiesDone = 0;

			if (statusListener != null) {
				statusListener.onStatusUpdate(entitiesDone, entityCount);
			}

			// entries have the form "<type>#<name>"
			for (String entity : config.getTableNames()) {
				// For example, "BASE TABLE#users" gives type "BASE TABLE" and name "users". An
				// entry without '#' makes the second nextToken throw NoSuchElementException, and a
				// name that contains '#' is cut off at it.
				StringTokenizer tk = new StringTokenizer(entity, "#");

				String type = tk.nextToken();
				String name = tk.nextToken();

				// Views and all other types are skipped but still counted, so progress still
				// reaches entityCount.
				if (type.equalsIgnoreCase("base table")) {
					Log.d("ProSQL", "DataExportManager::executeDump() Dumping:"
							+ name);

					dumpTableStructure(name);
					dumpTableData(name);
				}

				entitiesDone++;

				if (statusListener != null) {
					statusListener.onStatusUpdate(entitiesDone, entityCount);
				}
			}

			afterDump();
		}
	}

	/**
	 * Returns 0 both for an empty result and when reading the count fails, which is logged. An
	 * error thrown by executeQuery itself propagates as SQLException.
	 */
	protected int getRowCount(String tableName) throws SQLException {
		Statement stmt = connection.createStatement();

		String sql = "SELECT count(*) FROM " + quoteIdentifier(tableName);
		ResultSet rsCount = stmt.executeQuery(sql);

		try {
			if (rsCount.next()) {
				int rowCount = rsCount.getInt(1);

				rsCount.close();
				stmt.close();
				return rowCount;
			}

		} catch (Exception e) {
			Log.e("ProSQL", "DataExportManager::getRowCount()", e);

			rsCount.close();
			stmt.close();
		}

		return 0;
	}

	public StatusListener getStatusListener() {
		return statusListener;
	}

	protected abstract void afterDump() throws Exception;

	protected abstract void beforeDump() throws Exception;

	protected abstract void dumpTableData(String tableName) throws IOException;

	protected abstract void dumpTableStructure(String tableName)
			throws IOException;

	/**
	 * The returned ResultSet holds an open Statement, which callers close through
	 * rst.getStatement().
	 */
	protected ResultSet selectTable(String tableName) throws SQLException {
		// The MySQL driver streams rows only when the result is forward-only and read-only and the
		// fetch size is Integer.MIN_VALUE.
		Statement stmt = connection.createStatement(
					    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

		// streams rows one by one instead of loading the whole table
		stmt.setFetchSize(Integer.MIN_VALUE);

		String sql = "SELECT * FROM " + quoteIdentifier(tableName);

		return stmt.executeQuery(sql);
	}

	/**
	 * Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b` and
	 * the name cannot end the quoted identifier early.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}
}
