package es.renvara.android.amysql.db.model;

import android.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * An index of a table and the columns it covers, in their order.
 * An index read from the database metadata starts with the one column of its row;
 * {@link Table#addKeyEntry(DatabaseIndex)} joins the rows of the same index.
 */
public class DatabaseIndex {
	private String name;
	private String columnName;
	private ArrayList<String> columnNameList = new ArrayList<String>();
	private boolean unique;
	private boolean isNew;
	private boolean markedForDelete;

	public DatabaseIndex() {
		isNew = true;
	}

	public DatabaseIndex(DatabaseIndex index) {
		name = index.name;
		columnName = index.columnName;
		columnNameList = new ArrayList<String>(index.columnNameList);
		unique = index.unique;
		isNew = index.isNew;
		markedForDelete = index.markedForDelete;
	}

	/**
	 * @param resultSet a row of DatabaseMetaData.getIndexInfo()
	 */
	public DatabaseIndex(ResultSet resultSet) {
		try {
			name = resultSet.getString("INDEX_NAME");
			columnName = resultSet.getString("COLUMN_NAME");
			unique = !resultSet.getBoolean("NON_UNIQUE");
			columnNameList.add(columnName);
			isNew = false;
		} catch (SQLException e) {
			Log.e("ProSQL", "DatabaseIndex::DatabaseIndex()", e);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the column of the metadata row this index was read from
	 */
	public String getColumnName() {
		return columnName;
	}

	public ArrayList<String> getColumnNameList() {
		return columnNameList;
	}

	public void setColumnNameList(ArrayList<String> columnNameList) {
		this.columnNameList = columnNameList;
	}

	public boolean isPrimaryKey() {
		return "PRIMARY".equalsIgnoreCase(name);
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	/**
	 * @return "primary", "unique" or "index"
	 */
	public String getTypeName() {
		if (isPrimaryKey()) {
			return "primary";
		}
		return unique ? "unique" : "index";
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isMarkedForDelete() {
		return markedForDelete;
	}

	public void setMarkedForDelete(boolean markedForDelete) {
		this.markedForDelete = markedForDelete;
	}

	/**
	 * Same name, same kind and same columns in the same order.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DatabaseIndex)) {
			return false;
		}
		DatabaseIndex index = (DatabaseIndex) o;
		return ColumnInfo.equals(name, index.name) && unique == index.unique
				&& columnNameList.equals(index.columnNameList);
	}

	@Override
	public int hashCode() {
		return columnNameList.hashCode();
	}
}
