/*
 * Writes each exported table to its own CSV file inside the directory named by the config's
 * filename, using opencsv with the configured field separator. The base class's executeDump drives
 * it: beforeDump creates the directory, then dumpTableData runs once per table. The structure hook
 * and afterDump do nothing.
 */
package es.renvara.android.amysql.export.manager;

import android.util.Log;

import au.com.bytecode.opencsv.CSVWriter;

import es.renvara.android.amysql.export.config.ExportConfigCsv;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CsvExportManager extends DataExportManager {

	private final ExportConfigCsv csvConfig;
	private File target;

	public CsvExportManager(Connection con, ExportConfigCsv csvConfig) {
		super(con, csvConfig);

		this.csvConfig = csvConfig;
	}

	@Override
	protected void afterDump() throws Exception {
	}

	@Override
	protected void beforeDump() throws IOException {
		// The filename is treated as a directory path, and mkdirs creates any missing parent
		// directories.
		target = new File(csvConfig.getFilename());

		if (!target.exists()) {
			target.mkdirs();
		}
	}

	@Override
	protected void dumpTableData(String tableName) throws IOException {

		// For example, directory /x and table users give /x/users.csv.
		File csvFile = new File(new File(csvConfig.getFilename()), tableName
				+ ".csv");

		Log.d("ProSQL", "CsvExportManager::dumpTableData() [" + tableName + "]");

		ResultSet rst = null;

		try {
			int rowCount = getRowCount(tableName);

			// An empty table produces no file at all.
			if (rowCount == 0) {
				Log.d("ProSQL", "CsvExportManager::dumpTableData() no rows");

			} else {
				rst = selectTable(tableName);

				exportCsv(csvFile, rst);
			}
		} catch (Exception e) {
			Log.e("ProSQL", "exception", e);

			if (rst != null) {
				try {
					rst.getStatement().close();
				} catch (SQLException e1) {
					Log.e("ProSQL", "exception", e1);
				}
			}
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	protected void dumpTableStructure(String tableName) {
	}

	protected final void exportCsv(File file, ResultSet rst) throws IOException, SQLException {
		Log.d("ProSQL", "CsvExportManager::exportCsv [" + file.getAbsolutePath()
				+ "]");

		try {
			CSVWriter writer = new CSVWriter(new FileWriter(file),
					csvConfig.getFieldSep());

			// One array is reused for every row; each row is written by writeNext before the next
			// row refills it.
			String[] values = new String[rst.getMetaData().getColumnCount()];
			while (rst.next()) {

				for (int i = 0; i < rst.getMetaData().getColumnCount(); i++) {
					// JDBC columns are numbered from 1, hence 1 + i.
					values[i] = rst.getString(1 + i);
				}
				writer.writeNext(values);
			}
			writer.close();
			// The writer's PrintWriter keeps a failed write or close to itself, such as a full disk.
			if (writer.checkError()) {
				throw new IOException("Could not write " + file.getAbsolutePath());
			}
		} catch (IOException e) {
			Log.e("amysql", "exception", e);
			throw e;

		} catch (SQLException e) {
			Log.e("amysql", "exception", e);
			throw e;
		}
	}
}
