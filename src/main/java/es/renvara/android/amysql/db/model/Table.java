package es.renvara.android.amysql.db.model;

import android.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A table or view: its options, columns, indexes and foreign keys.
 * The primary key is the index named PRIMARY; its columns also carry the primary key flag.
 */
public class Table extends Entity {
	private String type;
	private String comment;
	private String engine;
	private String collation;
	private long tableRows;
	private long dataLength;
	private boolean created;
	private ArrayList<ColumnInfo> columnList = new ArrayList<ColumnInfo>();
	private ArrayList<DatabaseIndex> indexList = new ArrayList<DatabaseIndex>();
	private ArrayList<DatabaseRelation> relationList = new ArrayList<DatabaseRelation>();

	public Table() {
	}

	public Table(String name) {
		setName(name);
	}

	/**
	 * A copy to edit: the columns, indexes and relations are copied too, so that
	 * the original stays as it is and the two can be compared.
	 */
	public Table(Table table) {
		setName(table.getName());
		type = table.type;
		comment = table.comment;
		engine = table.engine;
		collation = table.collation;
		tableRows = table.tableRows;
		dataLength = table.dataLength;
		created = table.created;
		for (ColumnInfo columnInfo : table.columnList) {
			columnList.add(new ColumnInfo(columnInfo));
		}
		for (DatabaseIndex index : table.indexList) {
			indexList.add(new DatabaseIndex(index));
		}
		for (DatabaseRelation relation : table.relationList) {
			relationList.add(new DatabaseRelation(relation));
		}
	}

	@Override
	public String getEntityType() {
		return type;
	}

	@Override
	public boolean isTableOrView() {
		return type == null || !type.endsWith("VIEW");
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getCollation() {
		return collation;
	}

	public void setCollation(String collation) {
		this.collation = collation;
	}

	public long getTableRows() {
		return tableRows;
	}

	public void setTableRows(long tableRows) {
		this.tableRows = tableRows;
	}

	public void setDataLength(long dataLength) {
		this.dataLength = dataLength;
	}

	/**
	 * @return true if the table exists in the database, false if it is still to be created
	 */
	public boolean isCreated() {
		return created;
	}

	public void setCreated(boolean created) {
		this.created = created;
	}

	public ArrayList<ColumnInfo> getColumnList() {
		return columnList;
	}

	public void setColumnList(ArrayList<ColumnInfo> columnList) {
		this.columnList = columnList;
	}

	/**
	 * @return the column at the position, or null if there is none
	 */
	public ColumnInfo getColumnInfo(int position) {
		if (position < 0 || position >= columnList.size()) {
			return null;
		}
		return columnList.get(position);
	}

	public ArrayList<DatabaseIndex> getIndexList() {
		return indexList;
	}

	/**
	 * Adds a row of the index metadata: its column joins the index of the same name,
	 * or the index is added.
	 */
	public void addKeyEntry(DatabaseIndex index) {
		for (DatabaseIndex known : indexList) {
			if (known.getName().equals(index.getName())) {
				known.getColumnNameList().addAll(index.getColumnNameList());
				return;
			}
		}
		indexList.add(index);
	}

	public ArrayList<DatabaseRelation> getRelationList() {
		return relationList;
	}

	public void setRelationList(ArrayList<DatabaseRelation> relationList) {
		this.relationList = relationList;
	}

	/**
	 * Flags the column of a row of DatabaseMetaData.getPrimaryKeys() as primary key.
	 */
	public void setPrimaryKeyColumn(ResultSet resultSet) {
		try {
			String name = resultSet.getString("COLUMN_NAME");
			for (ColumnInfo columnInfo : columnList) {
				if (columnInfo.getColumnName().equals(name)) {
					columnInfo.setPrimaryKey(true);
				}
			}
		} catch (SQLException e) {
			Log.e("ProSQL", "Table::setPrimaryKeyColumn()", e);
		}
	}

	public boolean hasPrimaryKey() {
		for (ColumnInfo columnInfo : columnList) {
			if (columnInfo.isPrimaryKey()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes the column part of the primary key, creating the key if the table has none.
	 */
	public void setPrimaryKey(ColumnInfo columnInfo) {
		columnInfo.setPrimaryKey(true);
		DatabaseIndex primaryKey = getPrimaryKeyIndex();
		if (primaryKey == null) {
			primaryKey = new DatabaseIndex();
			primaryKey.setName("PRIMARY");
			indexList.add(primaryKey);
		}
		primaryKey.setMarkedForDelete(false);
		if (!primaryKey.getColumnNameList().contains(columnInfo.getColumnName())) {
			primaryKey.getColumnNameList().add(columnInfo.getColumnName());
		}
	}

	/**
	 * Takes the column out of the primary key; a key left without columns is marked for delete.
	 */
	public void removePrimaryKey(ColumnInfo columnInfo) {
		columnInfo.setPrimaryKey(false);
		DatabaseIndex primaryKey = getPrimaryKeyIndex();
		if (primaryKey != null) {
			primaryKey.getColumnNameList().remove(columnInfo.getColumnName());
			if (primaryKey.getColumnNameList().isEmpty()) {
				primaryKey.setMarkedForDelete(true);
			}
		}
	}

	private DatabaseIndex getPrimaryKeyIndex() {
		for (DatabaseIndex index : indexList) {
			if (index.isPrimaryKey()) {
				return index;
			}
		}
		return null;
	}
}
