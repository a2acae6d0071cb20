/*
 * Exports tables to Excel workbooks with the jxl library, in one of two modes set by
 * ExportConfigXls. In SHEET mode, beforeDump opens one workbook at the config's filename, each
 * table becomes the next sheet, and afterDump writes and closes it. In FILE mode the filename is a
 * directory, and each table gets its own workbook, written and closed inside dumpTableData. The
 * workbook and sheetCtr fields carry this state between the hooks.
 */
package es.renvara.android.amysql.export.manager;

import android.util.Log;

import es.renvara.android.amysql.export.config.ExportConfigXls;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class XlsExportManager extends DataExportManager {

	private final ExportConfigXls xlsConfig;

	/**
	 * Index of the next sheet in the current workbook. It is reset to 0 for each dump, and for
	 * each table in FILE mode.
	 */
	private int sheetCtr;

	private WritableWorkbook workbook;

	public XlsExportManager(Connection con, ExportConfigXls xlsConfig) {
		super(con, xlsConfig);

		this.xlsConfig = xlsConfig;
	}

	@Override
	protected void afterDump() throws Exception {
		if (xlsConfig.getSeparation() == ExportConfigXls.TABLE_SEPARATION.SHEET) {

			this.workbook.write();
			this.workbook.close();
		}
	}

	@Override
	protected void beforeDump() throws Exception {

		if (xlsConfig.getSeparation() == ExportConfigXls.TABLE_SEPARATION.SHEET) {

			Log.d("ProSQL", "XlsExportManager::beforeDump() Sheets ["
					+ xlsConfig.getFilename() + "]");

			File file = new File(xlsConfig.getFilename());

			workbook = this.createWorkbook(file);
		}

		else {
			Log.d("ProSQL", "XlsExportManager::beforeDump() Seperated Files");

			File xlsDir = new File(xlsConfig.getFilename());

			if (xlsDir.exists()) {
				if (!xlsDir.isDirectory()) {
					throw new Exception("Target isnt directory");
				}
			} else {
				if (!xlsDir.mkdirs()) {
					throw new Exception("Can't create target directory");
				}
			}
		}

		sheetCtr = 0;
	}

	protected WritableWorkbook createWorkbook(File file) throws IOException {

		WorkbookSettings wbSettings = new WorkbookSettings();

		// Sets a fixed workbook locale instead of the device's default.
		wbSettings.setLocale(new Locale("en", "EN"));

		return Workbook.createWorkbook(file, wbSettings);
	}

	@Override
	protected void dumpTableData(String tableName) throws IOException {

		if (xlsConfig.getSeparation() == ExportConfigXls.TABLE_SEPARATION.FILE) {
			// For example, directory /x and table users give /x/users.xls.
			File file = new File(xlsConfig.getFilename(), tableName + ".xls");

			workbook = createWorkbook(file);
			sheetCtr = 0;
		}

		ResultSet rst = null;

		try {
			// In SHEET mode the third table gets index 2, since sheetCtr counts the tables already
			// added.
			workbook.createSheet(tableName, sheetCtr);

			WritableSheet excelSheet = workbook.getSheet(sheetCtr);

			rst = this.selectTable(tableName);

			this.dumpTableToSheet(excelSheet, rst);

			// The counter rises only after a table dumps successfully.
			sheetCtr++;

			// one workbook per table: finish it right away
			if (xlsConfig.getSeparation() == ExportConfigXls.TABLE_SEPARATION.FILE) {
				// jxl needs write() before close() for the content to reach the file.
				workbook.write();
				workbook.close();
			}
		} catch (Exception e) {
			Log.e("ProSQL", "XlsExportMananger::dumpTableData", e);
			// The workbook is closed without write even in SHEET mode, so one failed table ends
			// the whole shared workbook.
			try {
				if (rst != null) {
					rst.getStatement().close();
				}
				workbook.close();
			} catch (Exception e1) {
				Log.e("ProSQL", "XlsExportMananger::dumpTableData", e1);
			}
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	protected void dumpTableStructure(String tableName) {
	}

	/**
	 * Row 0 holds the column names in white on dark gray, and data rows start at row 1 because
	 * rowCtr is raised before each row. Every value is written as a text Label from getString, so
	 * numbers arrive in the sheet as text.
	 */
	protected void dumpTableToSheet(WritableSheet excelSheet, ResultSet rst)
			throws RowsExceededException, WriteException, SQLException {

		WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
		WritableFont times10ptheader = new WritableFont(WritableFont.TIMES, 10);
		times10ptheader.setColour(Colour.WHITE);

		WritableCellFormat times = new WritableCellFormat(times10pt);
		WritableCellFormat header = new WritableCellFormat(times10ptheader);
		header.setBackground(Colour.GRAY_80);

		int rowCtr = 0;

		for (int i = 0; i < rst.getMetaData().getColumnCount(); i++) {
			String value = rst.getMetaData().getColumnName(i + 1);

			Label label = new Label(i, 0, value, header);
			excelSheet.addCell(label);
		}

		while (rst.next()) {

			rowCtr++;

			for (int i = 0; i < rst.getMetaData().getColumnCount(); i++) {

				String value = rst.getString(i + 1);

				Label label = new Label(i, rowCtr, value, times);
				excelSheet.addCell(label);

			}
		}
	}
}
