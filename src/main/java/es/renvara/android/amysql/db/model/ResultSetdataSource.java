package es.renvara.android.amysql.db.model;

import android.util.Log;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * The rows of a ResultSet, read into memory so that the screens can show any cell.
 * The ResultSet stays open: the row editor moves it to a row to update, insert or delete one.
 * A SQL NULL is shown as "NULL".
 */
public class ResultSetdataSource implements DatabaseDataSource {
	private ResultSet resultSet;
	private String sqlQuery;
	private int totalRows;
	private Table tableInfo;
	private Exception exception;
	private String[] columnNames = new String[0];
	private int[] columnTypes = new int[0];
	private int[] columnSizes = new int[0];
	private ArrayList<Object[]> rows = new ArrayList<Object[]>();

	public ResultSetdataSource(ResultSet resultSet) {
		setResultSet(resultSet);
	}

	/**
	 * Takes a new ResultSet and reads its rows.
	 */
	public void setResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
		try {
			readRows();
		} catch (SQLException e) {
			Log.e("ProSQL", "ResultSetdataSource::setResultSet()", e);
			exception = e;
		}
	}

	/**
	 * Reads the rows again from the start of the ResultSet, after a row was changed through it.
	 * The total follows the rows inserted or deleted through it.
	 */
	@Override
	public void update() throws SQLException {
		resultSet.beforeFirst();
		int before = rows.size();
		readRows();
		totalRows += rows.size() - before;
	}

	private void readRows() throws SQLException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		int count = metaData.getColumnCount();
		columnNames = new String[count];
		columnTypes = new int[count];
		columnSizes = new int[count];
		for (int i = 0; i < count; i++) {
			columnNames[i] = metaData.getColumnLabel(i + 1);
			columnTypes[i] = metaData.getColumnType(i + 1);
			columnSizes[i] = metaData.getColumnDisplaySize(i + 1);
		}
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		while (resultSet.next()) {
			Object[] row = new Object[count];
			for (int i = 0; i < count; i++) {
				Object value = resultSet.getObject(i + 1);
				row[i] = (value == null) ? "NULL" : value;
			}
			data.add(row);
		}
		rows = data;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public int getColumns() {
		return columnNames.length;
	}

	@Override
	public Object getData(int rowIndex, int columnIndex) {
		return rows.get(rowIndex)[columnIndex];
	}

	@Override
	public int getRows() {
		return rows.size();
	}

	/**
	 * @return the java.sql.Types type of the column
	 */
	@Override
	public int getColumnType(int columnIndex) {
		return columnTypes[columnIndex];
	}

	@Override
	public int getColumnSize(int column) {
		return columnSizes[column];
	}

	/**
	 * @return 2 for an integer column, 3 for a decimal one, 1 for any other
	 */
	@Override
	public int getEditType(int columnIndex) {
		switch (columnTypes[columnIndex]) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
			return 2;
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return 3;
		default:
			return 1;
		}
	}

	/**
	 * @return the number of rows of the whole query, when the rows are a page of it; 0 otherwise
	 */
	@Override
	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	@Override
	public ResultSet getResultSet() {
		return resultSet;
	}

	@Override
	public Table getTableInfo() {
		return tableInfo;
	}

	public void setTableInfo(Table tableInfo) {
		this.tableInfo = tableInfo;
	}

	/**
	 * @return the failure of reading the rows, or null
	 */
	@Override
	public Exception getException() {
		return exception;
	}

	public String getSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}
}
