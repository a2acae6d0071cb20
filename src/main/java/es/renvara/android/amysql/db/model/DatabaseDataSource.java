/*
 * Describes a tabular data source: column names, types, sizes and edit types, cell values by row
 * and column index, row counts, an update call, and access to the result set, the table info and
 * any exception.
 */
package es.renvara.android.amysql.db.model;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface DatabaseDataSource {
	public String getColumnName(int column);
	
	public int getColumns();
	
	public Object getData(int rowIndex, int columnIndex);
	
	public int getRows();
	
	public int getColumnType(int columnIndex);
	
	public int getColumnSize(int column);

	public int getEditType(int columnIndex);
	
	public int getTotalRows();
	
	public void update() throws SQLException;

	public ResultSet getResultSet();

	public Table getTableInfo();

	public Exception getException();

}
